/*
 * Copies the fields of a nested profile object into a new User, one setter per key, and keeps that
 * User in a field that is returned.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.User;

import org.json.JSONObject;

public class UserParser extends AbstractParser<User> {
	
	private User user;

	@Override
	public User parse(JSONObject jsonObj) {
		try{
			// The User is created only when profile is present; otherwise the field is left as is,
			// so the result is the User from an earlier call on this instance, or null if there
			// was none.
			if (jsonObj.has("profile")) {
				user = new User();
				// The cast throws when profile is not a JSON object; the catch then returns a new
				// User with no fields set.
				JSONObject profileJsonObj = (JSONObject) jsonObj.get("profile");
				// Each key is copied only if present, so absent keys leave the User's own defaults
				// in place; if any read throws, the catch returns the User with only the fields
				// set before that key.
				if (profileJsonObj.has("id")) {
					user.setUserId(profileJsonObj.getString("id"));
				}
				if (profileJsonObj.has("school_id")) {
					user.setSchool_id(profileJsonObj.getString("school_id"));
				}
				if (profileJsonObj.has("relation_account")) {
					user.setRelation_account(profileJsonObj.getString("relation_account"));
				}
				if (profileJsonObj.has("user_type")) {
					user.setType(profileJsonObj.getString("user_type"));
				}
				if (profileJsonObj.has("name")) {
					user.setRegisterName(profileJsonObj.getString("name"));
				}
				if (profileJsonObj.has("real_name")) {
					user.setRealName(profileJsonObj.getString("real_name"));
				}
				if (profileJsonObj.has("nick_name")) {
					user.setNickName(profileJsonObj.getString("nick_name"));
				}
				if (profileJsonObj.has("sex")) {
					user.setGender(profileJsonObj.getString("sex"));
				}
				if (profileJsonObj.has("header_image_url")) {
					user.setHeader_image_url(profileJsonObj.getString("header_image_url"));
				}
				if (profileJsonObj.has("mobile")) {
					user.setMobile(profileJsonObj.getString("mobile"));
				}
				if (profileJsonObj.has("sign")) {
					user.setSign(profileJsonObj.getString("sign"));
				}
				if (profileJsonObj.has("verify_when_follow")) {
					user.setVerifyState(profileJsonObj.getString("verify_when_follow"));
				}
				if (profileJsonObj.has("permission_level")) {
					user.setPermissionLevel(profileJsonObj.getString("permission_level"));
				}
				if (profileJsonObj.has("flag_of_updating")) {
					user.setFlag_of_updating(profileJsonObj.getString("flag_of_updating"));
				}
				if (profileJsonObj.has("area_id")) {
					user.setAreaId(profileJsonObj.getString("area_id"));
				}
				if (profileJsonObj.has("post")) {
					user.setPost(profileJsonObj.getString("post"));
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return user; 
	}

}
