/*
 * Robolectric tests that open the home tab's screens and check which activity each click starts
 * and with which extras, cookies or JavaScript calls. The servers from StandInServers are started
 * once for the class and reset before every test. Each test then signs in as the teacher with no
 * cached TIM ticket, so a ticket checked later is one fetched during that test. Clicks go through
 * click or performClick followed by idle, and work that finishes later is polled with waitFor,
 * waitForStarted or loaded. The page bridge is reached by reflection through call and
 * callOffMainThread, as page script would reach it.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The home tab's web destinations against the stand-ins: a tile's page with the TIM ticket as
 * cookie, the edu-app list / more list / convenience grid and what each row opens, the web pages'
 * JS bridge uploading a picked photo to the FTP stand-in, and a page's load-error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Base address that every expected page URL in these tests is built from by appending a path,
     * e.g. PAGE + "zhibo/index.php".
     */
    private static final String PAGE = "http://portal.example/epg/template/template614/";

    @BeforeClass
    public static void startServers() {
        // Started once for the whole class; setUp only resets them between tests.
        StandInServers.start();
    }

    @Before
    public void setUp() {
        // Reset comes before sign-in so that files and state left by an earlier test cannot
        // satisfy or break this test's assertions, such as the exact FTP file list.
        StandInServers.reset();
        signIn(TestSupport.TEACHER);
    }

    private static void signIn(String[] who) {
        TestSupport.signIn(who);
        // Clears any TIM ticket cached for a previous user, so a screen opened after switching
        // users cannot reuse it.
        CacheManager.clearTimAuthorInfo();
    }

    @Test
    public void homeTileOpensItsPageWithTheTimTicketAsCookie() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_zhibo).performClick();
        // Polled rather than read at once, because the tile's start may only happen after its
        // ticket arrives.
        Intent web = waitForStarted(home);
        assertEquals(ZiYuanWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE + "zhibo/index.php", web.getStringExtra("url"));
        String[] cookies = web.getStringArrayExtra("cookie");
        // The cookie array holds the ticket at index 0, then user name and real name; subList(1,
        // 3) takes indexes 1 and 2.
        assertEquals(Arrays.asList("user_name=13800000001", "real_name=王老师"), Arrays.asList(cookies).subList(1, 3));
        // The ticket's text cannot be predicted, so after "ut=" is cut off with substring(3) it is
        // checked by asking the server whether it accepts it.
        assertTrue(cookies[0], cookies[0].startsWith("ut=") && ticketValid(cookies[0].substring(3)));
    }

    @Test
    public void eduAppListShowsLatestNoticeCourseAndAppsAndOpensEach() throws Exception {
        // Notice t1 is saved before t2 and has the earlier create_at, so row 0 should show the
        // count 2 and t2's text.
        for (int i = 1; i <= 2; i++) {   // two unread notices, the newer one shown
            MessageTheme notice = new MessageTheme();
            notice.id = "t" + i;
            notice.message_type = 10;
            notice.text = "{\"content\":\"" + (i == 1 ? "交作业" : "周五开家长会") + "\"}";
            notice.create_at = "2026-12-15 08:0" + i;
            new MessageThemeDBO().save(notice);
        }
        Message course = new Message();
        course.message_id = "b1";
        course.message_type = MessageDao.TYPE_BIXIUKE;
        course.sender_id = "1";
        course.receiver_id = "2001";
        course.is_come = 1;
        course.content = "[{\"id\":\"c1\",\"content\":\"党章学习\"}]";
        course.created_at = "2026-12-15 08:01";
        // A required-course message whose content is a JSON array; the content of its first item
        // is the text row 1 is expected to show.
        new MessageDao().insert(Collections.singletonList(course));

        Activity list = Robolectric.buildActivity(EduAppListActivity.class).setup().get();
        final AbsListView rows = (AbsListView) list.findViewById(R.id.list_view);
        // The list fills in asynchronously; six rows means the notice row, the course row and the
        // app rows have all arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 6;
            }
        });
        // Row texts come from texts, which keeps only visible, non-empty TextViews in layout
        // order: count badge, title, then latest content.
        assertEquals(Arrays.asList("2", "通知公告", "周五开家长会"), texts(row(rows, 0)));
        assertEquals(Arrays.asList("1", list.getString(R.string.rc_title), "党章学习"), texts(row(rows, 1)));
        assertEquals(Arrays.asList("党建要闻", "党建新闻和要闻策析"), texts(row(rows, 2)));

        click(rows, 0);
        Intent notices = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeHistoryActivity.class.getName(), notices.getComponent().getClassName());
        // The notice row hands the history screen 6 as its message_type extra.
        assertEquals(6, notices.getIntExtra("message_type", 0));
        click(rows, 1);
        assertEquals(RequiredCourseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        click(rows, 2);
        Intent edu = shadowOf(list).getNextStartedActivity();
        assertEquals(EduActivity.class.getName(), edu.getComponent().getClassName());
        final String url = PAGE + "topic/yaowen.php";
        assertEquals(url, edu.getStringExtra("url"));

        // The page is built from the very intent the row click produced, so the extras under test
        // are the real ones.
        final EduActivity page = Robolectric.buildActivity(EduActivity.class, edu).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(shadowOf(page.webview).getLastLoadedUrl());
            }
        });
        // The edu page has no cookie extra of its own, so its user name and real name cookies are
        // read from CookieManager for the page URL.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("user_name=13800000001") && cookie.contains("real_name=王老师"));
    }

    @Test
    public void eduAppMoreOpensAppsAsTimPagesAndLimitsParentsToTheFirst() throws Exception {
        Activity more = Robolectric.buildActivity(EduAppMoreActivity.class).setup().get();
        // Waits until the adapter exists and holds four rows.
        AbsListView rows = loaded(more, R.id.list_view, 4);
        assertEquals(Arrays.asList("远教直播", "远程教育直播频道"), texts(row(rows, 1)));
        click(rows, 3);
        Intent web = waitForStarted(more);
        assertEquals(ZiYuanWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE + "bixiu/tongj.php", web.getStringExtra("url"));
        assertTrue(ticketValid(web.getStringArrayExtra("cookie")[0].substring(3)));

        // Signing in again as a parent: row 1 is refused with the hint toast and starts nothing,
        // while row 0 still opens its page.
        signIn(TestSupport.LIMING);
        more = Robolectric.buildActivity(EduAppMoreActivity.class).setup().get();
        rows = loaded(more, R.id.list_view, 4);
        click(rows, 1);
        assertEquals(more.getString(R.string.limit_hint_qunzhong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
        click(rows, 0);
        assertEquals(PAGE + "topic/yaowen.php", waitForStarted(more).getStringExtra("url"));
    }

    @Test
    public void convenienceGridOpensEachAppInTheCommonPage() throws Exception {
        Activity apps = Robolectric.buildActivity(ApplistActivity.class).setup().get();
        // The grid is ready once its adapter holds twelve entries.
        AbsListView grid = loaded(apps, R.id.gv_app, 12);
        assertEquals("直播频道", texts(row(grid, 0)).get(0));
        click(grid, 0);
        Intent web = shadowOf(apps).getNextStartedActivity();
        assertEquals(ZiYuanWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE + "zhibo/index.php", web.getStringExtra("url"));
        // An ordinary entry adds no title extra; entry 4 carries its own.
        assertFalse(web.hasExtra("title"));
        click(grid, 4);   // a client jump type 8738 entry passes its own title
        web = shadowOf(apps).getNextStartedActivity();
        assertEquals("http://m.tieyou.com/", web.getStringExtra("url"));
        assertEquals("火车票", web.getStringExtra("title"));
    }

    @Test
    public void paiKeBridgeUploadsThePickedPhotoToFtpAndHandsItsNameToThePage() throws Exception {
        // The PaiKe screen is opened through the sign-in screen's button, so the intent and URL
        // are whatever that screen builds.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btn_paike).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        final Activity paike = Robolectric.buildActivity(PaiKeWebActivity.class, intent).setup().get();
        final WebView web = (WebView) paike.findViewById(R.id.webview_layout);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        // The bridge is fetched under the name the page's script uses, and its methods are invoked
        // as the page would invoke them.
        Object bridge = shadowOf(web).getJavascriptInterface("UXinJSInterface");
        call(bridge, "selectPhoto");
        // selectPhoto starts the picker for a result, asking for photos through showType.
        ShadowActivity.IntentForResult pick = shadowOf(paike).getNextStartedActivityForResult();
        assertEquals(ExitFromSettings.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(BaseWebActivity.MediaType.photo, pick.intent.getIntExtra("showType", 0));
        File photo = new File(paike.getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(PNG);
        out.close();
        // The picker's reply is delivered with MediaType.photo as request code and the file's path
        // under "filename".
        shadowOf(paike).receiveResult(pick.intent, BaseWebActivity.MediaType.photo,
                new Intent().putExtra("filename", photo.getAbsolutePath()));
        // The upload runs off the main thread; it is finished once the page has been sent a
        // receivePhoto call.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:receivePhoto('");
            }
        });
        // Pulls the quoted argument out of the call, e.g. "javascript:receivePhoto('a123.png')"
        // gives "a123.png".
        String name = shadowOf(web).getLastLoadedUrl().replaceAll("^javascript:receivePhoto\\('(.*)'\\)$", "$1");
        assertTrue(name, name.matches("a\\d+\\.png"));
        // Exactly one file sits on the FTP server, stored under FTP_PICTURE_USER with the name the
        // page received.
        assertEquals(Collections.singletonList("FTP_PICTURE_USER/" + name), StandInServers.ftpFiles());
        assertTrue(new File(StandInServers.ftpRoot(), "FTP_PICTURE_USER/" + name).length() > 0);

        // an upload cancelled at once: the page gets no name for it
        call(bridge, "selectPhoto");
        shadowOf(paike).receiveResult(shadowOf(paike).getNextStartedActivityForResult().intent, BaseWebActivity.MediaType.photo,
                new Intent().putExtra("filename", photo.getAbsolutePath()));
        // Cancels through the progress dialog's cancel button while the second upload is running.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_quxiao).performClick();
        // The second file still lands on the FTP server; the sleep and idle then give a late
        // receivePhoto call time to arrive before the test checks that none did.
        waitFor(() -> StandInServers.ftpFiles().size() == 2);
        Thread.sleep(500);
        idle();
        assertEquals("javascript:receivePhoto('" + name + "')", shadowOf(web).getLastLoadedUrl());

        // the bridge's calls come on the page's own thread: the progress it asks for still shows and hides
        callOffMainThread(bridge, "showProgress");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        callOffMainThread(bridge, "hideProgress");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the TIM ticket goes to the page of the screen's own site, not to another site it links to
        TimAuthInfo tim = new TimAuthInfo();
        tim.setUt("T-9");
        CacheManager.setTimAuthorInfo(tim);
        // getUt is read by reflection, as the page would read it, after each simulated page load.
        Method getUt = bridge.getClass().getMethod("getUt");
        getUt.setAccessible(true);
        // For each URL, a page start and finish are simulated; the screen's own page must get
        // "T-9", the other site an empty string, with the URL as the failure message.
        for (String page : new String[] {intent.getStringExtra("url"), "http://www.example.com/"}) {
            shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
            assertEquals(page, page.contains("example.com") ? "" : "T-9", getUt.invoke(bridge));
        }

        // popViewController has to finish the hosting activity.
        call(bridge, "popViewController");
        assertTrue(paike.isFinishing());
    }

    @Test
    public void webPageShowsTheErrorDialogWhenTheLoadFailsAndItsButtonClosesIt() throws Exception {
        // CommonWebActivity takes its page and title from these two extras.
        Intent common = new Intent().putExtra("url", PAGE + "bianmin/bmyy.php").putExtra("title", "便民应用");
        Activity page = Robolectric.buildActivity(CommonWebActivity.class, common).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_layout);
        String url = common.getStringExtra("url");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(web, url, null);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, a failed name lookup; it is raised
        // between the page's start and any finish.
        web.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(page.getString(R.string.service_invalid), shadowOf(dialog).getMessage().toString());
        // The dialog's negative button closes the whole page, not only the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
        // A second activity built from the same intent shows the title extra as the first visible
        // text of the title bar.
        assertEquals("便民应用", texts(Robolectric.buildActivity(CommonWebActivity.class, common).setup().get()
                .findViewById(com.valrivel.common.R.id.title_bar)).get(0));
    }

    // ------------------------------------------------------------------ helpers

    /** The TIM ticket is one the stand-in issued: an action that needs it (at=12) succeeds. */
    private static boolean ticketValid(String ut) throws Exception {
        // Action at=12 needs a valid ticket; the ticket is URL-encoded so that characters such as
        // '+' or '=' reach the server intact.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/tim/userAction?at=12&ut="
                + java.net.URLEncoder.encode(ut, "UTF-8")).openConnection();
        InputStream in = c.getInputStream();
        // The delimiter \A matches only at the start of input, so next() returns the whole body as
        // one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Only a body containing "result":"1" counts as accepted; any other reply makes the ticket
        // invalid.
        return body.contains("\"result\":\"1\"");
    }

    /**
     * The adapter may still be null before the asynchronous load sets it, so null is checked
     * before the count.
     */
    private static AbsListView loaded(Activity a, int id, final int count) throws Exception {
        final AbsListView list = (AbsListView) a.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    private static View row(AbsListView list, int i) {
        // Building the row with a null convertView gives a fresh view without needing the list to
        // be laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static void click(AbsListView list, int i) {
        // Position and id are both passed as i; idle then runs whatever the click posted, such as
        // starting an activity or a toast.
        list.performItemClick(row(list, i), i, i);
        idle();
    }

    private static void call(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        // Idles so that main-thread work posted by the bridge method has run before the caller
        // asserts.
        idle();
    }

    private static void callOffMainThread(final Object bridge, String method) throws Exception {
        final Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        Thread page = new Thread(() -> {
            try {
                m.invoke(bridge);
            } catch (Exception e) {
                // An exception from the invoked method is only printed; the test then fails, if at
                // all, through its later assertions.
                e.printStackTrace();
            }
        });
        page.start();
        // join makes sure the call has returned and posted its work before idle runs that work.
        page.join();
        idle();
    }

    /**
     * Walks the tree depth first: a visible TextView with text adds one entry, a hidden view adds
     * nothing and skips its whole subtree, e.g. a row with badge "2", title and content gives
     * three strings.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** a 1×1 PNG */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
}
