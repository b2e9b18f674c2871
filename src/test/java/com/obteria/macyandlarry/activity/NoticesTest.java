/*
 * Runs the notice, reminder and homework flows under Robolectric against the local servers, which
 * are reset before every test. Tests change accounts with signIn partway through to play both the
 * teacher and the parent side. device opens a WebSocket login for the parent and records the
 * frames pushed to it, and receive signs the parent in and hands the first frame to the app's push
 * handler, which pulls and stores the messages. Screens started for a result are built from the
 * recorded intent, and their results are fed back by hand with receiveResult, since Robolectric
 * does not run started activities itself.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.LIMING;
import static com.obteria.macyandlarry.TestSupport.TEACHER;
import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.signIn;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Notices against the stand-in server: a teacher sends a reminder from the "+" menu (picker result, template),
 * finds it in the send log, a parent receives it by push, reads, forwards and deletes it in the notice list, and the
 * teacher's detail counts that read and lists who has not; the chat tab's 通知 row opens the notice board (publish,
 * 已阅, comment, delete own comment, remind, paging, a notice arriving while it is open); homework sent from the "+"
 * menu reaches the parent as its text; urging unsubmitted homework.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Set in setUp for every test; sign-in is left to each test, because some tests start as the
     * teacher and others as the parent.
     */
    private Application app;
    /**
     * A single MessageDao is reused across sign-ins within a test. JUnit makes a new test instance
     * per method, so each test gets its own.
     */
    private final MessageDao dao = new MessageDao();

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        StandInServers.reset();
        app = app();
    }

    @After
    public void tearDown() {
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void sentNoticeWithTemplateIsLoggedReadByParentAndCountedInDetail() throws Exception {
        signIn(TEACHER);
        // a teacher with no 提醒 yet sends one from the home tab's "+" menu
        Intent start = fromAddMenu(R.id.ll_remind_send);
        assertEquals(SendNoticeActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(6, start.getIntExtra("message_type", 0));
        final SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, start).setup().get();
        // Sets recipients 3001 and 3002 the way the contact picker would return them, without
        // running the picker screen.
        pickTwoParents(send);
        // an empty text is refused before anything is sent
        send.findViewById(R.id.btn_right).performClick();
        assertEquals(app.getString(R.string.hint_notice_content), ShadowToast.getTextOfLatestToast());

        // a template fills the text: group list → template list → "使用本模版"
        send.findViewById(R.id.btn_select_template).performClick();
        // The template group screen is started for a result, and its intent is kept so the result
        // can be routed back to the send screen.
        Intent tplIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        final TemplateGroupActivity groups = Robolectric.buildActivity(TemplateGroupActivity.class, tplIntent).setup().get();
        final ExpandableListView gl = (ExpandableListView) groups.findViewById(R.id.msg_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gl.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // Picks child 1 of group 0; the null view and id 0 are not needed for the activity to
        // start the template content screen.
        groups.onChildClick(gl, null, 0, 1, 0);
        Intent contentIntent = shadowOf(groups).getNextStartedActivityForResult().intent;
        final TemplateContentActivity contents = Robolectric.buildActivity(TemplateContentActivity.class, contentIntent)
                .setup().get();
        final ListView cl = (ListView) contents.findViewById(R.id.lv_msg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cl.getAdapter().getCount() == 1;
            }
        });
        // Tapping a template asks for confirmation; the positive button is the "use this template"
        // choice.
        cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the queued main-thread work, so the content screen sets its result and
        // finishes before that result is read.
        idle();
        assertTrue(contents.isFinishing());
        // Results pass up one level at a time: content to groups first, then groups to the send
        // screen. In the other order the group screen's result would not be set yet.
        shadowOf(groups).receiveResult(contentIntent, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        shadowOf(send).receiveResult(tplIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        final String text = "本周五下午三点召开家长会，请准时参加。";
        assertEquals(text, ((EditText) send.findViewById(R.id.et_edit_message)).getText().toString());

        // the parent's device is signed in on the push server while the teacher sends
        final List<String> pushed = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // The parent's device logs in before the send, so the push for the new notice goes to a
        // connected login.
        org.java_websocket.client.WebSocketClient parentDevice = device(LIMING, pushed);
        send.findViewById(R.id.btn_right).performClick();
        // The send screen finishes only after the send completes, so waiting for it orders the log
        // and push checks after the server has the notice.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });
        // The send log for type 6, opened the way the app does, with a title extra.
        Intent logIntent = new Intent(app, SendNoticesLogActivity.class).putExtra("message_type", 6).putExtra("title", "发送记录");
        SendNoticesLogActivity log = Robolectric.buildActivity(SendNoticesLogActivity.class, logIntent).setup().get();
        final ListView logList = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                log.findViewById(R.id.msg_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logList.getAdapter() != null && logList.getAdapter().getCount() > logList.getHeaderViewsCount();
            }
        });
        // The first row after the headers is the notice just sent; it is kept and later opens the
        // teacher's detail.
        Message sent = (Message) logList.getAdapter().getItem(logList.getHeaderViewsCount());
        // Checked with contains, because the stored content carries the text inside a larger body.
        assertTrue(sent.getContent().contains(text));

        // the parent's device gets the push and hands it on as ListenterClient does; the app pulls
        // and stores the notice, and the parent reads it in the 提醒 list
        receive(LIMING, parentDevice, pushed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.readNotices(6, 0, 10).size() == 1;
            }
        });
        NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class, new Intent().putExtra("message_type", 6))
                .setup().get();
        // Opening the list marks the notice read in both read fields; this is polled because the
        // update follows the screen's setup.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Message> l = dao.readNotices(6, 0, 10);
                return l.size() == 1 && l.get(0).is_read_static == 1 && l.get(0).is_read == 1;
            }
        });
        final ListView nl = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                notices.findViewById(R.id.msg_list)).getRefreshableView();
        int first = nl.getHeaderViewsCount();
        // Exactly one data row after the headers: the received notice.
        assertEquals(first + 1, nl.getAdapter().getCount());
        // forwarding it to the teacher, as the picker does for one person
        android.view.View noticeRow = nl.getAdapter().getView(first, null, nl);
        // A long press on the text opens the share dialog; its forward button starts an activity
        // carrying the message as forward_msg.
        noticeRow.findViewById(R.id.tv_text).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.valrivel.common.R.id.button_forward).performClick();
        Message fwd = (Message) shadowOf(notices).getNextStartedActivity().getSerializableExtra("forward_msg");
        // The picker step is skipped: the receiver is set to the teacher by hand and the forward
        // API is called directly.
        fwd.receiver_id = TEACHER[0];
        final Object[] forwarded = new Object[1];
        com.obteria.macyandlarry.api.message.MessageApi.forwardMessageToFriend(app, fwd,
                m -> forwarded[0] = m, e -> forwarded[0] = e);
        waitFor(() -> forwarded[0] != null);
        assertTrue(String.valueOf(forwarded[0]), forwarded[0] instanceof Message);
        // the parent's own copy is deleted from the share popup (after the teacher's read count below)
        noticeRow.findViewById(R.id.tv_text).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.valrivel.common.R.id.button_delete).performClick();
        // Checked without waiting, so the delete takes effect on the adapter and in the store
        // right away.
        assertEquals(first, nl.getAdapter().getCount());
        assertTrue(dao.readNotices(6, 0, 10).isEmpty());

        // the teacher's detail: 2 receivers, 1 still unread
        signIn(TEACHER);
        Intent detailIntent = new Intent(app, NoticeDetailXiActivity.class).putExtra("notice", sent);
        final NoticeDetailXiActivity detail = Robolectric.buildActivity(NoticeDetailXiActivity.class, detailIntent)
                .setup().get();
        final TextView readNum = (TextView) detail.findViewById(R.id.tv_read_num);
        // waitShowing reports the view's current text if the read count never ends in 1.
        waitShowing(new Callable<Boolean>() {
            public Boolean call() {
                return readNum.getText().toString().endsWith("1");
            }
        }, readNum);
        // Two recipients were picked, so the selected-contacts count mentions 2.
        assertTrue(((TextView) detail.findViewById(R.id.tv_select_contacts_num)).getText().toString().contains("2"));
        // who has not read: the title bar names the list and goes back
        detail.findViewById(R.id.rl_read_info).performClick();
        // The unread screen is built from the intent the detail screen started; its title includes
        // the unread count of 1.
        Activity unread = Robolectric.buildActivity(MessageStatic.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("未读取用户(1)", ((TextView) unread.findViewById(R.id.tv_name)).getText().toString());
        unread.findViewById(R.id.rl_left_back).performClick();
        assertTrue(unread.isFinishing());
    }

    @Test
    public void homeworkFromTheAddMenuReachesTheParentWithItsText() throws Exception {
        signIn(TEACHER);
        Intent start = fromAddMenu(R.id.ll_homework_send);
        // The homework row opens the same send screen with message type 7.
        assertEquals(7, start.getIntExtra("message_type", 0));
        final SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, start).setup().get();
        assertEquals("发作业", ((TextView) send.findViewById(R.id.tv_name)).getText().toString());
        pickTwoParents(send);
        ((EditText) send.findViewById(R.id.et_edit_message)).setText("完成练习册第3页");
        final List<String> pushed = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // Connected before the send, as in the reminder test, so the push reaches a logged-in
        // device.
        org.java_websocket.client.WebSocketClient parentDevice = device(LIMING, pushed);
        send.findViewById(R.id.btn_right).performClick();
        waitFor(() -> send.isFinishing());

        // the parent's chat tab row and the screen it opens show the text, not the content's JSON
        receive(LIMING, parentDevice, pushed);
        // Stored under message type 7 once the push handler has pulled it.
        waitFor(() -> dao.readByMessageType(7, 0, 10).size() == 1);
        ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final ListView rows = chat.getListView();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The chat row summarises the homework by its text rather than by the raw JSON content.
        assertEquals("完成练习册第3页", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chat)).getText().toString());
        rows.performItemClick(null, 0, 0);
        // The conversation screen is built from the intent the chat row started; its first bubble
        // shows the same text.
        Activity thread = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView msgs = (ListView) thread.findViewById(R.id.msg_list);
        assertEquals("完成练习册第3页", ((TextView) msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.tv_chatcontent)).getText().toString());
        // parents' "+" menu has no send rows
        assertEquals(null, fromAddMenu(R.id.ll_homework_send));
    }

    @Test
    public void chatTabNoticeRowOpensTheBoardWhoseReadingClearsItsCount() throws Exception {
        signIn(LIMING);
        // a notice whose text isn't the JSON the board reads comes in the same push; it must not cost the other its place
        String plain = com.obteria.macyandlarry.TestSupport.postForm("/message/sendMessageForUxin", "", "sender_id",
                TEACHER[0], "receiver_user_ids", LIMING[0], "message_type", "10", "text", "明天春游");
        String sent = com.obteria.macyandlarry.TestSupport.postForm("/message/sendMessageForUxin", "", "sender_id",
                TEACHER[0], "receiver_user_ids", LIMING[0], "message_type", "10", "text", "{\"content\":\"明天春游\"}");
        // the push the parent's device gets (110), handed on as ListenterClient does
        com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(app,
                new org.json.JSONObject("{\"type\":\"notify\",\"value\":[{\"notification\":{\"type\":\"110\",\"value\":[{\"id\":\""
                        + new org.json.JSONObject(plain).getString("message_id") + "\"},{\"id\":\""
                        + new org.json.JSONObject(sent).getString("message_id") + "\"}]}}]}"));
        // Waits until at least one type 10 notice is stored.
        waitFor(() -> !dao.readByMessageType(10, 0, 1).isEmpty());
        ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final ListView rows = chat.getListView();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The notice_pop badge marks the unread notice on the chat row.
        assertEquals(android.view.View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.notice_pop).getVisibility());
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity.class.getName(), open.getComponent().getClassName());
        // The board is built from the intent the row started. A single group there shows the
        // notice reached the board even though the other notice in the same push has plain text.
        final ExpandableListView board = boardList(Robolectric.buildActivity(
                com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity.class, open).setup().get());
        waitFor(() -> board.getExpandableListAdapter().getGroupCount() == 1);
        // A freshly built row view reflects the current state, so GONE shows that opening the
        // board cleared the unread badge.
        assertEquals(android.view.View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.notice_pop).getVisibility());
    }

    @Test
    public void aFirstReminderArrivingWhileTheEmptyListIsOpenIsShown() throws Exception {
        signIn(LIMING);
        // Opened with no type 6 messages stored, so the empty placeholder must show first.
        NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class, new Intent().putExtra("message_type", 6))
                .setup().get();
        final android.view.View nothing = notices.findViewById(R.id.nothing);
        final ListView nl = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                notices.findViewById(R.id.msg_list)).getRefreshableView();
        waitFor(() -> nothing.getVisibility() == android.view.View.VISIBLE);   // no 提醒 yet: "暂无消息"
        // the teacher sends one; the push the parent's device gets (106), handed on as ListenterClient does
        String sent = com.obteria.macyandlarry.TestSupport.postForm("/message/sendMessageForUxin", "", "sender_id",
                TEACHER[0], "receiver_user_ids", LIMING[0], "message_type", "6", "text", "{\"content\":\"明天带彩笔\"}");
        // A type 106 push carrying the new message's id, delivered while the list screen is still
        // open.
        com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(app,
                new org.json.JSONObject("{\"type\":\"notify\",\"value\":[{\"notification\":{\"type\":\"106\",\"value\":[{\"id\":\""
                        + new org.json.JSONObject(sent).getString("message_id") + "\"}]}}]}"));
        final int first = nl.getHeaderViewsCount();
        // Polls until the open list has one data row; the screen updates itself without being
        // rebuilt.
        waitFor(() -> nl.getAdapter().getCount() == first + 1);
        assertEquals("明天带彩笔", ((TextView) nl.getAdapter().getView(first, null, nl).findViewById(R.id.tv_text)).getText().toString());
        // Once a row exists, the list is shown and the placeholder is hidden.
        assertEquals("list shown", android.view.View.VISIBLE, nl.getVisibility());
        assertEquals("placeholder gone", android.view.View.GONE, nothing.getVisibility());
    }

    @Test
    public void boardAddsAnOlderPageOnTheMainThread() throws Exception {
        signIn(LIMING);
        List<com.obteria.macyandlarry.entity.MessageTheme> themes = new java.util.ArrayList<com.obteria.macyandlarry.entity.MessageTheme>();
        // Eleven themes, n10 to n20, each with its own creation time, one more than the board's
        // page of ten.
        for (int i = 10; i < 21; i++) {
            com.obteria.macyandlarry.entity.MessageTheme t = new com.obteria.macyandlarry.entity.MessageTheme();
            t.id = "n" + i;
            t.message_type = 10;
            t.sender_id = TEACHER[0];
            t.create_at = "2026-03-" + i + " 08:00:00";
            themes.add(t);
        }
        // Saved locally, so the board reads them from the store without contacting the server.
        new com.obteria.macyandlarry.database.MessageThemeDBO().save(themes);
        com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity board = board();
        final ExpandableListView list = boardList(board);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
        // a notice pushed while the board is open: the list is emptied and reloaded; a scroll meanwhile holds
        app.sendBroadcast(new Intent(com.obteria.macyandlarry.activity.base.BaseActivity.ACTION_NEW_MSG));
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        list.scrollListBy(200);
        // After the scroll, the reload still ends with a full page of ten.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
        // A null refresh view stands for the pull from the end of the list, which asks for the
        // next, older page.
        board.onRefresh(null);                                       // pulled from the end
        // Thread.sleep does not run the main looper, so work posted to it stays queued. The count
        // staying at 10 shows the older page is not added from the loading thread.
        Thread.sleep(300);                                           // the page is read meanwhile ...
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        // The eleventh theme appears only after main-thread work has run.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);   // ... and added on the main thread
    }


    @Test
    public void noticeBoardPublishReadCommentDeleteAndRemind() throws Exception {
        signIn(TEACHER);
        // NoticeSendActivity is assigned to a SendNoticeActivity variable, so it is a subclass,
        // and pickTwoParents works on it.
        Intent start = new Intent(app, com.obteria.macyandlarry.activity.notice.NoticeSendActivity.class)
                .putExtra("message_type", 10).putExtra("title", "发通知");
        final SendNoticeActivity send = Robolectric.buildActivity(
                com.obteria.macyandlarry.activity.notice.NoticeSendActivity.class, start).setup().get();
        pickTwoParents(send);
        ((EditText) send.findViewById(R.id.et_edit_message)).setText("明天春游");
        final List<String> pushed = new java.util.concurrent.CopyOnWriteArrayList<String>();
        org.java_websocket.client.WebSocketClient parentDevice = device(LIMING, pushed);
        // Type 10 with the two picked parents; the parent's device is already logged in so the
        // push is recorded.
        send.findViewById(R.id.btn_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });

        // the parent's device gets the push (110), the app pulls and files the theme; the parent reads and comments
        receive(LIMING, parentDevice, pushed);
        com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity board = board();
        final ExpandableListView list = boardList(board);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // A null convertView makes the adapter build a fresh group row wired to the board's
        // handlers.
        android.view.View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        final android.widget.Button read = (android.widget.Button) row.findViewById(R.id.btn_accept);
        // For the parent, the accept button reads as the "has read" label and marks the notice
        // read.
        assertEquals(app.getString(R.string.btn_has_read), read.getText().toString());
        read.performClick();
        // is_post_read becomes 1 on the group's theme once the read is recorded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((com.obteria.macyandlarry.entity.MessageTheme) list.getExpandableListAdapter().getGroup(0)).is_post_read == 1;
            }
        });
        // Reply opens the board's input bar; typing and sending posts a comment, which appears as
        // the group's only child.
        row.findViewById(R.id.btn_reply).performClick();
        ((EditText) board.findViewById(R.id.et_msg)).setText("收到，谢谢老师");
        board.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(0) == 1;
            }
        });
        // the own comment: tap, confirm, deleted on the server and in the list
        android.view.View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // Tapping the user's own comment asks for confirmation; after the positive button, the
        // comment is removed on the server and from the list.
        child.findViewById(R.id.tv_comment).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(0) == 0;
            }
        });

        // the teacher's board counts the read and reminds the one who has not read
        signIn(TEACHER);
        final com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity own = board();
        final ExpandableListView ownList = boardList(own);
        // The group appears before its read statistics, so the wait also needs contentStatus to be
        // set before the counts are read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ownList.getExpandableListAdapter().getGroupCount() == 1
                        && ((com.obteria.macyandlarry.entity.MessageTheme) ownList.getExpandableListAdapter().getGroup(0)).contentStatus != null;
            }
        });
        com.obteria.macyandlarry.entity.MessageTheme theme =
                (com.obteria.macyandlarry.entity.MessageTheme) ownList.getExpandableListAdapter().getGroup(0);
        // Of the two recipients the parent has read, so one remains unread, and 3002 is the one
        // listed as not having read.
        assertEquals(1, theme.no_read_num);
        assertEquals(Arrays.asList("3002"), new java.util.ArrayList<String>(theme.getNoSubmitList()));
        // For the teacher the same accept button opens the reminder screen instead of marking the
        // notice read.
        ownList.getExpandableListAdapter().getGroupView(0, true, null, ownList).findViewById(R.id.btn_accept).performClick();
        Intent remindIntent = shadowOf(own).getNextStartedActivity();
        final com.obteria.macyandlarry.activity.notice.HWRemindActivity remind = Robolectric.buildActivity(
                com.obteria.macyandlarry.activity.notice.HWRemindActivity.class, remindIntent).setup().get();
        // Confirming sends the reminder; the screen finishes and shows the notice-urging success
        // toast.
        remind.findViewById(R.id.btn_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return remind.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.toast_urging_notice_success), ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void homeworkUrgingRemindsOnlyThoseWhoHaveNotSubmitted() throws Exception {
        signIn(TEACHER);
        // Built locally with three receivers. Only the ids not in parent_ids are urged: with 3001
        // listed, two remain.
        com.obteria.macyandlarry.entity.HWContent hw = new com.obteria.macyandlarry.entity.HWContent();
        hw.create_at = "2026-03-02 08:00:00";
        hw.message_type = 8;
        hw.contentStatus = new com.obteria.macyandlarry.entity.HWContentStatus.HwMsgsEntity();
        hw.contentStatus.receiver_ids = "3001,3002,3003";
        hw.contentStatus.parent_ids = "3001";
        // The HWContent goes in as an extra, so the screen gets its own copy.
        Intent i = new Intent(app, com.obteria.macyandlarry.activity.notice.HWRemindActivity.class)
                .putExtra("title", "催交作业").putExtra("message", hw);
        final com.obteria.macyandlarry.activity.notice.HWRemindActivity remind = Robolectric.buildActivity(
                com.obteria.macyandlarry.activity.notice.HWRemindActivity.class, i).setup().get();
        remind.findViewById(R.id.btn_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return remind.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.toast_urging_hw_success), ShadowToast.getTextOfLatestToast());
        // nobody left to urge: the server refuses, the screen stays and says why
        hw.contentStatus.parent_ids = "3001,3002,3003";
        final com.obteria.macyandlarry.activity.notice.HWRemindActivity none = Robolectric.buildActivity(
                com.obteria.macyandlarry.activity.notice.HWRemindActivity.class,
                new Intent(i).putExtra("message", hw)).setup().get();
        none.findViewById(R.id.btn_accept).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                // Polls for the refusal toast naming the missing recipients; the screen must not
                // finish.
                return t != null && t.contains("请选择接收人");
            }
        });
        assertFalse(none.isFinishing());
    }

    private com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity board() {
        // The board for type 10, opened with the same extras as the chat row's intent.
        Intent i = new Intent(app, com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity.class)
                .putExtra("message_type", 10).putExtra("title", "通知");
        return Robolectric.buildActivity(com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity.class, i)
                .setup().get();
    }

    private static ExpandableListView boardList(Activity board) {
        // CommentExpandableListView wraps the real ExpandableListView, which getRefreshableView
        // returns; groups and children are read from that inner view's adapter.
        return ((com.obteria.macyandlarry.widget.comment.CommentExpandableListView) board.findViewById(R.id.msg_list))
                .getRefreshableView();
    }

    // ---------------------------------------------------------------- helpers

    /** Presses the home tab's "+" and the menu's row; returns what that starts, or null when the row is hidden. */
    private Intent fromAddMenu(int row) throws Exception {
        // A fresh home screen each time, so the popup read below is the one this click opened.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_btn_right).performClick();
        android.view.View item = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row);
        // Rows hidden for the signed-in account yield null rather than a click; the homework test
        // uses this for the parent.
        if (item.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        item.performClick();
        // waitForStarted returns the intent the home screen started after the row's click.
        return waitForStarted(home);
    }

    /** Recipients 3001 and 3002, as the contact picker returns them. */
    private static void pickTwoParents(SendNoticeActivity send) {
        send.findViewById(R.id.btn_select_contacts).performClick();
        // The picker is only recorded, not run; its intent is needed to deliver the result to the
        // right request.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(GroupTreeActivity.class.getName(), pick.getComponent().getClassName());
        SelectInfo info = new SelectInfo();
        // A LinkedHashSet keeps 3001 before 3002, the order the picker would give.
        info.user_set = new LinkedHashSet<String>(Arrays.asList("3001", "3002"));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_info", info));
    }

    /** Another device of who's, signed in on the push server, keeping the frames pushed to it. */
    private static org.java_websocket.client.WebSocketClient device(final String[] who, final List<String> pushed)
            throws Exception {
        // Connects to the push host's listenWebSocket endpoint on port 80; onOpen logs in with
        // who[1] as the user name.
        org.java_websocket.client.WebSocketClient c = new org.java_websocket.client.WebSocketClient(
                new java.net.URI("ws://" + StandInServers.PUSH_HOST + ":80/notification/listenWebSocket")) {
            public void onOpen(org.java_websocket.handshake.ServerHandshake h) {
                send("{\"type\":\"login\",\"value\":{\"user_name\":\"" + who[1] + "\"}}");
            }
            public void onMessage(String frame) {
                pushed.add(frame);
            }
            public void onClose(int code, String reason, boolean remote) {
            }
            public void onError(Exception e) {
            }
        };
        // connectBlocking returns whether the connection opened; the test fails here if it did
        // not.
        assertTrue(c.connectBlocking());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server must list the login, and the client must have received every frame
                // the server still holds unacknowledged for that user. Only then can the leftovers
                // be cleared without a late one being taken for the new push.
                return StandInServers.pushLogins().contains(who[1])
                        && pushed.size() == StandInServers.pushUnacked(who[1]).size();
            }
        });
        pushed.clear();                                    // what was kept for the user (the seed's) is set aside
        return c;
    }

    /** Waits for the push, then signs who in and hands the frame on as ListenterClient does on "notify". */
    private void receive(String[] who, org.java_websocket.client.WebSocketClient device, final List<String> pushed)
            throws Exception {
        // Waits for the first frame after the clear, which is the push for the message just sent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pushed.isEmpty();
            }
        });
        // The device is closed before the app signs in as the same user; only the first recorded
        // frame is handed to the push handler.
        device.closeBlocking();
        signIn(who);
        com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness.getInstance()
                .handleNotifyMeesageThread(app, new org.json.JSONObject(pushed.get(0)));
    }

    /** waitFor, failing with what the view shows. */
    private static void waitShowing(Callable<Boolean> done, TextView shown) throws Exception {
        // If the wait fails with an AssertionError, it is replaced by one naming the text the view
        // shows, and the original error's message is dropped.
        try {
            waitFor(done);
        } catch (AssertionError e) {
            throw new AssertionError("shows " + shown.getText());
        }
    }
}
