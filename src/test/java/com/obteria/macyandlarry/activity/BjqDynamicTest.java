/*
 * End-to-end tests of the class-circle row and screen, run against StandInServers. setUp resets
 * the servers to their seed state and rebinds the app's statics to this test's application. Each
 * test signs in through the real screens and connects push. Other accounts then act through
 * postFormWithCookie, using a ticket from ut, while the test waits on the chat list row or the
 * topics adapter. tearDown ends the screens and the service and closes the database, so the next
 * test starts without them.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.connectPush;
import static com.obteria.macyandlarry.TestSupport.postForm;
import static com.obteria.macyandlarry.TestSupport.postFormWithCookie;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.activity.bjq.BJQActivity;
import com.obteria.macyandlarry.adapter.BJQAdapter;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.obteria.standin.StandInServers;
import com.obteria.standin.http.Auth;
import com.renlavik.eduxin.liaoning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;

/**
 * The class circle (班级圈) row of the chat tab: a classmate's topic reaches the user as a pushed
 * public message of type 16 that the app pulls and stores; on the row, BJQDynamicBiz signs in to SSO,
 * takes the user's first class and shows the newest topic the stand-in server holds for it; tapping the
 * row opens the class circle (BJQActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class BjqDynamicTest {

    /**
     * Kept in fields so tearDown can end them even when an assertion fails.
     */
    private ActivityController<MainActivity> controller;
    private ServiceController<MsgPushService> service;

    /**
     * Started once for the whole class.
     */
    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        // Restores the seeded topics, logins and pending pushes before each test.
        StandInServers.reset();
        app();                                                  // BaseApi.mctx: this test's app
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Steps the activity through its lifecycle in order, ending with destroy.
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Closes the database of the application current at teardown.
        DBO.getInstance(RuntimeEnvironment.getApplication()).closeDb(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aClassmatesNewTopicBringsTheClassCircleRowWithItsNewestTopic() throws Exception {
        // The intent returned by the sign-in is ignored; MainActivity is built directly, with the
        // chat tab chosen through "checkedId".
        signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "wanglaoshi", "123456");
        Intent intent = new Intent();
        intent.putExtra("checkedId", R.id.main_tab_chat);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final ListActivity chat = (ListActivity) controller.get().getLocalActivityManager().getCurrentActivity();
        final ListView list = chat.getListView();
        // Connecting waits until the user's kept messages have arrived, so the seeded topic can
        // show on the row.
        service = connectPush(RuntimeEnvironment.getApplication(), "wanglaoshi");   // the chat tab started it
        // the seed's topic 901 by liming_jz was kept for the teacher and came at the push login
        waitFor(() -> "wanglaoshi 发布了新动态|1".equals(classCircleRow(list)));

        // liming_jz, of the same class, posts from its phone: the server announces the topic (type 16)
        postFormWithCookie(ut("liming_jz", "111111"), "/bjq/sendTopic", "", "says.content", "运动会的照片",
                "says.classidList[0]", "100101");
        // A one-element array, because the lambda can only capture effectively final variables; it
        // holds the last text read, so the assertion checks exactly what ended the wait.
        final String[] seen = new String[1];
        // Waits until the row names the poster, then checks that the count has risen to 2.
        waitFor(() -> (seen[0] = classCircleRow(list)) != null && seen[0].startsWith("liming_jz"));
        // the newest topic; two unread class-circle messages: this one and the seed's topic 901
        assertEquals("liming_jz 发布了新动态|2", seen[0]);
    }

    @Test
    public void aParentOpensTheClassCircleLikesCommentsPostsAndSwitchesClass() throws Exception {
        // from the launcher: sign in as a parent of two classes, open the chat tab
        PreferencesUtils.putBoolean(app(), "is_frist_use", false);
        // Stored before the launcher is built; the test then expects the launcher's next activity
        // to be SignInActivity.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        SignInActivity signIn = (SignInActivity) start(shadowOf(launcher).getNextStartedActivity());
        // The intent opened by the sign-in is built as MainActivity.
        MainActivity main = (MainActivity) start(signIn(signIn, "liming_jz", "111111"));
        main.findViewById(R.id.main_tab_chat).performClick();
        final ListActivity chat = (ListActivity) main.getLocalActivityManager().getCurrentActivity();
        final ListView list = chat.getListView();
        service = connectPush(RuntimeEnvironment.getApplication(), "liming_jz");
        // the teacher posts from another device; the row comes and opens the class circle
        postFormWithCookie(ut("wanglaoshi", "123456"), "/bjq/sendTopic", "", "says.content", "明天穿运动服",
                "says.classidList[0]", "100101");
        // The row appears only once the pushed topic has been stored.
        waitFor(() -> rowOf(list) >= 0);
        // Clicks by position only, passing a null view and id 0.
        list.performItemClick(null, rowOf(list), 0);
        // The class circle is started by the chat tab activity, so its queue holds the intent.
        final BJQActivity bjq = (BJQActivity) start(waitForStarted(chat));
        final ExpandableListView topics = ((CommentExpandableListView) bjq.findViewById(R.id.msg_list)).getRefreshableView();
        final BJQAdapter adapter = (BJQAdapter) topics.getExpandableListAdapter();
        assertEquals("一年级(1)班", ((TextView) bjq.findViewById(R.id.title)).getText().toString());
        // After the circle opens, every stored message of type 16 that this query returns must be
        // marked read.
        for (com.obteria.macyandlarry.entity.Message m : new MessageDao().readByMessageType(16, 0, 50)) {
            assertEquals(Integer.valueOf(1), m.is_read);                // the row counts no unread topic now
        }
        // The first page holds ten topics, newest first.
        waitFor(() -> adapter.getGroupCount() == 10);               // a page: the new topic and the seed's
        assertEquals("明天穿运动服", topic(adapter, 0).content);
        assertEquals("明天春游，请带好水壶", topic(adapter, 1).content);
        assertEquals(1, adapter.getChildrenCount(1));               // the seed's comment
        // Pulling up with a null view loads the next page, two older topics, for 12 in all.
        bjq.onPullUpToRefresh(null);                                 // older ones
        waitFor(() -> adapter.getGroupCount() == 12);

        // like, an empty comment refused, a comment, and deleting it
        View row = adapter.getGroupView(0, true, null, topics);
        row.findViewById(R.id.btn_like).performClick();
        waitFor(() -> topic(adapter, 0).likenum == 1);
        assertEquals("赞(1)", ((Button) adapter.getGroupView(0, true, null, topics).findViewById(R.id.btn_like)).getText().toString());
        row.findViewById(R.id.btn_reply).performClick();
        // Sending with the input still empty only shows the tip toast; no comment is added.
        bjq.findViewById(R.id.btn_send).performClick();
        assertEquals(bjq.getString(R.string.tip_no_content), ShadowToast.getTextOfLatestToast());
        ((EditText) bjq.findViewById(R.id.et_msg)).setText("孩子们一定很开心");
        bjq.findViewById(R.id.btn_send).performClick();
        waitFor(() -> adapter.getChildrenCount(0) == 1);
        TextView comment = (TextView) adapter.getChildView(0, 0, true, null, topics).findViewById(R.id.tv_comment);
        assertEquals("李明家长：孩子们一定很开心", comment.getText().toString());
        comment.performClick();
        // Confirming the dialog deletes the comment just added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.getChildrenCount(0) == 0);

        // a topic with text and a picture from the gallery, which another member then loads
        bjq.findViewById(R.id.btn_right).performClick();
        ((EditText) bjq.findViewById(R.id.et_topic)).setText("我们的手工作品");
        bjq.findViewById(R.id.btn_photo).performClick();
        // The gallery pick was started for a result; the result is answered with a file Uri of a
        // PNG written by the test.
        Intent pick = shadowOf(bjq).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = TestSupport.png(new File(bjq.getCacheDir(), "work.png"));
        shadowOf(bjq).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        bjq.findViewById(R.id.btn_send_topic).performClick();
        // The new topic becomes the first group once the upload is done.
        waitFor(() -> "我们的手工作品".equals(topic(adapter, 0).content));
        assertEquals(1, topic(adapter, 0).cattList.size());
        // A third member's ticket loads the list straight from the server, which shows the topic
        // and picture were stored there; item 0 is the newest.
        JSONObject seen = new JSONObject(postFormWithCookie(ut("zhaoyi_jz", "222222"), "/bjq/loadTopics", "",
                "classId", "100101", "method", "getList")).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("我们的手工作品", seen.getString("content"));
        // The thumbnail address must serve a non-empty body.
        assertTrue(TestSupport.get(seen.getJSONArray("cattList").getJSONObject(0).getString("thumb")).length > 0);

        // the other class, chosen from the title
        bjq.findViewById(R.id.title).performClick();
        // Item 1 in the class chooser is the second class.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The second class holds one topic.
        waitFor(() -> adapter.getGroupCount() == 1 && "二班的小朋友们画了冬天".equals(topic(adapter, 0).content));
        assertEquals("一年级(2)班", ((TextView) bjq.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Groups in this adapter are Topic objects.
     */
    private static Topic topic(BJQAdapter adapter, int position) {
        return (Topic) adapter.getGroup(position);
    }

    /** Signs in on the sign-in screen; returns what it opens. */
    private static Intent signIn(Activity signIn, String account, String password) throws Exception {
        ((EditText) signIn.findViewById(R.id.uname)).setText(account);
        ((EditText) signIn.findViewById(R.id.pword)).setText(password);
        signIn.findViewById(R.id.submit).performClick();
        return waitForStarted(signIn);
    }

    /**
     * Builds the class named in the intent's component, with that intent, through its full setup.
     */
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Another member's class-circle ticket, as a cookie. */
    private static String ut(String account, String password) throws Exception {
        // Signs in to SSO with a JSON body carrying the account and the MD5 of its password, and
        // returns the reply's "ut" value as "ut=" plus that value.
        return "ut=" + new JSONObject(postForm("/sso/verifyAuthInfo", "", "data",
                "{\"inputname\":\"" + account + "\",\"pwd\":\"" + Auth.md5(password) + "\"}")).getString("ut");
    }

    /** The class-circle row's text and count ("text|count"), or null without that row. */
    private static String classCircleRow(ListView list) {
        // Returns null when the list has no tagged row.
        int i = rowOf(list);
        if (i < 0) {
            return null;
        }
        // A null convertView makes the adapter build a fresh row each time.
        View v = list.getAdapter().getView(i, null, list);
        TextView num = (TextView) v.findViewById(R.id.notice_pop);
        // The count part is empty when notice_pop is not visible, e.g. "text|".
        return ((TextView) v.findViewById(R.id.chat)).getText() + "|" + (num.getVisibility() == View.VISIBLE ? num.getText() : "");
    }

    /** The position of the class-circle row (tagged by the adapter), or -1. */
    private static int rowOf(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat);
            // The class-circle row is known by a tag on its chat text; the first tagged row wins.
            if (text != null && text.getTag() != null) {
                return i;
            }
        }
        return -1;
    }
}
