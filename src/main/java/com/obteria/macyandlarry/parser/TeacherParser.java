/*
 * Maps a teacher profile onto a Friend, accepting it either nested under a profile key or given as
 * the flat object itself, and passing it to parseFriend.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;

import org.json.JSONObject;

public class TeacherParser extends AbstractParser<Friend> {
	
	private Friend friend;

	@Override
	public Friend parse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("profile")) {
				JSONObject profileJsonObj = jsonObj.getJSONObject("profile");
				return parseFriend(profileJsonObj);
			}else{
				return parseFriend(jsonObj);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * optString yields an empty string for an absent key, so every field is set on each call and
	 * missing values become "" rather than null; the new Friend is also kept in the field.
	 */
	private Friend parseFriend(JSONObject jsonObj) {
		try {
			this.friend = new Friend();
			friend.setUserId(jsonObj.optString("id"));
			friend.setSchool_id(jsonObj.optString("school_id"));
			friend.setRegisterName(jsonObj.optString("name"));
			friend.setRealName(jsonObj.optString("real_name"));
			friend.setGender(jsonObj.optString("sex"));
			friend.setType(jsonObj.optString("user_type"));
			friend.setMobile(jsonObj.optString("mobile"));
			friend.setSign(jsonObj.optString("sign"));
			friend.setHeader_image_url(jsonObj.optString("header_image_url"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this.friend;
	}
}
