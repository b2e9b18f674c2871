/*
 * Builds one FriendGroup from a group object, copying each field only when its key is present, and
 * parses the "members" array into a Group of Friend. Unlike FriendGroupParser, which sets every
 * field through optString, an absent key here leaves that field of the group untouched.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupForUxinParser implements Parser<FriendGroup> {
	@Override
	public FriendGroup parse(String data) throws DataParseError {
		try {
            JSONObject json = new JSONObject(data);
            FriendGroup g = null;
			// Only an "id" key creates the FriendGroup; every later block sets fields on that same
			// instance.
			if (json.has("id")) {
				g = new FriendGroup();
				g.setGroupId(json.getString("id"));
			}
			if (json.has("school_id")) {
				g.setSchool_id(json.getString("school_id"));
			}
			if (json.has("class_id")) {
				g.setClass_id(json.getString("class_id"));
			}
			if (json.has("grade_id")) {
				g.setGrade_id(json.getString("grade_id"));
			}
			if (json.has("name")) {
				g.setGroupName(json.getString("name"));
			}
			if (json.has("creator_id")) {
				g.setCreatorId(json.getString("creator_id"));
			}
			if (json.has("members_count")) {
				g.setMembersCount(json.getString("members_count"));
			}
			if (json.has("created_at")) {
				g.setCreatedAt(json.getString("created_at"));
			}
			if (json.has("save")) {
				g.setSave(json.getString("save"));
			}
			if (json.has("set_name")) {
				g.setSetName(json.getString("set_name"));
			}
			if (json.has("header_image_url")) {
				g.setHeaderImageUrl(json.getString("header_image_url"));
			}
			// insertSGGroup writes the type into t_group: without it the row's group_type is
			// cleared and the local CG lookup of the chat info screen never hits.
			if (json.has("group_type")) {
				g.setUserType(json.getString("group_type"));
			}
			if (json.has("members")) {
				JSONArray jsonArray= json.getJSONArray("members");
				Group<Friend> group =new Group<Friend>();
				// Members use the FriendParser from com.obteria.macyandlarry.parser, not the one
				// in this package, and its parse takes a JSONObject directly.
				com.obteria.macyandlarry.parser.FriendParser parser= new com.obteria.macyandlarry.parser.FriendParser();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Members are added in array order, one entry per element, holding whatever
					// that parser returns.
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
