/*
 * Signs the seeded teacher in through the real sign-in screen against StandInServers before every
 * test, then builds MainActivity with Robolectric and checks what each tab renders from server
 * data and from rows inserted through MessageDao. Setup waits only until sign-in starts
 * MainActivity or NavigateActivity. Each test then calls openMain, which leaves the activity in
 * controller and main so tearDown can take it down. A tab's page is reached as the
 * LocalActivityManager's current activity, and its rows are flattened to visible texts by rows and
 * texts. Asynchronous work is awaited by polling: waitFor for a condition, settle for a fixed span
 * of idling.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.AdsAdpater;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.HomeInfo;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.standin.StandInServers;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The seeded teacher signs in through SignInActivity (TIM login, account check, login, contact
 * sync against the stand-in server), then MainActivity opens and each of its four tabs shows what
 * the server and the database hold.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The signed-in user's id as msg and the contact store use it; msg marks messages from this id
     * as outgoing.
     */
    private static final String ME = "2001";
    /**
     * Set only by openMain, so it stays null in a test that never opens MainActivity, which is why
     * tearDown checks it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The servers start once for the class; reset in each setup gives every test the seeded state
     * again.
     */
    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @Before
    public void signInAndOpenMain() throws Exception {
        StandInServers.reset();
        app();                                                  // BaseApi.mctx: this test's app
        UxinApplication.getGlobData().clear();                  // the contact tree cache

        // setup() drives the screen through create, start and resume, so its views exist before
        // text is typed into them.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.uname)).setText("wanglaoshi");
        ((EditText) signIn.findViewById(R.id.pword)).setText("123456");
        // The click starts an asynchronous chain, so its outcome is seen only through the
        // activities it starts.
        signIn.findViewById(R.id.submit).performClick();
        final List<Intent> started = new ArrayList<Intent>();
        // Each poll takes one intent off the started queue and drops any that is not MainActivity
        // or NavigateActivity; the loop ends at the first match, and openMain builds MainActivity
        // afresh instead of reusing that intent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = nextStarted();
                if (i != null && (i.getComponent().getClassName().endsWith(".MainActivity")
                        || i.getComponent().getClassName().endsWith(".NavigateActivity"))) {
                    started.add(i);
                }
                return !started.isEmpty();
            }
        });
        // The sign-in screen finishes itself once it hands off.
        assertTrue(signIn.isFinishing());
    }

    /**
     * setup() runs the whole start-up, and settle(800) gives the first tab and its background
     * loads time to fill the views before any assertion.
     */
    private void openMain(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        settle(800);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy run in this order so the activity goes down the way a
            // leaving screen would, before the database is closed.
            controller.pause().stop().destroy();
        }
        // The shared DBO database is closed after every test, including a test that never opened
        // MainActivity.
        DBO.getInstance(RuntimeEnvironment.getApplication()).closeDb(RuntimeEnvironment.getApplication());
    }

    // ------------------------------------------------------------------ the tabs

    @Test
    public void homeTabShowsAdsHotNewsAndTheNewMessageCounts() throws Exception {
        // Three unread incoming messages from 3001: two of type 1 and one of
        // MessageDao.TYPE_BIXIUKE. The chat tip below counts only the two type-1 rows and reads
        // "2", while the bixiuke row shows tv_news_bixiuke.
        new MessageDao().insert(Arrays.asList(
                msg("c1", 1, "3001", null, "在吗", 0, "08:01"),
                msg("c2", 1, "3001", null, "明天见", 0, "08:02"),
                msg("b1", MessageDao.TYPE_BIXIUKE, "3001", null, "{\"content\":\"必修课\"}", 0, "08:03")));
        openMain(null);
        // With no intent and so no checkedId extra, MainActivity opens on main_edu.
        assertEquals(R.id.main_edu, main.getCurrentTabId());
        final HomeActivity home = (HomeActivity) current();
        final com.valrivel.common.widget.adverts.AdsView ads =
                (com.valrivel.common.widget.adverts.AdsView) home.findViewById(R.id.adsView);
        final ListView hotNews = (ListView) home.findViewById(R.id.lv_hotnews);
        // The hot-news adapter is set only once the home page's request has returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hotNews.getAdapter() != null;
            }
        });
        // adsAdapter reads the page's private field; the seeded server data gives two ads.
        assertEquals(2, adsAdapter(home).getCount());
        // the banner shows the ad's own picture, loaded from the address the server gives
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView page = firstAdPage(ads);
                // While a page still shows bg_home_default its picture has not loaded; the
                // drawable's shadow records which resource it came from.
                return page != null && shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.bg_home_default;
            }
        });
        // texts walks the row depth-first, so index 0 is the first visible text, the item's title.
        assertEquals("示范小学开学典礼", texts(hotNews.getAdapter().getView(0, null, hotNews)).get(0));
        assertEquals("一年级家长会通知", texts(hotNews.getAdapter().getView(1, null, hotNews)).get(0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_news_bixiuke).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_news).getVisibility());
        TextView chatTip = (TextView) main.findViewById(R.id.main_tab_chat_tip);
        assertEquals(View.VISIBLE, chatTip.getVisibility());
        assertEquals("2", chatTip.getText().toString());

        // The hot-news header opens ZiYuanWebViewActivity, and the url extra it carries is
        // checked.
        home.findViewById(R.id.rl_hotnews).performClick();
        Intent web = waitForStarted(ZiYuanWebViewActivity.class);
        assertEquals("http://portal.example/newszx/hot.php", web.getStringExtra("url"));
    }

    @Test
    public void chatTabListsTheLatestMessageOfEachConversationAndReloads() throws Exception {
        MessageDao dao = new MessageDao();
        // Two messages from 3001, the later at 08:05, one in group 5001, and one read message sent
        // by ME. So the chat rows should be 3001 with two unread, the group with one, and ME's
        // conversation with no count shown, which leaves it only three texts.
        dao.insert(Arrays.asList(
                msg("a1", 1, "3001", null, "老师好", 0, "08:01"),
                msg("a2", 1, "3001", null, "孩子今天请假", 0, "08:05"),
                msg("g1", 1, "3002", "5001", "收到", 0, "08:03"),
                msg("s1", 1, ME, null, "好的", 1, "08:02")));
        Intent intent = new Intent();
        intent.putExtra("checkedId", R.id.main_tab_chat);          // as NotifiyHelper starts it
        openMain(intent);
        // The checkedId extra selects the tab MainActivity opens on.
        assertEquals(R.id.main_tab_chat, main.getCurrentTabId());
        ListActivity chat = (ListActivity) current();
        assertEquals(Arrays.asList(                                  // [unread, time, name, last message]
                Arrays.asList("2", "2026-12-15 08:05", "李明家长", "孩子今天请假"),
                Arrays.asList("1", "2026-12-15 08:03", "一年级(1)班", "收到"),
                Arrays.asList("2026-12-15 08:02", "赵一家长", "好的")), rows(chat));

        // a pushed message stored: the main tab's tip is counted again on "showtabtip"
        dao.insert(Arrays.asList(msg("z1", 1, "3003", null, "请问作业", 0, "08:09")));
        // The info extra names the tab whose tip is recounted: unread incoming type-1 messages are
        // now 2 from 3001, 1 in the group and 1 from 3003, which makes 4.
        main.sendBroadcast(new Intent(MainActivity.ACTION_SHOW_TAB_TIP).putExtra("info", "main_tab_chat"));
        final TextView chatTip = (TextView) main.findViewById(R.id.main_tab_chat_tip);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "4".equals(chatTip.getText().toString());
            }
        });
        // ... and the chat list on the CHATLIST broadcast
        main.sendBroadcast(new Intent("com.obteria.macyandlarry.activity.CHATLIST").putExtra("state", "haveMessage"));
        // settle rather than waitFor, because the list reloads in place and there is no single
        // flag to poll.
        settle(800);
        // The new conversation with 3003 is the newest, so it comes first, and it raises the row
        // count from three to four.
        assertEquals(Arrays.asList("1", "2026-12-15 08:09", "赵二家长", "请问作业"), rows(chat).get(0));
        assertEquals(4, rows(chat).size());
    }

    @Test
    public void contactsTabShowsTheSyncedTreeAndTheManualSyncFetchesChanges() throws Exception {
        openMain(null);
        ((android.widget.RadioButton) main.findViewById(R.id.main_tab_contacts)).performClick();
        // Switching tabs loads the contacts page, and its tree is read from the cache that
        // sign-in's sync filled.
        settle(800);
        final FriendsActivity friends = (FriendsActivity) current();
        List<String> shown = flat(rows(friends));
        // The joined texts include the school and the parents from the synced tree; the message
        // shows what was actually rendered.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("示范小学", "李明家长", "赵一家长", "赵二家长")));
        // The update flag is hidden right after the tree was synced.
        assertEquals(View.GONE, friends.findViewById(R.id.flag_of_updating).getVisibility());

        // the school changes the group: the update check shows the flag on the tab and the page
        Object store = rootStore();
        ((List<?>) field(invoke(store, "group", "5003"), "members")).remove("3003");
        // Member 3003 is removed from group 5003 on the server, and ME's address book is marked
        // changed, so the next update check reports a change.
        invoke(store, "markAddressBookChanged", Arrays.asList(ME));
        ((android.widget.RadioButton) main.findViewById(R.id.main_tab_settings)).performClick();
        ((android.widget.RadioButton) main.findViewById(R.id.main_tab_contacts)).performClick();
        // Reselecting the contacts tab after settings is what this test relies on to run the
        // update check; the flag appears only after that check returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return friends.findViewById(R.id.flag_of_updating).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_contacts_tip).getVisibility());

        // btn_right2 starts the manual sync, and the success toast is the sign that it finished.
        friends.findViewById(R.id.btn_right2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return friends.getString(R.string.update_contacts_success_tip).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Gives the page time to rebuild its list from the fetched tree after the toast.
        settle(500);
        shown = flat(rows(friends));
        assertTrue(shown.toString(), shown.contains("赵一家长"));
        // The parent of 3003 has left the only group that held them, so they no longer appear,
        // while the parent of 3001 stays.
        assertFalse(shown.toString(), shown.contains("赵二家长"));
        assertEquals(View.GONE, friends.findViewById(R.id.flag_of_updating).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_contacts_tip).getVisibility());
        // The sync also clears the server's changed flag for ME, which is checked through the same
        // reflective store.
        assertFalse((Boolean) invoke(store, "addressBookChanged", ME));
    }

    @Test
    public void settingsTabShowsTheUserAndOpensEachRow() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("checkedId", R.id.main_tab_settings);
        openMain(intent);
        Activity settings = current();
        assertEquals("王老师", ((TextView) settings.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("电话：13800000001", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
        // The manager row stays hidden for this user.
        assertEquals(View.GONE, settings.findViewById(R.id.check_manager_rl).getVisibility());
        // rows and targets are paired by index: the i-th row must start the i-th activity.
        int[] rows = {R.id.user_info_layout, R.id.common_set_layout, R.id.about_layout,
                R.id.cache_manager_layout, R.id.remind_set_layout};
        Class<?>[] targets = {UserInfoActivity.class, CommonSetActivity.class, AboutActivity.class,
                CacheManagerActivity.class, RemindSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // nextStarted removes one intent per call, so each click is checked against exactly
            // the intent it started; a click that starts nothing gives null and fails here.
            assertEquals(targets[i].getName(), nextStarted().getComponent().getClassName());
        }
        settings.findViewById(R.id.change_pwd_layout).performClick();
        Intent web = waitForStarted(ZiYuanWebViewActivity.class);
        // The change-password row opens the web view on an address ending in url_modify_pwd.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith(settings.getString(R.string.url_modify_pwd)));
    }

    // ------------------------------------------------------------------ helpers

    private static Message msg(String id, int type, String sender, String group, String content, int read, String at) {
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = sender;
        boolean mine = ME.equals(sender);
        // Outgoing messages are addressed to 3002, incoming ones to ME, and group messages carry
        // no receiver. For example, msg("s1", 1, ME, …) gets receiver 3002 and is_come 0.
        m.receiver_id = group != null ? null : (mine ? "3002" : ME);
        m.group_id = group;
        m.is_come = mine ? 0 : 1;
        m.is_read = read;
        m.content = content;
        // The at argument supplies only the time, so every seeded message falls on the same day
        // and the hours alone set the order.
        m.created_at = "2026-12-15 " + at;
        return m;
    }

    private Activity current() {
        // The current activity is the page of the selected tab.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Searches depth-first for the first ImageView whose tag is an ad item with an image_url,
     * which skips pages without a picture address; returns null if there is none.
     */
    private static ImageView firstAdPage(View view) {
        if (view instanceof ImageView && view.getTag() instanceof HomeInfo.AdertisingItem
                && ((HomeInfo.AdertisingItem) view.getTag()).image_url != null) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = firstAdPage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A failed reflective read becomes an AssertionError, so the test fails rather than erroring
     * out.
     */
    private static AdsAdpater adsAdapter(HomeActivity home) {
        try {
            Field f = HomeActivity.class.getDeclaredField("adapter");
            f.setAccessible(true);
            return (AdsAdpater) f.get(home);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of each row the list's adapter renders. */
    private static List<List<String>> rows(ListActivity page) {
        ListView list = page.getListView();
        ListAdapter adapter = list.getAdapter();
        List<List<String>> out = new ArrayList<List<String>>();
        // Skips header views at the start and drops as many positions from the end as there are
        // footers; rows with no visible text are left out of the result.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            List<String> t = texts(adapter.getView(i, null, list));
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<String> flat(List<List<String>> rows) {
        List<String> out = new ArrayList<String>();
        for (List<String> r : rows) {
            out.addAll(r);
        }
        return out;
    }

    /**
     * Collects texts in pre-order; anything not VISIBLE drops its whole subtree, and empty
     * TextViews add nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Intents for other activities are consumed and discarded while waiting.
     */
    private static Intent waitForStarted(final Class<?> target) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = nextStarted();
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Idles roughly every 20 ms until ms of wall-clock time have passed; an interrupt ends the
     * wait early.
     */
    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // the stand-in's state lives in the outer class loader (see StandInServers): reach it by reflection
    private static Object rootStore() throws Exception {
        Class<?> c = StandInServers.class;
        // Walks up the parent loaders, keeping the class from the outermost loader that can load
        // it, and stops at the first loader that cannot.
        for (ClassLoader p = c.getClassLoader().getParent(); p != null; p = p.getParent()) {
            try {
                c = Class.forName(c.getName(), false, p);
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        // The static store() method returns the server state that reset rebuilds.
        return c.getMethod("store").invoke(null);
    }

    /**
     * Picks the first public method, inherited ones included, with that name and one parameter;
     * the argument's type is not matched.
     */
    private static Object invoke(Object target, String name, Object arg) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                return m.invoke(target, arg);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Only public fields are reachable through getField.
     */
    private static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }
}
