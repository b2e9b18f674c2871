/*
 * Stores which users belong to which groups in the t_groupFriend table, along with a copy of each
 * member's name, type, avatar path and sort key. The primary key is the pair (g_id, f_id), so a
 * user appears at most once per group, and inserts that use CONFLICT_REPLACE overwrite the
 * existing row for that pair. Queries and deletes are built as literal SQL text, with values
 * passed through escapeSql first, and run through the shared DBO instance. Some methods log errors
 * and return a default value, while the insert methods wrap any failure in DBError.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.GroupUser;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.utils.StringUtil;

import java.util.List;
import java.util.Set;

public class GroupFriendDao {

    public final static String TABLE_GROUPFRIEND = "t_groupFriend";

    public static final String COLUMN_G_ID = "g_id";

    public static final String COLUMN_F_ID = "f_id";
    public static final String COLUMN_F_NAME = "f_name";
    public static final String COLUMN_FREAL_NAME = "real_name";

    public static final String COLUMN_USER_TYPE = "user_type";

    public static final String COLUMN_HEADER_IMAGE_URL = "header_image_url";

    public static final String COLUMN_SORT = "sort";

    /**
     * The composite key named id covers (g_id, f_id). The sort column is plain text and holds the
     * key used for letter grouping.
     */
    public final static String TABLE_GROUPFRIEND_CREATE = "create table "
            + TABLE_GROUPFRIEND + "(" + COLUMN_G_ID + " text not null, "
            + COLUMN_F_ID + " text not null, " + COLUMN_F_NAME + " text, "
            + COLUMN_FREAL_NAME + " text, " + COLUMN_USER_TYPE + " text, "
            + COLUMN_SORT + " text, " + COLUMN_HEADER_IMAGE_URL + " text,"
            + " constraint id primary key (" + COLUMN_G_ID + ","
            + COLUMN_F_ID + "))";

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(Object value) {
        // String.valueOf turns a null value into the text "null" rather than failing. Doubling
        // each quote keeps the value inside its literal, so O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Each id in the set is resolved to a Friend and written through the GroupUser insert. Because
     * no transaction is opened here, members inserted before a failure stay in the table, and the
     * failure is rethrown as DBError.
     */
    public void addGroupMembers(Context ctx, String group_id, Set<String> user_set) throws DBError {
        try {
            FriendDao friendDao = new FriendDao();
            Friend f;
            for (String fid : user_set) {
                f = friendDao.findFriendById(ctx, fid);
                GroupUser groupUser = new GroupUser();
                groupUser.setGroupId(group_id);
                groupUser.setRealName(f.getRealName());
                groupUser.setUseId(f.getUserId());
                // The user name field is filled from the real name, and no header image URL is set
                // for these rows.
                groupUser.setUserName(f.getRealName());
                groupUser.setUserType(f.getType());
                insertGroupUser(ctx, groupUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }
    }

    /*
    * 根据userId 查询是否在t_groupfriend里存在
    * */
    public boolean isExistInGroupFriendByUserId(Context context, String userId) {

        // This matches the user in any group, not in one particular group.
        return DBO.getInstance(context).recordIsExist("select f_id from t_groupFriend where f_id='" + escapeSql(userId) + "'");

    }

    /*
    * 根据groupid查询群成员数
    * */
    public String getGroupMemberNumByGroupId(Context context, String groupid) {
        // The count comes back as text. "0" remains the result when the query returns no rows or
        // throws.
        String rei = "0";
        try {
            List<ArrayMap<String, String>> list = DBO.getInstance(context).sqlQueryObjectList("select count(g_id) as count from t_groupFriend where g_id='" + escapeSql(groupid) + "'");
            if (list.size() > 0) {
                rei = list.get(0).get("count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rei;
    }


    /**
     * Maps query rows to FriendGroup objects, taking the user name from real_name. The f_name and
     * sort columns are not read. If an exception occurs, the rows converted so far are returned.
     */
    public Group<FriendGroup> readFriendGroups(List<ArrayMap> list) throws Exception {
        Group<FriendGroup> friendGroups = new Group<FriendGroup>();
        try {
            for (ArrayMap hm : list) {
                FriendGroup friendGroup = new FriendGroup();
                friendGroup.setGroupId(StringUtil.getNotNullStr(hm.get(COLUMN_G_ID)));
                friendGroup.setUserId(StringUtil.getNotNullStr(hm.get(COLUMN_F_ID)));
                friendGroup.setUserName(StringUtil.getNotNullStr(hm.get(COLUMN_FREAL_NAME)));
                friendGroup.setUserType(StringUtil.getNotNullStr(hm.get(COLUMN_USER_TYPE)));
                friendGroup.setHeaderImageUrl(StringUtil.getNotNullStr(hm.get(COLUMN_HEADER_IMAGE_URL)));
                friendGroups.add(friendGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friendGroups;
    }

    @Deprecated
    public void insertGroupUser(Context context, GroupUser groupUser) throws DBError {
        try {
            FriendDao friendDao = new FriendDao();
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_G_ID, groupUser.getGroupId());
            initialValues.put(COLUMN_F_ID, groupUser.getUseId());
            initialValues.put(COLUMN_F_NAME, groupUser.getUserName());
            initialValues.put(COLUMN_FREAL_NAME, groupUser.getRealName());
            initialValues.put(COLUMN_USER_TYPE, groupUser.getUserType());
            initialValues.put(COLUMN_HEADER_IMAGE_URL, groupUser.getHeadImageUrl());
            // The sort key is generated from the real name at insert time rather than taken from
            // the caller.
            initialValues.put(COLUMN_SORT,
                    friendDao.genSortKey(groupUser.getRealName()));
            // With CONFLICT_REPLACE, an existing row for the same group and user is replaced in
            // full by these values.
            DBO.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_GROUPFRIEND, null, initialValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

    public boolean friendIsExistInGroupFriend(Context context, Friend friend, String group_id) {
        boolean reb = false;
        try {
            // user_type is part of the match, so the same user id stored under a different type is
            // reported as absent. Errors are logged and give false.
            String sql = "select f_id from t_groupFriend where f_id='" + escapeSql(friend.getUserId()) + "' and user_type='" + escapeSql(friend.getType()) + "' and g_id='" + escapeSql(group_id) + "'";
            reb = DBO.getInstance(context).recordIsExist(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reb;

    }

    public boolean delete(Context context) throws Exception {
        try {
            // The where clause "1" matches every row, so the whole table is cleared. The method
            // returns true only when at least one row was removed.
            int row = DBO.getInstance(context).sqlDelete(TABLE_GROUPFRIEND, "1", null);
            LogUtil.i("delete number:" + row);
            return row == 0 ? false : true;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    public boolean deleteFriendFromGroupFriend(Context context, String groupId) throws Exception {
        boolean reb = false;
        try {
            // The result is whatever sqlExecSQL reports. An exception is logged and turns into
            // false instead of propagating.
            reb = DBO.getInstance(context).sqlExecSQL("delete from t_groupFriend where g_id='" + escapeSql(groupId) + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reb;
    }

    public boolean deleteFriendFromGroupFriend(Context context, String groupId,
                                               String friendId) throws Exception {
        boolean reb = false;
        try {
            reb = DBO.getInstance(context).sqlExecSQL("delete from t_groupFriend where g_id='" + escapeSql(groupId) + "' and f_id='" + escapeSql(friendId) + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reb;
    }

    // 删除所属群已不在t_group中的成员数据
    public boolean deleteFromService(Context context) throws Exception {
        try {
            // Membership rows whose group id no longer appears in t_group are removed. Unlike the
            // delete methods above, this one rethrows failures after logging them.
            boolean reb = DBO.getInstance(context).sqlExecSQL("delete from t_groupFriend where g_id not in (select distinct g_id from t_group)");
            if (reb) {
                LogUtil.i("删除中间表无效数据成功");
            } else {
                LogUtil.e("删除中间表无效数据失败");
            }
            return reb;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除中间表无效数据失败");
            throw e;
        }

    }

    /**
     * The caller must prepare and bind the statement before calling. Only execution happens here,
     * and any error becomes a DBError.
     */
    public void insertGroupUser(Context context, SQLiteStatement statement) throws DBError {
        try {
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

    /**
     * Unlike the GroupUser overload, this stores the register name in f_name and uses the friend's
     * existing sort key instead of generating one.
     */
    public void insertGroupUser(Context context, FriendGroup fg, Friend friend) throws DBError {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_G_ID, fg.getGroupId());
            initialValues.put(COLUMN_F_ID, friend.getUserId());
            initialValues.put(COLUMN_F_NAME, friend.getRegisterName());
            initialValues.put(COLUMN_FREAL_NAME, friend.getRealName());
            initialValues.put(COLUMN_USER_TYPE, friend.getType());
            initialValues.put(COLUMN_HEADER_IMAGE_URL, friend.getHeader_image_url());
            initialValues.put(COLUMN_SORT, friend.getSort());
            DBO.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_GROUPFRIEND, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

}
