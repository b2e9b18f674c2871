/*
 * Turns a JSON message-theme payload into a MessageTheme, copying known top-level fields when
 * present and always setting message type 9. The content field holds a second JSON document as a
 * string. Its content text and its url array of attachments are read with Gson, apart from the
 * outer org.json parse, so a bad inner document only drops the text or the attachments. Any
 * failure of the outer parse is printed and rethrown as DataParseError.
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
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageThemeParser implements Parser<MessageTheme> {
    @Override
    public MessageTheme parse(String data) throws DataParseError {
        MessageTheme messageTheme = null;
        try {
            JSONObject json = new JSONObject(data);
            // An id field is a precondition: the object is created only here, and every field
            // below, including the unconditional message type, is written to it.
            if (json.has("id")) {
                messageTheme = new MessageTheme();
                messageTheme.is_come = 0;
                messageTheme.id = json.getString("id");
            }
            if (json.has("is_marking")) {
                messageTheme.is_marking = StringUtil.parseInt(json.getString("is_marking"));
            }
            if (json.has("cost_time")) {
                messageTheme.cost_time = StringUtil.parseInt(json.getString("cost_time"));
            }
            if (json.has("red_flower")) {
                messageTheme.is_red_flower = StringUtil.parseInt(json.getString("red_flower"));
            }
            if (json.has("created_at")) {
                messageTheme.create_at = json.getString("created_at");
            }
            if (json.has("message_id")) {
                messageTheme.message_id = json.getString("message_id");
            }
            // The server's parent_id is stored as the sender; below, is_appraised maps to
            // is_excellent, and red_flower above maps to is_red_flower.
            if (json.has("parent_id")) {
                messageTheme.sender_id = json.getString("parent_id");
            }
            if (json.has("is_appraised")) {
                messageTheme.is_excellent = StringUtil.parseInt(json.getString("is_appraised"));
            }
            // The key is matched as spelled, recivers, and its value is kept as one raw string.
            if (json.has("recivers")) {
                messageTheme.receivers = json.getString("recivers");
            }
            messageTheme.message_type = 9;
            if (json.has("content")) {
                String content = json.getString("content");
                if (!TextUtils.isEmpty(content)) {
                    // Failures in the nested content are ignored; the message is returned without it
                    try {
                        JsonParser jsonParser = new JsonParser();
                        // Text is set before url is read, so an inner object that lacks url keeps
                        // its text, while the failed url access leaves attach_json and the
                        // attachment list unset.
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(content);
                        messageTheme.text = jsonObject.get("content").getAsString();
                        JsonElement jsonElement = jsonObject.get("url");
                        // attach_json keeps the url array as raw JSON text alongside the parsed
                        // list.
                        messageTheme.attach_json = jsonElement.toString();
                        JsonArray asJsonArray = jsonElement.getAsJsonArray();
                        Type type = new TypeToken<List<AttachDescription>>() {
                        }.getType();
                        // Gson maps each array entry to an AttachDescription and returns an
                        // ArrayList for a List type, which the raw cast relies on.
                        messageTheme.setAttach_list((ArrayList) new Gson().fromJson(asJsonArray, type));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
        return messageTheme;
    }
}
