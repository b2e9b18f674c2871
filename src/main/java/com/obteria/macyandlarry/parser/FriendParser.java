/*
 * Builds a Friend from a JSON object, reading from a nested profile object when there is one and
 * from the object itself otherwise.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Friend;

import org.json.JSONObject;

/** 好友 */
public class FriendParser extends AbstractParser<Friend> {
		private Friend user;
		@Override
		public Friend parse(JSONObject json) {
			try {
				if (json.has("profile")) {
					JSONObject object = json.getJSONObject("profile");
					return parseFriend(object);
				}
				else
				{
					return parseFriend(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when profile is not an object; user then still holds the result of an
			// earlier call, or null on a new parser.
			return user;
		}

		/**
		 * optString gives an empty string for a missing key, so every field below is set, blank
		 * when absent; an object without mobile yields mobile "".
		 */
		private Friend parseFriend(JSONObject json) {
			try {
				user = new Friend();
				user.setSchool_id(json.optString("school_id"));
				user.setType(json.optString("user_type"));// 注册后
				user.setUserId(json.optString("id"));
				user.setGender(json.optString("sex")); // 注册后
				user.setRealName(json.optString("real_name"));// 真实姓名
				user.setRegisterName(json.optString("name"));//  注册后
				user.setHeader_image_url(json.optString("header_image_url"));// 头像
				user.setMobile(json.optString("mobile")); // 电话
				user.setSign(json.optString("sign"));// 签名
				user.setPost(json.optString("post"));//大头贴增加
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}
	}
