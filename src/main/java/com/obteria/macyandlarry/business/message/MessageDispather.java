/*
 * Takes a push payload whose "value" array holds objects with a "notification" field, picks a
 * MessageProcesser for each notification by its converted type, and runs it. Entries without
 * "notification" or "type" are skipped. The processor runs route, save, sendNotify and sendAck
 * strictly in that order. buildProcesser first maps fixed type codes, then falls back to NotifyBiz
 * for type "12" with a "value", then to single or group chat. When nothing matches it returns null
 * and the entry is ignored.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDispather {
	private JSONObject msgJson;
	private Context context;

	public MessageDispather(Context context, JSONObject msgJson) {
		this.msgJson = msgJson;
		this.context = context;
	}

	public void dispath() {
		try {
			// Any parse failure jumps to the outer catch, so one malformed entry also drops every
			// entry after it.
			JSONArray jsonObj = msgJson.getJSONArray("value");
			for (int i = 0; i < jsonObj.length(); i++) {
				JSONObject obj = jsonObj.getJSONObject(i);
				if (obj != null && obj.has("notification")) {
					// Re-parsing the string form accepts a notification stored either as a nested
					// object or as a JSON string.
					JSONObject notiobj = new JSONObject(obj.getString("notification"));
					if (notiobj.has("type")) {
						String type = notiobj.getString("type");
						MessageProcesser processer = buildProcesser(type, notiobj);
						if (processer != null) {
							invoke(processer);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void invoke(MessageProcesser processer) {
		try {
			// Short-circuit order: save runs only after route returns true, and notify and ack
			// only after both succeed; an exception at any step skips the remaining steps and is
			// logged.
			if (processer.route() && processer.save()) {
				processer.sendNotify();
				processer.sendAck();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("处理消息异常:" + e.getMessage());
		}
	}

	private MessageProcesser buildProcesser(String type, JSONObject msgJson) {
		MessageProcesser processer = null;
		String msgtype = MsgTypeBiz.convert2MsgType(type);
		// Codes 503 and 509 share NewCorrectBiz, with the flag telling them apart; 505 and 508
		// share HWDetailBiz with HW or NOTICE.
		switch (StringUtil.parseInt(msgtype)) {
		/**** 群组相关 *****/
		case 5:{
			processer = new PublishMsgBiz(context, msgJson);
			break;
		}
		case 202:
			processer = new JoinGroupBiz(context, msgJson);
			break;
		case 203:
			processer = new DeleteGroupBiz(context, msgJson);
			break;
		case 302:
			processer = new RenameGroupBiz(context, msgJson);
			break;

		/**** 作业相关 ****/
		case 502: // 作业增加
			processer = new NewPostHWBiz(context, msgJson);
			break;
		case 503: // 作业批改
			processer = new NewCorrectBiz(context, msgJson, false);
			break;
		case 504: // 作业评优
			processer = new HWExcellentBiz(context, msgJson);
			break;
		case 506: // 请假修改
			processer = new LeaveStatusBiz(context, msgJson);
			break;
		case 505: // 作业评论
			processer = new HWDetailBiz(context, msgJson, HWDetailBiz.HW);
			break;

		/**** 通知公告相关 ****/
		case 509: // 通知发布
			processer = new NewCorrectBiz(context, msgJson, true);
			break;
		case 508: // 通知评论
			processer = new HWDetailBiz(context, msgJson, HWDetailBiz.NOTICE);
			break;
		/**** 请查看相关 ****/
		case 507: // 留言回复
			processer = new LeaveReplyBiz(context, msgJson);
			break;
		case 501:
			processer = new PathBiz(context, msgJson);
			break;
		default:
			break;
		}

		if (processer == null) {
			// Example: a type converting to "12" on a notification that has "value" gets
			// NotifyBiz; any other unmatched type tries the chat processors.
			if (isPAT(msgJson, msgtype)) {
				processer = new NotifyBiz(context, msgJson);
			} else {
				processer = buildChatProcesser(type, msgJson, processer);
			}
		}
		return processer;
	}

	private MessageProcesser buildChatProcesser(String type, JSONObject msgJson, MessageProcesser processer) {
		// Called only with a null processer, so it returns null when the raw type matches neither
		// isGeRenXiaoXi nor isQunZuXiaoXi.
		if (MsgTypeBiz.isGeRenXiaoXi(type)) {
			processer = new SingleChatBiz(context, msgJson);
		} else if (MsgTypeBiz.isQunZuXiaoXi(type)) {
			processer = new GroupChatBiz(context, msgJson);
		}
		return processer;
	}

	/**
	 * PAT消息
	 * 
	 * @param msgJson
	 * @param type
	 * @return
	 */
	private boolean isPAT(final JSONObject msgJson, String type) {
		// Compares the already-converted type string, not the raw "type" field.
		return msgJson.has("value") && "12".equals(type);
	}
}
