/*
 * Serves both as a table row and as the object the comment list draws from. Attachments are kept
 * only as JSON text in attach_json: setAttach_list writes it, getRequestCotent parses it back to
 * build the request body, and buildComment parses it to decide whether to show the attachment
 * marker. buildComment may query the contacts table once for each missing name, reusing one
 * FriendDao for both lookups.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.database.FriendDao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment or reply on a homework or notice theme. Stored in ThemeComment, keyed by comment_id
 * and found by theme_id; a reply points to its comment with relation_id and to the replied user
 * with relation_user_id. true_name and reply_true_name come from the local contacts.
 */
@DatabaseTable(tableName = "ThemeComment")
public class ThemeComment implements Serializable {

    /** Colour of the names in a comment line. */
    private static final int NAME_COLOR = Color.rgb(0x3b, 0x5a, 0x99);

    /** 评论id, JSON "id" or "parise_id" */
    @DatabaseField(id = true)
    public String comment_id;

    /** 作业/通知 id, JSON "message_id" or "parent_id" */
    @DatabaseField
    public String theme_id;

    @DatabaseField
    public String user_id;

    @DatabaseField
    public String true_name;

    /** 被回复的评论 id */
    @DatabaseField
    public String relation_id;

    /** 被回复人 id */
    @DatabaseField
    public String relation_user_id;

    @DatabaseField
    public String reply_true_name;

    /** 评论文字 */
    @DatabaseField
    public String content;

    @DatabaseField
    public String create_at;

    /** The attachments as a JSON array text. */
    @DatabaseField
    public String attach_json;

    /** Queried by ThemeCommentDBO.queryNoReadNum; 0 未读. */
    @DatabaseField
    public int is_read;

    /** Queried by ThemeCommentDBO.queryNoReadNum. */
    @DatabaseField
    public int message_type;

    /**
     * Replaces any earlier attachments instead of adding to them; the list object itself is not
     * kept.
     */
    public void setAttach_list(ArrayList<AttachDescription> attach_list) {
        attach_json = AttachDescription.toJson(attach_list);
    }

    /**
     * The text sent as the comment "content": {"content":"...","url":[attachments]}, the shape the
     * comment parsers read back.
     */
    public String getRequestCotent() {
        // Goes back through parseList on attach_json, so the request always reflects what was last
        // stored, not any in-memory list.
        return AttachDescription.buildContent(content, AttachDescription.parseList(attach_json));
    }

    /**
     * Writes "name: content", or "name 回复 replied: content" for a reply, into the view with the
     * names coloured. A missing name is looked up in the contacts by user id.
     */
    public void buildComment(Context context, TextView textView) {
        // Created only when needed and shared, so a comment whose names are both stored does no
        // lookup at all.
        FriendDao friendDao = null;
        String name = true_name;
        // The stored name wins; the lookup runs only when that name is empty and there is a user
        // id to look up.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(user_id)) {
            friendDao = new FriendDao();
            name = friendDao.findFriendNameById(context, user_id);
        }
        String replyName = reply_true_name;
        if (TextUtils.isEmpty(replyName) && !TextUtils.isEmpty(relation_user_id)) {
            if (friendDao == null) {
                friendDao = new FriendDao();
            }
            replyName = friendDao.findFriendNameById(context, relation_user_id);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendName(ssb, name);
        // The reply part appears only when this is a reply and a name was found for the replied
        // user; otherwise the line reads like a plain comment.
        if (!TextUtils.isEmpty(relation_user_id) && !TextUtils.isEmpty(replyName)) {
            ssb.append(" 回复 ");
            appendName(ssb, replyName);
        }
        // The full-width colon is appended even when no name was found, so the line then starts
        // with it. After it, text wins over attachments; with neither, the line ends at the colon.
        ssb.append("：");
        if (!TextUtils.isEmpty(content)) {
            ssb.append(content);
        } else if (AttachDescription.parseList(attach_json).size() > 0) {
            ssb.append("[附件]");
        }
        textView.setText(ssb);
    }

    private static void appendName(SpannableStringBuilder ssb, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The span covers only the characters just appended, from start to the new length.
        int start = ssb.length();
        ssb.append(name);
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended right after the
        // name, such as " 回复 " or the colon.
        ssb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
