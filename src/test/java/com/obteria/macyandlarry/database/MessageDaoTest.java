/*
 * Exercises MessageDao against the database of the user that setUp stores through
 * ProcessUtil.addUser. Each test inserts messages built by msg, then reads them back through the
 * list, paging, unread-count, mark-read and delete queries of the same dao. The user has to be
 * stored before the first dao call, and tearDown closes the shared DBO instance after every test.
 * ids reduces any result to its message ids, so each test can assert both membership and order
 * with one list comparison.
 */
package com.obteria.macyandlarry.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obteria.macyandlarry.config.UserType;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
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

/** The message table as the chat list, chat screens and badges use it, in the stored user's database. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    /**
     * Id that marks a message as the stored user's own, either as sender (is_come 0) or as
     * receiver (is_come 1). It also prefixes the database file name checked in the first test.
     */
    private static final String ME = "u1";

    private Context ctx;
    private MessageDao dao;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The stored user decides which database file MessageDao opens, so these steps have to
        // come before any dao call.
        User me = new User();
        me.setUserId(ME);
        me.setType(UserType.PARTYMEMBER);
        me.setSchool_id("s1");
        ProcessUtil.addUser(ctx, me);
        dao = new MessageDao();
    }

    @After
    public void tearDown() {
        // DBO is reached through getInstance, so its open database would carry over into the next
        // test if it were not closed here.
        DBO.getInstance(ctx).closeDb(ctx);
    }

    /** A message as MessageBeanParser / the send path leave it; is_read stays null when not given. */
    private static Message msg(String id, int type, String sender, String receiver, String group,
                               int come, Integer read, String at) {
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = sender;
        m.receiver_id = receiver;
        m.group_id = group;
        m.is_come = come;
        m.is_read = read;
        m.created_at = at;
        // Content repeats the id, so a stored row's text still tells which message it came from.
        m.content = id;
        return m;
    }

    private static List<String> ids(List<Message> list) {
        List<String> ids = new ArrayList<String>();
        for (Message m : list) {
            ids.add(m.message_id);
        }
        return ids;
    }

    @Test
    public void insertedMessagesAreReadBackNewestFirstAndCountedUnread() {
        // Both rows come from u2 with is_read left null. The unread count of 2 below shows that
        // null counts as unread.
        assertTrue(dao.insert(Arrays.asList(
                msg("m1", 1, "u2", ME, null, 1, null, "2024-05-01 10:00:00"),
                msg("m2", 1, "u2", ME, null, 1, null, "2024-05-01 10:05:00"))));

        assertTrue(ctx.getDatabasePath(ME + "_macyandlarry.sqlite").exists());
        // The two numbers after the type act as offset and limit. Offset 0 gives both rows newest
        // first, and offset 1 skips m2 and leaves only m1.
        assertEquals(Arrays.asList("m2", "m1"), ids(dao.readByMessageType(1, 0, 10)));
        assertEquals(Arrays.asList("m1"), ids(dao.readByMessageType(1, 1, 10)));
        assertEquals(2, dao.queryNoReadNumMessages());
    }

    @Test
    public void insertSkipsAMessageAlreadyStoredInTheSameConversation() {
        // The same m1 is offered four times: to u1 with a null and then an empty group id, then
        // twice for group g7. Two stored rows show that null and empty group ids are one
        // conversation, while the group is another.
        dao.insert(Arrays.asList(msg("m1", 1, "u2", ME, null, 1, 0, "2024-05-01 10:00:00")));
        dao.insertMsg(ctx, msg("m1", 1, "u2", ME, "", 1, 0, "2024-05-01 10:00:00"));
        dao.insertMsg(ctx, msg("m1", 1, "u2", null, "g7", 1, 0, "2024-05-01 10:00:00"));
        dao.insert(Arrays.asList(msg("m1", 1, "u2", null, "g7", 1, 0, "2024-05-01 10:00:00")));

        List<Message> stored = dao.readByMessageType(1, 0, 10);
        assertEquals(2, stored.size());
    }

    @Test
    public void recentListHasOneRowPerConversation() {
        dao.insert(Arrays.asList(
                msg("a1", 1, "u2", ME, null, 1, 1, "2024-05-01 10:00:00"),
                msg("a2", 2, ME, "u2", null, 0, 1, "2024-05-01 10:05:00"),   // my reply to u2
                msg("b1", 1, "u3", ME, null, 1, 1, "2024-05-01 09:00:00"),
                msg("b2", 3, "u3", ME, "", 1, 1, "2024-05-01 09:30:00"),     // empty group id: still u3
                msg("g1", 1, "u2", null, "g7", 1, 1, "2024-05-01 10:10:00"),
                msg("g2", 1, ME, null, "g7", 0, 1, "2024-05-01 10:20:00"),
                msg("n1", 5, "u9", ME, null, 1, 1, "2024-05-01 08:00:00"),
                msg("n2", 5, "u8", ME, null, 1, 1, "2024-05-01 08:30:00"),  // notices: one per type
                msg("x1", MessageDao.TYPE_BIXIUKE, "u9", ME, null, 1, 1, "2024-05-01 07:00:00"),
                msg("s1", 6, ME, null, null, 0, 1, "2024-05-01 11:00:00"),      // a sent 提醒: in the send log only
                msg("s2", 7, ME, null, null, 0, 1, "2024-05-01 11:10:00"),      // a sent 作业 and a draft: likewise
                msg("-1", 7, ME, null, null, 0, 1, "2024-05-01 11:20:00")));

        // The rows are newest first, one per conversation. g2 (10:20) stands for g7. a2 (10:05)
        // stands for u2, so my own reply counts for that partner. b2 (09:30) stands for u3. n2
        // (08:30) is the single row for type 5, and x1 is the row for TYPE_BIXIUKE. The sent type
        // 6 and 7 rows and the -1 row give no entry.
        assertEquals(Arrays.asList("g2", "a2", "b2", "n2", "x1"), ids(dao.queryAllRecentMsgs()));
    }

    @Test
    public void unreadCountsTakeOnlyUnreadMessagesFromOthers() {
        // in1 (is_read null) and in2 (is_read 0) are unread messages from others. "read" is
        // already read, "mine" is sent by u1, and bx is counted only by the BIXIUKE query.
        dao.insert(Arrays.asList(
                msg("in1", 1, "u2", ME, null, 1, null, "2024-05-01 10:00:00"),
                msg("in2", 5, "u9", ME, null, 1, 0, "2024-05-01 10:01:00"),
                msg("read", 1, "u2", ME, null, 1, 1, "2024-05-01 10:02:00"),
                msg("mine", 1, ME, "u2", null, 0, 0, "2024-05-01 10:03:00"),
                msg("bx", MessageDao.TYPE_BIXIUKE, "u9", ME, null, 1, null, "2024-05-01 10:04:00")));

        assertEquals(2, dao.queryNoReadNumMessages());
        assertEquals(1, dao.queryNoReadNumBiXiuKe());

        // Marking type 1 read clears in1, so only the type 5 in2 stays counted.
        dao.updateReadByMessageType(ctx, 1);
        dao.updateAllBiXiuKeRead();
        assertEquals(1, dao.queryNoReadNumMessages());
        assertEquals(0, dao.queryNoReadNumBiXiuKe());
    }

    @Test
    public void deletingTheReminderConversationKeepsMySentRemindersInTheSendLog() {
        dao.insert(Arrays.asList(
                msg("sent", 6, ME, null, null, 0, 1, "2024-05-01 11:00:00"),   // my 提醒, in the send log
                msg("got", 6, "u9", ME, null, 1, 0, "2024-05-01 11:10:00")));   // a 提醒 received

        Message row = dao.queryAllRecentMsgs().get(0);   // the 提醒 row of the chat list, long-pressed and confirmed
        assertEquals("got", row.message_id);
        // Deleting the chat-list row for type 6 removes the received reminder. The send log must
        // still return the reminder u1 sent.
        dao.deleteThreadMsg(row);

        assertEquals("sent 提醒 kept in the send log", Arrays.asList("sent"), ids(dao.querySendLog(ctx, 6, 10, 0)));
        assertEquals(0, dao.readNotices(6, 0, 10).size());
    }
}
