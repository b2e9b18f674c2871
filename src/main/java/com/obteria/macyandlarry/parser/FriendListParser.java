/*
 * Parses a friend list from either a friends or a data array into a group of Friend objects, one
 * FriendParser call per element.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

/** 好友列表数据 */
public class FriendListParser extends AbstractParser<Group<Friend>>
{
    
    private Group<Friend> friends;
    
    @Override
    public Group<Friend> parse(JSONObject jsonObj)
    {
        try
        {
            if (jsonObj.has("friends"))
            {
                friends = new Group<Friend>();
                FriendParser parser = new FriendParser();
                JSONArray jsonArray = jsonObj.getJSONArray("friends");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    friends.add(parser.parse(jsonArray.getJSONObject(i)));
                }
            }
            
            // When both keys exist this block builds a new group that replaces the one from
            // friends, so data wins; with neither key, friends keeps its earlier value, null on a
            // new parser, and that is returned.
            if (jsonObj.has("data"))
            {
                friends = new Group<Friend>();
                FriendParser parser = new FriendParser();
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    friends.add(parser.parse(jsonArray.getJSONObject(i)));
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return friends;
    }
    
}
