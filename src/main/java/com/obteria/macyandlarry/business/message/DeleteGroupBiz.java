/*
 * Handles removal from groups: for each entry in "value", route builds an incoming Message from
 * sender "-1" in that group and inserts it into the local message table. The text names the group
 * when it is found locally or fetched from the server, and otherwise uses the qunzujiesantip
 * string resource. All the work happens in route, which returns true after every entry is handled;
 * save only logs and returns true, so notify and ack follow.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 被移除出群组
 * 
 */
public class DeleteGroupBiz extends BaseMsgBiz {
	public DeleteGroupBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		super.route();
		// One timestamp is shared by all messages created in this call.
		String messageDate = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		JSONArray deleteGroupJsonAry = mnotifyJson.getJSONArray("value");
		for (int index = 0; index < deleteGroupJsonAry.length(); index++) {
			String groupId = deleteGroupJsonAry.getJSONObject(index).getString("group_id");
			Message msg = new Message();
			msg.sender_id = "-1";
			msg.group_id = groupId;
			msg.is_read = 0;
			msg.is_come = 1;
			msg.message_type = 1;
			msg.receiver_type = 1;
			// The current time in milliseconds cast to int keeps only the low 32 bits and may be
			// negative; entries handled within the same millisecond get the same message_id.
			int tempId = (int) System.currentTimeMillis();
			msg.created_at = messageDate;
			msg.message_id = StringUtil.getNotNullStr(tempId);
			// Default text, kept when neither the local group table nor the server supplies a
			// group name.
			String msgcontent = mcontext.getString(R.string.qunzujiesantip);

			// 本地没有群组信息时从服务端获取群组名称
			Group g = new GroupDao().getGroupByGroupId(mcontext, groupId);
			if (g != null) {
				msgcontent = "您已被移出" + g.getGROUPNAME() + "或群组已解散";
			} else {
				// The server lookup uses the current user's register name, password, device id and
				// school id; any failure is swallowed and the default text stays.
				try {
					FriendGroup group = MacyAndLarry.getInstance(mcontext).fetchGroupProfileForUxin(
							ProcessUtil.getUser(mcontext).getRegisterName(), ProcessUtil.getUser(mcontext).getPassword(), DeviceUtil.getId(mcontext), groupId,
							ProcessUtil.getUser(mcontext).getSchool_id());
					if (group != null) {
						msgcontent = "您已被移出" + group.getGroupName() + "或群组已解散";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			msg.content = msgcontent;

			Group<Message> msgs = new Group<Message>();
			msgs.add(msg);

			new MessageDao().insertMsg(mcontext, msg);
		}
		return true;
	}

	@Override
	public boolean save() throws Exception {

		super.save();
		return true;
	}
}
