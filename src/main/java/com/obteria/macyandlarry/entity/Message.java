/*
 * Models one chat message as a row of the ORMLite table "message", keeping its JSON payload as raw
 * text in content and parsing it again on every read. getAttach_list and setAttach_list treat
 * content as an object with a "url" attachment array, parseDetailList turns it into one or more
 * Detail entries, and parseContent and parseNotifyContent pick a display string according to
 * message_type. parseContent also stores the first parsed Detail in the public detail field, so
 * getDetail reflects the most recent such call or setDetail. Fields without @DatabaseField are
 * kept only in memory.
 */
package com.obteria.macyandlarry.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.activity.course.ReqCourseUtils;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "message")
public class Message implements Comparable, Serializable, ApplicationEntity, Cloneable {
    /**
     * Local key that ORMLite generates on insert; it is separate from message_id, the required
     * message identifier kept as text.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    public static final String ID = "id";
    /**
     * Declared NOT NULL, so ORMLite cannot insert a row while this is null.
     */
    @DatabaseField(canBeNull = false)
    public String message_id;
    public static final String MESSAGE_ID = "message_id";
    @DatabaseField
    public String content;
    @DatabaseField
    public String created_at;
    public static final String CREATED_AT = "created_at";
    @DatabaseField(defaultValue = "0")
    public Integer receiver_type;
    public static final String RECEIVER_TYPE = "receiver_type";
    /**
     * Not annotated, so it is never written to the table and reads back as false after a reload.
     */
    public boolean isFixed;
    @DatabaseField
    public String sender_id;
    public static final String SENDER_ID = "sender_id";
    @DatabaseField
    public String receiver_id;
    public static final String RECEIVER_ID = "receiver_id";
    @DatabaseField
    public String group_id;
    public static final String GROUP_ID = "group_id";
    /**
     * Declared NOT NULL; parseContent and parseNotifyContent unbox it, so they expect a value to
     * be set.
     */
    @DatabaseField(canBeNull = false)
    public Integer message_type;
    public static final String MESSAGE_TYPE = "message_type";
    @DatabaseField
    public String audio_path;
    @DatabaseField
    public String source_image_url;
    @DatabaseField
    public String thumb_image_url;
    @DatabaseField
    public String message_source;
    @DatabaseField(defaultValue = "0")
    public Integer is_sign;
    @DatabaseField(defaultValue = "0")
    public Integer is_come;
    /**
     * This one annotation covers both is_read and is_all_read, so each gets its own column
     * defaulting to 0.
     */
    @DatabaseField(defaultValue = "0")
    public Integer is_read, is_all_read;
    @DatabaseField(defaultValue = "0")
    public Integer is_read_static;
    @DatabaseField(defaultValue = "0")
    public Integer send_state;
    @DatabaseField
    public String audio_length;
    @DatabaseField(defaultValue = "0")
    public Integer sender_type;

    /**
     * Raw JSON text: getSelect_info parses it into a SelectInfo, while setSelect_info takes the
     * text itself, so the two accessors have different types.
     */
    @DatabaseField
    public String select_info;

    /**
     * Neither fix_type nor receivers is annotated, so both live only in memory.
     */
    public String fix_type;

    public String receivers;

    // 按创建时间倒序排列
    @Override
    public int compareTo(Object another) {
        int result;
        if (another instanceof Message) {
            Message temp = (Message) another;
            // Compares the other message's created_at with this one as plain strings, so later
            // values sort first, e.g. another "b" against this "a" gives a positive result and
            // this message moves after it; the order is chronological only when all timestamps
            // share one fixed-width format. Non-Message arguments compare equal.
            result = temp.created_at.compareTo(this.created_at);
        } else {
            result = 0;
        }
        return result;
    }

    public boolean isGroupChat() {
        // Only a non-empty group_id marks a group chat; null or empty means it is not one.
        return !TextUtils.isEmpty(group_id);
    }

    public List<AttachDescription> getAttach_list() {
        // Maps the "url" array of the content object into AttachDescription items with a fresh
        // Gson, and returns null for empty content or any failure, such as content that is not an
        // object, has no "url" key, or whose "url" is not an array.
        if (!TextUtils.isEmpty(content)) {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(content);
                JsonElement jsonElement = jsonObject.get("url");
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                };
                ArrayList<AttachDescription> jsonToList = (ArrayList<AttachDescription>) new Gson().fromJson(jsonArray, typeToken.getType());
                return jsonToList;
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void setAttach_list(List<AttachDescription> attach_list) {
        // Replaces only the "url" key of the existing content object and writes the whole map
        // back, keeping other keys; empty content is left alone, so this cannot build a payload
        // from nothing, and a parse or write failure leaves content unchanged.
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = new Gson();
                ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                JsonParser jsonParser = new JsonParser();
                // The raw ArrayMap class is the target type, so nested values come back in Gson's
                // default untyped forms before being written out again.
                arrayMap = gson.fromJson(jsonParser.parse(content), arrayMap.getClass());
                arrayMap.put("url", attach_list);
                content = GsonUtil.toJson(arrayMap);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public SelectInfo getSelect_info() {
        // Parses select_info on every call and returns null when GsonUtil reports a
        // DataParseError.
        SelectInfo selectInfo = null;
        try {
            selectInfo = GsonUtil.fromJson(select_info,SelectInfo.class);
        } catch (DataParseError dataParseError) {
            dataParseError.printStackTrace();
        }
        return selectInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public Integer getMessage_type() {
        return message_type;
    }

    public void setMessage_type(Integer message_type) {
        this.message_type = message_type;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public String getSource_image_url() {
        return source_image_url;
    }

    public void setSource_image_url(String source_image_url) {
        this.source_image_url = source_image_url;
    }

    public String getThumb_image_url() {
        return thumb_image_url;
    }

    public void setThumb_image_url(String thumb_image_url) {
        this.thumb_image_url = thumb_image_url;
    }

    public String getMessage_source() {
        return message_source;
    }

    public void setMessage_source(String message_source) {
        this.message_source = message_source;
    }

    public Integer getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(Integer is_sign) {
        this.is_sign = is_sign;
    }

    public Integer getIs_come() {
        return is_come;
    }

    public void setIs_come(Integer is_come) {
        this.is_come = is_come;
    }

    public Integer getIs_read() {
        return is_read;
    }

    public void setIs_read(Integer is_read) {
        this.is_read = is_read;
    }

    public Integer getSend_state() {
        return send_state;
    }

    public void setSend_state(Integer send_state) {
        this.send_state = send_state;
    }

    public String getAudio_length() {
        return audio_length;
    }

    public void setAudio_length(String audio_length) {
        this.audio_length = audio_length;
    }

    public Integer getIs_read_static() {
        return is_read_static;
    }

    public void setIs_read_static(Integer is_read_static) {
        this.is_read_static = is_read_static;
    }

    public void setSelect_info(String selectInfo) {
        select_info = selectInfo;
    }

    public Integer getSender_type() {
        return sender_type;
    }

    public void setSender_type(Integer sender_type) {
        this.sender_type = sender_type;
    }

    public Integer getReceiver_type() {
        return receiver_type;
    }

    public void setReceiver_type(Integer receiver_type) {
        this.receiver_type = receiver_type;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setIsFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public String getFix_type() {
        return fix_type;
    }

    public void setFix_type(String fix_type) {
        this.fix_type = fix_type;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Detail getDetail() {
        return detail;
    }

    public List<Detail> parseDetailList() {
        // Accepts either one JSON object, wrapped in a one-item list, or a JSON array mapped item
        // by item; empty content, any other JSON kind such as a bare string or number, and a parse
        // failure all give null.
        if (!TextUtils.isEmpty(content)) {
            try {
                JsonParser jp = new JsonParser();
                JsonElement ele = jp.parse(content);
                if (ele.isJsonObject()) {
                    Type type = new TypeToken<Detail>() {
                    }.getType();
                    // The tree from JsonParser only picks the target type; GsonUtil parses the
                    // content text again.
                    Detail format = (Detail) GsonUtil.fromJson(content, type);
                    List<Detail> details = new ArrayList<>();
                    details.add(format);
                    return details;
                } else if (ele.isJsonArray()) {
                    Type type = new TypeToken<List<Detail>>() {
                    }.getType();
                    List<Detail> formats = (List<Detail>) GsonUtil.fromJson(content, type);
                    return formats;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String parseContent() {
        String pcon = content;
        if (!TextUtils.isEmpty(content)) {
            // Types below 5 other than 1 skip parsing: 2 and 3 give an empty result and any other
            // such value, e.g. 4, keeps content; type 1 and every type from 5 up go through the
            // Detail branch.
            if (1 != message_type.intValue() && 5 > message_type.intValue()) {
                if (2 == message_type.intValue()) {
                    pcon = "";
                } else if (3 == message_type.intValue()) {
                    pcon = "";
                }
            } else {
                // Any exception in this branch is swallowed and the raw content is returned.
                try {
                    List<Detail> details = parseDetailList();
                    if (details != null && details.size() != 0) {
                        // Saves the first Detail on this message, so getDetail returns it after
                        // this call.
                        detail = details.get(0);
                        if (!StringUtil.getNotNullStr(detail.getTitle()).equals("")) {
                            // A titled detail yields its content_url, not its title; with no title
                            // a subject selects the detail's content, and with neither the raw
                            // content is kept. E.g. type 6 with {"title":"T","content_url":"u"}
                            // gives "u".
                            pcon = detail.getContent_url();
                        } else if (!StringUtil.getNotNullStr(detail.getSubject()).equals("")) {
                            pcon = detail.getContent();
                        }
                    } else {
                        pcon = content;
                    }
                } catch (Exception e) {

                }
            }
        }
        return pcon;
    }

    public String parseNotifyContent() {
        // Builds a short preview text from message_type: 2, 3 and 4 give fixed Chinese labels for
        // a picture, audio and daily performance, and types with no case give the empty starting
        // value.
        String pcon = "";
        switch (message_type) {
            case 2:
                pcon = "图片";
                break;
            case 3:
                pcon = "音频";
                break;
            case 1:
            case 5:
            case 11:
            case 12:
                // Common types start from the empty value, so a Detail with neither title nor
                // content gives an empty preview.
                pcon = processCommonTypeContent(pcon);
                break;
            case 4:
                pcon = "日常表现";
                break;
            case 19:
                // Passes content itself, unlike the neighbouring cases which pass the empty
                // preview.
                pcon = processBiXiuKeTypeContent(content);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 18:
                pcon = processNewTypeContent(pcon);
                break;
            default:
                break;
        }
        return pcon;
    }

    /**
     * 处理新类型消息的内容
     */
    private String processNewTypeContent(String pcon) {
        try {

            if (!TextUtils.isEmpty(content)) {
                JsonParser jp = new JsonParser();
                // Casting the parsed tree to JsonObject makes an array or primitive payload throw,
                // and the catch then returns pcon as passed in; a null or object "content" value
                // also lands there.
                JsonObject jsonObj = (JsonObject) jp.parse(content);
                if (jsonObj.has("content")) {
                    pcon = jsonObj.get("content").getAsString();
                }

                if (TextUtils.isEmpty(pcon) && jsonObj.has("url")) { // 当content为空时，展示url数组中第一个元素的type
                    JsonElement jsonElement = jsonObj.get("url");
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                    };
                    ArrayList<AttachDescription> jsonToList = (ArrayList<AttachDescription>) new Gson().fromJson(jsonArray, typeToken.getType());
                    if (BeanUtils.noEmptyList(jsonToList)) {
                        AttachDescription attachDescription = jsonToList.get(0);
                        // Only the first attachment is examined; "1001", "1002" and "1003" map to
                        // picture, audio and attachment labels, and any other code leaves the
                        // preview empty.
                        if ("1001".equals(attachDescription.type)) {
                            pcon = "图片";
                        } else if ("1002".equals(attachDescription.type)) {
                            pcon = "音频";
                        } else if ("1003".equals(attachDescription.type)) {
                            pcon = "附件";
                        }

                    }


                }
            }
        } catch (Exception e) {
        }
        return pcon;
    }

    /**
     * 取第一条详情的标题，没有标题时取其内容
     */
    private String processCommonTypeContent(String pcon) {
        try {
            List<Detail> details = parseDetailList();
            if (details != null && details.size() > 0) {
                Detail detail = details.get(0);

                if (!TextUtils.isEmpty(detail.getTitle())) {
                    pcon = detail.getTitle();
                } else if (!TextUtils.isEmpty(detail.getContent())) {
                    pcon = detail.getContent();
                }
            } else {
                // With no parsable Detail list, e.g. plain non-JSON text, the raw content is used
                // instead.
                pcon = content;
            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(pcon)) {
            // A result that still contains "title": text, such as raw JSON content or a Detail
            // content holding JSON, is passed to ReqCourseUtils.getTitle with the key "title".
            if (pcon.contains("\"title\":")) {
                pcon = ReqCourseUtils.getTitle(pcon, "title");
            }
        }
        return pcon;
    }

    /**
     * 我要比秀客户端消息内容
     */
    private String processBiXiuKeTypeContent(String pcon) {
        try {
            // Content goes through StringUtil.convertMessageContent and is then read as a JSON
            // array; the first object's "content" string goes to getTitle, while a non-array, an
            // empty array, a missing key or any other failure returns the raw content.
            String pp = StringUtil.convertMessageContent(pcon);
            JSONArray jarray = new JSONArray(pp);
            if (jarray.length() > 0) {
                JSONObject jo = jarray.getJSONObject(0);
                String tjo = jo.getString("content");
                pcon = getTitle(tjo, "title");
            }

        } catch (Exception e) {

        }
        return pcon;
    }

    /**
     * 是否我要比秀转发消息
     */
    public boolean isBXKForwardMessage() {
        boolean ret = false;
        // Concatenating with "" turns a null audio_path into "null", so only an audio_path of
        // exactly "5" passes; content must also contain the courseUrl and title substrings,
        // checked as plain text without parsing.
        String audioPathType = audio_path + "";
        if (String.valueOf(5).equals(audioPathType)
                && !TextUtils.isEmpty(content)
                && content.contains("courseUrl") && content.contains("title")) {
            ret = true;
        }
        return ret;
    }

    private String getTitle(String json, String tap) {
        // Returns json unchanged unless it is non-empty and contains "title"; the check always
        // looks for "title" whatever tap is. Otherwise returns the value under tap, and a JSON
        // error, such as array text or a missing tap key, falls back to the input.
        String ret = json;

        if (!TextUtils.isEmpty(json) && json.contains("title")) {
            try {
                JSONObject job = new JSONObject(json);
                ret = job.getString(tap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Set by parseContent to the first parsed Detail or by setDetail; not annotated, so never
     * stored in the table.
     */
    public Detail detail;



    /**
     * One entry of the JSON payload, filled by Gson from content by field name; the private fields
     * such as subject and batch_id are still set, since Gson reads and writes fields by
     * reflection.
     */
    public static class Detail implements Serializable, Cloneable {
        private String subject;
        public String title;
        public String content;
        public String format;
        public String image_url;
        public String content_url;
        public String rcode;
        public String studentId;
        public int sourcetype;
        private String item_type;
        private String item_id;
        private String batch_id;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getContent_url() {
            return content_url;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public String getRcode() {
            return rcode;
        }

        public void setRcode(String rcode) {
            this.rcode = rcode;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public int getSourcetype() {
            return sourcetype;
        }

        public void setSourcetype(int sourcetype) {
            this.sourcetype = sourcetype;
        }

        public String getBatch_id() {
            return batch_id;
        }

        public void setBatch_id(String batch_id) {
            this.batch_id = batch_id;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }


        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone gives a shallow copy; every field is a String or an int, so the copy
            // shares no object that can change. Because Detail implements Cloneable, the catch is
            // not reached.
            Detail o = null;
            try {
                o = (Detail) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }
    }

    /**
     * An int that is not annotated, so never stored; it is separate from the String subject inside
     * Detail.
     */
    public int subject;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same detail object, so a change made through one
        // message's detail shows in the other; Cloneable is implemented, so the catch is not
        // reached.
        Message o = null;
        try {
            o = (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public Integer getIs_all_read() {
        return is_all_read;
    }

    public void setIs_all_read(Integer is_all_read) {
        this.is_all_read = is_all_read;
    }

    public static final String TABLE_NAME = "MESSAGE";

    /**
     * Constants matching the annotated field names, which ORMLite uses as column names by default.
     */
    public static final String IS_READ = "is_read";
    public static final String IS_SIGN = "is_sign";
    public static final String IS_COME = "is_come";
    public static final String IS_READ_STATIC = "is_read_static";
    public static final String IS_ALL_READ = "is_all_read";
    public static final String SEND_STATE = "send_state";

}
