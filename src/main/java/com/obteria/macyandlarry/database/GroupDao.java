/*
 * Keeps the local SQLite table of groups and the friend and membership rows tied to them. Queries
 * come back from DBO as lists of row maps. readGroupFromCursor turns them into Group objects and
 * readFriendsFromCursor into FriendGroup objects, and GroupToFriendGroup copies Groups into
 * FriendGroups for list screens. The sync path is processGroups: it clears server-sourced rows,
 * upserts each group through insert(Context, Group), then writes every member into t_friend and
 * t_groupFriend with insertGroupList, all inside one transaction. Several readers branch on
 * whether the current user's type equals the teacher role from Init, and add a synthetic group
 * with id "-2" that getRenShu counts as all teachers.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.GoupContent;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.CharacterParser;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DBError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps no state of its own; every method takes a Context and reaches the database through the DBO
 * singleton, so new instances can be created freely, as several methods here do.
 */
public class GroupDao {
    /**
     * The table name of groups.
     */
    public static final String TABLE_GROUPS = "t_group";

    /**
     * Holds the group kind as a short code ('CG', 'PG', 'SG', 'GG', 'RG', 'TG', 'DG' and 'VCG'
     * appear below); the where clauses and deletions in this class filter on it, and insert and
     * update fill it from FriendGroup.getUserType.
     */
    public static final String COLUMN_GROUP_TYPE = "group_type";
    /**
     * The column name for g_id.
     */
    public static final String COLUMN_G_ID = "g_id";

    /**
     * The column name for g_name.
     */
    public static final String COLUMN_G_NAME = "g_name";

    /**
     * The column name for creator_id.
     */
    public static final String COLUMN_CREATED_ID = "creator_id";

    /**
     * The column name for header image url.
     */
    public static final String COLUMN_HEADER_IMAGE_URL = "header_image_url";

    /**
     * The column name for time when create.
     */
    public static final String COLUMN_CREATED_AT = "created_at";

    /**
     * Column for the group's set name, which findIsSetGroupNameById reads back.
     */
    public static final String COLUMN_SET_NAME = "set_name";
    /**
     * the column name for save
     */
    public static final String COLUMN_SAVE = "save";

    public static final String COLUMN_IS_NEW = "is_new";

    /**
     * the column name for sort
     */
    public static final String COLUMN_SORT = "sort";

    /**
     * 人数
     */
    public static final String COLUMN_MEMBERS_COUNT = "members_count";

    /**
     * School, grade and class ids of a group. Grade and class are stored as text, so
     * getAllGroupData casts them to int to order groups numerically.
     */
    private static String COLUMN_SCHOOLID = "schoolid";
    private static String COLUMN_GRADEID = "gradeid";
    private static String COLUMN_CLASSID = "classid";


    /**
     * Create the table sql.
     */
    public static final String TABLE_FRIENDGROUP_CREATE = "create table " + TABLE_GROUPS + " ("
            + "_id integer primary key autoincrement, "
            + COLUMN_G_ID + " text not null, "
            + COLUMN_G_NAME + " text, "
            + COLUMN_CREATED_ID + " text, "
            + COLUMN_MEMBERS_COUNT + " text, "
            + COLUMN_HEADER_IMAGE_URL + " text, "
            + COLUMN_CREATED_AT + " text, "
            + COLUMN_SET_NAME + " text, "
            + COLUMN_SAVE + " text, "
            + COLUMN_IS_NEW + " text, "
            + COLUMN_SORT + " text,"
            + COLUMN_SCHOOLID + " text,"
            + COLUMN_GRADEID + " text,"
            + COLUMN_CLASSID + " text,"
            + COLUMN_GROUP_TYPE + " text);";

    /**
     * Counts the members of a group and returns 0 when the query fails or yields nothing parsable.
     * Id "-2" is the synthetic teacher group and counts every teacher friend except the current
     * user. For other groups, which role is counted depends on the user and on usertype: a teacher
     * viewing "GG" counts students and otherwise counts teachers other than self; a non-teacher
     * viewing "TG" counts teachers other than self and otherwise counts students. Example: a
     * teacher asking for group 17 with "GG" gets the number of student rows for g_id 17.
     */
    public int getRenShu(Context context, String GroupId, String usertype) {
        int rei = 0;
        List<ArrayMap<String, String>> getmygroup;
        String sqlstr = "";
        try {
            // GroupId and usertype must be non-null because equals is called on them directly; a
            // resulting exception is swallowed by the catch below and the method returns 0.
            if (GroupId.equals("-2")) {
                sqlstr = "select count(*) from t_friend where user_type='" + Init.getInstance().getRoleTeacher()
                        + "' and f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                getmygroup = DBO.getInstance(context).sqlQueryObjectList(sqlstr);
            } else {
                if (ProcessUtil.getUser(
                        context).getType().equals(Init.getInstance().getRoleTeacher())) {
                    if (usertype.equals("GG")) {
                        // The join counts only membership rows whose friend also exists in
                        // t_friend, so members missing from t_friend are left out of the total.
                        sqlstr = "select count(*) from  t_friend as friend,t_groupFriend as friendgroup where "
                                + "friend.f_id=friendgroup.f_id and friendgroup.g_id='" + GroupId
                                + "' and friendgroup.user_type='" + Init.getInstance().getRoleStudent() + "'";
                    } else {
                        // Excluding the current user's id keeps a teacher from counting themselves
                        // among the teachers of the group.
                        sqlstr = "select count(*) from t_friend as friend,t_groupFriend as friendgroup where "
                                + "friend.f_id=friendgroup.f_id and friendgroup.g_id='" + GroupId
                                + "' and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'"
                                + " and friend.f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                    }
                } else {
                    if (usertype.equals("TG")) {
                        sqlstr = "select count(*) from t_friend as friend,t_groupFriend as friendgroup where "
                                + "friend.f_id=friendgroup.f_id and friendgroup.g_id='" + GroupId
                                + "' and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'"
                                + " and friend.f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                    } else {
                        sqlstr = "select count(*) from t_friend as friend,t_groupFriend as friendgroup where "
                                + "friend.f_id=friendgroup.f_id and friendgroup.g_id='" + GroupId
                                + "' and friendgroup.user_type='" + Init.getInstance().getRoleStudent() + "'";
                    }
                }
                getmygroup = DBO.getInstance(context).sqlQueryObjectList(sqlstr);
            }
            // The aggregate comes back under the key "count(*)", the literal expression text; an
            // empty result makes get(0) throw, which the catch turns into 0.
            rei = StringUtil.parseInt(getmygroup.get(0).get("count(*)"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rei;
    }

    /**
     * Builds the synthetic teacher group with id "-2", a "default" header and the teacher role as
     * type. The object is only built here and is not written to t_group.
     */
    protected FriendGroup MakeTeacher(Context context) {
        FriendGroup nfriend = new FriendGroup();
        nfriend.setGroupId("-2");
        nfriend.setVirtualGroup(false);
        nfriend.setHeaderImageUrl("default");
        nfriend.setUserType(Init.getInstance().getRoleTeacher());
        nfriend.setGroupName("教师组");
        return nfriend;
    }

    /**
     * Returns every stored group except types 'CG' and 'PG', ordered by grade and then class,
     * followed by extra entries. A teacher gets the synthetic "-2" teacher group; anyone else gets
     * one virtual 'TG' teacher entry per class group. The gd argument, not this, runs the query
     * and the conversion.
     */
    public List<FriendGroup> getAllGroupData(Context context, GroupDao gd) {
        List<FriendGroup> glist;
        String where;
        Group<Group> mygroup;
        where = " where group_type!='CG' and group_type!='PG' order by cast(" + COLUMN_GRADEID +
                " as int),"
                + "cast(" + COLUMN_CLASSID + " as int) asc";
        // Casting to int makes class 10 sort after class 9; as text it would sort right after
        // class 1.
        mygroup = gd.getMyGroup(context, where);
        // Conversion must happen before getTeacherGroupForParent, which renames and retypes these
        // same Group objects in place; the FriendGroup copies made here keep the original names
        // and types.
        glist = gd.GroupToFriendGroup(mygroup, "");
        if (!ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
            GroupDao tgd = new GroupDao();
            List<FriendGroup> refriends1 = tgd.getTeacherGroupForParent(mygroup);
            int isize = refriends1.size();
            for (int i = 0; i < isize; i++) {
                FriendGroup friendGroup = refriends1.get(i);
                glist.add(friendGroup);
            }
        } else {
            glist.add(MakeTeacher(context));
        }
        return glist;
    }

    /**
     * Select group by group id from the group table.
     *
     * @param context the context
     * @param gId     the group id
     * @return the first matching row
     * @throws Exception
     */
    public ArrayMap<String, String> findGroupById(Context context, String gId) throws Exception {
        ArrayMap<String, String> hm = null;
        String wherestr = null;
        try {
            // gId is placed between quotes in the SQL, so it is compared as text.
            wherestr = " where " + COLUMN_G_ID + "='" + gId + "'";
            List<ArrayMap<String, String>> refriends = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + wherestr);
            // An empty result makes get(0) throw. The catch turns that, like any query failure,
            // into a null return, so callers must handle null even though the method declares
            // Exception.
            if (refriends != null) {
                hm = refriends.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * Reads the first t_group row with this id as a FriendGroup, or returns null when none
     * matches. Unlike findGroupById, failures are rethrown after printing.
     */
    public FriendGroup findFriendByGroupId(Context context, String gId) throws Exception {
        String wherestr = null;
        try {
            wherestr = " where " + COLUMN_G_ID + "='" + gId + "'";
            List refriends = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + wherestr);
            Group<FriendGroup> friends = readFriendsFromCursor(refriends);

            return friends.size() > 0 ? friends.get(0) : null;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rename the group.
     *
     * @param context the context
     * @param gId     the group id
     * @param gName   the group name
     * @throws Exception the exception
     */
    public boolean update(Context context, String gId, String gName) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_G_NAME, gName);
            int re = DBO.getInstance(context).sqlUpdate(TABLE_GROUPS, values,
                    COLUMN_G_ID + "=?", new String[]{gId});
            // Any non-negative count gives true, so a rename that matched no row still reports
            // success.
            return re >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Renames groups in bulk inside one transaction; only the name column changes. It returns how
     * many list entries matched an existing row, e.g. three entries of which two ids exist returns
     * 2. If any update throws, the transaction ends without being marked successful, so none of
     * the renames is kept, and the exception is rethrown.
     */
    public long updateGroups(Context context, List<GoupContent> list) throws Exception {
        long rowid = 0;
        SQLiteDatabase db = null;
        try {
            int teacherSize = list.size();
            LogUtil.i(TABLE_GROUPS + "表开始更新，" + "共有" + teacherSize + "条记录");
            db = DBO.getInstance(context).getReadableDatabase();
            db.beginTransaction();
            for (int i = 0; i < teacherSize; i++) {
                GoupContent goup = list.get(i);
                ContentValues initialValues = new ContentValues();
                initialValues.put(GroupDao.COLUMN_G_NAME, goup.getGroup_name());
                long success = db.update(GroupDao.TABLE_GROUPS, initialValues, GroupDao.COLUMN_G_ID + "=?",
                        new String[]{goup.getGroup_id()});
                if (success > 0) {
                    rowid++;
                }
            }
            LogUtil.i(TABLE_GROUPS + "表更新成功，共更新了" + rowid + "条记录");
            // Marked successful only after the whole loop finishes, so the endTransaction in
            // finally commits only a fully processed list.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TABLE_GROUPS + "表更新失败");
            e.printStackTrace();
            throw e;
        } finally {
            // db is still null when getting the database failed, and endTransaction must not be
            // called on it then.
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowid;
    }

    /**
     * Update the group.
     *
     * @param context the context
     * @param friends the group model
     * @throws Exception the exception
     */
    public boolean update(Context context, FriendGroup friends) throws Exception {
        // Overwrites every column except g_id and is_new for the row whose g_id matches, and
        // returns true when at least one row changed. The sort column is recomputed from the group
        // name so it stays consistent with it.
        try {
            boolean state = false;
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_G_NAME, friends.getGroupName());
            initialValues.put(COLUMN_GROUP_TYPE, friends.getUserType());
            initialValues.put(COLUMN_CREATED_ID, friends.getCreatorId());
            initialValues.put(COLUMN_MEMBERS_COUNT, friends.getMembersCount());
            initialValues.put(COLUMN_CREATED_AT, friends.getCreatedAt());
            // genSortKey can throw; its exception reaches the caller through the rethrowing catch.
            initialValues.put(COLUMN_SORT, genSortKey(friends.getGroupName()));
            initialValues.put(COLUMN_HEADER_IMAGE_URL, friends.getHeaderImageUrl());
            initialValues.put(COLUMN_SET_NAME, friends.getSetName());
            initialValues.put(COLUMN_SAVE, friends.getSave());
            initialValues.put(COLUMN_SCHOOLID, friends.getSchool_id());
            initialValues.put(COLUMN_GRADEID, friends.getGrade_id());
            initialValues.put(COLUMN_CLASSID, friends.getClass_id());
            int re = DBO.getInstance(context).sqlUpdate(TABLE_GROUPS, initialValues,
                    COLUMN_G_ID + "=?", new String[]{friends.getGroupId()});
            if (re != 0) {
                state = true;
            }
            LogUtil.i("update state:" + state);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * insert the group into the group table.
     *
     * @param context the context
     * @param friends the friend group model
     * @throws Exception the exception
     */
    public boolean insert(Context context, FriendGroup friends) throws Exception {
        try {

            // Adds a new row without checking for an existing g_id; callers that may repeat ids go
            // through GroupIsExist first, as insert(Context, Group) and insertSGGroup do. A result
            // of -1 from sqlInsert marks a failed insert and gives false.
            boolean state = false;
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_G_ID, friends.getGroupId());
            initialValues.put(COLUMN_G_NAME, friends.getGroupName());
            initialValues.put(COLUMN_CREATED_ID, friends.getCreatorId());
            initialValues.put(COLUMN_MEMBERS_COUNT, friends.getMembersCount());
            initialValues.put(COLUMN_SORT, genSortKey(friends.getGroupName()));
            initialValues.put(COLUMN_CREATED_AT, friends.getCreatedAt());
            initialValues.put(COLUMN_HEADER_IMAGE_URL, friends.getHeaderImageUrl());
            initialValues.put(COLUMN_SET_NAME, friends.getSetName());
            initialValues.put(COLUMN_SCHOOLID, friends.getSchool_id());
            initialValues.put(COLUMN_GRADEID, friends.getGrade_id());
            initialValues.put(COLUMN_CLASSID, friends.getClass_id());
            initialValues.put(COLUMN_GROUP_TYPE, friends.getUserType());
            initialValues.put(COLUMN_SAVE, friends.getSave());
            long re = DBO.getInstance(context).sqlInsert(TABLE_GROUPS, null, initialValues);
            if (re != -1) {
                state = true;
            }
            LogUtil.i("insert state:" + state);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public boolean GroupIsExist(Context context, String groupid) {
        // reb starts true, so if the query throws the method answers true, and the upsert callers
        // then take the update path instead of inserting.
        boolean reb = true;
        try {
            String sql = "select " + COLUMN_G_ID + " from " + TABLE_GROUPS + " where " + COLUMN_G_ID + "='"
                    + groupid + "'";
            reb = DBO.getInstance(context).recordIsExist(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reb;
    }

    /**
     * Upserts each group: an existing g_id is updated, a new one is inserted. The boolean results
     * of the single-row calls are not combined, so this returns true whenever no exception
     * escapes. Member lists on the FriendGroup objects are not written here; insertGroupList
     * handles them.
     */
    public boolean insert(Context context, Group<FriendGroup> groups) throws Exception {
        try {


            boolean state = false;

            for (FriendGroup friendGroup : groups) {
                if (GroupIsExist(context, friendGroup.getGroupId())) {
                    update(context, friendGroup);
                } else {
                    insert(context, friendGroup);
                }
            }
            state = true;

            return state;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies id, name, school, grade, class, type, header and virtual flag from each Group into a
     * new FriendGroup and keeps the input order. Other fields, such as creator and save, are left
     * unset on the copies.
     */
    public Group<FriendGroup> GroupToFriendGroup(Group<Group> groups, String titletip) {
        Group<FriendGroup> mlist = new Group<FriendGroup>();
        int gsize = groups.size();
        for (int i = 0; i < gsize; i++) {
            FriendGroup gps = new FriendGroup();
            Group g = groups.get(i);
            gps.setGroupId(g.getGROUPID());
            gps.setGroupName(g.getGROUPNAME());
            gps.setSchool_id(g.getSCHOOLID());
            gps.setGrade_id(g.getGRADEID());
            gps.setClass_id(g.getCLASSID());
            gps.setUserType(g.getGROUPTYPE());
            gps.setHeaderImageUrl(g.getHEADIMAGEURL());
            gps.setVirtualGroup(g.isVirtualGroup());
            mlist.add(gps);
        }

        return mlist;

    }


    /**
     * Returns the first matching row as a Group. It returns null when nothing matches or when
     * anything throws, because the catch discards the error.
     */
    public Group getGroupByGroupId(Context context, String GroupId) {
        Group group = null;
        try {

            List getmygroup = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + " where " + COLUMN_G_ID + "='" + GroupId + "'");
            if (getmygroup.size() > 0) {
                group = (Group) readGroupFromCursor(context, getmygroup).get(0);
            }
        } catch (Exception e) {
            // errors yield null
        }
        return group;

    }

    /**
     * where is appended straight after the table name, so it must start with a space and may carry
     * an order by clause, as getAllGroupData's does. It returns null, not an empty group, if the
     * query or conversion throws.
     */
    public Group<Group> getMyGroup(Context context, String where) {
        Group<Group> classGroup = null;
        try {

            List getmygroup =
                    DBO.getInstance(context).sqlQueryObjectList("select * from " + TABLE_GROUPS + where);
            classGroup = readGroupFromCursor(context, getmygroup);
        } catch (Exception e) {
            // errors yield null
        }
        return classGroup;

    }

    /**
     * Builds the list of groups shown for the current user. A teacher gets 'SG', 'GG', 'PG' and
     * 'RG' groups, then every 'DG' group, then the synthetic "-2" teacher group. Anyone else gets
     * 'PG', 'GG' and 'TG' groups followed by one teacher-role copy of each. Errors are printed and
     * rethrown.
     */
    public Group<FriendGroup> readFriends(Context context) throws Exception {
        Group<FriendGroup> reFriendGroup = new Group<FriendGroup>();
        try {
            String wherestr;
            if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
                wherestr = " where group_type='SG' or "
                        + COLUMN_GROUP_TYPE + "='GG' or "
                        + COLUMN_GROUP_TYPE + "='PG' or "
                        + COLUMN_GROUP_TYPE + "='RG'";
            } else {
                wherestr = " where group_type='PG' or "
                        + COLUMN_GROUP_TYPE + "='GG' or "
                        + COLUMN_GROUP_TYPE + "='TG'";
            }

            Group<Group> classGroup = getMyGroup(context, wherestr);
            // classfriends is built before the non-teacher branch below changes classGroup's
            // objects, so these entries keep their original names and types.
            Group<FriendGroup> classfriends = GroupToFriendGroup(classGroup, "我的班级");


            for (FriendGroup friendGroup : classfriends) {
                reFriendGroup.add(friendGroup);
            }

            if (ProcessUtil.getUser(
                    context).getType().equals(Init.getInstance().getRoleTeacher())) {
                List refriends = DBO.getInstance(context).sqlQueryObjectList(
                        "select * from " + TABLE_GROUPS + " where  group_type='DG'");
                Group<Group> otherGroup = readGroupFromCursor(context, refriends);
                Group<FriendGroup> otherfriends = GroupToFriendGroup(otherGroup, "机构");
                for (FriendGroup friendGroup : otherfriends) {
                    reFriendGroup.add(friendGroup);
                }

                Group<Group> teacherGroup = new Group<Group>();
                // A bare Group holding only a name and id, so GroupToFriendGroup copies nulls for
                // the other fields; the id "-2" is what getRenShu uses to count all teachers.
                Group g = new Group<Group>();
                g.setGROUPNAME("教师组");
                g.setGROUPID("-2");
                teacherGroup.add(g);

                Group<FriendGroup> teacherfriends = GroupToFriendGroup(teacherGroup, "教师");
                for (FriendGroup friendGroup : teacherfriends) {
                    reFriendGroup.add(friendGroup);
                }
            } else {
                Group<Group> teacherGroup = new Group<Group>();
                // Renames and retypes the stored Group objects in place to make the teacher
                // entries. Unlike getTeacherGroupForParent, the type becomes the teacher role
                // rather than 'TG' and the virtual flag is left as it was.
                for (Group g : classGroup) {
                    g.setGROUPNAME(g.getGROUPNAME() + "教师");
                    g.setGROUPTYPE(Init.getInstance().getRoleTeacher());
                    teacherGroup.add(g);
                }
                Group<FriendGroup> teacherfriends = GroupToFriendGroup(teacherGroup, "教师");
                for (FriendGroup friendGroup : teacherfriends) {
                    reFriendGroup.add(friendGroup);
                }
            }

            return reFriendGroup;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Turns each class group into a virtual 'TG' teacher entry by changing the passed Group
     * objects themselves: a fixed suffix is appended to the name and the type, virtual and
     * teacher-group flags are set, while id and class id stay as they were. Callers that still
     * need the original objects must convert them first, as getAllGroupData does.
     */
    public Group<FriendGroup> getTeacherGroupForParent(Group<Group> classGroup) {
        Group<Group> teacherGroup = new Group<Group>();
        for (Group g : classGroup) {
            g.setGROUPNAME(g.getGROUPNAME() + "教师");
            g.setGROUPTYPE("TG");
            g.setVirtualGroup(true);
            g.setCreateTeacherGroupForClass(true);
            g.setCLASSID(g.getCLASSID());
            g.setGROUPID(g.getGROUPID());
            teacherGroup.add(g);
        }
        Group<FriendGroup> teacherfriends = GroupToFriendGroup(teacherGroup, "教师");
        return teacherfriends;
    }

    /**
     * Maps each row to a Group by column name; members_count and set_name are not copied. An
     * exception partway through is printed and the groups converted so far are returned, so a bad
     * row shortens the list instead of failing the call.
     */
    private Group<Group> readGroupFromCursor(Context context, List<ArrayMap> cursor) throws Exception {
        Group<Group> grouplist = new Group<Group>();
        try {
            int count = cursor.size();
            for (int i = 0; i < count; i++) {
                Group group = new Group();
                // The unchecked cast assumes each row map has string keys and string values.
                ArrayMap<String, String> HM = (ArrayMap<String, String>) cursor.get(i);
                group.setCREATEID(HM.get(GroupDao.COLUMN_CREATED_ID));
                group.setCREATETIME(HM.get(GroupDao.COLUMN_CREATED_AT));
                group.setGROUPID(HM.get(GroupDao.COLUMN_G_ID));
                group.setGROUPNAME(HM.get(GroupDao.COLUMN_G_NAME));
                group.setGROUPTYPE(HM.get(GroupDao.COLUMN_GROUP_TYPE));
                group.setHEADIMAGEURL(HM.get(GroupDao.COLUMN_HEADER_IMAGE_URL));
                group.setSave(HM.get(GroupDao.COLUMN_SAVE));
                group.setSCHOOLID(HM.get(COLUMN_SCHOOLID));
                group.setGRADEID(HM.get(COLUMN_GRADEID));
                group.setCLASSID(HM.get(COLUMN_CLASSID));

                grouplist.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grouplist;
    }

    /**
     * Convert the queried rows to groups.
     *
     * @param cursor the queried rows
     * @return the groups
     * @throws Exception the exception
     */
    private Group<FriendGroup> readFriendsFromCursor(List<ArrayMap> cursor) throws Exception {
        // Unlike readGroupFromCursor, errors here are rethrown, so callers see a failed conversion
        // rather than a shortened list.
        Group<FriendGroup> friendGroup = new Group<FriendGroup>();
        try {
            for (ArrayMap<String, String> HM : cursor) {
                FriendGroup model = new FriendGroup();
                model.setGroupId(HM.get(GroupDao.COLUMN_G_ID));
                model.setGroupName(HM.get(GroupDao.COLUMN_G_NAME));
                model.setCreatorId(HM.get(GroupDao.COLUMN_CREATED_ID));
                model.setMembersCount(HM.get(GroupDao.COLUMN_MEMBERS_COUNT));
                model.setCreatedAt(HM.get(GroupDao.COLUMN_CREATED_AT));
                model.setHeaderImageUrl(HM.get(GroupDao.COLUMN_HEADER_IMAGE_URL));
                model.setSetName(HM.get(GroupDao.COLUMN_SET_NAME));
                model.setSave(HM.get(GroupDao.COLUMN_SAVE));
                model.setSchool_id(HM.get(COLUMN_SCHOOLID));
                model.setGrade_id(HM.get(COLUMN_GRADEID));
                model.setUserType(HM.get(GroupDao.COLUMN_GROUP_TYPE));
                friendGroup.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return friendGroup;
    }

    /**
     * Delete all data from the group table.
     *
     * @param context the context
     * @throws Exception the exception
     */
    public boolean delete(Context context) throws Exception {
        try {
            // Null where and args remove every row. It returns true only if at least one row was
            // deleted, so an already empty table gives false.
            int row = DBO.getInstance(context).sqlDelete(TABLE_GROUPS, null, null);
            LogUtil.i("delete number:" + row);
            return row != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 删除从服务端来的无效数据
     */
    public boolean deleteComeFromService(Context context) throws Exception {
        try {
            // Removes every group whose type is not 'CG', so only 'CG' rows remain; the flag from
            // DBO is logged and returned, and exceptions are logged and rethrown.
            boolean flag = DBO.getInstance(context).sqlExecSQL("delete from t_group where " +
                    GroupDao.COLUMN_GROUP_TYPE + "!='CG'");
            if (flag) {
                LogUtil.i("删除组员表无效数据成功");
            } else {
                LogUtil.e("删除组员表无效数据失败");
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除组员表无效数据失败");
            throw e;
        }

    }


    /**
     * Delete the assigned row.
     *
     * @param context the context
     * @param id      the group's id
     * @return <code>true</code> for delete success
     * @throws Exception the exception
     */
    public boolean deleteById(Context context, String id) throws Exception {
        try {
            // The id is passed as a bound argument and matched as given; the result is false when
            // no row had it.
            int row = DBO.getInstance(context).sqlDelete(TABLE_GROUPS, COLUMN_G_ID + "=?", new String[]{id});
            LogUtil.i("delete row:" + row);
            return row != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * find group name by id from the group table.
     *
     * @param context the context
     * @param gid     the group'id
     * @return group name
     * @throws Exception the exception
     */
    public String findGroupNameById(Context context, String gid) throws Exception {
        try {
            List findgroupname = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + " where " + COLUMN_G_ID + "='" + gid + "'");
            Group<FriendGroup> friends = readFriendsFromCursor(findgroupname);
            // Only the name of the first match is used, and null comes back when no row matches.
            return friends.size() > 0 ? friends.get(0).getGroupName() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * find group is set name by id from the group table.
     *
     * @param context the context
     * @param gid     the group'id
     * @return group set name
     * @throws Exception the exception
     */
    public String findIsSetGroupNameById(Context context, String gid) throws Exception {
        try {
            List setgroupname = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + " where " + COLUMN_G_ID + "=" + gid);
            Group<FriendGroup> friends = readFriendsFromCursor(setgroupname);
            // Returns the set name of the first matching row, or null when none matches.
            return friends.size() > 0 ? friends.get(0).getSetName() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * find group header image url by id from the group table.
     *
     * @param context the context
     * @param gid     the group'id
     * @return group header image url
     * @throws Exception the exception
     */
    public String findGroupHeaderById(Context context, String gid) throws Exception {
        try {
            List findgroupheader = DBO.getInstance(context).sqlQueryObjectList(
                    "select * from " + TABLE_GROUPS + " where " + COLUMN_G_ID + "=" + gid);
            Group<FriendGroup> friends = readFriendsFromCursor(findgroupheader);
            // Returns the header image url of the first matching row, or null when none matches.
            return friends.size() > 0 ? friends.get(0).getHeaderImageUrl() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Get the sort key.
     *
     * @param name the name
     * @return the sort key
     * @throws Exception the exception
     */
    private String genSortKey(String name) throws Exception {
        // Delegates to the CharacterParser singleton. The same derivation fills the sort column
        // for groups here and for friends in insertGroupList and insertSGGroup, so their orderings
        // come from one rule.
        return CharacterParser.getInstance().getSelling(name);
    }


    /**
     * 处理固定群组
     * <p/>
     * 数据库操作
     *
     * @param context
     * @param groups
     */
    public boolean processGroups(Context context, Group<FriendGroup> groups) throws DBError {
        // Replaces server-sourced contact data in one transaction: deleteNotSGGroups clears
        // non-'CG' rows, every group is upserted, then insertGroupList writes the members. Any
        // failure, including a false result, ends the transaction without marking it successful,
        // so it is rolled back, and the failure surfaces as a DBError.
        boolean reb = true;
        SQLiteDatabase db = null;

        try {
            String df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组，开始:" + df1);
            db = DBO.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            // Deletion runs first so that the upsert and the member inserts rebuild the tables
            // from the incoming groups rather than adding to stale rows.
            reb = deleteNotSGGroups(context, reb);
            // The non-short-circuit & always runs the insert, so groups are upserted even when a
            // deletion reported false; e.g. deletion false and insert true gives false, and the
            // DBError below is thrown.
            reb = reb & new GroupDao().insert(context, groups);
            if (!reb) {
                throw new DBError("更新通讯录出错");
            }

            insertGroupList(context, groups);

            db.setTransactionSuccessful();
            df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组，结束:" + df1);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including the DBError thrown above, is replaced by a new DBError
            // with the same message, so the original cause only appears in the printed stack
            // trace.
            throw new DBError("更新通讯录出错");
        } finally {
            // inTransaction keeps endTransaction from running when beginTransaction was never
            // reached.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return reb;
    }

    /**
     * 保存固定群的人
     *
     * @param context
     * @param groups
     * @throws Exception
     * @throws DBError
     */
    public void insertGroupList(Context context, Group<FriendGroup> groups) throws Exception, DBError {
        // Writes every member of every group into t_friend and t_groupFriend, using two statements
        // compiled once and rebound for each friend. Groups with a null or empty friend list are
        // skipped. With 'insert or replace', a row that clashes with a unique key replaces the old
        // one instead of failing the insert.
        int groupSize = groups.size();
        FriendDao friendDao = new FriendDao();
        GroupFriendDao gfdDao = new GroupFriendDao();
        SQLiteDatabase db = DBO.getInstance(context).getWritableDatabase();
        SqliteUpdateHelper updateHelper = new SqliteUpdateHelper();
        // The order of these names fixes the placeholder positions: entry k is bound as parameter
        // k+1 below. Adding a column means extending the array, the placeholder list and the binds
        // together.
        String[] friendColums = new String[10];
        friendColums[0] = "f_id";
        friendColums[1] = "f_name";
        friendColums[2] = "real_name";
        friendColums[3] = "sex";
        friendColums[4] = "header_image_url";
        friendColums[5] = "mobile";
        friendColums[6] = "sign";
        friendColums[7] = "sort";
        friendColums[8] = "user_type";
        friendColums[9] = "school_id";
        String colums = updateHelper.buildColums(friendColums);
        // Ten placeholders, one per entry of friendColums, filled by the binds numbered 1 to 10
        // below.
        String sql = "insert or replace into t_friend (" + colums + ") values (?,?," +
                "?,?,?,?,?,?,?,?)";
        SQLiteStatement statment = db.compileStatement(sql);

        String[] groupFriendColums = new String[7];
        groupFriendColums[0] = "g_id";
        groupFriendColums[1] = "f_id";
        groupFriendColums[2] = "f_name";
        groupFriendColums[3] = "real_name";
        groupFriendColums[4] = "user_type";
        groupFriendColums[5] = "sort";
        groupFriendColums[6] = "header_image_url";
        String colums1 = updateHelper.buildColums(groupFriendColums);
        // Seven placeholders matching groupFriendColums, filled by the gfStment binds numbered 1
        // to 7.
        String sql1 = "insert or replace  into t_groupFriend (" + colums1 + ") " +
                "values (?,?,?,?,?,?,?)";

        SQLiteStatement gfStment = db.compileStatement(sql1);
        for (int i = 0; i < groupSize; i++) {
            FriendGroup fg = groups.get(i);
            Group<Friend> friends = fg.getFriends();
            if (friends == null || friends.size() == 0) {
                continue;
            }
            int size = friends.size();
            String df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组:name=" + fg.getGroupName() + "size=" + size + "--" + df1);
            for (int j = 0; j < size; j++) {
                Friend friend = friends.get(j);
                // The sort key is stored back on the Friend, so both statements bind the same
                // value at their sort positions, 8 and 6.
                String sort = genSortKey(friend.getRealName());
                friend.setSort(sort);
                DatabaseUtils.bindObjectToProgram(statment, 1, friend.getUserId());
                DatabaseUtils.bindObjectToProgram(statment, 2, friend.getRegisterName());

                DatabaseUtils.bindObjectToProgram(statment, 3, friend.getRealName());
                DatabaseUtils.bindObjectToProgram(statment, 4, friend.getGender());

                DatabaseUtils.bindObjectToProgram(statment, 5, friend.getHeader_image_url());
                DatabaseUtils.bindObjectToProgram(statment, 6, friend.getMobile());

                DatabaseUtils.bindObjectToProgram(statment, 7, friend.getSign());
                DatabaseUtils.bindObjectToProgram(statment, 8, friend.getSort());

                DatabaseUtils.bindObjectToProgram(statment, 9, friend.getType());

                DatabaseUtils.bindObjectToProgram(statment, 10, friend.getSchool_id());

                // Each statement is handed to its DAO right after binding and before the next
                // friend rebinds the same parameters, so no friend's values overwrite another's
                // before use.
                friendDao.insertStatement(context, statment);

                // Position 1 carries the group id, which links this membership row to fg.
                DatabaseUtils.bindObjectToProgram(gfStment, 1, fg.getGroupId());
                DatabaseUtils.bindObjectToProgram(gfStment, 2, friend.getUserId());
                DatabaseUtils.bindObjectToProgram(gfStment, 3, friend.getRegisterName());

                DatabaseUtils.bindObjectToProgram(gfStment, 4, friend.getRealName());
                DatabaseUtils.bindObjectToProgram(gfStment, 5, friend.getType());

                DatabaseUtils.bindObjectToProgram(gfStment, 6, friend.getSort());
                DatabaseUtils.bindObjectToProgram(gfStment, 7, friend.getHeader_image_url());

                gfdDao.insertGroupUser(context, gfStment);
            }
        }
    }

    /***
     * 插入或更新固定群和组的唯一群组的关系
     *
     * @param context
     * @param fg
     * @throws DBError
     */
    public void insertSGGroup(Context context, FriendGroup fg) throws DBError {
        // Upserts a single group and then, when it has members, replaces its membership: all
        // t_groupFriend rows for its id are deleted, and each friend is written to t_friend and
        // linked again. With no members, the existing membership rows are left untouched. Any
        // exception becomes a DBError wrapping the cause.
        try {
            if (GroupIsExist(context, fg.getGroupId())) {
                update(context, fg);
            } else {
                insert(context, fg);
            }

            Group<Friend> friends = fg.getFriends();
            if (friends == null || friends.size() == 0) {
                return;
            }

            FriendDao friendDao = new FriendDao();
            GroupFriendDao groupFriendDao = new GroupFriendDao();
            int size = friends.size();
            // Deleting before the loop makes the stored membership equal the given list; without
            // it, a friend dropped from the group would stay linked.
            DBO.getInstance(context).sqlDelete("t_groupFriend", "g_id=?",
                    new String[]{fg.getGroupId()});
            for (int j = 0; j < size; j++) {
                Friend friend = friends.get(j);
                String sort = genSortKey(friend.getRealName());
                friend.setSort(sort);
                friendDao.insert(context, friend);
                groupFriendDao.insertGroupUser(context, fg, friend);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

    /**
     * 删除无效数据
     *
     * @param context
     * @param reb
     * @return
     */
    private boolean deleteNotSGGroups(Context context, boolean reb) throws Exception {
        // Clears server-sourced data before a resync. Teachers use the group, membership and
        // friend DAOs; other users delete non-'CG' groups and run SQL that removes membership and
        // friend rows whose user_type is not 'CG'. & runs every step even after one reports false,
        // and reb carries the combined result. An exception stops the remaining steps and is
        // swallowed, returning reb as it stood, e.g. true if the first step succeeded and the
        // second threw.
        try {
            if (ProcessUtil.getUser(
                    context).getType().equals(Init.getInstance().getRoleTeacher())) {
                reb = reb & new GroupDao().deleteComeFromService(context);
                reb = reb & new GroupFriendDao().deleteFromService(context);
                reb = reb & new FriendDao().deleteFromService(context);
            } else {
                // 删除群组数据
                reb = reb & new GroupDao().deleteComeFromService(context);
                // 删除群用户和人员数据
                reb = reb & DBO.getInstance(context).sqlExecSQL("delete from t_groupFriend where " +
                        "user_type!='CG'");
                reb = reb & DBO.getInstance(context).sqlExecSQL("delete from t_friend where " +
                        "user_type!='CG'");
            }
        } catch (Exception e) {

        }
        return reb;
    }

    /**
     * 保存虚拟群组
     *
     * @param context
     * @param id
     * @param schoolId
     * @param name
     * @throws DBError
     */
    public void insertVirsualGroup(Context context, String id, String schoolId, String name) throws DBError {
        // Stores a virtual group of type 'VCG' whose creator id is the school id and whose header
        // is "default". It calls insert directly without GroupIsExist, and the table has no unique
        // constraint on g_id, so callers must not repeat an id.
        FriendGroup tmpGroup = new FriendGroup();
        tmpGroup.setGroupId(id);
        tmpGroup.setSchool_id(schoolId);
        tmpGroup.setVirtualGroup(true);
        tmpGroup.setHeaderImageUrl("default");
        tmpGroup.setUserType("VCG");
        tmpGroup.setGroupName(name);
        tmpGroup.setCreatorId(schoolId);

        try {
            insert(context, tmpGroup);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        }

    }

    //根据机构查询群组
    public List<FriendGroup> getGroupBySchoolId(Context context, String schoolId) {
        // Returns the 'DG' groups of one school, converted the same way as the 'DG' part of
        // readFriends; the list is empty when none match.
        List<FriendGroup> glist = new ArrayList<>();
        Group<Group> otherGroup;
        List refriends = DBO.getInstance(context).sqlQueryObjectList(
                "select * from " + TABLE_GROUPS + " where  group_type='DG'" +
                        " and (" + COLUMN_SCHOOLID + "='" + schoolId + "')");
        try {
            otherGroup = readGroupFromCursor(context, refriends);
            Group<FriendGroup> otherfriends = GroupToFriendGroup(otherGroup, "机构");
            for (FriendGroup friendGroup : otherfriends) {
                glist.add(friendGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return glist;
    }

}
