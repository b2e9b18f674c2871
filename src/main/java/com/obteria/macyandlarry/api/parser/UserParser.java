/*
 * Builds a User from the "profile" object of a JSON response. Each known key is copied to its
 * setter only when it is present, so absent fields keep the User's defaults. A response without
 * "profile" yields null rather than an empty User, and any parse or cast error becomes
 * DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class UserParser implements Parser<User>
{

	@Override
	public User parse(String data) throws DataParseError
	{
		LogUtil.i("user info received");
		try
		{
			User user = null;
			JSONObject json = new JSONObject(data);
			if(json.has("profile")){
				// The cast throws ClassCastException if "profile" is not an object, and the catch
				// below converts that to DataParseError.
				JSONObject jsonObj = (JSONObject) json.get("profile");
				user = new User();
				if (jsonObj.has("id")) {
					// Several keys are renamed on the way: id becomes the user id, user_type the
					// type, name the register name and sex the gender.
					user.setUserId(jsonObj.getString("id"));
				}
				if(jsonObj.has("school_id")){
					user.setSchool_id(jsonObj.getString("school_id"));
				}
				if (jsonObj.has("relation_account")) {
					user.setRelation_account(jsonObj.getString("relation_account"));
				}
				if (jsonObj.has("user_type")) {
					user.setType(jsonObj.getString("user_type"));
				}
				if (jsonObj.has("name")) {
					user.setRegisterName(jsonObj.getString("name"));
				}
				if (jsonObj.has("real_name")) {
					user.setRealName(jsonObj.getString("real_name"));
				}
				if (jsonObj.has("nick_name")){
					user.setNickName(jsonObj.getString("nick_name"));
				}
				if (jsonObj.has("sex")) {
					user.setGender(jsonObj.getString("sex"));
				}
				if (jsonObj.has("header_image_url")) {
					user.setHeader_image_url(jsonObj.getString("header_image_url"));
				}
				if (jsonObj.has("mobile")) {
					user.setMobile(jsonObj.getString("mobile"));
				}
				if (jsonObj.has("sign")) {
					user.setSign(jsonObj.getString("sign"));
				}
				if(jsonObj.has("verify_when_follow"))
				{
					// verify_when_follow and permission_level are stored as raw strings, and their
					// values are not checked here.
					user.setVerifyState(jsonObj.getString("verify_when_follow"));
				}
				if(jsonObj.has("permission_level"))
				{
					user.setPermissionLevel(jsonObj.getString("permission_level"));
				}
				if (jsonObj.has("post")) {
					user.setPost(jsonObj.getString("post"));
				}
				if (jsonObj.has("ut")) {
					user.setUt(jsonObj.getString("ut"));
				}
			}
			return user;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
