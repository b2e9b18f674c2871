/*
 * Maps one group JSON object into a FriendGroup, copying each optional field as a string and
 * turning an optional members array into friends with FriendParser. Each key is checked with has,
 * so an absent key leaves the matching field untouched and both sample shapes below parse. If a
 * call throws partway, the fields set so far stay and that partly filled group is returned.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupForUxinParser extends AbstractParser<FriendGroup>
{
    
    /**
     * Holds the group of the latest call; parse puts a new FriendGroup here at the start of each
     * call.
     */
    private FriendGroup g;
    
    @Override
    public FriendGroup parse(JSONObject json)
    {
        try
        {
            // {
            // "creator_id":"114",
            // "members_count":"1",
            // "name":"\u591a\u545c\u546d",
            // "id":"22",
            // "created_at":"1401757135"
            // }
            // {
            // "creator_id":"114",
            // "members_count":"0",
            // "name":"\u5929\u54ea\u5730",
            // "categories":"\u6821\u56ed\u521b\u5efa",
            // "class_id":"29",
            // "group_type":"6",
            // "grade_id":"0",
            // "id":"29",
            // "school_id":"21",
            // "created_at":"1402383672"
            // }
            g = new FriendGroup();
            if (json.has("id"))
            {
                // getString turns numeric JSON values into text, so an id sent as 22 or as "22" is
                // stored the same way.
                g.setGroupId(json.getString("id"));
            }
            if (json.has("school_id"))
            {
                g.setSchool_id(json.getString("school_id"));
            }
            if (json.has("group_type"))
            {
                // group_type is stored through setUserType.
                g.setUserType(json.getString("group_type"));
            }
            if (json.has("class_id"))
            {
                g.setClass_id(json.getString("class_id"));
            }
            if (json.has("grade_id"))
            {
                g.setGrade_id(json.getString("grade_id"));
            }
            if (json.has("name"))
            {
                g.setGroupName(json.getString("name"));
            }
            if (json.has("creator_id"))
            {
                g.setCreatorId(json.getString("creator_id"));
            }
            if (json.has("members_count"))
            {
                g.setMembersCount(json.getString("members_count"));
            }
            if (json.has("created_at"))
            {
                g.setCreatedAt(json.getString("created_at"));
            }
            if (json.has("save"))
            {
                g.setSave(json.getString("save"));
            }
            if (json.has("set_name"))
            {
                g.setSetName(json.getString("set_name"));
            }
            //增加headImages
            if (json.has("header_image_url"))
            {
                g.setHeaderImageUrl(json.getString("header_image_url"));
            }
            // Members are parsed in array order; a malformed member throws before setFriends, so
            // the exception is caught below and the group is returned without friends.
            if (json.has("members"))
            {
                JSONArray jsonArray = json.getJSONArray("members");
                Group<Friend> group = new Group<Friend>();
                FriendParser parser = new FriendParser();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    group.add(parser.parse(jsonArray.getJSONObject(i)));
                }
                g.setFriends(group);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return g;
    }
}
