/*
 * Exposes the notification's sender-name lookup as getSenderName by inheriting FriendDao and
 * delegating straight to findFriendNameById.
 */
package com.obteria.business;

import android.content.Context;

import com.obteria.macyandlarry.database.FriendDao;

/**
 * 通知栏取发送人名字：即FriendDao按id查好友真实姓名
 */
public class FriendService extends FriendDao {

    /**
     * 发送人不在本地好友表时返回""
     */
    public String getSenderName(Context context, String senderId) {
        return findFriendNameById(context, senderId);
    }
}
