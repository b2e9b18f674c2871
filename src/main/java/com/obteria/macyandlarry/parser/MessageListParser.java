package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

// {
// "status": {
// "code": 0, "message": "ok" }, "p2p_message_sync_at":
// 0, "p2p_messages": [ {
// "id": 2604, "from_profile": { "id": 114, "real_name": "电子书", "cover_url":
// null }, "to_profile": { "id": 114, "real_name":
// "电子书", "cover_url": null }, "content": "今又天", "created_at": 1398053031 }, {
// "id": 2615, "from_profile": { "id": 114, "real_name": "电子书",
// "cover_url": null }, "to_profile": { "id": 221,
// "real_name": "电子书大管家", "cover_url": null }, "content": "我们的制度化",
// "created_at": 1398302727 } ], "group_message_sync_at":
// 1398147939, "group_messages": [ { "id": 2603,
// "from_profile": { "id": 114, "real_name": "电子书", "cover_url": null }, "to":
// 1, "to_type": 2, "content": "下午有没有空", "created_at":
// 1398147655 } ] }
public class MessageListParser extends AbstractParser<Group<Message>>
{
    private Group<Message> p_msg = null;
    
    private Group<Message> g_msg = null;
    
    /**
     * Returns only one list: the p2p messages if any were parsed, otherwise the group messages.
     */
    @Override
    public Group<Message> parse(JSONObject json)
    {
        try
        {
            p_msg = new Group<Message>();
            
            if (json.has("p2p_message_sync_at"))
            {
                // The p2p sync stamp goes in f_sync and the group stamp in g_sync, so a caller can
                // tell which list it got.
                p_msg.setF_sync(json.getString("p2p_message_sync_at"));
            }
            
            if (json.has("p2p_messages"))
            {
                JSONArray array = json.getJSONArray("p2p_messages");
                MessageParser parser = new MessageParser();
                for (int i = 0; i < array.length(); i++)
                    p_msg.add(parser.parse(array.getJSONObject(i)));
                // A non-empty p2p list returns early, so group messages in the same response are
                // not parsed.
                if (p_msg.size() > 0)
                    return p_msg;
            }
            
            g_msg = new Group<Message>();
            if (json.has("group_message_sync_at"))
            {
                g_msg.setG_sync(json.getString("group_message_sync_at"));
            }
            
            if (json.has("group_messages"))
            {
                JSONArray array = json.getJSONArray("group_messages");
                MessageParser parser = new MessageParser();
                for (int i = 0; i < array.length(); i++)
                    g_msg.add(parser.parse(array.getJSONObject(i)));
                if (g_msg.size() > 0)
                    return g_msg;
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // This may be an empty group that carries only g_sync.
        return g_msg;
    }
}
