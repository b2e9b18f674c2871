/*
 * Builds a Message from the JSON the server returns for a sent notice, filling each field only
 * when its key exists. New messages start with is_read and is_come at 0, and a nested picture
 * object supplies the two image URLs. Any exception, including a JSONException from a value of the
 * wrong type, is printed and rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class NoticeSendParser implements Parser<Message> {

    @Override
    public Message parse(String json) throws DataParseError {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Message note = null;
            // sender_id is a precondition: only this branch creates the Message that every later
            // branch writes to.
            if (jsonObject.has("sender_id")) {
                note = new Message();
                note.is_read = 0;
                note.is_come = 0;
                note.sender_id = jsonObject.getString("sender_id");
            }
            if (jsonObject.has("sender_type")) {
                note.receiver_type = StringUtil.parseInt(jsonObject.getString("sender_type"));
            }
            if (jsonObject.has("receiver_id")) {
                note.receiver_id = jsonObject.getString("receiver_id");
            }
            if (jsonObject.has("receiver_type")) {
                note.receiver_type = StringUtil.parseInt(jsonObject.getString("receiver_type"));
            }
            if (jsonObject.has("group_id")) {
                note.group_id = jsonObject.getString("group_id");
            }
            if (jsonObject.has("message_id")) {
                note.message_id = jsonObject.getString("message_id");
            }
            if (jsonObject.has("message_type")) {
                // Numeric fields arrive as strings and go through StringUtil.parseInt.
                note.message_type = StringUtil.parseInt(jsonObject.getString("message_type"));
            }
            if (jsonObject.has("text")) {
                note.content = jsonObject.getString("text");
            }
            if (jsonObject.has("picture")) {
                // getJSONObject throws if picture is present but is not an object, and that fails
                // the whole parse.
                JSONObject jsonObject2 = jsonObject.getJSONObject("picture");
                if (jsonObject2.has("large_image_url")) {
                    // The large image URL is stored as the thumbnail URL.
                    note.thumb_image_url = jsonObject2.getString("large_image_url");
                }
                if (jsonObject2.has("source_image_url")) {
                    note.source_image_url = jsonObject2.getString("source_image_url");
                }
            }
            if (jsonObject.has("audio")) {
                note.audio_path = jsonObject.getString("audio");
            }
            if (jsonObject.has("created_at")) {
                note.created_at = jsonObject.getString("created_at");
            }
            // Null only when the payload has none of the keys read above.
            return note;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
