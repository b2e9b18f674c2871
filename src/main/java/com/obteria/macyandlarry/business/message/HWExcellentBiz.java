/*
 * Handles one push message in two steps: route reads the id list from the notification JSON and
 * reports whether there was one, then save marks each id as appraised through MessageThemeDBO.
 * save uses idList directly, so it depends on a route call that returned true.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.database.MessageThemeDBO;

import java.util.List;

import org.json.JSONObject;

/**
 * 作业评优(504)：value 为 [{id}]，把本地对应的作业记为优秀
 */
public class HWExcellentBiz extends BaseMsgBiz {
	private List<String> idList;

	public HWExcellentBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		idList = getMessageIdList(mnotifyJson);
		return idList != null;
	}

	@Override
	public boolean save() throws Exception {
		// 本地没有的作业跳过(saveLocalApprasied 内部处理)
		MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
		for (int i = 0; i < idList.size(); i++) {
			messageThemeDBO.saveLocalApprasied(idList.get(i));
		}
		return true;
	}
}
