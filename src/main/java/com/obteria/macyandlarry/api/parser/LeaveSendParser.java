/*
 * Reads the server's reply after a leave request is sent to a teacher into an outgoing
 * MessageTheme (is_come 0) whose id is the "message_id". Sender, receiver, time and "recivers" are
 * copied when present. The "text" value is a JSON string with "content" and a "url" array, kept
 * both as raw JSON and as AttachDescription objects.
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
import com.obteria.macyandlarry.entity.MessageTheme;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：申请请假--》老师
 */
public class LeaveSendParser implements Parser<MessageTheme> {
    @Override
    public MessageTheme parse(String data) throws DataParseError {

        try {
            JSONObject json = new JSONObject(data);
            MessageTheme msg = null;
            // Without "message_id", msg stays null. The unconditional message_type assignment
            // below then throws, so such a payload always ends in DataParseError.
            if (json.has("message_id")) {
                msg = new MessageTheme();
                msg.is_come = 0;
                msg.id = json.getString("message_id");
            }
            if (json.has("sender_id")) {
                msg.sender_id = json.getString("sender_id");
            }
            if (json.has("receiver_id")) {
                msg.receiver_id = json.getString("receiver_id");
            }
            if (json.has("created_at")) {
                msg.create_at = json.getString("created_at");
            }
            if (json.has("recivers")) {
                msg.receivers = json.getString("recivers");
            }
            // message_type is fixed at 8 whatever the payload holds; no "message_type" key is
            // read.
            msg.message_type = 8;
            if (json.has("text")) {
                String content = json.getString("text");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObj = (JsonObject) parser.parse(content);
                        // A missing "content" throws here inside the silent catch, leaving text,
                        // attach_json and the list all unset.
                        msg.text = jsonObj.get("content").getAsString();
                        ArrayList<AttachDescription> jsonToList = new ArrayList<>();
                        // If "url" is missing, get returns null and toString throws. attach_json
                        // and the list then stay unset, while the text already assigned is kept.
                        JsonElement jsonElement = jsonObj.get("url");
                        // The raw array text is saved before conversion, so it remains even if the
                        // array cannot be mapped.
                        msg.attach_json = jsonElement.toString();
                        JsonArray array = jsonElement.getAsJsonArray();
                        TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                        };
                        jsonToList = new Gson().fromJson(array, typeToken.getType());
                        msg.setAttach_list(jsonToList);
                    } catch (Exception ignored) {
                    }
                }
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
