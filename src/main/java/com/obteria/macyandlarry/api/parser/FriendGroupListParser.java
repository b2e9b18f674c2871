/*
 * Parses the "groups" array into a Group of FriendGroup, one entry per element, by running the
 * FriendGroupParser from com.obteria.macyandlarry.parser on each JSONObject.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupListParser implements Parser<Group<FriendGroup>> {
	@Override
	public Group<FriendGroup> parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
            // Stays null when "groups" is missing; an empty array yields an empty Group.
            Group<FriendGroup> gp = null;
			if (jsonObj.has("groups")) {
				JSONArray jsonArray = jsonObj.getJSONArray("groups");
				com.obteria.macyandlarry.parser.FriendGroupParser parser = new com.obteria.macyandlarry.parser.FriendGroupParser();
				gp = new Group<FriendGroup>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					gp.add(parser.parse(json));
				}
			}
			return gp;
		} catch (JSONException e) {
			throw new DataParseError(e);
		}
	}
}
