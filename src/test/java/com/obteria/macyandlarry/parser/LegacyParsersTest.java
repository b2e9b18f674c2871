/*
 * Feeds hand-written JSONObject replies to the parser classes and checks which fields reach the
 * entities. The tests group the parsers by reply kind: contacts (user, friends, groups, teachers);
 * p2p and group message lists; and status, push registration, area and student replies. A new
 * parser instance handles each reply. The assertions pin down the cases that give null, empty or
 * missing values as well as the filled ones. selected reads FriendGroup's private ISSELECTED field
 * through reflection, so it can be compared with save.
 */
package com.obteria.macyandlarry.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TownInfo;
import com.obteria.macyandlarry.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The legacy JSONObject parsers that MacyAndLarryHttpAPIInvoker hands the server's replies to. */
@RunWith(RobolectricTestRunner.class)
public class LegacyParsersTest {

    @Test
    public void contactsUserFriendsAndGroups() throws Exception {
        // Fields are read from inside profile, and verify_when_follow becomes the verify state.
        User me = new UserParser().parse(new JSONObject("{\"profile\":{\"id\":\"11\",\"school_id\":\"21\",\"user_type\":\"9\","
                + "\"name\":\"zhangsan\",\"real_name\":\"张三\",\"sex\":\"1\",\"verify_when_follow\":\"0\",\"post\":\"书记\"}}"));
        assertEquals("11", me.getUserId());
        assertEquals("张三", me.getRealName());
        assertEquals("9", me.getType());
        assertEquals("0", me.getVerifyState());
        // Without a profile object, UserParser returns null rather than a User built from the
        // top-level id.
        assertNull("no profile, no user", new UserParser().parse(new JSONObject("{\"id\":\"11\"}")));

        // getFirendList: one friend wrapped in "profile", one flat
        Group<Friend> friends = new FriendListParser().parse(new JSONObject("{\"friends\":["
                + "{\"profile\":{\"id\":\"31\",\"real_name\":\"王五\",\"school_id\":\"21\",\"user_type\":\"10\"}},"
                + "{\"id\":\"32\",\"name\":\"lisi\",\"mobile\":\"13800000000\",\"header_image_url\":\"/uxin/h.jpg\"}]}"));
        // Both the profile-wrapped item and the flat item give a Friend, in reply order.
        assertEquals(2, friends.size());
        assertEquals("31", friends.get(0).getUserId());
        assertEquals("王五", friends.get(0).getRealName());
        assertEquals("10", friends.get(0).getType());
        assertEquals("lisi", friends.get(1).getRegisterName());
        // The header image is stored as the relative path given.
        assertEquals("/uxin/h.jpg", friends.get(1).getHeader_image_url());

        // joinedGroups: "save" also sets the selected flag; numbers come back as text
        Group<FriendGroup> groups = new FriendGroupListParser().parse(new JSONObject("{\"groups\":["
                + "{\"id\":7,\"name\":\"三年二班\",\"creator_id\":11,\"members_count\":2,\"save\":\"1\",\"is_new\":\"0\","
                + "\"group_type\":\"SG\",\"school_id\":\"21\",\"class_id\":\"29\",\"grade_id\":\"3\","
                + "\"members\":[{\"profile\":{\"id\":\"31\",\"real_name\":\"王五\"}},{\"id\":\"32\",\"real_name\":\"李四\"}]},"
                + "{\"id\":8,\"name\":\"教研组\"}]}"));
        FriendGroup g = groups.get(0);
        // The numeric id 7 is stored as the text "7".
        assertEquals("7", g.getGroupId());
        assertEquals("SG", g.getUserType());
        assertEquals("29", g.getClass_id());
        // save "1" is copied into the selected flag.
        assertEquals("1", selected(g));
        assertEquals("李四", g.getFriends().get(1).getRealName());
        // The second group has only an id and a name, yet it still parses, with selected left
        // null.
        assertNull(selected(groups.get(1)));

        // getGroupProfileForUxin keeps "save" but does not copy it to the selected flag
        FriendGroup uxin = new FriendGroupForUxinParser().parse(new JSONObject(
                "{\"id\":\"29\",\"name\":\"天哪地\",\"save\":\"1\",\"group_type\":\"6\",\"school_id\":\"21\"}"));
        assertEquals("29", uxin.getGroupId());
        assertEquals("1", uxin.getSave());
        assertNull(selected(uxin));

        // getAllUserProfile: users_profile items, flat or in "profile"
        Group<Friend> teachers = new TeacherListParser().parse(new JSONObject("{\"users_profile\":["
                + "{\"profile\":{\"id\":\"41\",\"real_name\":\"赵老师\",\"user_type\":\"9\"}},{\"id\":\"42\",\"sign\":\"hi\"}]}"));
        assertEquals("赵老师", teachers.get(0).getRealName());
        // Both item forms parse, and sign is read from the flat item.
        assertEquals("hi", teachers.get(1).getSign());
    }

    @Test
    public void messagesP2pAndGroupLists() throws Exception {
        Group<Group<Message>> lists = new MessageListAllParser().parse(new JSONObject("{"
                + "\"p2p_message_sync_at\":\"1400000001\",\"p2p_messages\":[{\"sender_id\":\"31\",\"sender_type\":\"10\","
                + "\"receiver_id\":\"11\",\"receiver_type\":\"0\",\"message_id\":\"m1\",\"message_type\":\"2\",\"text\":\"看图\","
                + "\"picture\":\"{\\\"thumb_image_url\\\":\\\"/t.jpg\\\",\\\"source_image_url\\\":\\\"/s.jpg\\\"}\","
                + "\"created_at\":\"1400000000\"}],"
                + "\"group_message_sync_at\":\"1400000002\",\"group_messages\":[{\"sender_id\":\"32\",\"receiver_type\":\"0\","
                + "\"group_id\":\"7\",\"message_id\":\"m2\",\"message_type\":\"3\",\"audio\":\"/a.amr\",\"picture\":\"\"}]}"));
        // The result holds the p2p list first and the group list second.
        assertEquals(2, lists.size());
        Group<Message> p2p = lists.get(0);
        Message m = p2p.get(0);
        assertEquals("31", m.sender_id);
        // sender_type 10 arrives as an Integer in sender_type, while send_state stays untouched.
        assertEquals(Integer.valueOf(10), m.sender_type);
        assertNull("sender_type is not the send state", m.send_state);
        assertEquals(Integer.valueOf(0), m.receiver_type);
        assertEquals("看图", m.content);
        // picture holds a JSON string inside the field, which is parsed again into the thumb and
        // source URLs.
        assertEquals("/t.jpg", m.thumb_image_url);
        assertEquals("/s.jpg", m.source_image_url);

        Group<Message> group = lists.get(1);
        Message gm = group.get(0);
        assertEquals("7", gm.group_id);
        // The reply sends receiver_type 0, but the present group_id turns it into 1.
        assertEquals("group_id makes it a group message", Integer.valueOf(1), gm.receiver_type);
        assertEquals("/a.amr", gm.audio_path);
        // An empty picture string gives no image URLs.
        assertNull(gm.thumb_image_url);
    }

    @Test
    public void statusAreaPushAndStudentReplies() throws Exception {
        CodeMessage status = new CodeMsgParser().parse(new JSONObject("{\"status\":{\"code\":\"1\",\"message\":\"ok\"}}"));
        assertEquals("1", status.getCode());
        assertEquals("ok", status.getMessage());
        // A reply without a status object gives null.
        assertNull(new CodeMsgParser().parse(new JSONObject("{\"error\":{\"code\":\"400\"}}")));

        CodeMessage push = new PushRegisterParser().parse(new JSONObject("{\"device_token\":\"tok\",\"app_identifier\":\"app\"}"));
        // device_token lands in the message field and app_identifier in the code field.
        assertEquals("tok", push.getMessage());
        assertEquals("app", push.getCode());

        // TIM area list: each {key:name} becomes one town
        Group<TownInfo> towns = new AreaListParser().parse(new JSONObject("{\"result\":\"1\",\"data\":[{\"2101\":\"和平区\"},{\"2102\":\"沈河区\"}]}"));
        assertEquals(2, towns.size());
        // Each object's single key becomes school_id and its value becomes town_name, so
        // {"2102":"沈河区"} becomes town 2102.
        assertEquals("2102", towns.get(1).school_id);
        assertEquals("沈河区", towns.get(1).town_name);
        // result "0" gives an empty list, even though data holds an entry.
        assertTrue(new AreaListParser().parse(new JSONObject("{\"result\":\"0\",\"data\":[{\"1\":\"x\"}]}")).isEmpty());

        // SSO queryStudent: result 0 stops before the student list
        StudentInfo none = new StudentDetailInfoParser().parse(new JSONObject(
                "{\"result\":0,\"error\":\"无学生\",\"rtnArray\":[{\"student\":{\"studentNumber\":\"S1\"}}]}"));
        assertEquals(0, none.getResult());
        // With result 0, parsing stops before rtnArray, so the student number list stays null.
        assertNull(none.getStudentNumbers());
    }

    private static String selected(FriendGroup g) throws Exception {
        // The field is private, so it is opened through reflection.
        Field f = FriendGroup.class.getDeclaredField("ISSELECTED");
        f.setAccessible(true);
        return (String) f.get(g);
    }
}
