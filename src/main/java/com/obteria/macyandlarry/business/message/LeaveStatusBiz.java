/*
 * Handles one push message in two steps: route asks the server through PushApi for the status of
 * the leave ids in the notification and reports whether a list came back, then save stores that
 * list through MessageThemeDBO. save depends on route having filled statusList first.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.LeaveStatus;

import java.util.List;

import org.json.JSONObject;

/**
 * 请假修改通知(506)：value 为 [{id}]，向服务器取这些请假的状态并存入本地
 */
public class LeaveStatusBiz extends BaseMsgBiz {
	private List<LeaveStatus> statusList;

	public LeaveStatusBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		statusList = PushApi.getQingJiaStat(mcontext, getMessageIds(mnotifyJson));
		return statusList != null;
	}

	@Override
	public boolean save() throws Exception {
		new MessageThemeDBO().saveLeaveStatus(statusList);
		return true;
	}
}
