/*
 * Builds a ThemeComment from a comment response with Gson's tree API. The comment id comes from
 * "parise_id", and the creation time, author and theme id are read directly. The relation fields
 * are copied only when they are present and not JSON null. The "content" field is itself JSON
 * text: its inner "content" becomes the comment text, and an optional inner "url" array is kept
 * both as raw JSON and as a list of AttachDescription.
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

/**
 * @note :话题评论解析
 */
public class HWCircleCommentParser implements Parser<ThemeComment> {

    /**
     * @note : 解析数据
     */
    @Override
    public ThemeComment parse(String data) throws DataParseError {
        ThemeComment themeComment = null;
        String content;
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(data).getAsJsonObject();
            // The ThemeComment is created only when "parise_id" is present; the reads that follow
            // set fields on it.
            if (jsonObject.has("parise_id")) {
                themeComment = new ThemeComment();
                themeComment.comment_id = jsonObject.get("parise_id").getAsString();
            }

            // create_at, user_id and message_id are required: if one is missing the read fails and
            // the whole parse ends in DataParseError.
            themeComment.create_at = jsonObject.get("create_at").getAsString();
            themeComment.user_id = jsonObject.get("user_id").getAsString();
            // The server's message_id is stored as theme_id.
            themeComment.theme_id = jsonObject.get("message_id").getAsString();

            if (jsonObject.has("relation_user_id")) {
                JsonElement jsonElement = jsonObject.get("relation_user_id");
                // An explicit JSON null leaves the field unset, because getAsString on a JSON null
                // would throw.
                if (!jsonElement.isJsonNull()) {
                    themeComment.relation_user_id = jsonElement.getAsString();
                }

            }
            if (jsonObject.has("relation_id")) {
                JsonElement jsonElement = jsonObject.get("relation_id");
                if (!jsonElement.isJsonNull()) {
                    themeComment.relation_id = jsonElement.getAsString();
                }
            }


            if (jsonObject.has("content")) {
                content = jsonObject.get("content").getAsString();
                if (TextUtils.isEmpty(content)) {
                    return themeComment; //内容为空，直接返回
                }
                // Failures in the inner parse are swallowed. For example, plain content "hi"
                // parses to a primitive, the cast to JsonObject fails, and the comment is still
                // returned with content and attachments unset.
                try {
                    JsonParser contentParser = new JsonParser();
                    JsonObject jsonobj = (JsonObject) contentParser.parse(content);
                    // For content {"content":"ok","url":[...]}, the comment text becomes "ok".
                    themeComment.content = jsonobj.get("content").getAsString();
                    if (jsonobj.has("url")) {
                        ArrayList<AttachDescription> attachList;
                        JsonElement jsonElement = jsonobj.get("url");
                        // attach_json keeps the raw array text alongside the typed list built
                        // below.
                        themeComment.attach_json = jsonElement.toString();
                        JsonArray jsonarray = jsonElement.getAsJsonArray();
                        // The anonymous TypeToken subclass keeps the generic
                        // List<AttachDescription> type, so Gson builds the elements as
                        // AttachDescription.
                        TypeToken<List<AttachDescription>> type = new TypeToken<List<AttachDescription>>() {
                        };
                        Gson gson = new Gson();
                        attachList = gson.fromJson(jsonarray, type.getType());
                        themeComment.setAttach_list(attachList);
                    }
                } catch (Exception e) {
                }
            }
            return themeComment;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }

    }
}
