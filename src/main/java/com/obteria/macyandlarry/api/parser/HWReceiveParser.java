/*
 * Reads a homework message a parent sent into an unread HWContent with is_come 0, following the
 * same steps as the publish parser. The difference is that the object is created only when
 * "parent_id" exists, and that value becomes sender_id. Every later key writes into that object,
 * so a payload lacking parent_id but carrying another listed key ends in DataParseError through a
 * NullPointerException. A payload with none of the keys returns null. The "text" value is a nested
 * JSON string holding the message text and its attachments.
 */
package com.obteria.macyandlarry.api.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWReceiveParser implements Parser<HWContent> {
    @Override
    public HWContent parse(String data) throws DataParseError {

        try {
            JSONObject json = new JSONObject(data);
            HWContent msg = null;
            if (json.has("parent_id")) {
                msg = new HWContent();
                msg.is_read = 0;
                msg.is_come = 0;
                //这里是家长id 所以是parent_id
                msg.sender_id = json.getString("parent_id");
            }
            if (json.has("sender_type")) {
                // If "receiver_type" is also present, the assignment below runs later and replaces
                // this value.
                msg.receiver_type = StringUtil.parseInt(json.getString("sender_type"));
            }
            //接受者ID
            if (json.has("receiver_id")) {
                msg.receiver_id = json.getString("receiver_id");
            }
            //接受者类型
            if (json.has("receiver_type")) {
                msg.receiver_type = StringUtil.parseInt(json.getString("receiver_type"));
            }
            if (json.has("group_id")) {
                msg.group_id = json.getString("group_id");
            }
            if (json.has("message_id")) {
                msg.message_id = json.getString("message_id");
            }
            if (json.has("message_type")) {
                msg.message_type = StringUtil.parseInt(json.getString("message_type"));
            }
            if (json.has("subject")) {
                msg.subject = StringUtil.parseInt(json.getString("subject"));
            }
            if (json.has("recivers")) {
                // The value under "recivers" is kept as one raw string.
                msg.receivers = json.getString("recivers");
            }
            if (json.has("text")) {
                String content = json.getString("text");
                // An empty "text" is skipped, so text and attach_list keep their defaults.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonParser parser = new JsonParser();
                        // Parse or cast failures, such as plain words instead of an object, fall
                        // into the silent catch and leave text unset.
                        JsonObject jsonObj = (JsonObject) parser.parse(content);
                        // Text is assigned before the attachment array is read. A missing or
                        // non-array "url" therefore keeps the text and drops only the attachments;
                        // a missing "content" throws here and sets neither.
                        msg.text = jsonObj.get("content").getAsString();
                        ArrayList<AttachDescription> jsonToList = new ArrayList<>();
                        JsonElement jsonElement = jsonObj.get("url");
                        JsonArray array = jsonElement.getAsJsonArray();
                        TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                        };
                        // The TypeToken carries the generic List<AttachDescription> type so that
                        // Gson builds AttachDescription elements rather than untyped maps.
                        jsonToList = new Gson().fromJson(array, typeToken.getType());
                        msg.setAttach_list(jsonToList);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (json.has("created_at")) {
                // The payload's "created_at" is stored in create_at.
                msg.create_at = json.getString("created_at");
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
