/*
 * Group-chat variant of SingleChatBiz: route fetches group messages for this msgType through
 * PushApi and succeeds only when the result is non-null, then save reuses the parent's storage.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.MessageDao;

import org.json.JSONObject;

/**
 * 群组的消息处理
 * 
 */
public class GroupChatBiz extends SingleChatBiz {

	public GroupChatBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		messageGroupInfo = PushApi.getGroupMessages(mcontext, msgType);
		// Set here so the inherited save has a DAO to write with.
		beanDao = new MessageDao();
		return messageGroupInfo != null;
	}

	@Override
	public boolean save() throws Exception {
		return super.save();
	}
}
