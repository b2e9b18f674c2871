/*
 * Drives the app's start screens end to end under Robolectric: launch builds LauncherActivity and
 * takes the intent it started, and follow builds whatever screen that intent names, so every hop
 * uses the exact intent the app produced. Sign-in runs against StandInServers, which start once
 * per class and are reset before each test, so the login and push records start empty. Services
 * the app asks to start are never run by themselves: runStartedServices builds them on demand and
 * keeps their controllers in services, and tearDown destroys those before it closes the database.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start as a user meets it: launcher → guide pages → sign-in against the stand-in servers →
 * the main screen (and the push service it starts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Set in setUp; every preference, database and shadow lookup in a test goes through this one
     * instance.
     */
    private Application app;
    /**
     * Filled only by runStartedServices; tearDown destroys each controller, so no service built in
     * one test is left running into the next.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @BeforeClass
    public static void servers() {
        // Started once for the whole class; setUp only resets them, which is cheaper than
        // restarting per test.
        StandInServers.start();
    }

    @Before
    public void setUp() {
        // Clears what the previous test recorded, so checks such as logins() holding a single
        // account are true per test.
        StandInServers.reset();
        app = app();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        // Runs after the service loop, so services are destroyed while the database is still open.
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void firstRunShowsGuidePagesAndEnterLeadsOn() {
        // With no stored first-use flag, the launcher routes to the guide pages rather than to
        // sign-in.
        Activity nav = follow(launch());
        assertTrue(nav instanceof NavigateActivity);
        ViewPager pager = (ViewPager) nav.findViewById(R.id.view_pager);
        // Four pages, indexed 0 to 3; on page 0 the enter button exists but is hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, enterButton(pager).getVisibility());
        // Jumps straight to index 3 without smooth scrolling; idle then lets the pager create that
        // page's fragment before its button is looked up.
        pager.setCurrentItem(3, false);
        idle();
        View enter = enterButton(pager);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // Clicking enter must store the flag as false; the default true passed here only matters
        // if the key had never been written.
        assertFalse(PreferencesUtils.getBoolean(app, "is_frist_use", true));
        assertEquals(SignInActivity.class.getName(), next(nav).getComponent().getClassName());
        assertTrue(nav.isFinishing());
        // the launcher reads the same key: no guide pages on the next start
        assertEquals(SignInActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Native graphics mode makes BitmapFactory decode the drawables' real pixels, which the colour
     * checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideDotsStandApartFromEachPageAndEnterCarriesItsWord() {
        Resources res = app.getResources();
        // Takes the top-left pixel of each guide image as that page's background and requires both
        // dot colours to differ from it, so the indicator dots stay visible on every page.
        for (int page : new int[] {R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3, R.drawable.splash_4}) {
            int background = BitmapFactory.decodeResource(res, page).getPixel(0, 0);
            assertNotEquals(background, res.getColor(R.color.dot_fill_parent));
            assertNotEquals(background, res.getColor(R.color.dot_fill_teacher));
        }
        Bitmap enter = BitmapFactory.decodeResource(res, R.drawable.btn_enter_now);
        Set<Integer> colours = new HashSet<Integer>();
        // Scans one pixel row across the middle of the button image; a blank button would give a
        // single colour, so more than one colour means something is drawn on it.
        for (int x = 0; x < enter.getWidth(); x++) {
            colours.add(enter.getPixel(x, enter.getHeight() / 2));
        }
        assertTrue("no word on the enter button", colours.size() > 1);
    }

    @Test
    public void signInStoresUserAndOpensMainScreenAndPush() throws Exception {
        SignInActivity signIn = signInScreen();
        submit(signIn, "wanglaoshi", "123456");
        // The sign-in answer comes back asynchronously, so the test waits through TestSupport for
        // the screen it starts instead of reading the next intent at once.
        Intent main = waitForStarted(signIn);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User user = ProcessUtil.getUser(app);
        assertEquals("wanglaoshi", user.getRegisterName());
        assertEquals("123456", user.getPassword());
        assertNotNull(user.getDomain().getApi_url());
        // the first contact sync ran and filled the contact tables
        assertEquals("false", user.getFlag_of_updating());
        assertTrue(DBO.getInstance(app).recordIsExist("select * from t_groupFriend limit 1"));
        // logins() lists every account that signed in since the last reset; a single entry shows
        // the request was sent exactly once.
        assertEquals("[wanglaoshi]", StandInServers.logins().toString());

        // Builds the main screen from the very intent sign-in produced, so any extras it carries
        // reach the screen.
        MainActivity mainActivity = (MainActivity) follow(main);
        assertEquals(R.id.main_edu, ((RadioGroup) mainActivity.findViewById(R.id.main_radiogroup))
                .getCheckedRadioButtonId());
        // The tabs are activities hosted inside the main screen; the current one must be the home
        // activity that matches the checked button.
        assertTrue(mainActivity.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertTrue(((ViewGroup) mainActivity.findViewById(android.R.id.tabcontent)).getChildCount() > 0);

        // the home tab starts the push service; it logs in to the push server as the user
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(MsgPushService.class.getName(), service.getComponent().getClassName());
        waitFor(() -> {
            runStartedServices();
            return StandInServers.pushLogins().contains("wanglaoshi");
        });
        // Only one push login across all polls, because each start request is consumed once it has
        // been built.
        assertEquals("[wanglaoshi]", StandInServers.pushLogins().toString());
    }

    @Test
    public void whatWasSentWhileSignedOutComesOnceAtTheNextSignIn() throws Exception {
        // the teacher writes to liming_jz, who is signed out: the push server keeps the notice
        TestSupport.post(TestSupport.TEACHER, "/message/sendMessage", "receiver_id", "3001", "receiver_type", "1",
                "message_type", "1", "text", "明天带彩笔");
        SignInActivity signIn = signInScreen();
        submit(signIn, "liming_jz", "111111");
        MainActivity main = (MainActivity) follow(waitForStarted(signIn));
        waitFor(() -> {
            runStartedServices();
            return StandInServers.pushLogins().contains("liming_jz") && StandInServers.pushUnacked("liming_jz").isEmpty();
        });
        main.findViewById(R.id.main_tab_chat).performClick();
        // The chat tab is a ListActivity hosted inside the main screen, so its list is reached
        // through the local activity manager after the tab click.
        final ListView rows = ((ListActivity) main.getLocalActivityManager().getCurrentActivity()).getListView();
        waitFor(() -> rows.getAdapter().getCount() == 3);           // the text, the seed's 班级圈 and 每日推荐
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is inflated fresh from the adapter with no recycled view, and only its chat
            // field is read.
            texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.chat)).getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("明天带彩笔"));
        // The chat store must hold exactly one message for 2001, so the held notice was saved once
        // and not a second time.
        assertEquals(1, new MessageDao().queryChatMsgs(app, null, "2001", 0, 10).size());
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        SignInActivity signIn = signInScreen();
        submit(signIn, "wanglaoshi", "654321");
        // The error toast appears only after the server replies, so the test waits for any toast
        // before comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in starts no screen and stores no user.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(ProcessUtil.getUser(app));
    }

    @Test
    public void emptyFieldsShowTheirToasts() {
        SignInActivity signIn = signInScreen();
        // Empty fields are rejected before any request is sent, so the toast can be read without
        // waiting.
        submit(signIn, "", "123456");
        assertEquals(app.getString(R.string.empty_account), ShadowToast.getTextOfLatestToast());
        // A single space must count as an empty password, so the check ignores surrounding
        // whitespace.
        submit(signIn, "wanglaoshi", " ");
        assertEquals(app.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        // idle drains queued work, so a screen started late would still show up before the null
        // check.
        idle();
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void parentWithTwoAccountsChoosesOne() throws Exception {
        SignInActivity signIn = signInScreen();
        // An account number shared by two accounts makes sign-in show a chooser popup instead of
        // opening the main screen.
        submit(signIn, "13800000003", "222222");
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView list = find(pop.getContentView(), ListView.class, null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("zhaoyi_jz"));
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).startsWith("zhaoer_jz"));
        // Selects position 1, the second account, in the chooser list before confirming.
        list.performItemClick(null, 1, 1);
        find(pop.getContentView(), Button.class, "确定").performClick();
        assertNotNull(waitForStarted(signIn));
        assertEquals("zhaoer_jz", ProcessUtil.getUser(app).getRegisterName());
        // Only the chosen account reaches the server, not both accounts behind the number.
        assertEquals("[zhaoer_jz]", StandInServers.logins().toString());
    }

    // ------------------------------------------------------------------ driving the screens

    /** The sign-in screen as a returning user without stored account reaches it: through the launcher. */
    private SignInActivity signInScreen() {
        // Marks the guide as already seen, so the launcher goes straight to sign-in.
        PreferencesUtils.putBoolean(app, "is_frist_use", false);
        return (SignInActivity) follow(launch());
    }

    private static void submit(SignInActivity signIn, String account, String password) {
        ((EditText) signIn.findViewById(R.id.uname)).setText(account);
        ((EditText) signIn.findViewById(R.id.pword)).setText(password);
        signIn.findViewById(R.id.submit).performClick();
    }

    private static Intent launch() {
        // setup runs the launcher through create, start and resume; it must already be finishing
        // after routing to the next screen.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return next(launcher);
    }

    private static Activity follow(Intent intent) {
        try {
            // Resolves the class from the intent's component name, so the screen is built exactly
            // as the app addressed it; an unknown class fails the test as an assertion.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's part for services: runs each one the app started (as the system would). */
    private void runStartedServices() {
        // Takes and removes each queued start request until none remain, so a service is built
        // only once even when this runs on every poll.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                // create then startCommand with flags 0 and start id 1, like a first start from
                // the system; the controller is kept so tearDown can destroy it.
                services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Intent next(Activity activity) {
        // Consumes the next started intent, so calling again returns the one after it, or fails if
        // there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started by " + activity, intent);
        return intent;
    }

    /** The enter button of the pager's current page (its fragment, as the adapter keeps it). */
    private static View enterButton(ViewPager pager) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Needs the fragment's view to exist already, which is why callers run idle after changing
        // the page.
        return page.getView().findViewById(R.id.btn_enter_now);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the view is cast to Button to read its label, so a text filter only
        // works when type is Button or a subclass of it.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first through children in order; the first match wins, and null means
            // nothing matched anywhere below.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
