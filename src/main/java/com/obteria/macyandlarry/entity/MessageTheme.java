/*
 * Stores one notice, leave request or homework post through ORMLite and works out reader figures
 * from it. Receivers and done users are comma-separated lists, parsed through HWContentStatus
 * helpers. The fetched contentStatus takes precedence over the stored parent_id when it carries
 * ids. addParentId writes to both so they stay in step. getReadDetail looks up display names
 * through FriendDao and the application context. Attachments follow the same cached-JSON scheme as
 * HWContent. equals and hashCode rest on id, so a theme found in a set or list is the one with the
 * same id.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.MessageThemeStatuType;
import com.obteria.macyandlarry.database.FriendDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A notice (type 10), leave request (type 8) or posted homework (type 9) with its state, stored in
 * MessageTheme and keyed by id. For homework posts message_id is the homework the post belongs to
 * and sender_id the parent. Id lists (receivers, parent_id) are comma-separated; parent_id holds
 * the users who read or posted.
 */
@DatabaseTable(tableName = "MessageTheme")
public class MessageTheme implements Serializable {

    /**
     * Besides being the primary key, id drives equals and hashCode. Changing it while the theme
     * sits in a HashSet or HashMap leaves it unreachable there.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String message_id;

    @DatabaseField
    public String sender_id;

    @DatabaseField
    public String receiver_id;

    /** 全部接收者 id, JSON "recivers" */
    @DatabaseField
    public String receivers;

    /** 文字内容 */
    @DatabaseField
    public String text;

    /** JSON "created_at" */
    @DatabaseField
    public String create_at;

    /** The attachments as a JSON array text. */
    @DatabaseField
    public String attach_json;

    /** The chosen receivers as SelectInfo JSON, like Message.select_info. */
    @DatabaseField
    public String select_info;

    /** 已阅/已交的用户 id */
    @DatabaseField
    public String parent_id;

    @DatabaseField
    public Integer message_type;

    /** Send state (MessageThemeStatuType); rows without one would drop out of the statu != draft lists. */
    @DatabaseField
    public Integer statu = MessageThemeStatuType.sendOk;

    /** 0 未读 */
    @DatabaseField
    public int is_read;

    /** 1 收到的, 0 自己发的 */
    @DatabaseField
    public int is_come;

    /** 已点评 */
    @DatabaseField
    public int is_marking;

    /** 优秀, JSON "is_appraised" */
    @DatabaseField
    public int is_excellent;

    /** 红花, JSON "red_flower" */
    @DatabaseField
    public int is_red_flower;

    @DatabaseField
    public int is_submit;

    /** 本人已阅 */
    @DatabaseField
    public int is_post_read;

    /** 全部已阅 */
    @DatabaseField
    public int is_all_post_read;

    /** 请假已处理 */
    @DatabaseField
    public int is_release;

    @DatabaseField
    public int leave_status;

    /** 已阅人数 */
    @DatabaseField
    public int no_read_num;

    /** 用时 */
    @DatabaseField
    public int cost_time;

    @DatabaseField
    public int subject;

    /** Not a column. */
    public List<ThemeComment> commentList = new ArrayList<ThemeComment>();

    /** Not a column. */
    public List<ThemeLike> likeList = new ArrayList<ThemeLike>();

    /** Not a column: the last read state fetched from the server. */
    public HWContentStatus.HwMsgsEntity contentStatus;

    /** The list read from attach_json, kept so changes to its items (uploads) stay. */
    private transient List<AttachDescription> attach_list;
    private transient String attach_list_json;

    /**
     * The attachments in attach_json. The same list is returned until attach_json changes, so
     * urls set on its items during upload are seen by getContent. Never null.
     */
    public List<AttachDescription> getAttach_list() {
        // The cache is rebuilt only when attach_json differs from the text it was parsed from.
        // TextUtils.equals treats two nulls as equal.
        if (attach_list == null || !TextUtils.equals(attach_json, attach_list_json)) {
            attach_list = AttachDescription.parseList(attach_json);
            attach_list_json = attach_json;
        }
        return attach_list;
    }

    public void setAttach_list(List<AttachDescription> attach_list) {
        // The JSON is written first and then recorded as attach_list_json, so the next
        // getAttach_list call returns this same list instead of reparsing it.
        attach_json = AttachDescription.toJson(attach_list);
        this.attach_list = attach_list;
        attach_list_json = attach_json;
    }

    /**
     * The text sent to the server: {"content":text,"url":[attachments]}.
     */
    public String getContent() {
        return AttachDescription.buildContent(text, getAttach_list());
    }

    /**
     * The receivers from select_info; without it, the users in receivers. Null when neither
     * names anyone.
     */
    public SelectInfo getSelect_info() {
        // Unparseable select_info JSON is treated as missing, and the plain receivers list is used
        // instead.
        return HWContentStatus.selectInfo(select_info, receivers);
    }

    /**
     * Number of receivers, from receivers or else from the fetched state.
     */
    public int getTotal_num() {
        // Duplicates count once. For example, receivers "11,12,11" gives 2, and empty receivers
        // with contentStatus.receiver_ids "11,12,13" gives 3.
        return HWContentStatus.idSet(allReceiverIds()).size();
    }

    /**
     * Receivers who have not read (or posted) yet: all receivers minus the done ones, taken from
     * contentStatus when fetched, else from receivers and parent_id.
     */
    public HashSet<String> getNoSubmitList() {
        // contentStatus.parent_ids wins whenever it is non-null, even when it is "". In that case
        // nobody counts as done and parent_id is ignored.
        String done = contentStatus != null && contentStatus.parent_ids != null
                ? contentStatus.parent_ids : parent_id;
        // For example, receivers "11,12,13" with parent_id "12" and no contentStatus gives
        // {11,13}.
        LinkedHashSet<String> result = HWContentStatus.idSet(allReceiverIds());
        result.removeAll(HWContentStatus.idSet(done));
        return result;
    }

    /**
     * "已阅：" followed by the names of the users in parent_id, names coloured; null when nobody has
     * read yet or no name is known locally.
     */
    public SpannableStringBuilder getReadDetail() {
        LinkedHashSet<String> readIds = HWContentStatus.idSet(parent_id);
        // An empty or null parent_id returns before any database lookup is made.
        if (readIds.isEmpty()) {
            return null;
        }
        Context context = UxinApplication.getContext();
        FriendDao friendDao = new FriendDao();
        SpannableStringBuilder ssb = new SpannableStringBuilder("已阅：");
        // The prefix length marks where names begin. The separator is therefore added only between
        // names, and the final check can tell whether any name was added.
        int prefix = ssb.length();
        for (String uid : readIds) {
            String name = friendDao.findFriendNameById(context, uid);
            // Ids with no locally known name are skipped silently, so the text may name fewer
            // users than parent_id holds.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (ssb.length() > prefix) {
                ssb.append("、");
            }
            int start = ssb.length();
            ssb.append(name);
            // Only the name's own range is coloured. SPAN_EXCLUSIVE_EXCLUSIVE keeps the "、" and
            // any later names from picking up this span.
            ssb.setSpan(new ForegroundColorSpan(Color.BLUE), start, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // For example, parent_id "11,12" where only 12 has a name gives "已阅：" followed by that
        // name in blue. If neither id has a name, the result is null.
        return ssb.length() > prefix ? ssb : null;
    }

    /**
     * Adds a user to parent_id (and to the fetched state) once.
     */
    public void addParentId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        LinkedHashSet<String> ids = HWContentStatus.idSet(parent_id);
        // add returns false for an id already present, and parent_id is then left as it was. For
        // example, "11,12" plus "12" stays the same, while plus "13" becomes "11,12,13".
        if (ids.add(userId)) {
            parent_id = HWContentStatus.joinIds(ids);
        }
        // The fetched state is updated too. Otherwise getNoSubmitList, which prefers it, would
        // still list this user as not done.
        if (contentStatus != null) {
            LinkedHashSet<String> statusIds = HWContentStatus.idSet(contentStatus.parent_ids);
            if (statusIds.add(userId)) {
                contentStatus.parent_ids = HWContentStatus.joinIds(statusIds);
            }
        }
    }

    /**
     * Removes the comment and the replies to it from commentList.
     */
    public void removeComment(ThemeComment comment) {
        if (commentList == null || comment == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that
        // commentList.remove inside a for-each loop would throw.
        Iterator<ThemeComment> it = commentList.iterator();
        while (it.hasNext()) {
            ThemeComment item = it.next();
            // This matches the same instance, any item with the same comment_id, and direct
            // replies whose relation_id is that id. A reply to a reply keeps its place. A comment
            // without comment_id removes only itself.
            if (item == comment || (comment.comment_id != null
                    && (comment.comment_id.equals(item.comment_id)
                    || comment.comment_id.equals(item.relation_id)))) {
                it.remove();
            }
        }
    }

    private String allReceiverIds() {
        return HWContentStatus.receiverIds(receivers, contentStatus);
    }

    /**
     * Themes are the same when their ids match; a theme without id only equals itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A theme with a null id equals only itself, which was already checked above.
        if (!(o instanceof MessageTheme) || id == null) {
            return false;
        }
        return id.equals(((MessageTheme) o).id);
    }

    @Override
    public int hashCode() {
        // The identity hash for a null id matches equals, where such a theme equals only itself.
        // An id set later changes the hash.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
