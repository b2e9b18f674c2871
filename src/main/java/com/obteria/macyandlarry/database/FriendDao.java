/*
 * Stores contacts in the local SQLite table t_friend and reads them back, plus group members from
 * t_groupFriend, as Friend objects. Writes go through insert, which replaces any row with the same
 * f_id, and update, which also recomputes the sort key. Reads build SQL text, run it through DBO's
 * sqlQueryObjectList, which hands back each row as a map from column name to string, and copy
 * those maps into Friend fields. The class keeps no instance state; each call reaches the database
 * through DBO.getInstance(context). Several group readers choose their row filter from role codes
 * in Init and the logged-in user from ProcessUtil, and most result lists are ordered by the sort
 * column.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.CharacterParser;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendDao {
    /**
     * Also names the table in the delete and join statements below; t_groupFriend is written as a
     * literal in those statements.
     */
    public static final String TABLE_FRIEND = "t_friend";


    /**
     * The column-name constants also serve as map keys when reading t_groupFriend rows, so they
     * must match the column names of both tables.
     */
    public static final String COLUMN_F_ID = "f_id";
    public static final String COLUMN_F_NAME = "f_name";
    public static final String COLUMN_REAL_NAME = "real_name";
    public static final String COLUMN_GENDER = "sex";
    public static final String COLUMN_HEADER_IMAGE = "header_image_url";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_SIGN = "sign";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_SCHOOL_ID = "school_id";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_POST = "post";
    public static final String COLUMN_PARENT_ID = "parent_id";


    /**
     * Every column is text, and f_id is the only key; insert relies on that primary key to decide
     * which row CONFLICT_REPLACE overwrites.
     */
    public static final String TABLE_FRIENDS_CREATE =
            "create table " + TABLE_FRIEND + "("
                    + COLUMN_F_ID + " text not null primary key, "
                    + COLUMN_USER_TYPE + " text, "
                    + COLUMN_SCHOOL_ID + " text, "
                    + COLUMN_F_NAME + " text, "
                    + COLUMN_REAL_NAME + " text, "
                    + COLUMN_GENDER + " text, "
                    + COLUMN_HEADER_IMAGE + " text, "
                    + COLUMN_MOBILE + " text, "
                    + COLUMN_SORT + " text, "
                    + COLUMN_POST + " text, "
                    + COLUMN_SIGN + " text"
                    + ");";

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so O'Brien
     * becomes 'O''Brien'. String.valueOf turns a null argument into the four letters null, so
     * quote(null) yields 'null' and matches only that literal text, not SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Runs a statement that the caller has already compiled and bound; binding values and reusing
     * or closing the statement are left to the caller. Failures are printed and rethrown
     * unchanged.
     */
    public void insertStatement(Context context, SQLiteStatement statement) throws Exception {
        try {
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Works as an upsert: with CONFLICT_REPLACE, a row whose f_id already exists is deleted and
     * the new values are written in its place. Every column comes from the Friend as given,
     * including sort, so callers must set the sort key first, as processotherTearchGroups does.
     */
    public void insert(Context context, Friend friend) throws Exception {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_F_ID, friend.getUserId());
            initialValues.put(COLUMN_F_NAME, friend.getRegisterName());
            initialValues.put(COLUMN_REAL_NAME, friend.getRealName());
            initialValues.put(COLUMN_GENDER, friend.getGender());
            initialValues.put(COLUMN_HEADER_IMAGE, friend.getHeader_image_url());
            initialValues.put(COLUMN_MOBILE, friend.getMobile());
            initialValues.put(COLUMN_SIGN, friend.getSign());
            initialValues.put(COLUMN_USER_TYPE, friend.getType());
            initialValues.put(COLUMN_SCHOOL_ID, friend.getSchool_id());
            initialValues.put(COLUMN_SORT, friend.getSort());
            initialValues.put(COLUMN_POST, friend.getPost());
            DBO.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_FRIEND, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Errors are printed and rethrown, so callers see a failed insert.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Leaves f_id and f_name unchanged and matches the row by user id through a bound argument.
     * The sort key is rebuilt from the real name rather than taken from the Friend. The result is
     * true when sqlUpdate reports a nonzero row count, so an id with no row gives false rather
     * than an exception.
     */
    public boolean update(Context context, Friend friend) throws Exception {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_REAL_NAME, friend.getRealName());
            initialValues.put(COLUMN_GENDER, friend.getGender());
            initialValues.put(COLUMN_HEADER_IMAGE, friend.getHeader_image_url());
            initialValues.put(COLUMN_MOBILE, friend.getMobile());
            initialValues.put(COLUMN_SIGN, friend.getSign());
            initialValues.put(COLUMN_USER_TYPE, friend.getType());
            initialValues.put(COLUMN_SCHOOL_ID, friend.getSchool_id());
            String sort = this.genSortKey(friend.getRealName());
            initialValues.put(COLUMN_SORT, sort);
            initialValues.put(COLUMN_POST, friend.getPost());
            int i = DBO.getInstance(context).sqlUpdate(TABLE_FRIEND, initialValues, COLUMN_F_ID + "=?", new String[]{friend.getUserId()});
            return i != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Each friend is inserted separately; the first failing insert stops the loop and its error
     * is rethrown.
     */
    public void insert(Context context, Group<Friend> friends) throws Exception {
        try {
            for (Friend friend : friends) {
                insert(context, friend);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Any exception, whether from the query or from get(0) on the result, is printed and turned
     * into a null return rather than rethrown.
     */
    public Friend findFriendsByRegistName(Context context, String registName) {

        try {
            // The clause starts with a space and the keyword because findFriendsByWhere appends it
            // directly after the table name. For example, registName "amy" gives " where
            // f_name='amy'".
            String whereStr = " where " + COLUMN_F_NAME + "=" + quote(registName);
            Group<Friend> friends = findFriendsByWhere(context, whereStr);
            return friends.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The where argument is raw SQL appended after the table name, so it must supply its own
     * leading space and where keyword; null selects every row. The order by sort clause is always
     * appended after it, so the argument cannot carry its own ordering.
     */
    public Group<Friend> findFriendsByWhere(Context context, String where) throws Exception {
        try {

            String findFriendSql = "select * from " + TABLE_FRIEND;
            if (where != null) {
                findFriendSql += where;
            }
            findFriendSql += " order by " + COLUMN_SORT;

            List<ArrayMap<String, String>> findfriendbtwhere = DBO.getInstance(context).sqlQueryObjectList(findFriendSql);
            return readFriendsFromCursor(findfriendbtwhere);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Takes a raw ArrayMap and casts it to string keys and values; a column missing from the map
     * leaves that field null. If a setter throws, the Friend is still returned with whatever
     * fields were set before the failure.
     */
    private Friend getFriendByArrayMap(ArrayMap hm) {
        Friend friend = null;
        ArrayMap<String, String> hm2 = (ArrayMap<String, String>) hm;
        try {
            friend = new Friend();
                    friend.setUserId(hm2.get(COLUMN_F_ID));
                    friend.setRegisterName(hm2.get(COLUMN_F_NAME));
                    friend.setRealName(hm2.get(COLUMN_REAL_NAME));
                    friend.setGender(hm2.get(COLUMN_GENDER));
                    friend.setHeader_image_url(hm2.get(COLUMN_HEADER_IMAGE));
                    friend.setMobile(hm2.get(COLUMN_MOBILE));
                    friend.setSign(hm2.get(COLUMN_SIGN));
                    friend.setSort(hm2.get(COLUMN_SORT));
                    friend.setType(hm2.get(COLUMN_USER_TYPE));
                    friend.setSchool_id(hm2.get(COLUMN_SCHOOL_ID));
                    friend.setPost(hm2.get(COLUMN_POST));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return friend;
    }

    /**
     * Returns only the first row for the id, or null when there is none or when the query fails,
     * because errors are printed and swallowed. Several readers below call this once per member to
     * fill in the mobile number.
     */
    public Friend findFriendById(Context context, String userId) {
        Friend friend = null;
        try {
            String sql = "select * from " + TABLE_FRIEND + " where " + COLUMN_F_ID + "=" + quote(userId);
            List<ArrayMap<String, String>> findfriendbyidfromgroupuser = DBO.getInstance(context).sqlQueryObjectList(sql);
            if (findfriendbyidfromgroupuser.size() > 0) {

                ArrayMap<String, String> hm = findfriendbyidfromgroupuser.get(0);
                friend = getFriendByArrayMap(hm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }


    //获取群组下面的所有成员，并且按照sort排序
    public Group<Friend> getMyGroupFriendsByGroupId(Context context, int group_id) {
        // The int id is written inside quotes, so group 7 gives g_id='7', matching a text column.
        // Rows come from t_groupFriend, not t_friend, and only six fields are copied; register
        // name is set to the real name.
        String sql = "select * from t_groupFriend where g_id='" + group_id + "'  order by sort";
        List<ArrayMap<String, String>> readfriendbygroupid = null;
        Group<Friend> friends = new Group<Friend>();
        try {
            readfriendbygroupid = DBO.getInstance(context).sqlQueryObjectList(sql);
            if (readfriendbygroupid.size() != 0) {
                int size = readfriendbygroupid.size();
                for (int i = 0; i < size; i++) {
                    ArrayMap<String, String> hm = readfriendbygroupid.get(i);
                    Friend friend = new Friend();
                    friend.setUserId(hm.get(COLUMN_F_ID));
                    friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
                    friend.setRealName(hm.get(COLUMN_REAL_NAME));
                    friend.setRegisterName(friend.getRealName());
                    friend.setType(hm.get(COLUMN_USER_TYPE));
                    friend.setSort(hm.get(COLUMN_SORT));
                    friends.add(friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    //读取
    public Group<Friend> readFriendsByGroupId(Context context, String group_id, String userType, String loginUserType) {
        String sql;
        List<ArrayMap<String, String>> readfriendbygroupid = null;
        Group<Friend> friends = new Group<Friend>();
        try {
            // The group id "-2" is a special case: it skips t_groupFriend and lists every teacher
            // in t_friend instead.
            if (!group_id.equals("-2")) {
                // 按群组类型和登录用户角色联表查询成员
                if (loginUserType.equals(Init.getInstance().getRoleTeacher())) {
                    if (userType.equals("GG")) {
                        sql = "select * from  t_friend as friend,t_groupFriend as friendgroup where friend.f_id=friendgroup.f_id and friendgroup.g_id=" + quote(group_id) + " and friendgroup.user_type='" + Init.getInstance().getRoleParent() + "'";
                    } else {
                        sql = "select * from t_friend as friend,t_groupFriend as friendgroup where friend.f_id=friendgroup.f_id and friendgroup.g_id=" + quote(group_id) + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'";
                    }
                } else if (userType.equals("TG")) {
                    sql = "select * from t_friend as friend,t_groupFriend as friendgroup where friend.f_id=friendgroup.f_id and friendgroup.g_id=" + quote(group_id) + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'";
                } else {
                    sql = "select * from t_friend as friend,t_groupFriend as friendgroup where friend.f_id=friendgroup.f_id and friendgroup.g_id=" + quote(group_id) + " and friendgroup.user_type='" + Init.getInstance().getRoleParent() + "'";
                }
                // The logged-in user is excluded from the list, and the conditions are appended
                // before the ordering clause, which must come last.
                sql = sql + " and friend.f_id!=" + quote(ProcessUtil.getUser(context).getUserId());
                sql = sql + " order by friend.sort";
            } else {
                // 获取学校老师列表
                sql = "select * from " + FriendDao.TABLE_FRIEND + " where " + FriendDao.COLUMN_USER_TYPE + "='" + Init.getInstance().getRoleTeacher() + "' and " + FriendDao.COLUMN_F_ID + "!=" + quote(ProcessUtil.getUser(context).getUserId()) + " order by sort";
            }
            // For each row, mobile and post are copied as well, unlike getMyGroupFriendsByGroupId;
            // any failure leaves a partial or empty list.
            readfriendbygroupid = DBO.getInstance(context).sqlQueryObjectList(sql);
            for (int i = 0; i < readfriendbygroupid.size(); i++) {
                ArrayMap<String, String> hm = readfriendbygroupid.get(i);
                Friend friend = new Friend();
                friend.setUserId(hm.get(COLUMN_F_ID));
                friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
                friend.setRealName(hm.get(COLUMN_REAL_NAME));
                friend.setRegisterName(friend.getRealName());
                friend.setType(hm.get(COLUMN_USER_TYPE));
                friend.setSort(hm.get(COLUMN_SORT));
                friend.setMobile(hm.get(COLUMN_MOBILE));
                friend.setPost(hm.get(COLUMN_POST));
                friends.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }


    //读取
    public Group<Friend> readFriends(Context context) throws Exception {
        try {
            String findFriendSql = "select * from " + TABLE_FRIEND + " order by " +
                    COLUMN_SORT;
            List<ArrayMap<String, String>> findfriendbstatus = DBO.getInstance(context).sqlQueryObjectList(findFriendSql);
            return readFriendsFromCursor(findfriendbstatus);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Converts rows in order, so the list keeps the ordering of the query; an empty row list gives
     * an empty group.
     */
    private Group<Friend> readFriendsFromCursor(List<ArrayMap<String, String>> findfriendbystatu) throws Exception {
        Group<Friend> friends = new Group<Friend>();
        try {
            for (ArrayMap<String, String> f : findfriendbystatu) {
                Friend friend = getFriendByArrayMap(f);
                friends.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return friends;
    }

    //删除
    public boolean delete(Context context) throws Exception {
        try {
            // The where clause "1" is always true, so every row is removed. The result is true
            // only when at least one row was deleted, so an already-empty table gives false.
            int i = DBO.getInstance(context).sqlDelete(TABLE_FRIEND, "1", null);
            LogUtil.i("delete number:" + i);
            return i != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    //删除不在群组成员表中的好友
    public boolean deleteFromService(Context context) throws Exception {
        try {
            // Removes each friend whose f_id appears in no t_groupFriend row. When t_groupFriend
            // is empty, the subquery is empty and every friend row goes. The boolean result is
            // whatever sqlExecSQL reports.
            String sql = "delete from " + TABLE_FRIEND + " where " + COLUMN_F_ID + " not in (select distinct f_id from t_groupFriend)";
            boolean reb = DBO.getInstance(context).sqlExecSQL(sql);
            if (reb) {
                LogUtil.i("删除组员表无效数据成功");
            } else {
                LogUtil.e("删除组员表无效数据失败");
            }
            return reb;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除组员表无效数据失败");
            throw e;
        }
    }

    public boolean deleteById(Context context, String userId) throws Exception {
        try {
            int i = DBO.getInstance(context).sqlDelete(TABLE_FRIEND, COLUMN_F_ID + "=?", new String[]{userId});
            LogUtil.i("delete row:" + i);
            return i != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * When no row exists, findFriendById returns null, getRealName then throws, and the catch
     * returns an empty string; callers cannot tell a missing friend from a blank name.
     */
    public String findFriendNameById(Context context, String friend) {

        try {
            Friend obj = this.findFriendById(context, friend);

            return obj.getRealName();
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Delegates to the shared CharacterParser instance. The output is what update and
     * processotherTearchGroups store in the sort column, which the readers order by.
     */
    public String genSortKey(String name) {
        CharacterParser c1 = CharacterParser.getInstance();
        String output = c1.getSelling(name);
        return output;
    }

    /**
     * A null or empty list throws DBError before the database is opened. Each friend gets a sort
     * key from its real name and is then written with insert, so existing ids are replaced.
     */
    public void processotherTearchGroups(Context context, Group<Friend> friendlist) throws DBError {
        if (friendlist == null || friendlist.size() == 0) {
            throw new DBError("教师信息错误，请联系管理员");
        }

        SQLiteDatabase db = DBO.getInstance(context).getWritableDatabase();

        try {
            FriendDao friendsdao = new FriendDao();
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理教师群组，开始:" + dateStr);
            //开启一个事务
            db.beginTransaction();

            Friend friend;
            for (int i = 0, size = friendlist.size(); i < size; i++) {
                friend = friendlist.get(i);
                String sort = this.genSortKey(friendlist.get(i).getRealName());
                friend.setSort(sort);
                friendsdao.insert(context, friend);
            }

            // This is reached only when every insert returned without throwing. endTransaction in
            // the finally block then commits; after an exception the mark is never set, so, per
            // SQLiteDatabase, ending the transaction rolls it back.
            db.setTransactionSuccessful(); //设置事务成功，事务将会被提交
            dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理教师群组，结束:" + dateStr);
        } catch (Exception e) {
            // Any failure reaches the caller as a DBError with a fixed message, not as the
            // original exception.
            throw new DBError("更新其他老师信息出错");
        } finally {
            db.endTransaction();  //处理完成

        }

    }


    //获取群组下面的所有成员，并且按照sort排序
    public Group<Friend> readFriendsByGroupId(Context context, String group_id, String class_id, String groupType, String messageType) {
        String sql;


        List<ArrayMap<String, String>> readfriendbygroupid = null;
        Group<Friend> friends = new Group<Friend>();
        try {
            if (!group_id.equals("-2")) {
                // With messageType "9", a "TG" group yields teacher members, a "GG" group yields
                // student and parent members, and any other type yields all members.
                if (messageType.equals("9")) {
                    if (groupType.equals("TG")) {
                        sql = "select * from t_groupFriend where g_id=" + quote(group_id) + " and user_type='" + Init.getInstance().getRoleTeacher() + "' order by sort";
                    } else if (groupType.equals("GG")) {
                        sql = "select * from t_groupFriend where " +
                                "  g_id=" + quote(group_id) + " and " +
                                "(user_type='" + Init.getInstance().getRoleStudent() + "' or user_type='" + Init.getInstance().getRoleParent() + "')  " +
                                "order by sort";
                    } else {
                        sql = "select * from t_groupFriend where " +
                                "  g_id=" + quote(group_id) + "  " +
                                "order by sort";
                    }

                    readfriendbygroupid = DBO.getInstance(context).sqlQueryObjectList(sql);
                    for (int i = 0; i < readfriendbygroupid.size(); i++) {
                        ArrayMap<String, String> hm = readfriendbygroupid.get(i);
                        Friend friend = new Friend();
                        friend.setUserId(hm.get(COLUMN_F_ID));
                        friend.setGroupId(hm.get("g_id"));
                        friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
                        friend.setRealName(hm.get(COLUMN_REAL_NAME));
                        friend.setRegisterName(friend.getRealName());
                        friend.setType(hm.get(COLUMN_USER_TYPE));
                        friend.setSort(hm.get(COLUMN_SORT));
                        // Mobile is taken from the matching t_friend row, so each member costs a
                        // second query.
                        Friend tmpfriend = this.findFriendById(context, friend.getUserId());
                        friend.setMobile(tmpfriend.getMobile());
                        friends.add(friend);
                    }

                } else {

                    // For other message types, a teacher sees student and parent members in a "GG"
                    // group and all members otherwise. A user of type "4" gets the same split
                    // between "GG" and other types. Any other user sees only students and parents,
                    // whatever the group type.
                    if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
                        if (groupType.equals("GG")) {
                            sql = "select * from t_groupFriend where " + "(user_type='" + Init.getInstance().getRoleStudent() + "' or user_type='" + Init.getInstance().getRoleParent() + "')  and g_id=" + quote(group_id) + " order by sort";
                            DBO.getInstance(context).sqlQueryObjectList(sql);
                        } else if (groupType.equals("DG")) {
                            sql = "select * from t_groupFriend where g_id=" + quote(group_id) + " order by sort";
                        } else {
                            sql = "select * from t_groupFriend where g_id=" + quote(group_id) + " order by sort";
                        }
                    } else {
                        if (ProcessUtil.getUser(context).getType().equals("4")) {
                            if (groupType.equals("GG")) {
                                sql = "select * from t_groupFriend where " + "(user_type='" + Init.getInstance().getRoleStudent() + "' or user_type='" + Init.getInstance().getRoleParent() + "')  and g_id=" + quote(group_id) + " order by sort";
                            } else {
                                sql = "select * from t_groupFriend where g_id=" + quote(group_id) + " order by sort";
                            }
                        } else {
                            sql = "select * from t_groupFriend where " + " (user_type='" + Init.getInstance().getRoleStudent() + "' or user_type='" + Init.getInstance().getRoleParent() + "')  and g_id=" + quote(group_id) + " order by sort";
                        }

                    }
                    readfriendbygroupid = DBO.getInstance(context).sqlQueryObjectList(sql);
                    for (int i = 0; i < readfriendbygroupid.size(); i++) {
                        ArrayMap<String, String> hm = readfriendbygroupid.get(i);
                        Friend friend = new Friend();
                        friend.setUserId(hm.get(COLUMN_F_ID));
                        friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
                        friend.setRealName(hm.get(COLUMN_REAL_NAME));
                        // In this branch register name is read from f_name, whereas the "9" branch
                        // above copies the real name into it.
                        friend.setRegisterName(hm.get(FriendDao.COLUMN_F_NAME));
                        friend.setType(hm.get(COLUMN_USER_TYPE));
                        friend.setGroupId(hm.get("g_id"));
                        friend.setSort(hm.get(COLUMN_SORT));
                        Friend tmpfriend = this.findFriendById(context, friend.getUserId());
                        friend.setMobile(tmpfriend.getMobile());
                        friends.add(friend);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    //获取群组下面的所有成员，并且按照sort排序
    public Group<Friend> readFriendsByGroupId(Context context, String group_id) {
        // Returns every member of the group in sort order, with mobile filled from t_friend. This
        // reader has no catch block, so any runtime exception from the query or the per-member
        // lookup reaches the caller.
        String sql = "select * from t_groupFriend where g_id=" + quote(group_id) + " order by sort";
        List<ArrayMap<String, String>> readfriendbygroupid = DBO.getInstance(context).sqlQueryObjectList(sql);
        Group<Friend> friends = new Group<Friend>();
        for (int i = 0; i < readfriendbygroupid.size(); i++) {
            ArrayMap<String, String> hm = readfriendbygroupid.get(i);
            Friend friend = new Friend();
            friend.setUserId(hm.get(COLUMN_F_ID));
            friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
            friend.setRealName(hm.get(COLUMN_REAL_NAME));
            friend.setRegisterName(hm.get(FriendDao.COLUMN_F_NAME));
            friend.setType(hm.get(COLUMN_USER_TYPE));
            friend.setGroupId(hm.get("g_id"));
            friend.setSort(hm.get(COLUMN_SORT));
            Friend tmpfriend = this.findFriendById(context, friend.getUserId());
            friend.setMobile(tmpfriend.getMobile());
            friends.add(friend);
        }

        return friends;

    }

    /**
     * Returns the first matching friend, or null when no row matches or when the query throws.
     */
    public Friend findFriendByParentId(Context context, String pare_id) {
        Group<Friend> friends = null;
        Friend ref = null;
        try {
            String sql = "select * from " + TABLE_FRIEND + " where " + COLUMN_PARENT_ID + "=" + quote(pare_id);
            List<ArrayMap<String, String>> findfirendbyparentid = DBO.getInstance(context).sqlQueryObjectList(sql);

            friends = readFriendsFromCursor(findfirendbyparentid);

            if (friends != null && friends.size() > 0) {
                ref = friends.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return ref;
    }


    /**
     * Reads from t_friend by id. A new, empty Friend is returned rather than null when no row
     * matches or when the query fails. Register name is set to the real name. Mobile comes from a
     * second lookup of the same id through findFriendById.
     */
    public Friend findFriendByIdFromGroupUser(Context context, String user_id) throws Exception {

        Friend friend = new Friend();
        try {
            String sql = "select * from " + TABLE_FRIEND + " where " + COLUMN_F_ID + "=" + quote(user_id);
            List<ArrayMap> findfriendbyidfromgroupuser = DBO.getInstance(context).sqlQueryObjectList(sql);
            if (findfriendbyidfromgroupuser.size() > 0) {

                ArrayMap<String, String> hm = findfriendbyidfromgroupuser.get(0);
                friend.setUserId(hm.get(COLUMN_F_ID));
                friend.setHeader_image_url(hm.get(COLUMN_HEADER_IMAGE));
                friend.setRealName(hm.get(COLUMN_REAL_NAME));
                friend.setRegisterName(friend.getRealName());
                friend.setType(hm.get(COLUMN_USER_TYPE));
                friend.setSort(hm.get(COLUMN_SORT));
                Friend tmpfriend = this.findFriendById(context, friend.getUserId());
                friend.setMobile(tmpfriend.getMobile());

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return friend;
    }


}
