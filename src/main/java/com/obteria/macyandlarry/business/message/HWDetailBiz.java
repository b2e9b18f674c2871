/*
 * Handles comment and like updates for homework (HW) or notices (NOTICE). route fetches one
 * HomeWorkDetail per id in "value". save then marks the parent homework or notice unread, deletes
 * the stored comments and likes for each id, and writes the fetched ones, so the stored set is
 * replaced rather than merged. route must run before save, because save reads the lists that route
 * fills.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.HWContentDBO;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.database.ThemeCommentDBO;
import com.obteria.macyandlarry.database.ThemeLikeDBO;
import com.obteria.macyandlarry.entity.HomeWorkDetail;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知消息和作业消息的评论点赞
 * 
 */
public class HWDetailBiz extends BaseMsgBiz {
	public static final int HW = 1;
	public static final int NOTICE = 2;
	private List<String> messageIdList;
	private List<HomeWorkDetail> homeWorkDetailList;
	/**
	 * Selects which table updateHWReadStatu writes to; any value other than HW or NOTICE updates
	 * neither.
	 */
	private int type = HW;

	public HWDetailBiz(Context context, JSONObject notify, int type) {
		super(context, notify);
		this.type = type;
	}

	@Override
	public boolean route() throws Exception {
		messageIdList = getMessageIdList(mnotifyJson);
		// getMessageIdList never returns null, so the detail list is always created here.
		if (messageIdList != null)
			homeWorkDetailList = new ArrayList<>();
		HomeWorkDetail homework;
		for (int i = 0; i < messageIdList.size(); i++) {
			// One server call per id, so homeWorkDetailList shares its index order with
			// messageIdList.
			homework = PushApi.getHomeworkDetail(mcontext, messageIdList.get(i), type);
			homeWorkDetailList.add(homework);
		}
		return homeWorkDetailList != null;
	}

	@Override
	public boolean save() throws Exception {
		boolean reb = true;
		if (homeWorkDetailList != null) {
			ThemeCommentDBO commentDBO = new ThemeCommentDBO();
			ThemeLikeDBO likeDBO = new ThemeLikeDBO();
			/**
			 * 修改整个作业或通知的阅读状态
			 */
			updateHWReadStatu(new MessageThemeDBO());

			// Old comments and likes are cleared before the saves below, so entries the server no
			// longer returns disappear locally.
			for (int j = 0; j < messageIdList.size(); j++) {
				String theme_id = messageIdList.get(j);
				commentDBO.deleteByThemeId(theme_id);
				likeDBO.deleteByThemeId(theme_id);
			}
			for (int i = 0; i < homeWorkDetailList.size(); i++) {
				HomeWorkDetail homeWorkDetail = homeWorkDetailList.get(i);
				if (homeWorkDetail.commentList != null && homeWorkDetail.commentList.size() > 0) {
					reb &= commentDBO.save(homeWorkDetail.commentList);
				}
				if (homeWorkDetail.likeList != null && homeWorkDetail.likeList.size() > 0) {
					reb &= likeDBO.save(homeWorkDetail.likeList);
				}
			}
		}
		// Always returns true once route has succeeded, so the dispatcher goes on to notify and
		// ack.
		return true;
	}

	/**
	 * 将对应作业或通知的阅读状态改为0
	 * 
	 * @param messageThemeDBO
	 */
	private void updateHWReadStatu(MessageThemeDBO messageThemeDBO) {
		MessageTheme theme;
		List<String> hwIdList = new ArrayList<>();
		// For HW, the matching homework row (theme.message_id) in HWContentDBO is updated; for
		// NOTICE, the theme's own id in MessageThemeDBO is updated. Ids with no local theme are
		// skipped.
		if (type == HW) {
			for (int pos = 0; pos < messageIdList.size(); pos++) {
				String phw_id = messageIdList.get(pos);
				theme = messageThemeDBO.findById(phw_id);
				if (theme != null) {
					hwIdList.add(theme.message_id);
				}
			}
			if (BeanUtils.noEmptyList(hwIdList)) {
				new HWContentDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
			}
		} else if (type == NOTICE) {
			for (int pos = 0; pos < messageIdList.size(); pos++) {
				String phw_id = messageIdList.get(pos);
				theme = messageThemeDBO.findById(phw_id);
				if (theme != null) {
					hwIdList.add(theme.id);
				}
			}
			if (BeanUtils.noEmptyList(hwIdList)) {
				new MessageThemeDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
			}
		}
	}

}
