/*
 * Parses the groups array nested under groups_profile into a group of FriendGroup objects, each
 * element handled by FriendGroupParser.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPubAllListParser extends AbstractParser<Group<FriendGroup>>
{
    
    private Group<FriendGroup> gp;
    
    @Override
    public Group<FriendGroup> parse(JSONObject jsonObj)
    {
        
        try
        {
            if (jsonObj.has("groups_profile"))
            {
                JSONObject jsonObject = jsonObj.getJSONObject("groups_profile");
                if (jsonObject.has("groups"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("groups");
                    FriendGroupParser parser = new FriendGroupParser();
                    // gp is replaced only when both groups_profile and groups exist; otherwise the
                    // earlier value, null on a new parser, is returned, and a failure partway
                    // returns the groups parsed so far.
                    gp = new Group<FriendGroup>();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject json = jsonArray.getJSONObject(i);
                        gp.add(parser.parse(json));
                    }
                    
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return gp;
    }
    
}
