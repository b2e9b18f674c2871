/*
 * Downloads the user's contact groups from the MacyAndLarry web service and rebuilds the local
 * group, group-member and friend tables from them. syncContractsData collects the user's own
 * groups and walks the area hierarchy through fetchAllGroupByArea, to a depth chosen by user type.
 * It then passes the combined list to processGroup, which replaces the stored rows inside one
 * transaction. After that it refreshes the profile through saveMyInfo and sends a showtabtip
 * broadcast.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.GroupUser;
import com.obteria.macyandlarry.entity.TownInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;

import org.java_websocket.exceptions.InvalidDataException;

public class SynDataDao {

    /**
     *
     * 功能描述: 保存我的个人信息
     */
    public synchronized void saveMyInfoThread(final MacyAndLarry webService,final Context context, final User loginUser,final String deviceId){
        // Only starting the thread is synchronized; the profile download runs in the background
        // and any exception it raises is discarded.
        new Thread(){
            public void run() {
                try {
                    saveMyInfo(webService,context,loginUser,deviceId);
                }catch (Exception e){
                }
            };
        }.start();
    }

    /**
     *
     * 功能描述:保存我的个人信息在要方法
     */
    public boolean saveMyInfo(MacyAndLarry webService,Context context,User loginUser,String deviceId){
        // Returns true only when the profile was fetched and saved; any exception, including one
        // from a missing stored user, yields false.
        boolean reb=false;
        try {
            // 个人信息
            User myuser = webService.invokerProfile(loginUser.getRegisterName(), loginUser.getPassword(), deviceId);
            //注意：这里没去服务区返回密码，如果服务端返回了此字段，注意保存时会为空的问题
            //所以此处直接将本地密码设为myuser的密码
            myuser.setPassword(ProcessUtil.getUser(context).getPassword());
            ProcessUtil.updateUser(context, myuser);
            reb=true;
        }catch (Exception e){}
        return  reb;
    }
	/**
	 * 
	 * 功能描述:同步通讯录信息
	 * @param webService
	 * @param context
	 * @param loginUser
	 * @param deviceId
     * throws 
	 */
	public void syncContractsData(MacyAndLarry webService,Context context,User loginUser,String deviceId) throws Exception{
		try {
			Group<FriendGroup> groups = new Group<FriendGroup>();
			// The user type comes from the locally stored user, not from loginUser; an empty type
			// ends the sync before any table is touched.
			String userType=ProcessUtil.getUser(context).getType();
			if(userType==null||userType.isEmpty()){
				LogUtil.e("userType is null.");
				return ;
			}
			//获取本级班群数据
			Group<FriendGroup> selfGroups = webService.fetchGroupList(context, loginUser.getRegisterName(), loginUser.getPassword(), deviceId,"0",loginUser.getSchool_id());
			groups.addAll(selfGroups);

			/**
			 * 按用户类型决定按区域向下获取群组的层级：
			 * 4, 5, 6 取两级，7 取一级，8, 9, 10 不再向下获取
			 */
			     if(userType.equals("4")||userType.equals("5")||userType.equals("6")){
					// "-1" stands for the user's own school, whose groups were already added
					// above.
					fetchAllGroupByArea(webService,groups, context, "-1", loginUser, deviceId,2);
				}else if(userType.equals("7")){
					fetchAllGroupByArea(webService,groups, context, "-1", loginUser, deviceId,1);
				}else  if(userType.equals("8")||userType.equals("9")||userType.equals("10")){
				 fetchAllGroupByArea(webService,groups, context, "-1", loginUser, deviceId,0);
			}
			
				if(groups==null||groups.size()==0){
					// An empty result aborts the sync with the no-group message before
					// processGroup deletes any stored rows.
					throw new InvalidDataException(0,context.getResources().getString(R.string.limit_hint_nogroup));
				}
				// processGroup either returns true or throws, so the profile refresh and the
				// broadcast follow every completed rebuild.
				boolean reb=processGroup(context,groups,loginUser,deviceId);
				if (!reb) {
					LogUtil.e("群组信息错误");
				}
				if(reb){

					saveMyInfo(webService,context,loginUser,deviceId);

					Intent mIntent = new Intent("showtabtip");
					mIntent.putExtra("info", "main_tab_contacts_show");
					mIntent.putExtra("isshow", "0");
					context.sendBroadcast(mIntent);
				}
				
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Appends to groups in place: for a concrete code it first adds that school's groups, then
	 * lists the sub-areas of code and for each adds a virtual group and the area's real groups.
	 * While level is above one it recurses one level deeper, so level 2 from "-1" covers top areas
	 * and their sub-areas.
	 */
	private void fetchAllGroupByArea(MacyAndLarry webService,Group<FriendGroup> groups,Context context,String code,User loginUser,String deviceId,int level) throws Exception{
		try {
			String schoolId;
			if("-1".equals(code)){
				// The parent id given to virtual groups is the login user's school id when
				// starting from "-1", otherwise the area code itself.
				schoolId=loginUser.getSchool_id();
			}else{
				schoolId=code;
			}
			if(!"-1".equals(code)){//自己学校信息为-1，所以此处过滤不取
				Group<FriendGroup> selfGroups = webService.fetchGroupListForTeacher(context,  loginUser.getRegisterName(), loginUser.getPassword(), deviceId,"0",schoolId);//取到本级班群
				if(selfGroups!=null&&selfGroups.size()>0)
					groups.addAll(selfGroups);
			}

			if(level==0)
				return;

			Group<TownInfo> arealist=webService.fetchAreaList(context, code);
			if(arealist==null||arealist.size()==0)
				return;

			for(TownInfo townnfo:arealist){
				//插入虚拟群
				groups.add(makeVirsualFriendGroup(townnfo.town_name,townnfo.school_id,schoolId));

				//取得本该班群
				Group<FriendGroup> levelGroups = webService.fetchGroupListForTeacher(context, loginUser.getRegisterName(), loginUser.getPassword(), deviceId, "0", townnfo.school_id);
				for(FriendGroup lg:levelGroups){
					// grade_id is set to the area's id, the same value the virtual group above
					// holds in grade_id, which ties each real group to its area.
					lg.setGrade_id(townnfo.school_id);
					groups.add(lg);
				}
				if(level>1){
					int slevel=level-1;
					fetchAllGroupByArea(webService,groups,context,townnfo.school_id,loginUser,deviceId,slevel);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 获取所有用户信息并保存到联系人表
	 * @param webService webservice方法
	 * @param context 上下文
	 * @param groups 群组
	 * @param loginUser 登录的用户信息
	 * @param deviceId 设备id
	 * @return 是否成功
	 * @throws Exception 异常
	 */
	private boolean processTearchInsertToUserTable(MacyAndLarry webService, Context context, Group<FriendGroup> groups, User loginUser, String deviceId) throws Exception{
		// Any failure, including an empty friend list, is rethrown as one generic exception that
		// drops the original cause.
		SQLiteDatabase db = DBO.getInstance(context).getWritableDatabase();
		boolean reb=false;

		try{
			Group<Friend> friendlist=webService.invokerAllUserProfile(loginUser.getUserId(), loginUser.getPassword(), loginUser.getType(), deviceId,loginUser.getSchool_id(),null,null);
			FriendDao friendDao=new FriendDao();
			//开启数据事务
			db.beginTransaction();

			//更新通讯录相关信息
			if(friendlist==null||friendlist.size()==0){
				throw new Exception("教师信息错误，请联系管理员");
			}

			// The transaction is marked successful only after every fetched friend has been
			// inserted.
			int size=friendlist.size();
			for(int i=0;i<size;i++){
				friendDao.insert(context, friendlist.get(i));
			}
			reb=true;
			//提交数据事务
			db.setTransactionSuccessful();
		}catch (Exception e){
			throw  new Exception("更新通讯录出错");
		}
		finally {
			db.endTransaction();
		}

		return reb;
	}


	private boolean FriendIsExistInGroupFriend(Context context, Friend friend,String group_id){
		boolean reb = false;
		Cursor cursor = null;
		try {
			String sql="select f_id from t_groupFriend where f_id=? and user_type=? and g_id=?";
			cursor = DBO.getInstance(context).getReadableDatabase().rawQuery(sql,
					new String[]{String.valueOf(friend.getUserId()), String.valueOf(friend.getType()), String.valueOf(group_id)});
			// True when t_groupFriend already has a row for this user id, user type and group; any
			// query error yields false.
			reb = cursor != null && cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return reb;
	}
	
	/**
	 * 
	 * 功能描述: 更新群组信息
	 * groups:要保存的群组列表
	 * loginUser登录的用户信息
	 * deviceId			设备id
     * 返回值：成功，失败
	 */
	private boolean processGroup(Context context,Group<FriendGroup> groups,User loginUser,String deviceId) throws Exception{
		// reb starts true and is and-ed with each delete and the group insert, so a single false
		// aborts the rebuild by throwing.
		boolean reb=true;
		SQLiteDatabase db =null;

		try {
			db = DBO.getInstance(context).getWritableDatabase();
			GroupDao groupDao = new GroupDao();
			GroupFriendDao groupFriendDao = new GroupFriendDao();
			FriendDao friendDao = new FriendDao();
			db.beginTransaction();//开始事务
			//删除原始表数据
			reb&=groupDao.deleteComeFromService(context);
			reb&=groupFriendDao.deleteFromService(context);
			reb&=friendDao.deleteFromService(context);

			reb&=groupDao.insert(context,groups);

			if(!reb){
				throw new Exception("更新通讯录出错");
			}

			//保存联系人
			int groupsize=groups.size();
			FriendDao friendDao2=new FriendDao();
			for (int i = 0; i < groupsize; i++) {
				FriendGroup fg = groups.get(i);
				// Groups whose user type maps to "0" through Init.getIsselectedValue are skipped
				// along with their members, as are groups without friends.
				if (Init.getIsselectedValue(fg.getUserType()).equals("0"))
					continue;
				Group<Friend> friends = fg.getFriends();
				if (friends == null || friends.size() == 0)
					continue;
				int size = friends.size();
				for (int j = 0; j < size; j++) {
					Friend friend = friends.get(j);
					// Each friend is stamped with this group's id and a sort key from the real
					// name, then stored both as a friend and as a group member.
					friend.setGroupId(fg.getGroupId());
					friend.setSort(friendDao2.genSortKey(friend.getRealName()));
					friendDao2.insert(context, friend);
					GroupUser gu = makeGroupUser(fg, friend);
					insertGroupUser(context, gu);
				}
			}
			// Commit happens only after every group and member is written; on an exception the
			// catch rethrows a generic error and the finally ends the still-open transaction
			// without it.
			db.setTransactionSuccessful();

		}catch (Exception e){
			throw  new Exception("更新通讯录出错");
		}
		finally {
			if(db!=null &&  db.inTransaction())
				db.endTransaction();
		}
		return  reb;
	}


	/**
	 * 功能描述：由群和联系人生成群成员<br>
	 */
	private GroupUser makeGroupUser(FriendGroup fg, Friend f) {
		GroupUser gu=new GroupUser();
		gu.setGroupId(fg.getGroupId());
		gu.setHeadImageUrl(f.getHeader_image_url());
		gu.setRealName(f.getRealName());
		gu.setUseId(f.getUserId());
		gu.setUserName(f.getRegisterName());
		gu.setUserType(f.getType());
		gu.setPost(f.getPost());
		return gu;
	}

	/**
	 * 
	 * 功能描述：<br> 把friends的所有人加到群中
	 * 参数说明：<br>
	 * friends	联系人列表
	 * groupId	群id
     * throws 
	 */
	public void insertAllGroupUser(Context context,Group<Friend> friends,String groupId) throws Exception {
		// A null friends list throws when iterated and is rethrown like any other failure.
		try {
			for(Friend friend:friends){
				GroupUser groupUser=new GroupUser();
				groupUser.setGroupId(groupId);
				groupUser.setHeadImageUrl(friend.getHeader_image_url());
				groupUser.setRealName(friend.getRealName());
				groupUser.setUseId(friend.getUserId());
				groupUser.setUserName(friend.getRegisterName());
				groupUser.setUserType(friend.getType());
				groupUser.setPost(friend.getPost());
				insertGroupUser(context,groupUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
		}
	}

	/**
	 *
	 * 功能描述:插入群成员
	 * @param context 上下文
	 * @param info 群成员信息
	 * throws 
	 */
	public void insertGroupUser(Context context,GroupUser info) throws Exception{
		try {
			ContentValues initialValues = new ContentValues();   //内容提供者加载需要的数据
			initialValues.put("g_id",info.getGroupId());
			initialValues.put("f_id",info.getUseId());
			initialValues.put("f_name",info.getUserName());
			initialValues.put("real_name",info.getRealName());
			initialValues.put("user_type",info.getUserType());
			initialValues.put("header_image_url", info.getHeadImageUrl());
			// The sort key comes from the real name through the same genSortKey used for friend
			// rows in processGroup.
			initialValues.put("sort",new FriendDao().genSortKey(info.getRealName()));

			// CONFLICT_REPLACE makes an insert that hits a uniqueness conflict replace the old row
			// instead of failing.
			DBO.getInstance(context).getWritableDatabase().insertWithOnConflict(
					"t_groupFriend", null,
					initialValues, SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
		}
	}

	/**
	 * 功能描述：创建虚拟群
	 * 参数说明：
	 * groupname	群名称
	 * schoolId	学校id
	 * parentId	上级id
	 */
	public FriendGroup makeVirsualFriendGroup(String groupname,String schoolId,String parentId) {
		// The "DG" user type, class id "-1" and the virtual flag set this group apart from fetched
		// ones; school_id holds the parent id and grade_id the area id.
		FriendGroup retGroup = new FriendGroup();
		retGroup.setGroupId(parentId + schoolId);
		retGroup.setUserType("DG");
		retGroup.setGroupName(groupname);
		retGroup.setGrade_id(schoolId);
		retGroup.setSchool_id(parentId);
		retGroup.setClass_id("-1");
		retGroup.setVirtualGroup(true);
		return retGroup;

	}
}
