package com.obteria.macyandlarry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the screen tests share: the seeded accounts, a stored sign-in, and bounded waits on the paused main looper. */
public final class TestSupport {

    /** id, account, password, type, real name (stubs/server/seed.json). */
    public static final String[] TEACHER = {"2001", "wanglaoshi", "123456", "9", "王老师"};
    public static final String[] LIMING = {"3001", "liming_jz", "111111", "10", "李明家长"};
    public static final String[] ZHAOYI = {"3002", "zhaoyi_jz", "222222", "10", "赵一家长"};

    private TestSupport() {
    }

    /** BaseApi keeps the context it first sees in a static; each test's application is a new one. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Field f = BaseApi.class.getDeclaredField("mctx");
            f.setAccessible(true);
            f.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** Stores the account as the app does after a sign-in against the stand-in server. */
    public static User signIn(String[] who) {
        Application app = app();
        DBO.getInstance(app).closeDb(app);
        User u = new User();
        u.setUserId(who[0]);
        u.setRegisterName(who[1]);
        u.setPassword(who[2]);
        u.setType(who[3]);
        u.setRealName(who[4]);
        u.setSchool_id("1001");
        Domain d = new Domain();
        d.setApi_url("http://127.0.0.1");
        u.setDomain(d);
        ProcessUtil.addUser(app, u);
        return u;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (about ten seconds at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue("timed out", done.call());
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent waitForStarted(final Activity a) throws Exception {
        final Intent[] got = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                got[0] = got[0] != null ? got[0] : shadowOf(a).getNextStartedActivity();
                return got[0] != null;
            }
        });
        return got[0];
    }
}
