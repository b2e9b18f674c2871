/*
 * Turns one leave-reply JSON object into a ThemeComment. Once "id" is present, the keys
 * "message_id", "create_at" and "user_id" become required as well. "content" holds a JSON string
 * with the reply text and an optional "url" attachment array. Attachments are kept in two forms:
 * the raw JSON text in attach_json and the AttachDescription objects built by Gson.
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
import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：请假回复 model
 */
public class LeaveReplyParser implements Parser<ThemeComment> {
    @Override
    public ThemeComment parse(String data) throws DataParseError {

        try {
            ThemeComment comment = null;
            JSONObject tempJson = new JSONObject(data);
            // Without "id" the comment stays null. The content block then fails inside its own
            // catch, so null is returned rather than an error.
            if (tempJson.has("id")) {
                comment = new ThemeComment();
                comment.comment_id = tempJson.getString("id");
                // Each getString here throws if its key is missing, which ends the whole parse
                // with DataParseError.
                comment.theme_id = tempJson.getString("message_id");
                comment.create_at = tempJson.getString("create_at");
                comment.user_id = tempJson.getString("user_id");
            }
            if (tempJson.has("content")) {
                String content = tempJson.getString("content");
                //内容有可能是json字符串
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObj = (JsonObject) parser.parse(content);
                        // Content that is plain text rather than a JSON object fails here and is
                        // swallowed, leaving comment.content unset instead of holding the raw
                        // string.
                        comment.content = jsonObj.get("content").getAsString();
                        // The "url" key is checked first, so a reply that has text only keeps its
                        // text and gets no attachments.
                        if (jsonObj.has("url")) {
                            ArrayList<AttachDescription> jsonToList = new ArrayList<>();
                            JsonElement jsonElement = jsonObj.get("url");
                            // attach_json is stored before the array conversion, so it survives
                            // even when "url" is not an array.
                            comment.attach_json = jsonElement.toString();
                            JsonArray array = jsonElement.getAsJsonArray();
                            TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                            };
                            jsonToList = new Gson().fromJson(array, typeToken.getType());
                            comment.setAttach_list(jsonToList);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            return comment;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
