/*
 * Runs the recommendation screens under Robolectric against StandInServers, with shared state set
 * up in a fixed order. The servers start once per class and are reset before each test, and the
 * database is closed after it. A test first calls signInWithHosts, then push, which hands a notify
 * to MsgPushServiceServiceBusiness and blocks until the message store holds the expected rows.
 * Only then does it build ExpertRecommend or TeacherRecommand, whose lists are read from that
 * store. The helpers at the bottom find the nested ListViews, count data rows without header and
 * footer views, and confirm dialogs, polling with waitFor because the screens load asynchronously.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.LIMING;
import static com.obteria.macyandlarry.TestSupport.TEACHER;
import static com.obteria.macyandlarry.TestSupport.ZHAOYI;
import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.signIn;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.messages.GalleryActivity;
import com.obteria.macyandlarry.activity.messages.GifActivity;
import com.obteria.macyandlarry.adapter.RecommendPageAdapter;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.RecommandTypeDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.view.ErrorFragment;
import com.obteria.macyandlarry.view.NewestFragment;
import com.obteria.macyandlarry.view.TypeFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recommendations against the stand-in server: the pushed notify makes the app pull the public
 * messages (PublishMsgBiz); 每日推荐 (type 5, ExpertRecommend: tabs, paging, delete, reload) and the
 * teacher's 学习任务 list (TeacherRecommand: open an item by its format, delete) with their starters;
 * the resource site (YouJiaoZiYuanUtil → SSO → ZiYuanWebViewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Prefix of every file URL the gallery, GIF pages and detail page are expected to carry; each
     * assertion appends a file name to it.
     */
    private static final String FILES = "http://127.0.0.1/resource/files/";
    private Application app;
    /**
     * One store reader is shared by all tests; push polls it until the stored count for a type
     * matches, and deletions are checked against it.
     */
    private final MessageDao dao = new MessageDao();

    @BeforeClass
    public static void servers() {
        // Started once for the class; setUp resets them so each test begins from the servers' seed
        // data.
        StandInServers.start();
    }

    @Before
    public void setUp() {
        // The reset runs before app() and sign-in, so messages pushed in one test are not served
        // in the next.
        StandInServers.reset();
        app = app();
    }

    @After
    public void tearDown() {
        // Closes the database DBO holds for this Application once the test ends.
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void pushedRecommendationShowsInBothListsAndOpensByFormat() throws Exception {
        signInWithHosts(LIMING);
        // One type-5 message must be stored before ExpertRecommend is built, because its tabs read
        // from the store when they are created.
        push(5, 1);
        // 每日推荐: the newest tab and the item-type tabs carry it
        ExpertRecommend expert = expert();
        RecommendPageAdapter pages = pages(expert);
        // Tab 0 is the newest list and the item-type tabs follow; with the single pushed message
        // the newest tab shows exactly one row.
        assertTrue(pages.mFragments.get(0) instanceof NewestFragment);
        assertTrue(pages.mFragments.get(1) instanceof TypeFragment);
        assertTrue(pages.mFragments.get(2) instanceof TypeFragment);
        assertEquals(1, rows(pages.mFragments.get(0)));

        // 系统推荐: one row with its four items; the picture item opens the gallery with the host's files
        TeacherRecommand tr = teacherList(5, 1);
        // Row 0 of the 系统推荐 list holds a nested list with one entry per item of the message, four
        // here.
        ListView items = items(tr, 0);
        assertEquals(4, items.getAdapter().getCount());
        // Position 0 is the picture item; waitForStarted returns the Intent the activity launched,
        // which is then used to build the gallery.
        items.performItemClick(null, 0, 0);
        Intent gallery = waitForStarted(tr);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Building GalleryActivity from the captured Intent shows which pictures it carries: two,
        // as full URLs under FILES.
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        android.widget.Adapter ga = ((AdapterView<?>) g.findViewById(R.id.pic_gallery)).getAdapter();
        assertEquals(2, ga.getCount());
        assertEquals(FILES + "spring1.png", ((VcomResourse) ga.getItem(0)).path);
        assertEquals(FILES + "spring2.png", ((VcomResourse) ga.getItem(1)).path);

        // the other item's format is not supported
        items.performItemClick(null, 1, 1);
        // Polls the latest toast, since the unsupported-format message is shown asynchronously.
        waitFor(() -> "暂不支持的格式".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gifItemOpensItsPagesAndPageItemOpensItsAddress() throws Exception {
        signInWithHosts(LIMING);
        push(5, 1);
        TeacherRecommand tr = teacherList(5, 1);
        // Position 2 of the nested list is the GIF item.
        items(tr, 0).performItemClick(null, 2, 2);
        Intent gifs = waitForStarted(tr);
        assertEquals(GifActivity.class.getName(), gifs.getComponent().getClassName());
        GifActivity gif = Robolectric.buildActivity(GifActivity.class, gifs).setup().get();
        // Lets queued work run so the pager adapter has its pages before they are counted.
        idle();
        ViewPager pager = (ViewPager) gif.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // instantiateItem creates each page fragment; the gif_view tag holds the URL that page
            // was given, rabbit1.gif then rabbit2.gif.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(FILES + "rabbit" + (i + 1) + ".gif", page.getView().findViewById(R.id.gif_view).getTag());
        }

        // Position 3 is the page item; RecommendDetail should load its address into the web view.
        items(tr, 0).performItemClick(null, 3, 3);
        Intent detail = waitForStarted(tr);
        assertEquals(RecommendDetail.class.getName(), detail.getComponent().getClassName());
        RecommendDetail page = Robolectric.buildActivity(RecommendDetail.class, detail).setup().get();
        assertEquals(FILES + "reading.htm", shadowOf((WebView) page.findViewById(R.id.webview_layout)).getLastLoadedUrl());
    }

    @Test
    public void itemsAreDeletedFromBothLists() throws Exception {
        signInWithHosts(LIMING);
        push(5, 1);
        // 每日推荐: the 学习方法 tab holds two items (the picture and the GIF); one is deleted
        ExpertRecommend expert = expert();
        RecommendPageAdapter pages = pages(expert);
        ListView method = list(pages.mFragments.get(1));
        // Long-click positions count header views, so adding the header count targets the first
        // data row.
        int first = method.getHeaderViewsCount();
        method.getOnItemLongClickListener().onItemLongClick(method, null, first, 0);
        // confirm presses the dialog's positive button and idles, so the deletion finishes before
        // the counts are read.
        confirm();
        assertEquals(1, rows(pages.mFragments.get(1)));
        // The 学习方法 tab's store, read with key "1", keeps only the item that was not deleted.
        assertEquals(1, new RecommandTypeDao().readRecommands(app, "1", 0).size());

        // the newest tab: the message goes, and the reload leaves the tab empty
        ListView newest = list(pages.mFragments.get(0));
        // The newest tab's row holds its own nested list; a long click on that list's entry 0
        // deletes the whole message.
        ListView items = (ListView) newest.getAdapter().getView(first, null, newest)
                .findViewById(R.id.xitongtuijian_list_item_view);
        assertTrue(items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0));
        confirm();
        // Once the message is gone the screen rebuilds its adapter; with nothing left, tab 0
        // becomes an ErrorFragment, and the check on the full tab count makes sure the rebuild has
        // finished.
        waitFor(() -> pages.getCount() == ExpertRecommend.tabs.length && pages.mFragments.get(0) instanceof ErrorFragment);
        assertEquals(0, dao.readByMessageType(5, 0, 10).size());

        // 系统推荐 of the 学习任务 (type 11): the row goes from the list and the store
        signInWithHosts(ZHAOYI);
        push(11, 1);
        TeacherRecommand tr = teacherList(11, 1);
        ListView trItems = items(tr, 0);
        assertTrue(trItems.getOnItemLongClickListener().onItemLongClick(trItems, null, 0, 0));
        confirm();
        assertEquals(0, rows(tr));
        assertEquals(0, dao.readByMessageType(11, 0, 10).size());
    }

    @Test
    public void expertTabsPageByPullAndReloadOnNewMessages() throws Exception {
        // This account has no type-5 messages yet, so the newest tab starts as an ErrorFragment.
        signInWithHosts(ZHAOYI);
        ExpertRecommend expert = expert();
        RecommendPageAdapter pages = pages(expert);
        assertTrue(pages.mFragments.get(0) instanceof ErrorFragment);
        // the tab strip names the seven categories
        ViewGroup strip = (ViewGroup) ((ViewGroup) expert.findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals(ExpertRecommend.tabs.length, strip.getChildCount());
        assertEquals("学习方法", ((TextView) strip.getChildAt(1)).getText().toString());

        // seven recommendations arrive: the open screen reloads, six a page
        push(5, 7);
        // The open screen reloads on its own when the messages arrive, which swaps tab 0 from
        // ErrorFragment to NewestFragment.
        waitFor(() -> pages.getCount() == ExpertRecommend.tabs.length && pages.mFragments.get(0) instanceof NewestFragment);
        idle();
        for (int tab : new int[] {0, 1}) {
            final Fragment page = pages.mFragments.get(tab);
            assertEquals(6, rows(page));
            pull(page);
            waitFor(() -> rows(page) == 7);
            pull(page);
            waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the toast so the next tab's wait cannot pass on the toast left by this one.
            ShadowToast.reset();
        }
    }

    @Test
    public void resourceSiteOpensWithTheSsoCookies() throws Exception {
        // a teacher has no student to look up: the site is not opened
        signInWithHosts(TEACHER);
        // With no student for a teacher account, clicking the entry only shows the failure toast
        // and starts nothing.
        SettingActivity teacher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        teacher.findViewById(R.id.cource_set_layout).performClick();
        waitFor(() -> "资源打开失败，请您重试或联系客服400-1234567".equals(ShadowToast.getTextOfLatestToast()));

        // a parent: the SSO's student, the bought services and the ticket, then the page with them
        signInWithHosts(LIMING);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.cource_set_layout).performClick();
        Intent site = waitForStarted(settings);
        assertEquals(ZiYuanWebViewActivity.class.getName(), site.getComponent().getClassName());
        // The student number comes from the SSO answer and is stored before the site opens.
        assertEquals("S3001", PreferencesUtils.getString(app, "student_id"));
        // The expected address is the host_tms value set in signInWithHosts plus the student
        // number.
        String url = "http://tms.school-link.example/tms/itms/showUserVerUxin.do?studentNumber=S3001&flag=2";
        ZiYuanWebViewActivity web = Robolectric.buildActivity(ZiYuanWebViewActivity.class, site).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_layout)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        // The \b makes ut match only as a whole cookie name, and \w+ requires the ticket to be
        // non-empty.
        assertTrue(cookie, cookie.contains("ut_services=tbfd,kwtz") && cookie.matches(".*\\but=\\w+.*"));
    }

    @Test
    public void notificationAndChatListOpenTheRecommendationLists() throws Exception {
        signInWithHosts(ZHAOYI);
        push(11, 1);
        // the 学习任务 notification opens 系统推荐 with its type
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message type, 11.
        waitFor(() -> shadowOf(nm).getNotification(11) != null);
        Notification n = shadowOf(nm).getNotification(11);
        // getSavedIntent gives the Intent wrapped by the notification's PendingIntent.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TeacherRecommand.class.getName(), opened.getComponent().getClassName());
        // Opening the list with the type taken from the notification must show the one pushed row.
        teacherList(opened.getIntExtra("message_type", 0), 1);

        // the chat list's rows: 学习任务 → TeacherRecommand, 每日推荐 → ExpertRecommend
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        ListView rows = chats.getListView();
        // Rows appear asynchronously, so the wait covers the adapter being set and both type rows
        // being present.
        waitFor(() -> rows.getAdapter() != null && position(rows, 11) >= 0 && position(rows, 5) >= 0);
        rows.performItemClick(null, position(rows, 11), 0);
        Intent list = waitForStarted(chats);
        assertEquals(TeacherRecommand.class.getName(), list.getComponent().getClassName());
        assertEquals(11, list.getIntExtra("message_type", 0));
        // the 每日推荐 row sums up the newest recommendation by its title, not the content's JSON array
        assertEquals("学习方法第7讲", ((android.widget.TextView) rows.getAdapter().getView(position(rows, 5), null, rows)
                .findViewById(R.id.chat)).getText().toString());
        rows.performItemClick(null, position(rows, 5), 0);
        list = waitForStarted(chats);
        assertEquals(ExpertRecommend.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getIntExtra("message_type", 0));
    }

    /** The notify as ListenterClient hands it on; waits until the app has pulled and stored the messages. */
    private void push(final int type, final int count) throws Exception {
        // The notify body is the same for every call; type and count are used only by the wait, so
        // what gets stored depends on what the servers hold for the signed-in account.
        MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(app,
                new JSONObject("{\"type\":\"notify\",\"value\":[{\"notification\":{\"type\":\"5\",\"value\":[]}}]}"));
        // The wait needs an exact match, so a store holding more rows than count keeps it waiting.
        waitFor(() -> dao.readByMessageType(type, 0, 10).size() == count);
    }

    /** Signs in with the resource hosts the sign-in stores for the domain (SignInActivity.routeDoman). */
    private void signInWithHosts(String[] who) {
        // The user from signIn is given a pls URL on its domain and saved again with
        // ProcessUtil.addUser, so the app reads the changed domain.
        User u = signIn(who);
        u.getDomain().setPls_url("http://pls.school-link.example");
        ProcessUtil.addUser(app, u);
        // The sso and tms hosts are kept as preferences, which the resource-site flow reads.
        PreferencesUtils.putString(app, "host_sso", "http://sso.school-link.example");
        PreferencesUtils.putString(app, "host_tms", "http://tms.school-link.example");
    }

    /**
     * Opens the list with message_type 5, the 每日推荐 type.
     */
    private ExpertRecommend expert() {
        return Robolectric.buildActivity(ExpertRecommend.class,
                new Intent(app, ExpertRecommend.class).putExtra("message_type", 5)).setup().get();
    }

    private static RecommendPageAdapter pages(ExpertRecommend expert) throws Exception {
        final RecommendPageAdapter pages = (RecommendPageAdapter) ((ViewPager) expert.findViewById(R.id.view_pager)).getAdapter();
        // The adapter fills its fragments asynchronously; it is returned only once it holds one
        // per tab.
        waitFor(() -> pages.getCount() == ExpertRecommend.tabs.length);
        return pages;
    }

    private TeacherRecommand teacherList(int type, final int count) throws Exception {
        final TeacherRecommand tr = Robolectric.buildActivity(TeacherRecommand.class,
                new Intent(app, TeacherRecommand.class).putExtra("message_type", type)).setup().get();
        // Returns only after the list shows count data rows.
        waitFor(() -> rows(tr) == count);
        return tr;
    }

    /** The nested item list of the list's row. */
    private static ListView items(TeacherRecommand tr, int row) {
        // getRefreshableView is the inner ListView; the header offset makes row 0 the first data
        // row.
        ListView rows = ((PullToRefreshListView) tr.findViewById(R.id.msg_list)).getRefreshableView();
        return (ListView) rows.getAdapter().getView(rows.getHeaderViewsCount() + row, null, rows)
                .findViewById(R.id.xitongtuijian_list_item_view);
    }

    private static int rows(TeacherRecommand tr) {
        return count(((PullToRefreshListView) tr.findViewById(R.id.msg_list)).getRefreshableView());
    }

    private static int rows(Fragment page) {
        return count(list(page));
    }

    private static int count(ListView l) {
        // Data rows only: the adapter count includes header and footer views, which are
        // subtracted.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static ListView list(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.lv_ptr)).getRefreshableView();
    }

    /**
     * Returns the first adapter position holding a Message of the given type whose message_id is
     * not "-1", or -1 if none does.
     */
    private static int position(ListView rows, int type) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Message && ((Message) row).message_type == type && !"-1".equals(((Message) row).message_id)) {
                return i;
            }
        }
        return -1;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so the confirmed action has finished before the caller checks the
        // result.
        idle();
    }

    /** Pulls the list page up at its end, as PullToRefreshBase calls its listener. */
    @SuppressWarnings("unchecked")
    private static void pull(Fragment page) {
        ((PullToRefreshBase.OnRefreshListener<ListView>) page).onRefresh((PullToRefreshListView) page.getView().findViewById(R.id.lv_ptr));
    }
}
