/*
 * Builds a MessageTheme from the JSON returned after sending a notice theme, marking it read and
 * not incoming. Top-level keys are copied when present. The text key holds a nested JSON string
 * whose content becomes the message text and whose optional url array becomes the attachments.
 * Outer failures become DataParseError, while inner failures only leave the text or attachments
 * unset.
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

public class NoticeThemeSendParser implements Parser<MessageTheme> {

    @Override
    public MessageTheme parse(String json) throws DataParseError {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MessageTheme note = null;
            // sender_id is required in practice: this is the only place the MessageTheme is
            // created, and later branches write to it.
            if (jsonObject.has("sender_id")) {
                note = new MessageTheme();
                note.is_read = 1;
                note.is_come = 0;
                note.sender_id = jsonObject.getString("sender_id");
            }

            if (jsonObject.has("receiver_id")) {
                note.receiver_id = jsonObject.getString("receiver_id");
            }
            if (jsonObject.has("message_id")) {
                // The server's message_id becomes the theme's id field, not its message_id.
                note.id = jsonObject.getString("message_id");
            }
            if (jsonObject.has("message_type")) {
                note.message_type = StringUtil.parseInt(jsonObject
                        .getString("message_type"));
            }
            // The recivers key is matched as spelled and kept as one raw string.
            if (jsonObject.has("recivers")) {
                note.receivers = jsonObject.getString("recivers");
            }
            if (jsonObject.has("text")) {
                String content = jsonObject.getString("text");
                if (!TextUtils.isEmpty(content)) {
                    // Failures in the nested content are ignored; the message is returned without it
                    try {
                        JsonParser jsonParser = new JsonParser();
                        // If the text is valid JSON but not an object, the cast throws
                        // ClassCastException, which the catch below swallows.
                        JsonObject jsonObject2 = (JsonObject) jsonParser.parse(content);
                        note.text = jsonObject2.get("content").getAsString();
                        // Here url is optional: without it only the text is set, and attach_json
                        // and the attachment list stay as they were.
                        if (jsonObject2.has("url")) {
                            List<AttachDescription> fileList = new ArrayList<>();
                            JsonElement jsonElement = jsonObject2.get("url");
                            note.attach_json = jsonElement.toString();
                            JsonArray asJsonArray = jsonElement.getAsJsonArray();
                            Type type = new TypeToken<List<AttachDescription>>() {
                            }.getType();
                            // Gson maps each entry to an AttachDescription and returns an
                            // ArrayList for the List type, which the raw cast relies on.
                            note.setAttach_list((ArrayList) new Gson().fromJson(asJsonArray, type));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // created_at is read after the nested text, so a failure inside the text never blocks
            // it.
            if (jsonObject.has("created_at")) {
                note.create_at = jsonObject.getString("created_at");
            }


            return note;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
