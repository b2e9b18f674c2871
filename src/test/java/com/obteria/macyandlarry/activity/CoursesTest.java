/*
 * Runs the required-course screens end to end under Robolectric. Before each test the local
 * servers are reset and the teacher account is signed in. The test then delivers the course push,
 * builds each activity the app would start from the recorded intent, and checks its views, cookies
 * and loaded pages. The helpers at the bottom carry the shared flow: receiveCourses waits until
 * both course messages are stored, courseList waits for the three-page pager and its two rows, and
 * openFirstCourse taps the first row into the detail screen. page re-fetches what a WebView loaded
 * so the server-rendered text can be checked, and the video test chains playVideo, prepared and
 * returnResult to hand the player's result back to the detail screen.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.TEACHER;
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.activity.course.CourseDetailWebActivity;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.adapter.RequiredCoursePageAdapter;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import io.vov.vitamio.activity.VideoPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Required courses (必修课) against the stand-in server: the course messages the platform sends reach the
 * home tile's tab screen; a course opens its page with the TIM cookies; a praise is stored; the course
 * video plays in the player and its play time and learned state are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Set in setUp for each test, since JUnit creates a new instance per test method; it is used
     * for system services, the application shadow and the database close in tearDown.
     */
    private Application app;

    @BeforeClass
    public static void servers() {
        // Started once for the whole class; setUp only resets them, so every test starts from the
        // same server data without restarting the servers.
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before signIn so the sign-in runs against fresh server state rather than
        // what the previous test left behind.
        StandInServers.reset();
        app = TestSupport.app();
        signIn(TEACHER);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the database opened through DBO for this test's
        // app is closed in every case.
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void homeTileShowsTheCourseTabsWithTheCoursesTheServerSent() throws Exception {
        receiveCourses();
        // the platform's notice opens the course screen too
        final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Storing the messages and posting the notice are separate steps, so the notice with id 19
        // may not exist yet when receiveCourses returns; it is polled for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notices.getNotification(19) != null;
            }
        });
        // The saved intent inside the notice's PendingIntent is what tapping the notice would
        // start, so its component shows which screen the notice opens.
        assertEquals(RequiredCourseActivity.class.getName(),
                shadowOf(notices.getNotification(19).contentIntent).getSavedIntent().getComponent().getClassName());
        // so does the chat tab's 必修课 row, which sums the newest message up by its course title
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // Only one chat row is expected, the required-course summary row, and its chat text is the
        // course title of the newest message rather than the message body.
        final ListView rows = chats.getListView();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("党史故事", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chat)).getText().toString());
        // With a null view and id 0, this only fires the list's item listener for position 0,
        // which is enough to make the screen start its activity.
        rows.performItemClick(null, 0, 0);
        assertEquals(RequiredCourseActivity.class.getName(), waitForStarted(chats).getComponent().getClassName());
        // Forces a TIM ticket check so that CacheManager holds the ticket; its ut is the value the
        // cookie and the JavaScript bridge must both carry below.
        new WebBiz(app).checkTimAuthorInfo(null, null, false); // the TIM ticket, as the sign-in leaves it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getTimAuthorInfo() != null;
            }
        });
        String ut = CacheManager.getTimAuthorInfo().getUt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hosts its tabs through LocalActivityManager, and the current child activity
        // right after setup is the home tab.
        final HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        // The home tile's badge becomes visible only once the home screen has counted the unread
        // course messages; the tile is clicked after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.tv_news_bixiuke).getVisibility() == View.VISIBLE;
            }
        });
        home.findViewById(R.id.rl_bixiuke).performClick();
        Intent open = waitForStarted(home);
        assertEquals(RequiredCourseActivity.class.getName(), open.getComponent().getClassName());

        // Built from the very intent the home tile started, so the screen sees the same extras the
        // app passes.
        RequiredCourseActivity courses = Robolectric.buildActivity(RequiredCourseActivity.class, open).setup().get();
        final ViewPager pager = (ViewPager) courses.findViewById(R.id.view_pager);
        final ListView list = courseList(courses);
        // texts walks the indicator depth-first and keeps only visible TextViews, so the list
        // matches the tab labels in the order they are laid out.
        assertEquals("[我的课程, 学习计划, 学习统计]", texts(courses.findViewById(R.id.tab_indicator)).toString());
        // one message with one course, one with two
        assertTrue(texts(row(list, 0)).contains("学习新党章"));
        List<String> second = texts(row(list, 1));
        assertTrue(second.contains("党史故事") && second.contains("廉洁自律准则"));
        // Once the course screen has shown its list, none of the course messages count as unread
        // any more.
        assertEquals(0, new MessageDao().queryNoReadNumBiXiuKe());

        // the study plan page: the user's URL with the default cookies; its links are followed with them
        WebView plan = (WebView) fragment(pager, 1).getView().findViewById(R.id.webview_layout);
        assertEquals("http://127.0.0.1/bxk/studyPlan?userid=2001&username=%E7%8E%8B%E8%80%81%E5%B8%88",
                shadowOf(plan).getLastLoadedUrl());
        // The cookie is read for the host root, where the app set it. It must carry the ut from
        // the cached ticket as well as the user name.
        String cookie = CookieManager.getInstance().getCookie("http://127.0.0.1/");
        assertTrue(cookie, cookie.contains("ut=" + ut) && cookie.contains("user_name=13800000001"));
        // The object registered as UXinJSInterface. getDeclaredMethod with setAccessible lets the
        // test call getUt whatever its access modifier is.
        Object js = shadowOf(plan).getJavascriptInterface("UXinJSInterface");
        Method getUt = js.getClass().getDeclaredMethod("getUt");
        getUt.setAccessible(true);
        assertEquals(ut, getUt.invoke(js));
        String link = "http://127.0.0.1/bxk/course?id=C101";
        // The client returns true and loads the link itself in the same view, so the view's last
        // loaded URL becomes the link and the cookies set for the host go along with it.
        assertTrue(shadowOf(plan).getWebViewClient().shouldOverrideUrlLoading(plan, link));
        assertEquals(link, shadowOf(plan).getLastLoadedUrl());
        String other = "http://portal.example/epg/";   // another host's page opened from the plan gets no ticket
        // Starting and finishing a page on another host makes the bridge stop handing out the ut,
        // so a page from that host cannot read the ticket.
        shadowOf(plan).getWebViewClient().onPageStarted(plan, other, null);
        shadowOf(plan).getWebViewClient().onPageFinished(plan, other);
        assertEquals("", getUt.invoke(js));
        // Moving to page 2 makes the pager create the statistics fragment; idle runs the queued
        // main-looper work so its WebView has loaded a URL before it is read.
        pager.setCurrentItem(2);
        idle();
        WebView stats = (WebView) fragment(pager, 2).getView().findViewById(R.id.webview_layout);
        // Only the tail is checked. It ends with the post parameter, percent-encoded as UTF-8.
        assertTrue(shadowOf(stats).getLastLoadedUrl().endsWith("&post=%E5%85%9A%E5%91%98"));
    }

    @Test
    public void courseOpensWithTheTimCookiesAndItsPraiseIsStored() throws Exception {
        // The first row is the message with a single course, so its title is the one shown.
        final CourseDetailWebActivity detail = openFirstCourse();
        assertEquals("学习新党章", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        String url = shadowOf(webView(detail)).getLastLoadedUrl();
        // The start parameter varies from run to run, so only the prefix (course id, user id and
        // the unencoded name) and the suffix are checked.
        assertTrue(url, url.startsWith("http://127.0.0.1/bxk/course?id=C101&userid=2001&username=王老师&start="));
        assertTrue(url, url.endsWith("&time=3&titledisplay=0"));
        // The cookie for this exact URL must carry the ut, the user name and the real name. The
        // server renders the page from these cookies.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("ut=") && cookie.contains("user_name=13800000001")
                && cookie.contains("real_name=王老师"));
        // page fetches the URL again with the same cookies, so the learner's name in the body
        // shows that the server accepted them.
        assertTrue(page(detail).contains("学员：王老师"));

        final TextView praise = (TextView) detail.findViewById(R.id.tv_praise);
        // The praise count loads after the screen opens; "(0)" means it has arrived and no one has
        // praised yet.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "(0)".equals(praise.getText().toString());
            }
        });
        // A tap posts the praise. The count moving to "(1)" and the toast both come from the
        // server's reply.
        praise.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "(1)".equals(praise.getText().toString());
            }
        });
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());

        // the server keeps it: the course opened again shows the count, already praised
        final TextView again = (TextView) Robolectric.buildActivity(CourseDetailWebActivity.class, detail.getIntent())
                .setup().get().findViewById(R.id.tv_praise);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "(1)".equals(again.getText().toString());
            }
        });
        assertFalse(again.isEnabled());
        // Fetched again from the server, so the page itself also reflects the stored praise.
        assertTrue(page(detail).contains("点赞：1"));

        // the more menu forwards the course as a course message (type 19) through the contact picker
        detail.findViewById(R.id.btn_right3).performClick();
        // btn_right3 opens a popup window; its content view holds the menu rows in display order,
        // and child 0 is the forward row.
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("[转发, 复制链接, 分享到微信好友, 分享到朋友圈]", texts(menu).toString());
        menu.getChildAt(0).performClick();
        Intent forward = waitForStarted(detail);
        assertEquals(GroupTreeActivity.class.getName(), forward.getComponent().getClassName());
        // The forwarded Message has type 19 and the same content extra the detail screen was
        // opened with. The contact picker receives it as forward_msg.
        Message msg = (Message) forward.getSerializableExtra("forward_msg");
        assertEquals(Integer.valueOf(19), msg.message_type);
        assertEquals(detail.getIntent().getStringExtra("content"), msg.content);
    }

    @Test
    public void longPressDeletesACourseMessage() throws Exception {
        receiveCourses();
        final ListView list = courseList(Robolectric.buildActivity(RequiredCourseActivity.class).setup().get());
        // A long press on the row's outer layout asks for confirmation; the positive button
        // deletes the message.
        row(list, 0).findViewById(R.id.ll_whole).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Header rows of the pull-to-refresh list are subtracted, so the check is on data
                // rows only: two before the delete, one after.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
            }
        });
        // The remaining row is the two-course message, now moved to position 0.
        assertTrue(texts(row(list, 0)).contains("党史故事"));
        // Checked in the message store too, so the delete is not only removed from the adapter.
        assertEquals(1, new MessageDao().readBxkMsgList(0, 10).size());
    }

    @Test
    public void courseVideoPlaysResumesAndReportsPlayTimeAndLearnedState() throws Exception {
        CourseDetailWebActivity detail = openFirstCourse();
        // left after a minute: the time is posted, the page then resumes from there
        Intent play = playVideo(detail);
        // The first play starts from 0, and seeking is limited so the learner cannot skip ahead.
        assertEquals(0L, play.getLongExtra("seekTo", -1));
        assertTrue(play.getBooleanExtra("seeklimit", false));
        // prepared waits until the player shows the total of 180 seconds, meaning the video's
        // length is known before the clock is advanced.
        VideoPlayerActivity player = prepared(play);
        // idleFor moves the main looper's clock forward 60 seconds, running the player's timed
        // work as if a minute of playback had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Leaving with back ends the video early. returnResult then delivers the player's result
        // to the detail screen, which reports the 60 seconds.
        player.onBackPressed();
        returnResult(detail, play, player);
        waitForPage(detail, "累计学习：60 秒");
        assertTrue(page(detail).contains("学习状态：学习中"));

        play = playVideo(detail);
        // seekTo is in milliseconds. Dividing by 1000 gives 60, so the second play resumes where
        // the first one stopped.
        assertEquals(60, play.getLongExtra("seekTo", -1) / 1000);
        player = prepared(play);
        // 60 seconds already played plus 120 more reaches the 180-second length, so the player
        // finishes on its own without a back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(player.isFinishing());
        returnResult(detail, play, player);
        // The completion toast comes first; the page then shows the total of 60 + 120 = 180
        // seconds and the finished state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "学习完成！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitForPage(detail, "累计学习：180 秒");
        assertTrue(page(detail).contains("学习状态：已完成"));
    }

    // ---------------------------------------------------------------- helpers

    /** The platform's course messages, pulled when the push notice (type 119) comes in. */
    private void receiveCourses() throws Exception {
        // A notify frame in the shape the push connection hands on: one notification of type 119
        // with an empty id list. The app then pulls the course messages itself.
        MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(app,
                new JSONObject("{\"type\":\"notify\",\"value\":[{\"notification\":{\"type\":\"119\",\"value\":[]}}]}"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two messages are expected, one with one course and one with two; the
                // tests below rely on that order and content.
                return new MessageDao().readBxkMsgList(0, 10).size() == 2;
            }
        });
    }

    private CourseDetailWebActivity openFirstCourse() throws Exception {
        receiveCourses();
        // Built without an intent, as the screen needs no extras to list the stored course
        // messages.
        RequiredCourseActivity courses = Robolectric.buildActivity(RequiredCourseActivity.class).setup().get();
        ListView list = courseList(courses);
        row(list, 0).findViewById(R.id.ll_whole).performClick();
        Intent open = waitForStarted(courses);
        final CourseDetailWebActivity detail = Robolectric.buildActivity(CourseDetailWebActivity.class, open)
                .setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The detail screen loads its URL after setup, so a null last URL means the page
                // has not been requested yet.
                return shadowOf(webView(detail)).getLastLoadedUrl() != null;
            }
        });
        return detail;
    }

    private ListView courseList(RequiredCourseActivity courses) throws Exception {
        final ViewPager pager = (ViewPager) courses.findViewById(R.id.view_pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all three pager pages and for page 0's fragment to have a view, since
                // the list lives inside that view.
                return pager.getAdapter().getCount() == 3 && fragment(pager, 0).getView() != null;
            }
        });
        // PullToRefreshListView wraps the real ListView; getRefreshableView returns it, and
        // adapter positions there include its header rows.
        final ListView list = ((PullToRefreshListView) fragment(pager, 0).getView().findViewById(R.id.msg_list))
                .getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two data rows, matching the two stored messages; callers then address rows by
                // index without waiting again.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
            }
        });
        return list;
    }

    private static View row(ListView list, int i) {
        // Adapter positions count the header rows first, so index 0 here is the first data row. A
        // null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static Fragment fragment(ViewPager pager, int i) {
        // Reads the pager adapter's fragment list directly: 0 is the course list, 1 the study plan
        // and 2 the statistics, matching the tab order.
        return ((RequiredCoursePageAdapter) pager.getAdapter()).mFragments.get(i);
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webview_layout);
    }

    /** Taps the page's video link, as the course page does; returns the player's intent. */
    private static Intent playVideo(CourseDetailWebActivity detail) throws Exception {
        // Finds the first href whose path contains .mp4, query included, in the page the server
        // rendered. The assertion fails if the page has no video link.
        Matcher m = Pattern.compile("href=\"([^\"]+\\.mp4[^\"]*)\"").matcher(page(detail));
        assertTrue(m.find());
        WebView web = webView(detail);
        // The href comes from HTML, where & is written as &amp;, so it is unescaped before it is
        // handed to the client; otherwise the query parameters would be wrong.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&")));
        // The player is started for a result, and its request intent is kept so returnResult can
        // match the result to this request.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static VideoPlayerActivity prepared(Intent play) throws Exception {
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The "/ 180 秒" text appears only once the player knows the video's length, so
                // later clock advances count against a prepared player.
                return texts(player.getWindow().getDecorView()).toString().contains("/ 180 秒");
            }
        });
        return player;
    }

    private static void returnResult(Activity detail, Intent play, Activity player) {
        // receiveResult matches the pending request by its intent and calls onActivityResult with
        // the code and data the player set before finishing.
        shadowOf(detail).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    private static void waitForPage(final Activity detail, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return page(detail).contains(text);
            }
        });
    }

    /** The page the screen's WebView has loaded, fetched with the cookies the app set for it. */
    private static String page(Activity detail) throws Exception {
        String url = shadowOf(webView(detail)).getLastLoadedUrl();
        // The loaded URL may hold unencoded Chinese text; toASCIIString percent-encodes it, so URL
        // and the connection accept it.
        HttpURLConnection c = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // For 4xx and 5xx responses getInputStream throws, so the error stream is read instead and
        // the body can still be checked.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            // The \A delimiter makes the whole stream one token. An empty body would make next
            // throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Disconnects whether or not reading succeeded.
            c.disconnect();
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Visibility is checked only on each TextView itself, so text inside a hidden parent is
        // still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
