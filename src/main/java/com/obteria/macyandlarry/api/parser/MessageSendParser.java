/*
 * Reads the server's reply after a chat message is sent into an outgoing, unread Message (is_come
 * 0, is_read 0). The object exists only when "sender_id" is present. Without it, any other listed
 * key leads to a NullPointerException and then DataParseError, and a payload with none of the keys
 * returns null. The "text" value is kept as raw content and is not parsed as JSON.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

/**
 * 描述：发送聊天消息的数据 解析
 */
public class MessageSendParser implements Parser<Message> {
    @Override
    public Message parse(String data) throws DataParseError {

        try {
            JSONObject json = new JSONObject(data);
            Message msg = null;
            if (json.has("sender_id")) {
                msg = new Message();
                msg.is_read = 0;
                msg.is_come = 0;
                msg.sender_id = json.getString("sender_id");
            }
            if (json.has("receiver_id")) {
                msg.receiver_id = json.getString("receiver_id");
            }

            if (json.has("receiver_type")) {
                // An explicit receiver_type is overridden below whenever "group_id" is present.
                // For example, receiver_type "1" together with a group_id ends as 2.
                msg.receiver_type = StringUtil.parseInt(json.getString("receiver_type"));
            }
            // A group_id makes it a group message: receiver_type 2, as sent and as the sync parser reads it.
            if (json.has("group_id")) {
                msg.group_id = json.getString("group_id");
                msg.receiver_type = 2;
            }
            if (json.has("message_id")) {
                msg.message_id = json.getString("message_id");
            }
            if (json.has("message_type")) {
                msg.message_type = StringUtil.parseInt(json.getString("message_type"));
            }
            if (json.has("text")) {
                // Unlike the homework parsers, "text" is stored as the raw string, so any JSON
                // inside it stays unparsed.
                msg.content = json.getString("text");
            }
            if (json.has("created_at")) {
                // Without "created_at" the field keeps its default value.
                msg.created_at = json.getString("created_at");
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
