/*
 * Unit tests for the String parsers, each fed a JSON body shaped like a server reply and checked
 * field by field. Besides copying values, the checks cover values the parsers derive: receiver
 * type and message source from the kind of message, text unwrapped from a JSON string, counts
 * taken from list sizes, and lists split by entry type. Two ways of rejecting a body are pinned
 * down: some parsers return null for an error or empty reply, while a missing required field or a
 * non-JSON body throws DataParseError, which assertParseError expects.
 */
package com.obteria.macyandlarry.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HomeWorkDetail;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.User;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The String parsers of the Volley stack, fed bodies of the shape each server sends. */
@RunWith(RobolectricTestRunner.class)
public class ApiParsersTest {

    /** A content field as the server sends it: JSON text inside a JSON string. */
    private static final String CONTENT = "\"{\\\"content\\\":\\\"请预习第三课\\\",\\\"url\\\":"
            + "[{\\\"type\\\":\\\"1001\\\",\\\"source_url\\\":\\\"/uxin/s.jpg\\\",\\\"thumb_url\\\":\\\"/uxin/t.jpg\\\"}]}\"";

    @Test
    public void contactsUserFriendAndGroups() throws Exception {
        // Fields are read from inside "profile"; ut is kept so later requests can use it.
        User me = new UserParser().parse("{\"profile\":{\"id\":\"11\",\"school_id\":\"21\",\"user_type\":\"9\",\"name\":\"zhangsan\","
                + "\"real_name\":\"张三\",\"permission_level\":\"2\",\"ut\":\"UT-1\"}}");
        assertEquals("11", me.getUserId());
        assertEquals("UT-1", me.getUt());
        // An error reply yields null, not an exception; a non-JSON body still throws, as
        // malformedBodyIsADataParseError shows.
        assertNull(new UserParser().parse("{\"error\":{\"code\":\"400\",\"message\":\"密码错误\"}}"));

        Friend friend = new FriendParser().parse("{\"profile\":{\"school_id\":\"21\",\"id\":\"31\",\"user_type\":\"10\",\"real_name\":\"王五\",\"sex\":\"2\"}}");
        assertEquals("31", friend.getUserId());
        assertEquals("王五", friend.getRealName());
        assertParseError(new FriendParser(), "{\"id\":\"31\",\"real_name\":\"王五\"}"); // school_id is required

        FriendGroup created = new FriendGroupParser().parse("{\"id\":\"29\",\"name\":\"家长群\",\"creator_id\":\"11\",\"members_count\":\"2\","
                + "\"group_type\":\"PG\",\"school_id\":\"21\",\"class_id\":\"5\",\"members\":[{\"profile\":{\"id\":\"31\"}},{\"id\":\"32\"}]}");
        assertEquals("29", created.getGroupId());
        // group_type is exposed through getUserType.
        assertEquals("PG", created.getUserType());
        assertEquals("32", created.getFriends().get(1).getUserId());

        FriendGroup profile = new FriendGroupForUxinParser().parse("{\"id\":\"29\",\"name\":\"家长群\",\"school_id\":\"21\",\"save\":\"1\"}");
        assertEquals("家长群", profile.getGroupName());
        assertEquals("1", profile.getSave());
        assertParseError(new FriendGroupForUxinParser(), "{\"name\":\"家长群\"}"); // id is required

        assertEquals("教研组", new FriendGroupListParser().parse("{\"groups\":[{\"id\":8,\"name\":\"教研组\"}]}").get(0).getGroupName());
        // A reply without "groups" gives null, not an empty list.
        assertNull(new FriendGroupListParser().parse("{}"));
    }

    @Test
    public void messagesSyncSendAndNotices() throws Exception {
        // Both message lists come in one sync reply together with their sync timestamps;
        // public_messages is absent and stays null.
        MessageGroupInfo sync = new MessageGroupParser().parse("{\"p2p_message_sync_at\":\"1400000001\",\"group_message_sync_at\":\"1400000002\","
                + "\"p2p_messages\":[{\"message_id\":\"m1\",\"message_type\":\"2\",\"sender_id\":\"31\",\"sender_type\":\"10\",\"receiver_id\":\"11\","
                + "\"text\":\"看图\",\"picture\":{\"thumb_image_url\":\"/t.jpg\",\"source_image_url\":\"/s.jpg\"},\"created_at\":\"1400000000\"}],"
                + "\"group_messages\":[{\"message_id\":\"m2\",\"message_type\":\"1\",\"sender_id\":\"32\",\"group_id\":\"7\",\"text\":\"a\","
                + "\"message_content\":\"大家好\"}]}");
        assertNull(sync.public_messages);
        Message p = sync.p2p_messages.get(0);
        // receiver_type, message_source, is_come and send_state are not in the body; the parser
        // sets them because the message came in the p2p list.
        assertEquals(Integer.valueOf(10), p.sender_type);
        assertEquals(Integer.valueOf(1), p.receiver_type);
        assertEquals("1", p.message_source);
        // picture.thumb_image_url is lifted onto the message itself.
        assertEquals("/t.jpg", p.thumb_image_url);
        assertEquals(Integer.valueOf(1), p.is_come);
        assertEquals(Integer.valueOf(2), p.send_state);
        Message g = sync.group_messages.get(0);
        // Messages from the group list get receiver_type 2 and message_source "2" instead of 1 and
        // "1".
        assertEquals(Integer.valueOf(2), g.receiver_type);
        assertEquals("2", g.message_source);
        assertEquals("message_content replaces text", "大家好", g.content);
        assertParseError(new MessageGroupParser(), "{\"p2p_messages\":[{\"message_type\":\"1\"}]}"); // message_id is required

        Message sent = new MessageSendParser().parse("{\"sender_id\":\"11\",\"receiver_id\":\"7\",\"receiver_type\":\"2\",\"group_id\":\"7\","
                + "\"message_id\":\"m3\",\"message_type\":\"1\",\"text\":\"好\",\"created_at\":\"1400000003\"}");
        assertEquals("m3", sent.message_id);
        assertEquals("group_id makes it a group message", Integer.valueOf(2), sent.receiver_type);
        // An empty reply to a send gives null, not an exception.
        assertNull(new MessageSendParser().parse("{}"));

        Message urge = new NoticeSendParser().parse("{\"sender_id\":\"11\",\"receiver_id\":\"31\",\"message_id\":\"m4\",\"message_type\":\"6\","
                + "\"text\":\"{\\\"subject\\\":\\\"提醒\\\",\\\"content\\\":\\\"交作业\\\"}\",\"picture\":{\"large_image_url\":\"/l.jpg\",\"source_image_url\":\"/s.jpg\"}}");
        assertEquals(Integer.valueOf(6), urge.message_type);
        // For notices, large_image_url fills thumb_image_url; the source image is not used for it.
        assertEquals("/l.jpg", urge.thumb_image_url);

        MessageTheme notice = new NoticeThemeSendParser().parse("{\"sender_id\":\"11\",\"message_id\":\"n1\",\"message_type\":\"10\","
                + "\"recivers\":\"三年二班\",\"text\":" + CONTENT + ",\"created_at\":\"1400000004\"}");
        assertEquals("n1", notice.id);
        // text is a JSON string holding JSON; its content becomes text and its url array becomes
        // the attachment list.
        assertEquals("请预习第三课", notice.text);
        assertEquals("/uxin/t.jpg", notice.getAttach_list().get(0).thumb_url);
        assertEquals("三年二班", notice.receivers);
    }

    @Test
    public void homeworkAndClassCircle() throws Exception {
        List<MessageTheme> themes = new CircleListParser().parse("{\"hw_msgs\":[{\"id\":\"h1\",\"is_marking\":\"1\",\"red_flower\":\"1\","
                + "\"message_id\":\"n1\",\"parent_id\":\"31\",\"is_appraised\":\"1\",\"content\":" + CONTENT + "}]}");
        MessageTheme hw = themes.get(0);
        // parent_id becomes sender_id, red_flower becomes the int is_red_flower, and message_type
        // is set to 9 though the body has none.
        assertEquals("31", hw.sender_id);
        assertEquals(1, hw.is_red_flower);
        assertEquals(Integer.valueOf(9), hw.message_type);
        assertEquals("请预习第三课", hw.text);
        assertEquals("/uxin/s.jpg", hw.getAttach_list().get(0).source_url);
        assertParseError(new CircleListParser(), "{\"hw_msgs\":[{\"message_id\":\"n2\"}]}"); // id is required

        // Entries are sorted by type: type 1 goes to likeList and type 3 to commentList, both
        // taking their ids from parise_id.
        HomeWorkDetail detail = new HomeWorkParser().parse("{\"hw_msgs\":["
                + "{\"type\":1,\"parise_id\":\"p1\",\"create_at\":\"1400000005\",\"message_id\":\"n1\",\"user_id\":\"31\"},"
                + "{\"type\":3,\"parise_id\":\"c1\",\"create_at\":\"1400000006\",\"message_id\":\"n1\",\"user_id\":\"11\","
                + "\"relation_user_id\":\"31\",\"relation_id\":null,\"content\":" + CONTENT + "}]}");
        assertEquals("p1", detail.likeList.get(0).digid);
        assertEquals("c1", detail.commentList.get(0).comment_id);
        assertEquals("31", detail.commentList.get(0).relation_user_id);
        // A JSON null relation_id stays null rather than becoming the text "null".
        assertNull(detail.commentList.get(0).relation_id);
        assertEquals("请预习第三课", detail.commentList.get(0).content);

        HWContent published = new HWPublishParser().parse("{\"sender_id\":\"11\",\"receiver_type\":\"2\",\"message_id\":\"w1\",\"message_type\":\"9\","
                + "\"subject\":\"3\",\"recivers\":\"三年二班\",\"text\":" + CONTENT + "}");
        // subject and receiver_type arrive as strings and are converted to ints.
        assertEquals(3, published.subject);
        assertEquals(2, published.receiver_type);
        assertEquals("请预习第三课", published.text);

        TopicInfo page = new TopicInfoParser().parse("{\"data\":{\"items\":[{\"id\":5,\"classid\":\"29\",\"username\":\"t1\","
                + "\"cattList\":[{\"id\":\"a1\",\"thumb\":\"/x.jpg\"}],\"commList\":[{\"id\":\"c1\",\"content\":\"赞\"}],\"plList\":[{\"id\":\"l1\"},{\"id\":\"l2\"}]}]},"
                + "\"map\":{\"more\":true}}");
        // map.more becomes has_more; replynum is the size of commList (1) and likenum the size of
        // plList (2).
        assertTrue(page.has_more);
        assertEquals(Integer.valueOf(5), page.items.get(0).id);
        assertEquals(1, page.items.get(0).replynum);
        assertEquals(2, page.items.get(0).likenum);
        // cattList is kept as raw JSON text rather than parsed into objects.
        assertTrue(page.items.get(0).attachListJson.contains("/x.jpg"));
        assertParseError(new TopicInfoParser(), "{\"map\":{\"more\":false}}"); // a reply without data is rejected
    }

    @Test
    public void statusSsoTimAndStatistics() throws Exception {
        CodeMessage ok = new CodeParser().parse("{\"status\":{\"code\":\"1\",\"message\":\"ok\"}}");
        assertEquals("1", ok.getCode());
        assertEquals("ok", ok.getMessage());
        // Like UserParser, an error reply gives null rather than throwing.
        assertNull(new GroupCodeParser().parse("{\"error\":{\"code\":\"400\",\"message\":\"x\"}}"));

        SSOAuthInfo sso = new SSOAuthorParser().parse("{\"ut\":\"UT-9\",\"user\":{\"headPhoto\":\"/h.jpg\",\"schoolClasses\":["
                + "{\"classId\":\"29\",\"className\":\"三年二班\",\"classCode\":\"C29\",\"gradeCode\":\"G3\"}]}}");
        assertEquals("UT-9", sso.getUt());
        // Each entry of user.schoolClasses becomes one item of schoolClasses.
        assertEquals("G3", sso.schoolClasses.get(0).gradeCode);
        assertParseError(new SSOAuthorParser(), "{\"ut\":\"UT-9\"}"); // user is required

        TimAuthInfo tim = new TimLoginParser().parse("{\"result\":\"1\",\"ut\":\"T-1\",\"isjump\":\"1\",\"jumpurl\":\"http://x\"}");
        // result "1" means success, and isjump "1" is read as true.
        assertTrue(tim.isSuccess());
        assertEquals("T-1", tim.getUt());
        assertTrue(tim.isIsjump());
        // A refused login still parses: result "0" gives isSuccess false and the server's msg is
        // kept.
        TimAuthInfo denied = new TimLoginParser().parse("{\"result\":\"0\",\"msg\":\"密码错误\"}");
        assertFalse(denied.isSuccess());
        assertEquals("密码错误", denied.getMsg());

        StudentInfo student = new StudentDetailInfoParser().parse("{\"result\":1,\"rtnArray\":[{\"student\":{\"studentNumber\":\"S1\","
                + "\"gradeCode\":\"G3\"},\"studyStage\":{\"studyStageCode\":\"2\"}}],\"cardType\":\"1\",\"patCard\":\"P1\"}");
        assertEquals("S1", student.getStudentNumbers().get(0));
        assertEquals("G3", student.gradeCode);
        assertEquals("P1", student.patCard);
        // A failed lookup with an empty rtnArray leaves the number list null rather than empty.
        assertNull(new StudentDetailInfoParser().parse("{\"result\":0,\"rtnArray\":[]}").getStudentNumbers());

        List<MessageStaticBean> stats = new MsgStaticParser().parse("{\"statistical_info\":[{\"receiver_id\":\"31\",\"message_id\":\"n1\","
                + "\"message_source\":\"2\",\"is_read\":true,\"is_sign\":false}]}");
        assertEquals("31", stats.get(0).getReceiver_id());
        assertTrue(stats.get(0).isIs_read());
        assertFalse(stats.get(0).isIs_signed());
        // Unlike FriendGroupListParser, a reply without statistical_info is an error here, not
        // null.
        assertParseError(new MsgStaticParser(), "{}");
    }

    /** An error page from a proxy instead of JSON fails the request instead of reaching the app. */
    @Test
    public void malformedBodyIsADataParseError() {
        // Shaped like an error page a proxy might return instead of JSON.
        String body = "<html>502 Bad Gateway</html>";
        // All thirteen parsers, including those that return null for JSON error replies, must
        // throw on a body that is not JSON at all.
        Parser<?>[] parsers = {new UserParser(), new FriendParser(), new FriendGroupParser(), new FriendGroupListParser(),
                new MessageGroupParser(), new MessageSendParser(), new NoticeThemeSendParser(), new CircleListParser(),
                new HomeWorkParser(), new CodeParser(), new SSOAuthorParser(), new TimLoginParser(), new StudentDetailInfoParser()};
        for (Parser<?> parser : parsers) {
            assertParseError(parser, body);
        }
    }

    /**
     * Any other exception escapes and fails the test, and so does the AssertionError from fail,
     * since it is not a DataParseError.
     */
    private static void assertParseError(Parser<?> parser, String body) {
        try {
            parser.parse(body);
            fail(parser.getClass().getSimpleName() + " accepted " + body);
        } catch (DataParseError expected) {
            // the request turns this into its error callback
        }
    }
}
