package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.LIMING;
import static com.obteria.macyandlarry.TestSupport.TEACHER;
import static com.obteria.macyandlarry.TestSupport.ZHAOYI;
import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.png;
import static com.obteria.macyandlarry.TestSupport.signIn;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.business.message.GroupChatBiz;
import com.obteria.macyandlarry.business.message.SingleChatBiz;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.util.Init;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The chat screen (ChatDetailActivity) against the stand-in server: one-to-one and group threads
 * from the local database, sending (text, picture), the failed state, the big image, the group's
 * chat info and forwarding. The receivers' side is the push processors' pull (SingleChatBiz,
 * GroupChatBiz).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Replaced in each setUp with the current test's application, so every DAO call and intent
     * below uses the context that TestSupport.app() has also pointed the API and cache statics at.
     */
    private Application app;
    /**
     * Stateless helper; each call is given the application, so one instance serves the whole test.
     */
    private final MessageDao dao = new MessageDao();

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        // Clears server-side state such as push logins and messages still held for users, so one
        // test's sends cannot appear in another's pull.
        StandInServers.reset();
        // Must run after the reset and before any signIn; signIn calls app() again, but only the
        // first call for a new application cancels old timers and swaps the push thread.
        app = app();
    }

    @After
    public void tearDown() {
        // Releases the database held for this test's application, so the next test's DBO opens
        // against its own context.
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void oneToOneChatShowsThreadAndSentTextReachesReceiver() throws Exception {
        signIn(TEACHER);
        // Stores the other party as a friend so the screen can show a real name for the title and
        // the row's sender label.
        new FriendDao().insert(app, friend(LIMING));
        dao.insertMsg(app, incoming("m1", LIMING[0], null, "王老师好"));
        ChatDetailActivity chat = open("receiver_id", LIMING[0]);
        assertEquals("李明家长", text(chat, R.id.title));
        assertEquals(1, list(chat).getAdapter().getCount());
        // Builds the row straight from the adapter with no recycled view, so the test reads the
        // label without a layout pass.
        View row = list(chat).getAdapter().getView(0, null, list(chat));   // the sender has no header
        assertEquals("李明家长", ((TextView) row.findViewById(R.id.tv_username_tip)).getText().toString());

        final Message sent = type(chat, "明天见");
        // The message is listed at once, before the server answers: one seeded row plus the local
        // echo.
        assertEquals(2, list(chat).getAdapter().getCount());
        // send_state starts unset and the screen sets it on the same Message instance the list
        // holds, so polling that object works; 1 is the sent state these tests use, and 2 the
        // failed one.
        waitFor(sentState(sent, 1));
        // While pending the message has a local_ id; after a successful send it carries the id the
        // server returned.
        assertFalse(sent.message_id.startsWith("local_"));
        assertEquals("明天见", latest(null, LIMING[0]).content);
        assertEquals(Integer.valueOf(1), latest(null, LIMING[0]).send_state);

        // the receiver's push processor pulls it once (the stored stamp holds it back afterwards)
        signIn(LIMING);
        // From here the DAO reads the newly signed-in account's data, so these checks see the
        // receiver's copy, keyed by the sender as party.
        assertEquals(1, pull(false).size());
        Message got = latest(null, TEACHER[0]);
        assertEquals("明天见", got.content);
        assertEquals(sent.message_id, got.message_id);
        assertEquals(Integer.valueOf(1), got.is_come);
        // A second pull finds nothing new, and the stored thread still has exactly one row, so the
        // message was neither fetched nor saved twice.
        assertEquals(0, pull(false).size());
        assertEquals(1, dao.queryChatMsgs(app, null, TEACHER[0], 0, 10).size());
    }

    @Test
    public void groupChatShowsThreadAndSentTextReachesOtherMembers() throws Exception {
        signIn(TEACHER);
        // Seeds one received group message so the thread opens with a row; incoming gives it
        // receiver type 2 and the group id as receiver.
        dao.insertMsg(app, incoming("g1", LIMING[0], "5001", "收到"));
        ChatDetailActivity chat = open("group_id", "5001", "group_name", "一年级(1)班");
        assertEquals("一年级(1)班", text(chat, R.id.title));
        assertEquals(1, list(chat).getAdapter().getCount());
        Message sent = type(chat, "下午开家长会");
        waitFor(sentState(sent, 1));

        signIn(ZHAOYI);
        assertEquals(1, pull(true).size());
        Message got = latest("5001", null);
        assertEquals("下午开家长会", got.content);
        assertEquals(TEACHER[0], got.sender_id);
        // the sender is not handed its own group message
        signIn(TEACHER);
        // Pulling as the sender returns zero messages, although the group holds the one just sent.
        assertEquals(0, pull(true).size());
    }

    @Test
    public void refusedSendIsMarkedFailedAndBlankTextIsNotSent() throws Exception {
        signIn(LIMING);
        // the teachers' group: liming is not a member, the server refuses
        ChatDetailActivity chat = open("group_id", "5002", "group_name", "示范小学教师");
        ((EditText) chat.findViewById(R.id.et_msg)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        // Still zero rows, since nothing was seeded for this group.
        assertEquals(0, list(chat).getAdapter().getCount());

        Message sent = type(chat, "请问");
        // The server's refusal moves the shown message to state 2, and the same state is stored.
        waitFor(sentState(sent, 2));
        assertEquals(Integer.valueOf(2), latest("5002", null).send_state);
        // The toast shows the server's error text, not a local message.
        assertEquals("你不是该群成员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureIsUploadedThenSentAndOpensBig() throws Exception {
        signIn(TEACHER);
        ChatDetailActivity chat = open("receiver_id", LIMING[0]);
        File png = png(new File(app.getCacheDir(), "pick.png"));
        // The photo button starts a picker for a result; the test answers it with a file URI in
        // place of a gallery.
        chat.findViewById(R.id.rl_photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        final ListView list = list(chat);
        // Upload runs in the background, so the picture row appears only later; the count of
        // exactly one shows no text row came first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        Message sent = (Message) list.getAdapter().getItem(0);
        waitFor(sentState(sent, 1));
        // Thumbnail and source are uploaded separately and come back as two different server
        // paths.
        assertTrue(sent.thumb_image_url, sent.thumb_image_url.startsWith("/cache/upload/"));
        assertTrue(sent.source_image_url.startsWith("/cache/upload/"));
        assertFalse(sent.thumb_image_url.equals(sent.source_image_url));

        // the receiver gets both server paths
        signIn(LIMING);
        Message got = pull(false).get(0);
        assertEquals(sent.source_image_url, got.source_image_url);
        assertEquals(sent.thumb_image_url, got.thumb_image_url);

        // the picture opens big, loaded from the server
        View row = list.getAdapter().getView(0, null, list);
        // A fresh row is built so the click reaches the image view's listener from the current
        // adapter state.
        row.findViewById(R.id.iv_pic).performClick();
        Intent big = shadowOf(chat).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // setup() runs create, start and resume, after which the screen begins fetching the
        // picture from the server.
        final ImageView image = (ImageView) Robolectric.buildActivity(BigImageActivity.class, big).setup().get()
                .findViewById(R.id.image_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Robolectric reports -1 for a drawable not made from a resource, so the view shows
        // downloaded bytes, not a placeholder.
        assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void groupChatInfoShowsMembersRenamesAndQuits() throws Exception {
        signIn(LIMING);
        dao.insertMsg(app, incoming("g1", TEACHER[0], "5001", "通知"));
        ChatDetailActivity chat = open("group_id", "5001", "group_name", "一年级(1)班");
        // The right title-bar button opens the group info screen for a result, which is read back
        // when the user leaves the group.
        chat.findViewById(R.id.btn_right).performClick();
        Intent infoIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        final GroupProfileChatInfoActivity info = Robolectric.buildActivity(GroupProfileChatInfoActivity.class,
                infoIntent).setup().get();
        final GridView grid = (GridView) info.findViewById(R.id.gridViewMember);
        // Members load from the server, so wait until the grid holds five cells: the creator at
        // index 0, the add cell at index 4.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 5;
            }
        });
        // the creator first, then the members, then the "add" cell (no "del": not the creator)
        assertEquals(TEACHER[0], ((Friend) grid.getAdapter().getItem(0)).getUserId());
        assertEquals("add", ((Friend) grid.getAdapter().getItem(4)).getUserId());

        info.findViewById(R.id.group_name_layout).performClick();
        Intent renameIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final RenameGroupActivity rename = Robolectric.buildActivity(RenameGroupActivity.class, renameIntent)
                .setup().get();
        ((EditText) rename.findViewById(R.id.name_edit_text)).setText("家长群");
        rename.findViewById(R.id.btn_save).performClick();
        // Saving renames on the server first; the screen finishes only after that, so finishing
        // marks the rename as done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        // Screens built separately are not linked by Robolectric, so the rename's result is passed
        // to the info screen by hand.
        shadowOf(info).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("家长群", text(info, R.id.group_name));
        // a new info screen reads the name back from the server
        GroupProfileChatInfoActivity again = Robolectric.buildActivity(GroupProfileChatInfoActivity.class,
                infoIntent).setup().get();
        final TextView name = (TextView) again.findViewById(R.id.group_name);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "家长群".equals(name.getText().toString());
            }
        });

        info.findViewById(R.id.delete_and_exit_btn).performClick();
        // Leaving asks for confirmation; the positive button starts the quit request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        // The info screen returns this code so the chat screen knows to close; the group's stored
        // messages are removed as well.
        assertEquals(ChatDetailActivity.existChatDetailActivity, shadowOf(info).getResultCode());
        assertTrue(dao.queryChatMsgs(app, "5001", null, 0, 10).isEmpty());
        // Handing the result back is what makes the chat screen finish.
        shadowOf(chat).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(chat.isFinishing());
        // no longer a member: the server refuses the group's messages
        ChatDetailActivity reopened = open("group_id", "5001", "group_name", "家长群");
        // The group keeps its id on the server, but this account is no longer a member, so a new
        // send must end in state 2.
        waitFor(sentState(type(reopened, "还在吗"), 2));
    }

    @Test
    public void messageIsForwardedToPickedContact() throws Exception {
        signIn(TEACHER);
        FriendGroup cls = new FriendGroup();
        // the address book's tree holds the school's DG groups (as the contact sync stores them)
        cls.setGroupId("5003");
        cls.setGroupName("示范小学");
        cls.setUserType("DG");
        cls.setSchool_id("1001");
        cls.setGrade_id("1001");
        cls.setClass_id("5");
        Group<Friend> members = new Group<Friend>();
        members.add(friend(LIMING));
        members.add(friend(ZHAOYI));
        cls.setFriends(members);
        Group<FriendGroup> groups = new Group<FriendGroup>();
        groups.add(cls);
        assertTrue(new GroupDao().processGroups(app, groups));
        // Drops any tree cached from earlier reads, so the picker loads the group just stored.
        GroupTreeDao.getInstance().clearGrouptreeDataCache();

        ChatDetailActivity chat = open("receiver_id", LIMING[0]);
        Message sent = type(chat, "本周作业");
        waitFor(sentState(sent, 1));
        ListView list = list(chat);
        // A long press on the bubble opens the message menu; its forward button comes from a
        // shared library's resources.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.valrivel.common.R.id.button_forward).performClick();
        Intent pickIntent = shadowOf(chat).getNextStartedActivity();
        final GroupTreeActivity pick = Robolectric.buildActivity(GroupTreeActivity.class, pickIntent).setup().get();
        // The tree loads off the main thread; the list has an adapter only once it is built.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) pick.findViewById(R.id.code_list)).getAdapter() != null;
            }
        });
        ((EditText) pick.findViewById(R.id.editTextSearch)).setText("赵一");
        // Lets the search filter run on the main looper before OK picks the match.
        idle();
        pick.findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker closes and shows a toast once the forward has been sent.
                return pick.isFinishing() && ShadowToast.getTextOfLatestToast() != null;
            }
        });

        signIn(ZHAOYI);
        Message got = pull(false).get(0);
        assertEquals("本周作业", got.content);
        assertEquals(TEACHER[0], got.sender_id);
        // A forward is a new message with its own server id, not a copy of the original's id.
        assertFalse(sent.message_id.equals(got.message_id));
    }

    @Test
    public void forwardedMessageIsNotSentAgainWhenChatIsRecreated() throws Exception {
        signIn(TEACHER);
        FriendGroup school = new FriendGroup();   // the school's DG group, as the contact sync stores it
        school.setGroupId("5003");
        school.setGroupName("示范小学");
        school.setUserType("DG");
        school.setSchool_id("1001");
        // An empty member list is enough here: the group only has to appear in
        // SelectGroupActivity's list.
        school.setFriends(new Group<Friend>());
        Group<FriendGroup> groups = new Group<FriendGroup>();
        groups.add(school);
        assertTrue(new GroupDao().processGroups(app, groups));
        Message sent = type(open("receiver_id", LIMING[0]), "本周作业");
        waitFor(sentState(sent, 1));

        // the message is forwarded to the picked group, then the chat screen is recreated (rotation)
        Activity select = Robolectric.buildActivity(SelectGroupActivity.class,
                new Intent().putExtra("forword_msg", sent)).setup().get();
        ListView picks = (ListView) select.findViewById(R.id.list_view);
        for (int i = 0; i < picks.getAdapter().getCount(); i++) {
            if ("5003".equals(((FriendGroup) picks.getAdapter().getItem(i)).getGroupId())) {
                picks.performItemClick(null, i, 0);
            }
        }
        // Done when the group's thread has at least one row and none is still unset or at state 0,
        // so no send is still in flight.
        Callable<Boolean> groupSendsDone = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Message> l = dao.queryChatMsgs(app, "5003", null, 0, 10);
                for (Message m : l) {
                    if (m.send_state == null || m.send_state == 0) {
                        return false;
                    }
                }
                return !l.isEmpty();
            }
        };
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class,
                waitForStarted(select)).setup();
        waitFor(groupSendsDone);
        // Recreating the screen runs its creation again with the same intent; the second wait lets
        // any repeated send finish before counting.
        chat.recreate();
        waitFor(groupSendsDone);

        signIn(ZHAOYI);
        // Exactly one message must reach the member: recreating the screen must not forward it a
        // second time.
        assertEquals("forwarded messages the group member got", 1, pull(true).size());
    }

    @Test
    public void forwardedVoicePlaysAgainAfterItFinished() throws Exception {
        signIn(TEACHER);
        // The content holds a single voice item: a server path and a duration of three seconds.
        Message voiceMsg = incoming("f1", LIMING[0], null,
                "{\"url\":[{\"type\":\"1002\",\"source_url\":\"/cache/voice/f1.amr\",\"duration\":\"3\"}]}");
        ForwardMsgDetail detail = Robolectric.buildActivity(ForwardMsgDetail.class,
                new Intent(app, ForwardMsgDetail.class).putExtra("forward_msg", voiceMsg)).setup().get();
        idle();
        // Registers the clip's full URL, as the screen builds it from the API base URL, with the
        // shadow player: 3000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Init.getInstance().getJIEKOU_BASE_URL()
                + "/cache/voice/f1.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = detail.findViewById(R.id.ib_send_notice_audio);
        voice.performClick();
        MediaPlayer first = playerAfter(detail, null);
        // Four seconds of clock moves past the 3000 ms clip, so the first player reaches the
        // completed state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the 3 s clip plays to its end
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(first).getState());

        voice.performClick();
        // The second tap must bring a new player object, and it must be playing.
        MediaPlayer second = playerAfter(detail, first);
        assertTrue("the second tap plays the clip again", second != null && second.isPlaying());
    }

    /** The push processors' pull for the signed-in user (off the main thread, as the push service runs it). */
    private List<Message> pull(boolean group) throws Exception {
        // Each processor is built with a push JSON that holds only a type field; the group
        // processor is a SingleChatBiz subtype, so one path serves both.
        final SingleChatBiz biz = group ? new GroupChatBiz(app, new JSONObject("{\"type\":\"121\"}"))
                : new SingleChatBiz(app, new JSONObject("{\"type\":\"101\"}"));
        final Object[] result = new Object[1];
        // The pull runs on its own thread while waitFor keeps idling the paused main looper, so
        // any work it posts there can run.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // save runs only if route returns true; any Throwable is stored so the
                    // assertion below fails and shows it instead of the thread dying unseen.
                    result[0] = biz.route() && biz.save();
                } catch (Throwable e) {
                    result[0] = e;
                }
            }
        });
        t.start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any stored value ends the wait: Boolean.TRUE, Boolean.FALSE or an exception.
                return result[0] != null;
            }
        });
        assertEquals(Boolean.TRUE, result[0]);
        // The fetched messages are read from the processor's private field, since route and save
        // return only a boolean.
        Field f = SingleChatBiz.class.getDeclaredField("messageGroupInfo");
        f.setAccessible(true);
        return ((MessageGroupInfo) f.get(biz)).getMsgList();
    }

    // ---------------------------------------------------------------- helpers

    private static Friend friend(String[] who) {
        // Takes id, account, real name and type from the shared seed arrays, in their index order,
        // and puts every friend in the same school as signIn.
        Friend f = new Friend();
        f.setUserId(who[0]);
        f.setRegisterName(who[1]);
        f.setRealName(who[4]);
        f.setType(who[3]);
        f.setSchool_id("1001");
        return f;
    }

    private static Message incoming(String id, String sender, String group, String text) {
        Message m = new Message();
        m.message_id = id;
        m.sender_id = sender;
        // A one-to-one message is addressed to a fixed local receiver id; a group message names
        // the group as receiver and sets receiver type 2.
        m.receiver_id = group != null ? group : "me";
        m.group_id = group;
        m.receiver_type = group != null ? 2 : 1;
        m.message_type = 1;
        m.content = text;
        // Marked as received and unread, so it is shown on the other party's side of the thread.
        m.is_come = 1;
        m.is_read = 0;
        m.created_at = "2026-01-01 08:00:00";
        return m;
    }

    private ChatDetailActivity open(String... extras) {
        Intent intent = new Intent(app, ChatDetailActivity.class);
        // Extras come as key and value pairs; an odd count would throw at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ChatDetailActivity a = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        // Runs what the screen posted during setup, such as loading the stored thread, before the
        // test reads the list.
        idle();
        return a;
    }

    /** Types the text and presses send; returns the message the screen shows for it. */
    private Message type(ChatDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = list(chat);
        // The newest row is the message just typed, so the caller can poll its send_state.
        return (Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /** The screen's player once the voice tap's worker has replaced the given one (it sets it under the screen's lock). */
    private static MediaPlayer playerAfter(final ForwardMsgDetail detail, final MediaPlayer before) throws Exception {
        final Field f = ForwardMsgDetail.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        final MediaPlayer[] now = new MediaPlayer[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads the field under the same lock, so the test sees the player the worker
                // stored.
                synchronized (detail) {
                    now[0] = (MediaPlayer) f.get(detail);
                }
                // Ends the wait once the reference differs from the given one; passing null waits
                // for the first player.
                return now[0] != before;
            }
        });
        return now[0];
    }

    private Message latest(String group, String party) {
        // Offset 0, limit 1: the test treats the first row as the newest message, and fails if the
        // thread is empty.
        List<Message> l = dao.queryChatMsgs(app, group, party, 0, 1);
        assertFalse(l.isEmpty());
        return l.get(0);
    }

    private static Callable<Boolean> sentState(final Message m, final int state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // send_state is an Integer that stays null until the screen sets it, so it is
                // checked before unboxing.
                return m.send_state != null && m.send_state == state;
            }
        };
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.msg_list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
