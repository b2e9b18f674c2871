/*
 * Base handler for one pushed notification: the constructor keeps the notification JSON and
 * context, creates a MessageDao, and derives msgType from the notification's "type" via
 * MsgTypeBiz.convert2MsgType and StringUtil.parseInt. Subclasses override route to fetch data and
 * save to store it, using the helpers here to read ids from the "value" array. The default route
 * and save only log and return false, and sendNotify broadcasts two tab and chat-list intents.
 * sendAck echoes the original notification back over the push socket.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理的基类
 * 
 */
public class BaseMsgBiz implements MessageProcesser {
	protected JSONObject mnotifyJson;
	protected Context mcontext;
	protected int msgType;
	protected MessageDao messageDao;

	public BaseMsgBiz(Context context, JSONObject notify) {
		this.mnotifyJson = notify;
		this.mcontext = context;
		this.messageDao = new MessageDao();
		try {
			// If the notification has no "type", the exception is caught and msgType keeps its
			// default of 0.
			msgType = StringUtil.parseInt(MsgTypeBiz.convert2MsgType(notify.getString("type")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("开始处理消息:" + notify.toString());
	}

	/**
	 * 获取消息的ID列表
	 * 
	 * @param msgJson
	 * @return
	 */
	protected List<String> getMessageIdList(JSONObject msgJson) {
		// Never returns null: a missing "value" gives an empty list, and a failure midway keeps
		// the ids read before it.
		List<String> msgIds = new ArrayList<String>();
		try {
			JSONArray jsonArray = msgJson.getJSONArray("value");
			for (int i = 0; i < jsonArray.length(); i++) {
				msgIds.add(jsonArray.getJSONObject(i).getString("id"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgIds;
	}

	/**
	 * 解析所有的消息ID，以逗号分隔
	 */
	protected String getMessageIds(JSONObject msgJson) {
		// Stays "" if anything throws, because msgIds is only assigned after the whole loop
		// finishes.
		String msgIds = "";
		try {
			StringBuilder gBuilder = new StringBuilder();
			JSONArray jsonArray = msgJson.getJSONArray("value");
			for (int i = 0; i < jsonArray.length(); i++) {
				gBuilder.append(jsonArray.getJSONObject(i).getString("id")).append(",");
			}
			msgIds = gBuilder.toString();
			// Drops the trailing comma the loop appends, e.g. ids a and b build "a,b," and return
			// "a,b"; an empty array returns "".
			if (!TextUtils.isEmpty(msgIds) && msgIds.lastIndexOf(",") != -1) {
				msgIds = msgIds.substring(0, msgIds.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgIds;
	}

	/**
	 * 获取消息的ID的数组
	 * 
	 * @param msgJson
	 * @return
	 */
	protected String[] getMessageIdArray(JSONObject msgJson) {
		// Same order as getMessageIdList; yields an empty array when there are no ids.
		List<String> ids = getMessageIdList(msgJson);
		return ids.toArray(new String[0]);
	}

	/**
	 * Returning false here makes MessageDispather.invoke skip save, notify and ack for any
	 * subclass that does not override route.
	 */
	@Override
	public boolean route() throws Exception {
		LogUtil.d("开始解析消息");
		return false;
	}

	@Override
	public boolean save() throws Exception {
		LogUtil.d("开始存储消息");
		return false;
	}

	@Override
	public void sendNotify() {
		LogUtil.d("开始展示通知");
		Intent countMessageNumIntent = new Intent("showtabtip");
		countMessageNumIntent.putExtra("info", "main_tab_chat");
		mcontext.sendBroadcast(countMessageNumIntent);
		mcontext.sendBroadcast(new Intent("com.obteria.macyandlarry.activity.CHATLIST").putExtra("state", "haveMessage"));
	}

	/**
	 * The ack looks like {"type":"ack","value":[{"notification":<original notification>}]}, sent
	 * as a string over the push socket client.
	 */
	@Override
	public void sendAck() throws JSONException {
		LogUtil.d("开始回复ａｃｋ");
		JSONObject ackObj = new JSONObject();
		JSONObject notifyObj = new JSONObject();
		notifyObj.put("notification", mnotifyJson);

		JSONArray ackArrays = new JSONArray();
		ackArrays.put(notifyObj);

		ackObj.put("type", "ack");
		ackObj.put("value", ackArrays);
		LogUtil.d("ack:" + ackObj.toString());
		MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().send(ackObj.toString());
	}
}
