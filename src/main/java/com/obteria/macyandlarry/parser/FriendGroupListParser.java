package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

// {
// "groups": [
// {
// "id": 1,
// "name": "老公们",
// "creator_id": 10,
// "members_count": 2,
// "created_at": 1395131922,
// "deleted_at": null
// },
// {
// "id": 2,
// "name": "老婆们",
// "creator_id": 10,
// "members_count": 2,
// "created_at": 1395131922,
// "deleted_at": null
// },
// {
// "id": 3,
// "name": "纸片们",
// "creator_id": 11,
// "members_count": 1,
// "created_at": 1395131922,
// "deleted_at": null
// },
// {
// "id": 4,
// "name": "老公群",
// "creator_id": 2231,
// "members_count": 2,
// "created_at": 1395585161,
// "deleted_at": null
// }
// ]
// }
public class FriendGroupListParser extends AbstractParser<Group<FriendGroup>>
{
    
    private Group<FriendGroup> gp;
    
    @Override
    public Group<FriendGroup> parse(JSONObject jsonObj)
    {
        // Always returns a non-null group; without "groups" it is empty.
        gp = new Group<FriendGroup>();
        try
        {
            if (jsonObj.has("groups"))
            {
                JSONArray jsonArray = jsonObj.getJSONArray("groups");
                // One parser serves all entries; it builds a new FriendGroup on every call, so
                // entries are not shared.
                FriendGroupParser parser = new FriendGroupParser();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject json = jsonArray.getJSONObject(i);
                    
                    gp.add(parser.parse(json));
                }
            }
        }
        catch (Exception e)
        {
            // On failure, the groups parsed before the bad entry are still returned.
            e.printStackTrace();
        }
        
        return gp;
    }
    
}
