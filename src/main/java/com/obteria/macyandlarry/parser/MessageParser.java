/*
 * Maps one message JSON object to a Message, copying sender, receiver, group, type, text, picture
 * URLs, audio path and creation time when each key is present. Numeric type fields go through
 * StringUtil.parseInt, and absent keys leave the Message's own defaults. A new Message is made per
 * call, and on an exception the fields set so far are kept and that Message is returned.
 */
package com.obteria.macyandlarry.parser;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONObject;

public class MessageParser extends AbstractParser<Message>
{
    private Message msg = null;
    
    @Override
    public Message parse(JSONObject json)
    {
        try
        {
            msg = new Message();
            if (json.has("sender_id"))
            {    
                msg.sender_id = json.getString("sender_id");
            }
            if (json.has("sender_type"))
            {
                msg.setSender_type(StringUtil.parseInt(json.getString("sender_type")));
            }
            if (json.has("receiver_id"))
            {    
                msg.receiver_id = json.getString("receiver_id");
            }
            if (json.has("receiver_type"))
            {
                msg.receiver_type = StringUtil.parseInt(json.getString("receiver_type"));
            }
            if (json.has("group_id"))
            {    
                msg.group_id = json.getString("group_id");
                // This runs after receiver_type is read, so any group_id forces receiver_type to 1
                // whatever value came before; moving it earlier would let receiver_type override
                // it.
                msg.receiver_type = 1;
            }
            if (json.has("message_id"))
            {    
                msg.message_id = json.getString("message_id");
            }
            if (json.has("message_type"))
            {    
                msg.message_type = StringUtil.parseInt(json.getString("message_type"));
            }
            if (json.has("text"))
            {    
                msg.content = json.getString("text");
            }
            if (json.has("picture"))
            {
                // picture holds JSON as a string and is parsed a second time here; an empty string
                // is skipped, while invalid JSON throws and ends the parse with audio and
                // created_at left unset.
                String picStr=json.getString("picture");
                if(!TextUtils.isEmpty(picStr)){
                	JSONObject jsonObject = new JSONObject(picStr);
					if (jsonObject != null && jsonObject.has("thumb_image_url")) {
						msg.thumb_image_url = jsonObject.getString("thumb_image_url");
					}
					if (jsonObject != null && jsonObject.has("source_image_url")) {
						msg.source_image_url = jsonObject.getString("source_image_url");
					}
                }
            }
            if (json.has("audio"))
            {    
                msg.audio_path = json.getString("audio");
            }            
            
            if (json.has("created_at"))
            {    
                msg.created_at = json.getString("created_at");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return msg;
    }
}
