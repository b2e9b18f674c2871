/*
 * Builds per-group preference keys by appending the group id to one fixed prefix.
 */
package com.obteria.business;

/**
 * 群聊信息页的设置项
 */
public class GroupProfileChatInfoService {

	private static final String KEY_XINXIAOXITONGZHI = "xinxiaoxitongzhi_";

	/**
	 * 某群"新消息通知"开关的偏好设置键(每个群一个)
	 */
	public static String getXinxiaoxitongzhiKey(String groupId) {
		// Each group gets its own key, so one group's switch never overwrites another's.
		return KEY_XINXIAOXITONGZHI + groupId;
	}
}
