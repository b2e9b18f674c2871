/*
 * Turns a users_profile array into a Group of Friend objects, handing each element to one shared
 * TeacherParser.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListParser extends AbstractParser<Group<Friend>> {
	private Group<Friend> friends;
	
	@Override
	public Group<Friend> parse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("users_profile")) {
				friends = new Group<Friend>();
				TeacherParser parser = new TeacherParser();
				JSONArray jsonArray = jsonObj.getJSONArray("users_profile");
			
				for (int i=0; i < jsonArray.length(); i++) {
					friends.add(parser.parse(jsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without users_profile the field is not reassigned, so this returns what an earlier call
		// stored, or null on the first; an exception mid-loop returns the entries added so far.
		return friends;
	}

}
