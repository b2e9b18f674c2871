/*
 * Stores one homework row through ORMLite annotations and works out receiver and submit figures
 * from it. Receiver ids come from receivers, or from the fetched contentStatus when receivers is
 * empty. HWContentStatus helpers split those ids into ordered sets, which feed the receiver count
 * and the not-submitted list. Attachments live as JSON in attach_json: getAttach_list parses that
 * text lazily and caches the list until the text changes, and getContent joins text with the
 * cached list. Set contentStatus before reading the counts if they should reflect the server's
 * state.
 */
package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.config.SendState;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A homework (type 9) as sent or received, stored in HWContent and keyed by message_id. Receivers
 * are a comma-separated id list; the chosen receivers of an own homework are kept as SelectInfo
 * JSON in send_info_json.
 */
@DatabaseTable(tableName = "HWContent")
public class HWContent implements Serializable {

    @DatabaseField(id = true)
    public String message_id;

    @DatabaseField
    public String group_id;

    /** 发送者；家长提交时为家长 id (JSON "parent_id") */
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

    /** The chosen receivers as SelectInfo JSON. */
    @DatabaseField
    public String send_info_json;

    @DatabaseField
    public int message_type;

    @DatabaseField
    public int receiver_type;

    @DatabaseField
    public int subject;

    /** Send state (SendState); rows without one would drop out of the statu != draft lists. */
    @DatabaseField
    public Integer statu = SendState.SUCCESS;

    /** 0 未读 */
    @DatabaseField
    public int is_read;

    /** 1 收到的, 0 自己发的 */
    @DatabaseField
    public int is_come;

    /** 已批阅 */
    @DatabaseField
    public int is_correct;

    /** 已提交 */
    @DatabaseField
    public int is_submit;

    /** 全部已提交 */
    @DatabaseField
    public Integer is_all_post;

    /** 全部已批阅 */
    @DatabaseField
    public int is_all_correct;

    /** 已提交人数 */
    @DatabaseField
    public int submit_num;

    /** 平均用时 */
    @DatabaseField
    public int cost_time;

    /** Not a column: the last submit state fetched from the server. */
    public HWContentStatus.HwMsgsEntity contentStatus;

    /** The list read from attach_json, kept so changes to its items (uploads) stay. */
    private transient List<AttachDescription> attach_list;
    private transient String attach_list_json;

    /**
     * Number of receivers, from receivers or else from the fetched state.
     */
    public Integer getTotal_num() {
        // A duplicate id counts once. For example, receivers "11,12,12" gives 2. With receivers
        // empty and contentStatus.receiver_ids "11,12,13" it gives 3, and with both missing it
        // gives 0.
        return HWContentStatus.idSet(allReceiverIds()).size();
    }

    /**
     * The attachments in attach_json. The same list is returned until attach_json changes, so
     * urls set on its items during upload are kept. Never null.
     */
    public List<AttachDescription> getAttach_list() {
        // The cache is rebuilt when attach_json was assigned directly, for example when ORMLite
        // loads a row. TextUtils.equals treats two nulls as equal, so a null attach_json is parsed
        // only once.
        if (attach_list == null || !TextUtils.equals(attach_json, attach_list_json)) {
            attach_list = AttachDescription.parseList(attach_json);
            attach_list_json = attach_json;
        }
        return attach_list;
    }

    public void setAttach_list(List<AttachDescription> attach_list) {
        // The JSON is written first and then recorded as attach_list_json, so the next
        // getAttach_list call sees matching text and returns this same list instead of reparsing.
        attach_json = AttachDescription.toJson(attach_list);
        this.attach_list = attach_list;
        attach_list_json = attach_json;
    }

    /**
     * The receivers from send_info_json; without it, the users in receivers. Null when neither
     * names anyone.
     */
    public SelectInfo getSelect_info() {
        return HWContentStatus.selectInfo(send_info_json, receivers);
    }

    /**
     * Receivers who have not submitted yet: all receivers minus contentStatus.parent_ids.
     */
    public HashSet<String> getNoSubmitList() {
        // The LinkedHashSet keeps the receivers' order. For example, receivers "11,12,13" with
        // contentStatus.parent_ids "11,13" leaves {12}. Without contentStatus, every receiver is
        // returned.
        LinkedHashSet<String> result = HWContentStatus.idSet(allReceiverIds());
        if (contentStatus != null) {
            result.removeAll(HWContentStatus.idSet(contentStatus.parent_ids));
        }
        return result;
    }

    /**
     * The text sent to the server: {"content":text,"url":[attachments]}.
     */
    public String getContent() {
        // This goes through getAttach_list, not attach_json, so urls set on the cached items after
        // an upload are included even before attach_json is rewritten.
        return AttachDescription.buildContent(text, getAttach_list());
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    /**
     * The fallback applies only when receivers is null or "". The result may still be null when
     * contentStatus is missing or has no receiver_ids.
     */
    private String allReceiverIds() {
        return HWContentStatus.receiverIds(receivers, contentStatus);
    }
}
