/*
 * Parses a user profile into a Friend. It accepts either a bare profile object or one wrapped
 * under "profile": parse unwraps the object when needed, and parseFriend copies each field whose
 * key is present.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class FriendParser implements Parser<Friend> {

	private Friend parseFriend(JSONObject json) throws DataParseError {
		try {
			Friend user = null;
			// The Friend exists only when "school_id" is present; the later blocks set fields on
			// that instance, and null is returned when none of the keys exist.
			if (json.has("school_id")) {
				user = new Friend();
				user.setSchool_id(json.getString("school_id"));	
			}
			if (json.has("user_type")) {
				user.setType(json.getString("user_type"));			
			}
			if (json.has("id")) {
				// The server's "id" becomes userId and "name" becomes the register name, while
				// "real_name" is kept separately.
				user.setUserId(json.getString("id"));
			}
			if (json.has("sex")) {
				user.setGender(json.getString("sex"));
			}
			if (json.has("real_name")) {
				user.setRealName(json.getString("real_name"));
			}
			if (json.has("name")) {
				user.setRegisterName(json.getString("name"));
			}
			if (json.has("header_image_url")) {
				user.setHeader_image_url(json.getString("header_image_url"));
			}
			if (json.has("sign")) {
				user.setSign(json.getString("sign"));
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

	@Override
	public Friend parse(String data) throws DataParseError {
		try {
			JSONObject json = new JSONObject(data);
			Friend friend;
			// Both branches call parseFriend; they differ only in which object is passed.
			if (json.has("profile")) {
				json = json.getJSONObject("profile");
				friend = parseFriend(json);
			} else {
				friend = parseFriend(json);
			}
			return friend;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}
}
