/*
 * Fetches contact data through the MacyAndLarry singleton and stores it locally, with the branch
 * chosen by the code given to the constructor. Each fetch sends the current user's register name
 * and password and the device id. Results are written through FriendDao, GroupDao and
 * PreferencesUtils. feachContacts wraps doInBackground and turns any escaping exception into
 * false. A code matching no branch does nothing and still reports true.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.exception.ParseException;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;

public class FetchContactsTask {

	private Context context;
	private String code;
	/**
	 * Set only by the three-argument constructor. With the two-argument one it stays null, yet
	 * branches "202", "301" and "302" pass it on.
	 */
	String id;

	public FetchContactsTask(String code_,  Context context_) {
		code = code_;
		context = context_;
	}

	public FetchContactsTask(String code_, String id_, Context context_) {
		code = code_;
		id = id_;
		context = context_;
	}
	
	/**
	 * Holds the exception that made doInBackground return false.
	 */
	private Exception ex;

	/**
	 * Rewritten for each friend in branch "201", so only the last friend's message remains.
	 */
	private String querentongzhi;



	/**
	 * Uses its own context parameter, not the field, for the work.
	 */
	public boolean feachContacts(Context context) {
		boolean reb = false;
        try {
            reb = doInBackground(context);
            if (reb) {
                System.out.println("保存好友列表成功");
            }
        } catch (Exception e) {
        }
		return reb;
	}

	protected Boolean doInBackground(Context context) {

		GroupDao groupDao = new GroupDao();
		FriendDao friendDao = new FriendDao();
		try {
			// Branch "201" fetches the friend list, with "1" as the last argument. Each friend is
			// then updated if findFriendById finds its user id, and inserted otherwise.
			if ("201".equals(code)) {
					Group<Friend> friends = ((MacyAndLarry) MacyAndLarry
							.getInstance(context)).fetchFriendList(ProcessUtil
							.getUser(context).getRegisterName(), ProcessUtil
							.getUser(context).getPassword(), DeviceUtil
							.getId(context), "1");
					for (int i = 0; i < friends.size(); i++) {
						Friend friend = friendDao.findFriendById(context,
								friends.get(i).getUserId());
						if (friend != null) {
							friendDao.update(context, friends.get(i));
							querentongzhi = friends.get(i).getRegisterName()
									+ " 请求添加您为好友，或已经接受了您的好友申请";
						} else {
							querentongzhi = friends.get(i).getRegisterName()
									+ " 请求添加您为好友，或已经接受了您的好友申请";
							friendDao.insert(context, friends.get(i));
						}
				}
			} else if ("202".equals(code)) {
				// Branch "202" fetches the group and caches it in preferences under its group id.
				// It then updates or inserts it in the group table and finally calls
				// insertSGGroup.
				FriendGroup friendGroup = ((MacyAndLarry) MacyAndLarry
						.getInstance(context)).fetchGroupProfileForUxin(
						ProcessUtil.getUser(context).getRegisterName(),
						ProcessUtil.getUser(context).getPassword(),
						DeviceUtil.getId(context), id,ProcessUtil.getUser(context).getSchool_id());
				PreferencesUtils.storeObject(context,friendGroup.getGroupId(),friendGroup);
				//保存到数据库
				FriendGroup curgroup = groupDao.findFriendByGroupId(context, id);
				if (curgroup != null) {
					// Copies the stored save value onto the fetched group, so the update keeps the
					// local value.
					friendGroup.setSave(curgroup.getSave());
					groupDao.update(context, friendGroup);
				} else {
					groupDao.insert(context, friendGroup);
				}
				new GroupDao().insertSGGroup(context, friendGroup);
			} else if ("301".equals(code)) {
				// Branch "301" only updates the friend row; it has no insert path.
				Friend friend = ((MacyAndLarry) MacyAndLarry.getInstance(context))
						.fetchFriendProfile(ProcessUtil.getUser(context).getRegisterName(), ProcessUtil.getUser(context).getPassword(),
								DeviceUtil.getId(context), id);
				friendDao.update(context, friend);
			}else if ("302".equals(code)) {
				// Branch "302" caches the group and calls insertSGGroup like "202", but skips the
				// group table update and insert.
				FriendGroup group = ((MacyAndLarry) MacyAndLarry.getInstance(context))
						.fetchGroupProfileForUxin(ProcessUtil.getUser(context).getRegisterName(), ProcessUtil.getUser(context).getPassword(),
								DeviceUtil.getId(context), id,ProcessUtil.getUser(context).getSchool_id());
				PreferencesUtils.storeObject(context,group.getGroupId(),group);
				new GroupDao().insertSGGroup(context, group);
			}
		} catch (ParseException e) {
			// A ParseException still counts as success.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure is kept in ex and reported as false.
			ex = e;
			return false;
		}
		return true;
	}

}
