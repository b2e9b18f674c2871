/*
 * Converts one already-parsed message object from the chat sync payload into a Message marked
 * incoming (is_come 1) with send_state 2. MessageGroupParser calls it for each entry of its three
 * arrays. Only "message_id" and "message_type" are required. The other keys use optString, which
 * yields an empty string when the key is absent.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;

import org.json.JSONObject;

/**
 * 描述：获取聊天消息的同步 数据 解析
 */
public class MessageBeanParser {


    public Message parse(JSONObject msgJson) throws DataParseError {

        try {
            Message msg = new Message();
            msg.sender_id = msgJson.optString("sender_id");
            msg.sender_type = StringUtil.parseInt(msgJson.optString("sender_type"));
            msg.receiver_id = msgJson.optString("receiver_id");
            msg.sender_type = StringUtil.parseInt(msgJson.optString("sender_type"));
            msg.message_id = msgJson.getString("message_id");
            // getString throws on a missing message_id or message_type, and the catch turns that
            // into DataParseError.
            msg.message_type = StringUtil.parseInt(msgJson.getString("message_type"));
            //audio如果不存在，解析为空字符串
            msg.audio_path = msgJson.optString("audio");
            msg.created_at = msgJson.optString("created_at");
            // The presence of "group_id" alone decides the conversation kind. Group messages get
            // receiver_type 2 and message_source "2"; all others get 1 and "1", whichever list the
            // entry came from.
            if (msgJson.has("group_id")) {
                msg.group_id = msgJson.optString("group_id");
                msg.receiver_type = 2;
                msg.message_source = "2";
            } else {
                msg.receiver_type = 1;
                msg.message_source = "1";
            }
            if (msgJson.has("text")) {
                msg.content = msgJson.optString("text");
            }
            if (msgJson.has("recivers")) {
                msg.receivers = msgJson.optString("recivers");
            }
            if (msgJson.has("subject")) {
                msg.subject = StringUtil.parseInt(msgJson.optString("subject"));
            }
            if (msgJson.has("message_content")) {
                // This is read after "text", so when both keys exist "message_content" wins. For
                // example, text "hi" with message_content "hello" gives content "hello".
                msg.content = msgJson.optString("message_content");
            }
            if (msgJson.has("picture")) {
                // getJSONObject throws if "picture" is not an object, which fails this entry and,
                // through MessageGroupParser, the whole sync.
                JSONObject picJson = msgJson.getJSONObject("picture");
                msg.thumb_image_url = picJson.optString("thumb_image_url");
                msg.source_image_url = picJson.optString("source_image_url");
            }
            msg.is_come = 1;
            msg.send_state = 2;
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
