/*
 * Parses a chat sync response into one MessageGroupInfo. It holds three sync timestamps
 * (point-to-point, group and public) and up to three message lists, each filled by
 * MessageBeanParser entry by entry in array order. A list is created only when its key is present.
 * An absent key leaves that list as MessageGroupInfo's own initial value, while an empty array
 * gives an empty list.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：获取聊天消息的同步 数据 解析
 */
public class MessageGroupParser implements Parser<MessageGroupInfo> {
    @Override
    public MessageGroupInfo parse(String data) throws DataParseError {

        try {
            JSONObject jsonObject = new JSONObject(data);
            MessageGroupInfo msgInfo = new MessageGroupInfo();
            // optString gives an empty string for a missing timestamp, so callers get "" rather
            // than null.
            msgInfo.p2p_message_sync_at = jsonObject.optString("p2p_message_sync_at");
            msgInfo.group_message_sync_at = jsonObject.optString("group_message_sync_at");
            msgInfo.public_message_sync_at = jsonObject.optString("public_message_sync_at");
            if (jsonObject.has("p2p_messages")) {
                msgInfo.p2p_messages = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("p2p_messages");
                MessageBeanParser parser = new MessageBeanParser();
                for (int i = 0; i < array.length(); i++) {
                    // One bad entry throws DataParseError from MessageBeanParser, and the outer
                    // catch wraps it again. The whole sync fails instead of skipping that message.
                    msgInfo.p2p_messages.add(parser.parse(array.getJSONObject(i)));
                }
            }
            if (jsonObject.has("group_messages")) {
                msgInfo.group_messages = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("group_messages");
                MessageBeanParser parser = new MessageBeanParser();
                for (int i = 0; i < array.length(); i++) {
                    msgInfo.group_messages.add(parser.parse(array.getJSONObject(i)));
                }
            }
            if (jsonObject.has("public_messages")) {
                msgInfo.public_messages = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("public_messages");
                MessageBeanParser parser = new MessageBeanParser();
                for (int i = 0; i < array.length(); i++) {
                    // Public entries go through the same parser, so their receiver_type also
                    // depends only on whether each has a "group_id".
                    msgInfo.public_messages.add(parser.parse(array.getJSONObject(i)));
                }
            }

            return msgInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
