/*
 * Walks the app from its launcher through the screens it opens, one activity at a time, under
 * Robolectric with native graphics. Each pass lets the main looper run, then prints and renders
 * the current screen with show. It then performs that screen's user action with act, polls for the
 * next activity the screen started, and builds that activity from its intent. The walk ends after
 * ten screens, when no next activity comes, or once the main screen is reached. StandInServers are
 * started before the walk and stopped after it.
 */
package com.obteria.macyandlarry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.LauncherActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NavigateActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the stand-in servers, launches the app's launcher under Robolectric the way a
 * device would, and follows each screen the app opens. For every screen it prints the visible
 * texts and saves a picture under target/screens/. Run it with the README's start command.
 * On the guide pages it presses enter; on the sign-in screen it signs in with -Dstart.account and
 * -Dstart.password (default: the seeded teacher); on the main screen it shows each tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs once before the walk, so the servers are up before the launcher's first request.
     */
    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StandInServers.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Ten screens at most, which bounds the walk if the screens keep opening one another.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            settle();
            show(screen, activity);
            act(activity);
            Intent next = null;
            // Polls up to 100 times, each after about 100 ms of looper time, so roughly ten
            // seconds per screen. On MainActivity the loop is skipped and next stays null, which
            // ends the walk after its tabs are shown.
            for (int i = 0; i < 100 && next == null && !(activity instanceof MainActivity); i++) {
                settle(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Builds the started class with its intent so extras reach it; the class name comes
            // from the intent's component.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /** What a user does on the screen: enter after the guide pages, sign in, look at each main tab. */
    static void act(Activity activity) throws IOException {
        if (activity instanceof NavigateActivity) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
            // Jumps straight to the last guide page without animation, so the page holding the
            // enter button gets created.
            int last = pager.getAdapter().getCount() - 1;
            pager.setCurrentItem(last, false);
            // Lets the pager build the last page's fragment and view before its button is looked
            // up.
            settle(100);
            ((Fragment) pager.getAdapter().instantiateItem(pager, last)).getView()
                    .findViewById(R.id.btn_enter_now).performClick();
        } else if (activity instanceof SignInActivity) {
            ((EditText) activity.findViewById(R.id.uname)).setText(System.getProperty("start.account", "wanglaoshi"));
            ((EditText) activity.findViewById(R.id.pword)).setText(System.getProperty("start.password", "123456"));
            activity.findViewById(R.id.submit).performClick();
        } else if (activity instanceof MainActivity) {
            int[] tabs = {R.id.main_tab_chat, R.id.main_tab_contacts, R.id.main_tab_settings};
            for (int i = 0; i < tabs.length; i++) {
                activity.findViewById(tabs[i]).performClick();
                settle(1500);
                // Each tab is rendered as screen 1 to 3; the files differ by the tab activity's
                // class name.
                show(i + 1, ((MainActivity) activity).getLocalActivityManager().getCurrentActivity());
            }
        }
    }

    static void settle() {
        settle(1500);
    }

    /** Lets the main looper run what the app posted, for a moment, as a device would. */
    static void settle(long ms) {
        // Bounded by wall-clock time and idles every 50 ms, so work posted to the looper from
        // background threads, such as HTTP callbacks, runs as it arrives. An interrupt ends the
        // wait early.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void show(int screen, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("=== " + name);
        printTexts(root);
        // Before the first layout the decor view measures 0, so 480 by 800 is used. The view is
        // measured exactly and laid out at that size, so draw fills the whole bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked, and an existing directory is fine; the path is
        // relative to the working directory.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void printTexts(View view) {
        // isShown also checks the view's ancestors, so a hidden view and its whole subtree are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
