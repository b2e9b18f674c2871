/*
 * Reads the server's reply after a homework message is published into an outgoing, unread
 * HWContent (is_come 0). Only the presence of "sender_id" creates the object, and every later key
 * is copied into it. A payload that lacks sender_id but has any other listed key therefore throws
 * NullPointerException, which the outer catch turns into DataParseError; one with none of the keys
 * returns null. The "text" value is itself a JSON string carrying "content" and a "url" attachment
 * array.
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

public class HWPublishParser implements Parser<HWContent> {
    @Override
    public HWContent parse(String data) throws DataParseError {

        try {
            JSONObject json = new JSONObject(data);
            HWContent msg = null;
            if (json.has("sender_id")) {
                msg = new HWContent();
                msg.is_read = 0;
                msg.is_come = 0;
                msg.sender_id = json.getString("sender_id");
            }
            if (json.has("sender_type")) {
                // When both keys exist, the "receiver_type" read below runs later and overwrites
                // the value stored here.
                msg.receiver_type = StringUtil.parseInt(json.getString("sender_type"));
            }
            if (json.has("receiver_id")) {
                msg.receiver_id = json.getString("receiver_id");
            }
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
                // The lookup key is "recivers" while the field is receivers; the value is stored
                // as the raw string and is not split.
                msg.receivers = json.getString("recivers");
            }
            if (json.has("text")) {
                // For example, "text" = {"content":"Read p.5","url":[...]} yields text "Read p.5"
                // plus the mapped attachment list.
                String content = json.getString("text");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonParser parser = new JsonParser();
                        // A "text" that is plain words rather than a JSON object fails the parse
                        // or the cast; the failure is swallowed and text stays unset.
                        JsonObject jsonObj = (JsonObject) parser.parse(content);
                        // If "content" is missing, get returns null and getAsString throws, so
                        // nothing is set. If "url" is missing or not an array, the failure comes
                        // after this line, so the text set here is kept without attachments.
                        msg.text = jsonObj.get("content").getAsString();
                        ArrayList<AttachDescription> jsonToList = new ArrayList<>();
                        JsonElement jsonElement = jsonObj.get("url");
                        JsonArray array = jsonElement.getAsJsonArray();
                        TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                        };
                        jsonToList = new Gson().fromJson(array, typeToken.getType());
                        msg.setAttach_list(jsonToList);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (json.has("created_at")) {
                // The payload's "created_at" goes into the field create_at.
                msg.create_at = json.getString("created_at");
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
