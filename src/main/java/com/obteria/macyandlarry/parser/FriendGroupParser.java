/*
 * Parses one group object, like the sample below, into a FriendGroup: scalar fields are copied as
 * strings when present, and a members array becomes a group of Friend entries through
 * FriendParser. FriendGroupListParser, GroupPubAllListParser and ContactListParser call it for
 * each element of their group arrays. Absent keys leave the matching field unset, and an exception
 * keeps the fields already set and returns that partly filled group.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

// {
// "id": 1,
// "name": "老公们",
// "creator_id": 10,
// "members_count": 2,
// "created_at": 1395131922,
// "deleted_at": null,
// "members": [
// {
// "user_profile": {
// "id": 10,
// "gender": null,
// "birthday": null,
// "avatar_url": null,
// "role_name": "other",
// "registered_at": 1394070660
// }
// },
// {
// "user_profile": {
// "id": 10,
// "gender": null,
// "birthday": null,
// "avatar_url": null,
// "role_name": "other",
// "registered_at": 1394070660
// }
// }
// ]
//
// }

/** 分组 */
public class FriendGroupParser extends AbstractParser<FriendGroup>
{
    
    /**
     * Set to a fresh FriendGroup at the start of each parse call.
     */
    private FriendGroup g;
    
    @Override
    public FriendGroup parse(JSONObject json)
    {
        try
        {
            g = new FriendGroup();
            if (json.has("id"))
            {
                g.setGroupId(json.getString("id"));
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
                // The save value also sets ISSELECTED, so a group's selection follows save;
                // without save neither field is set.
                g.setISSELECTED(g.getSave());
            }
            if (json.has("is_new"))
            {
                g.setIsNew(json.getString("is_new"));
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
            //分组json串，多学校增加的字段
            if (json.has("group_type"))
            {
                // group_type is stored through setUserType.
                g.setUserType(json.getString("group_type"));
            }
            if (json.has("school_id"))
            {
                g.setSchool_id(json.getString("school_id"));
            }
            if (json.has("class_id"))
            {
                g.setClass_id(json.getString("class_id"));
            }
            if (json.has("grade_id"))
            {
                g.setGrade_id(json.getString("grade_id"));
            }
            // Members are parsed in order and setFriends runs only after the whole array parses,
            // so one bad member leaves the group with no friends at all.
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
