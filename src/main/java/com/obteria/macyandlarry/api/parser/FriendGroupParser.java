/*
 * Builds a FriendGroup from a group object, reading every scalar field with optString so a missing
 * key becomes an empty string instead of being skipped. Parsed members are attached when a
 * "members" array is present. The FriendGroup is created for any input that parses as a JSON
 * object.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupParser implements Parser<FriendGroup> {
	@Override
	public FriendGroup parse(String data) throws DataParseError {
		try {
			JSONObject json = new JSONObject(data);
			FriendGroup g =new FriendGroup();
			// optString yields "" for an absent key, so each of these fields is set even when the
			// server leaves it out.
			g.setGroupId(json.optString("id"));
			g.setGroupName(json.optString("name"));
			g.setCreatorId(json.optString("creator_id"));
			g.setMembersCount(json.optString("members_count"));
			g.setCreatedAt(json.optString("created_at"));
			g.setSave(json.optString("save"));
			g.setSetName(json.optString("set_name"));
			g.setHeaderImageUrl(json.optString("header_image_url"));
            // group_type is stored through setUserType, the same mapping FriendGroupForUxinParser
            // uses.
            g.setUserType(json.optString("group_type"));
            g.setSchool_id(json.optString("school_id"));
            g.setClass_id(json.optString("class_id"));
            g.setGrade_id(json.optString("grade_id"));

			if (json.has("members")) {
				JSONArray jsonArray= json.getJSONArray("members");
				Group<Friend> group =new Group<Friend>();
				// Members go through com.obteria.macyandlarry.parser.FriendParser, which takes a
				// JSONObject, not through this package's FriendParser, which takes a string.
				com.obteria.macyandlarry.parser.FriendParser parser= new com.obteria.macyandlarry.parser.FriendParser();
				for (int i = 0; i < jsonArray.length(); i++) {
					group.add(parser.parse(jsonArray.getJSONObject(i)));
				}
				g.setFriends(group);
			}
			return g;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
