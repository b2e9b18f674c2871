/*
 * Drives MsgPushService end to end against StandInServers. Each test signs a user in and starts
 * the service, then makes something happen (a post by TEACHER, a fired heartbeat alarm) and waits
 * for the visible result. Results are read back from the database through MessageDao and GroupDao,
 * from Robolectric shadows of broadcasts, notifications, alarms, started activities and stopped
 * services, and from what StandInServers recorded. acked takes the server's ack count right after
 * login, so acks(n) waits for n further acks whatever the login produced. The servers start once
 * per class, and setUp resets them and Init's hosts before each test.
 */
package com.obteria.macyandlarry.service;

import static com.obteria.macyandlarry.TestSupport.LIMING;
import static com.obteria.macyandlarry.TestSupport.TEACHER;
import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.connectPush;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.post;
import static com.obteria.macyandlarry.TestSupport.runPushWork;
import static com.obteria.macyandlarry.TestSupport.signIn;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.obteria.macyandlarry.activity.PopDialog;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceXinTiaoBusiness;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The push service (MsgPushService → WorkIntentService → ListenterClient) against both stand-ins:
 * socket login and heartbeat, and what the stand-in API server pushes when another user stores
 * something (a chat message, a group rename / removal), through the app's processors.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private Application app;
    private ServiceController<MsgPushService> service;
    /** acks of what was kept for the user (the seed's messages), sent at the socket login */
    private int acked;

    @BeforeClass
    public static void servers() {
        // Started once for the whole class; setUp only resets them.
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        // Clears what the servers recorded, so counts such as pushLogins start from zero in each
        // test.
        StandInServers.reset();
        app = app();
        // Init's hosts are static too: another test class may have pointed them elsewhere
        Init.SERVICEIP = null;
        Init.SERVICE_CHANGELIANJIE_IP = null;
        Init.getInstance();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Null when a test failed before a service was built.
            service.destroy();
        }
        // Closes the shared database so the next test does not reuse it.
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void socketLogsInAndHeartbeatIsAnswered() throws Exception {
        startAs(LIMING);
        assertEquals(1, StandInServers.pushLogins().size());

        // the heartbeat alarm armed on open fires (after the 10 s the receiver waits out)
        PendingIntent beat = alarm(MsgPushService.XinTiaoRTCReceiver.class);
        assertNotNull("heartbeat alarm", beat);
        // Moves the open time back 11 s, so the 10 s wait the receiver checks is already over when
        // the alarm fires.
        client().setSocketOpenTime(System.currentTimeMillis() - 11000);
        beat.send();
        // The ping must reach the server, and the answer must be noted by the XinTiao business,
        // before the wait ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServers.pushPings().contains(LIMING[0])
                        && MsgPushServiceXinTiaoBusiness.getInstance().isHaveYingDa();
            }
        });
        // Once the answer has arrived, no answer-check alarm is left scheduled.
        assertNull("answer check cancelled", alarm(MsgPushService.JianCeFuWuQiYingDaRTCReceiver.class));
    }

    @Test
    public void pushedChatMessageIsPulledStoredBroadcastNotifiedAndAcked() throws Exception {
        startAs(LIMING);
        JSONObject sent = new JSONObject(post(TEACHER, "/message/sendMessage", "receiver_id", LIMING[0],
                "receiver_type", "1", "message_type", "1", "text", "明天带彩笔"));
        // One ack beyond the login snapshot means the pushed message was handled.
        waitFor(acks(1));

        // With no group id and the teacher's id, the query reads the one-to-one conversation with
        // the teacher.
        List<Message> got = new MessageDao().queryChatMsgs(app, null, TEACHER[0], 0, 10);
        assertEquals(1, got.size());
        assertEquals("明天带彩笔", got.get(0).content);
        // The stored message carries the id the server returned to the sender.
        assertEquals(sent.getString("message_id"), got.get(0).message_id);
        boolean chatList = false;
        // Passes if any recorded broadcast is the CHATLIST action with state haveMessage.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            chatList |= "com.obteria.macyandlarry.activity.CHATLIST".equals(i.getAction())
                    && "haveMessage".equals(i.getStringExtra("state"));
        }
        assertTrue(chatList);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification, because startAs cancelled any raised during login.
        assertEquals(1, shown.size());
        assertEquals("王老师", shadowOf(shown.get(0)).getContentTitle().toString());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("明天带彩笔"));
        // the ack carries the notification as pushed
        assertEquals(JsonParser.parseString("[{\"notification\":{\"type\":\"101\",\"value\":[{\"id\":\""
                + sent.getString("message_id") + "\"}]}}]"), JsonParser.parseString(StandInServers.pushAcks().get(acked)));
    }

    @Test
    public void groupRenameAndRemovalReachTheLocalGroup() throws Exception {
        FriendGroup g = new FriendGroup();
        g.setGroupId("5001");
        g.setGroupName("一年级(1)班");
        g.setSchool_id("1001");
        startAs(LIMING);
        // Inserted only after startAs has signed the user in, so the group lands in that user's
        // database.
        new GroupDao().insert(app, g);

        post(TEACHER, "/group/rename", "group_id", "5001", "group_name", "一年级一班家长群");
        waitFor(acks(1));
        assertEquals("一年级一班家长群", new GroupDao().findGroupNameById(app, "5001"));

        post(TEACHER, "/group/deleteMember", "user_id", TEACHER[0], "group_id", "5001", "member_id", LIMING[0]);
        // acks(2) counts from the same login snapshot, so it waits for one more ack after the
        // rename's.
        waitFor(acks(2));
        // The removal shows up as one notice message in group 5001's conversation.
        List<Message> notice = new MessageDao().queryChatMsgs(app, "5001", null, 0, 10);
        assertEquals(1, notice.size());
        assertEquals("您已被移出一年级一班家长群或群组已解散", notice.get(0).content);
    }

    @Test
    public void unknownUserOnTheSocketIsLoggedOut() throws Exception {
        // an account the server no longer has: its push login is refused with error 1001
        service = Robolectric.buildService(MsgPushService.class);
        signIn(new String[] {"3999", "gone_jz", "111111", "10", "已停用", "13800009999"});
        // Created and its push work run directly rather than through connectPush, because this
        // socket login is expected to be refused.
        service.create();
        runPushWork(app);
        // the push thread starts the dialog, then stops the service: wait for both
        Intent pop = null;
        Intent stopped = null;
        // Polls up to 300 rounds of 20 ms, about 6 s. The dialog and the stop can come in either
        // order, so each is kept once seen, because the getNext calls consume what they return.
        for (int i = 0; i < 300 && (pop == null || stopped == null); i++) {
            idle();
            pop = pop != null ? pop : shadowOf(app).getNextStartedActivity();
            stopped = stopped != null ? stopped : shadowOf(app).getNextStoppedService();
            Thread.sleep(20);
        }
        assertNotNull("logout dialog", pop);
        assertEquals(PopDialog.class.getName(), pop.getComponent().getClassName());
        assertEquals("用户不存在或不可用,请重新登录!", pop.getStringExtra("tip"));
        assertNotNull("service stopped", stopped);
        assertEquals(MsgPushService.class.getName(), stopped.getComponent().getClassName());

        // setup brings the dialog through create, start and resume, so its ok button can be
        // clicked.
        PopDialog dialog = Robolectric.buildActivity(PopDialog.class, pop).setup().get();
        dialog.findViewById(R.id.ok).performClick();
        // Confirming the dialog removes the stored user.
        assertNull(ProcessUtil.getUser(app));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the service as the system would for a signed-in user; waits for the socket login. */
    private void startAs(final String[] who) throws Exception {
        signIn(who);
        service = connectPush(app, who[1]);
        // The ack count after login, so that later waits count only new acks.
        acked = StandInServers.pushAcks().size();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static ListenterClient client() {
        // The socket client the test rewinds to fake an older open time.
        return MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient();
    }

    private PendingIntent alarm(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Checks every scheduled alarm against the receiver class of its saved intent. The first
        // match wins, and null means none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && receiver.getName().equals(i.getComponent().getClassName())) {
                return a.operation;
            }
        }
        return null;
    }

    private Callable<Boolean> acks(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least, so any extra acks still end the wait.
                return StandInServers.pushAcks().size() >= acked + n;
            }
        };
    }
}
