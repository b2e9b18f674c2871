/*
 * Builds a small contact database under Robolectric, then checks how it is stored, queried by
 * FriendDao and GroupDao, and turned into a tree and a search list by GroupTreeDao. setUp
 * registers the logged-in teacher with ProcessUtil.addUser, stores four groups and one class's
 * three members through processGroups, then inserts the user's own friend row. The GroupTreeDao
 * singleton's cache is cleared in both setUp and tearDown so each test starts empty, and tearDown
 * closes the DBO database. The stored role of the logged-in user changes query results, so the
 * test that switches it re-registers the user.
 */
package com.obteria.macyandlarry.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obteria.macyandlarry.config.UserType;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact tables filled as a contact sync stores them (GroupDao.processGroups), read back by
 * FriendDao / GroupDao, and built into the contact tree and search list by GroupTreeDao.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTreeTest {

    /**
     * Role constants used both for the logged-in user and for member types.
     */
    private static final String TEACHER = UserType.PARTYMEMBER;
    private static final String PARENT = UserType.CROWDMEMBER;

    private Context ctx;
    /**
     * Shared with the tests; memberListFollowsTheLoginRole changes its type and stores it again.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        me = new User();
        me.setUserId("t1");
        me.setRealName("我");
        me.setType(TEACHER);
        me.setSchool_id("s1");
        // Must run before the queries: the stored role decides which members readFriendsByGroupId
        // returns.
        ProcessUtil.addUser(ctx, me);
        GroupTreeDao.getInstance().clearGrouptreeDataCache();

        Group<FriendGroup> groups = new Group<FriendGroup>();
        // Class id "-1" marks an area; the tree test shows it as a virtual node holding class c1.
        groups.add(group("s1a1", "东区", "s1", "a1", "-1"));                  // area of my school
        FriendGroup cls = group("c1", "一班", "a1", "a1", "3");                // class under the area
        cls.setFriends(friends(
                friend("t2", "王老师", TEACHER, "13800000002"),
                friend("p1", "张三", PARENT, null),                            // fields left null
                friend("p2", "赵森", PARENT, "13800000004")));
        groups.add(cls);
        groups.add(group("c2", "办公室", "s1", "s1", "5"));
        // School s2 is not the user's school, and the root's children show it is left out of the
        // tree.
        groups.add(group("x9", "外校", "s2", "s2", "7"));                      // another school
        // processGroups returns true once groups and members are stored.
        assertTrue(new GroupDao().processGroups(ctx, groups));
        // The user's own row exists only so the search test can show it is never returned.
        new FriendDao().insert(ctx, friend("t1", "我", TEACHER, "13800000001"));
    }

    @After
    public void tearDown() {
        GroupTreeDao.getInstance().clearGrouptreeDataCache();
        DBO.getInstance(ctx).closeDb(ctx);
    }

    private static FriendGroup group(String id, String name, String school, String grade, String classId) {
        FriendGroup g = new FriendGroup();
        g.setGroupId(id);
        g.setGroupName(name);
        g.setUserType("DG");
        g.setSchool_id(school);
        g.setGrade_id(grade);
        g.setClass_id(classId);
        return g;
    }

    /**
     * When mobile is null, every optional field stays null, which the null-fields test reads back.
     */
    private static Friend friend(String id, String name, String type, String mobile) {
        Friend f = new Friend();
        f.setUserId(id);
        f.setRealName(name);
        f.setType(type);
        f.setMobile(mobile);
        if (mobile != null) {
            f.setRegisterName("reg_" + id);
            f.setHeader_image_url("/h/" + id + ".png");
            f.setGender("1");
            f.setSign("签名");
            f.setSchool_id("a1");
        }
        return f;
    }

    private static Group<Friend> friends(Friend... fs) {
        Group<Friend> g = new Group<Friend>();
        g.addAll(Arrays.asList(fs));
        return g;
    }

    private static List<String> texts(List<Node> nodes) {
        List<String> texts = new ArrayList<String>();
        for (Node n : nodes) {
            texts.add(n.getText());
        }
        return texts;
    }

    private static List<String> userIds(List<Friend> friends) {
        List<String> ids = new ArrayList<String>();
        for (Friend f : friends) {
            ids.add(f.getUserId());
        }
        return ids;
    }

    @Test
    public void treeRunsFromRootThroughTheSchoolsGroupsToTheirMembers() {
        // Building from an empty key yields a root whose value is "0" and whose children are only
        // school s1's groups.
        Node root = GroupTreeDao.getInstance().getData(ctx, "");

        assertEquals("0", root.getValue());
        assertEquals(Arrays.asList("东区", "办公室"), texts(root.getChildren()));
        Node area = root.getChildren().get(0);
        assertTrue(area.isIs_virtual());
        assertEquals(Arrays.asList("一班"), texts(area.getChildren()));
        // The office group has no members, so its count is 0.
        assertEquals(0, root.getChildren().get(1).getRenShu());

        Node cls = area.getChildren().get(0);
        assertEquals(3, cls.getRenShu());
        // a header before each new first letter of the sort key, then the members in sort order
        assertEquals(Arrays.asList("W", "王老师", "Z", "张三", "赵森"), texts(cls.getChildren()));
        // Index 2 is the Z header, which sits between 王老师 and 张三.
        Node header = cls.getChildren().get(2);
        assertTrue(header.isIskeyindex());
        Node teacher = cls.getChildren().get(1);
        assertEquals("t2", teacher.getUserid());
        assertEquals("13800000002", teacher.getDianhua());
        // The icon is the base URL from Init joined with the stored relative path.
        assertEquals(Init.getInstance().getJIEKOU_BASE_URL() + "/h/t2.png", teacher.getIcon());
        // Members start unchecked and carry a checkbox.
        assertEquals(Node.CheckState.OFF, teacher.getCheck_state());
        assertTrue(teacher.hasCheckBox());
    }

    @Test
    public void memberWithNullFieldsIsStoredAndGroupsAreFoundByTextIds() throws Exception {
        Friend p1 = new FriendDao().findFriendById(ctx, "p1");
        assertEquals("张三", p1.getRealName());
        assertNull(p1.getMobile());
        assertNull(p1.getHeader_image_url());
        // The member count comes back as a string.
        assertEquals("3", new GroupFriendDao().getGroupMemberNumByGroupId(ctx, "c1"));

        GroupDao groupDao = new GroupDao();
        // findGroupById returns a row keyed by GroupDao's column names, and an unknown id gives
        // null.
        assertEquals("一班", groupDao.findGroupById(ctx, "c1").get(GroupDao.COLUMN_G_NAME));
        assertEquals("办公室", groupDao.findFriendByGroupId(ctx, "c2").getGroupName());
        assertEquals("一班", groupDao.findGroupNameById(ctx, "c1"));   // receivers' names (SelectInfo)
        assertNull(groupDao.findGroupById(ctx, "nope"));
        assertNull(groupDao.findFriendByGroupId(ctx, "nope"));
    }

    @Test
    public void memberListFollowsTheLoginRole() {
        FriendDao dao = new FriendDao();
        // a teacher sees the whole class; a parent sees the parents only
        assertEquals(Arrays.asList("t2", "p1", "p2"), userIds(dao.readFriendsByGroupId(ctx, "c1", "3", "DG", "")));
        // choosing receivers (type 9): a teacher group gives teachers, a class group parents
        assertEquals(Arrays.asList("t2"), userIds(dao.readFriendsByGroupId(ctx, "c1", "3", "TG", "9")));
        assertEquals(Arrays.asList("p1", "p2"), userIds(dao.readFriendsByGroupId(ctx, "c1", "3", "GG", "9")));

        // The same DG query is repeated after re-registering the user as a parent, and only the
        // parents come back.
        me.setType(PARENT);
        ProcessUtil.addUser(ctx, me);
        assertEquals(Arrays.asList("p1", "p2"), userIds(dao.readFriendsByGroupId(ctx, "c1", "3", "DG", "")));
    }

    @Test
    public void searchMatchesNameOrSortKeyAndLeavesOutTheUser() {
        GroupTreeDao tree = GroupTreeDao.getInstance();

        // "zs" matches the sort-key initials of both 张三 and 赵森, but not 王老师.
        assertEquals(Arrays.asList("Z", "张三", "赵森"), texts(tree.searchFriend(ctx, "zs", "").getChildren()));
        Node byName = tree.searchFriend(ctx, "王", "");
        assertEquals(Arrays.asList("W", "王老师"), texts(byName.getChildren()));
        assertTrue(byName.getChildren().get(0).isIskeyindex());
        assertFalse(byName.getChildren().get(1).isIskeyindex());
        assertEquals("13800000002", byName.getChildren().get(1).getDianhua());

        // An empty query lists every member grouped like the tree, without the user's own row t1.
        assertEquals(Arrays.asList("W", "王老师", "Z", "张三", "赵森"),
                texts(tree.searchFriend(ctx, "", "").getChildren()));
    }
}
