/*
 * Handles replies to leave messages: route fetches a reply list for each id in "value". save marks
 * the matching themes unread, clears the stored comments for each id, replaces user names with
 * local friend names, and saves the replies. Unlike HWDetailBiz, save returns the combined result
 * of the comment saves, so one failed save stops notify and ack. route must run before save.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.database.ThemeCommentDBO;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 留言回复
 * 
 */
public class LeaveReplyBiz extends BaseMsgBiz {
	private List<String> messageIdList;
	private List<List<ThemeComment>> allReply;

	public LeaveReplyBiz(Context context, JSONObject notify) {
		super(context, notify);
	}

	@Override
	public boolean route() throws Exception {
		messageIdList = getMessageIdList(mnotifyJson);
		if (messageIdList != null)
			allReply = new ArrayList<List<ThemeComment>>();
		for (int i = 0; i < messageIdList.size(); i++) {
			// Adds one list per id, so allReply shares its index order with messageIdList.
			allReply.add(PushApi.getQingJiaReplyList(mcontext, messageIdList.get(i)));
		}
		return allReply != null;
	}

	@Override
	public boolean save() throws Exception {
		boolean reb = true;
		if (allReply != null) {
			ThemeCommentDBO commentDBO = new ThemeCommentDBO();
			/**
			 * 更新整个作业阅读状态
			 */
			updateHWReadStatu();

			// Stored comments are deleted first, so the saved replies replace the old ones rather
			// than adding to them.
			for (int j = 0; j < messageIdList.size(); j++) {
				String theme_id = messageIdList.get(j);
				commentDBO.deleteByThemeId(theme_id);
			}
			for (int i = 0; i < allReply.size(); i++) {
				List<ThemeComment> themeComments = allReply.get(i);
				if (themeComments != null && themeComments.size() > 0) {
					// Renaming runs before saving so the stored rows carry the friend names.
					updateThemeCommentUserName(themeComments);
					// reb becomes false if any save fails; null or empty lists are skipped and
					// leave it unchanged.
					reb &= commentDBO.save(themeComments);
				}
			}
		}
		return reb;
	}

	/**
	 * 用好友列表中的名称更新评论中的用户名和被回复人名
	 * 
	 * @param themeCommentList
	 */
	private boolean updateThemeCommentUserName(List<ThemeComment> themeCommentList) {
		// A name is replaced only when the id is non-empty and the friend lookup gives a non-empty
		// name; an exception stops the loop, leaving later comments with their server names.
		boolean reb = false;
		try {
			FriendDao fd = new FriendDao();
			for (ThemeComment tc : themeCommentList) {
				String oldName;
				if (!TextUtils.isEmpty(tc.user_id)) {
					oldName = fd.findFriendNameById(UxinApplication.getContext(), tc.user_id);
					if (oldName.length() > 0) {
						tc.true_name = oldName;
					}
				}
				if (!TextUtils.isEmpty(tc.relation_user_id)) {
					oldName = fd.findFriendNameById(UxinApplication.getContext(), tc.relation_user_id);
					if (oldName.length() > 0) {
						tc.reply_true_name = oldName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reb;
	}

	/**
	 * 将对应作业的阅读状态改为0
	 * 
	 */
	private void updateHWReadStatu() {
		MessageTheme theme;
		MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
		List<String> hwIdList = new ArrayList<>();
		/**
		 * 修改整个作业阅读状态
		 */
		for (int pos = 0; pos < messageIdList.size(); pos++) {
			String phw_id = messageIdList.get(pos);
			theme = messageThemeDBO.findById(phw_id);
			if (theme != null) {
				hwIdList.add(theme.id);
			}
		}
		// Writes only when at least one id matched a local theme.
		if (BeanUtils.noEmptyList(hwIdList)) {
			new MessageThemeDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
		}
	}
}
