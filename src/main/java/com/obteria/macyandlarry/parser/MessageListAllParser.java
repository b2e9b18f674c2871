/*
 * Splits a sync response into a group of point-to-point messages and a group of group messages,
 * each parsed with MessageParser and tagged with its sync timestamp as the group type, and returns
 * both inside one outer group.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListAllParser extends AbstractParser<Group<Group<Message>>>
{
    /**
     * Created once per parser, so each call appends to the same outer group and a reused instance
     * collects the results of all its calls.
     */
    private Group<Group<Message>> msg = new Group<Group<Message>>();
    
    @Override
    public Group<Group<Message>> parse(JSONObject json)
    {
        try
        {
            
            Group<Message> p_msg = new Group<Message>();
            if (json.has("p2p_message_sync_at"))
            {
                p_msg.setType(json.getString("p2p_message_sync_at"));
                
            }
            if (json.has("p2p_messages"))
            {
                JSONArray array = json.getJSONArray("p2p_messages");
                MessageParser parser = new MessageParser();
                for (int i = 0; i < array.length(); i++)
                    p_msg.add(parser.parse(array.getJSONObject(i)));
                // Added only when p2p_messages exists, so positions shift: without it, the group
                // messages land at index 0.
                msg.add(p_msg);
            }
            
            Group<Message> g_msg = new Group<Message>();
            if (json.has("group_message_sync_at"))
            {
                g_msg.setType(json.getString("group_message_sync_at"));
            }
            if (json.has("group_messages"))
            {
                JSONArray array = json.getJSONArray("group_messages");
                MessageParser parser = new MessageParser();
                for (int i = 0; i < array.length(); i++)
                    g_msg.add(parser.parse(array.getJSONObject(i)));
                msg.add(g_msg);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return msg;
    }
}
