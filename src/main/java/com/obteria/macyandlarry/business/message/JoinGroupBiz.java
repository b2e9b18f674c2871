/*
 * Handles an invitation to join a group by fetching contacts for the group named in the first
 * "value" entry; save only logs and returns true.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.business.FetchContactsTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群主邀请好友加入
 * 
 */
public class JoinGroupBiz extends BaseMsgBiz {

	public JoinGroupBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		super.route();
		String value = mnotifyJson.getString("value");
		// "value" is read as a string and re-parsed, so the result of the first entry's fetch is
		// returned and later entries are never read.
		JSONArray array = new JSONArray(value);
		for (int i = 0; i < array.length(); i++) {
			String g_id = array.getJSONObject(i).getString("group_id");
			if (g_id != null) {
				return new FetchContactsTask(msgType + "", g_id, mcontext).feachContacts(mcontext);
			}
		}
		return false;
	}

	@Override
	public boolean save() throws Exception {
		super.save();
		return true;
	}
}
