package com.obteria.macyandlarry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.obteria.macyandlarry.activity.HomeActivity;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.ListenterClient;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.service.WorkIntentService;
import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SingleThreadPoolManager;

import com.obteria.standin.StandInServers;
import com.obteria.standin.http.Auth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.Callable;

/** What the screen tests share: the seeded accounts, a stored sign-in, and bounded waits on the paused main looper. */
public final class TestSupport {

    /** id, account, password, type, real name, mobile (stubs/server/seed.json): signIn takes this shape. */
    public static final String[] TEACHER = {"2001", "wanglaoshi", "123456", "9", "王老师", "13800000001"};
    public static final String[] LIMING = {"3001", "liming_jz", "111111", "10", "李明家长", "13800000002"};
    public static final String[] ZHAOYI = {"3002", "zhaoyi_jz", "222222", "10", "赵一家长", "13800000003"};

    private TestSupport() {
    }

    /** Home tabs built since the last new application; see {@link #app()}. */
    private static final List<HomeActivity> homes = new ArrayList<HomeActivity>();
    private static Application watched;

    /**
     * BaseApi and CacheManager keep the context they first see in a static; each test's application is a new one.
     * Screens are never destroyed between tests, and the home tab's news timer calls SystemClock.sleep, which
     * moves Robolectric's clock under a later test: the timers of earlier tests' home tabs are cancelled here.
     * Push work of an earlier test may still wait for a reply that was to come through that test's main looper,
     * which runs no more: each test, like a new process, gets its own push-message thread.
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (watched != app) {
                watched = app;
                Field timer = HomeActivity.class.getDeclaredField("hotNewsTimer");
                timer.setAccessible(true);
                for (HomeActivity home : homes) {
                    if (timer.get(home) != null) {
                        ((Timer) timer.get(home)).cancel();
                    }
                }
                homes.clear();
                app.registerActivityLifecycleCallbacks(new HomeTabs());
                Constructor<SingleThreadPoolManager> pushThread = SingleThreadPoolManager.class.getDeclaredConstructor();
                pushThread.setAccessible(true);
                Field pool = SingleThreadPoolManager.class.getDeclaredField("instance");
                pool.setAccessible(true);
                pool.set(null, pushThread.newInstance());
            }
            for (Field f : new Field[] {BaseApi.class.getDeclaredField("mctx"),
                    CacheManager.class.getDeclaredField("mcontext")}) {
                f.setAccessible(true);
                f.set(null, app);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** Notes each home tab that is created. */
    private static class HomeTabs implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof HomeActivity) {
                homes.add((HomeActivity) activity);
            }
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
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
        u.setMobile(who[5]);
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

    /** The host's part for the push service: creates it, runs its connect and waits for the user's socket log-in. */
    public static ServiceController<MsgPushService> connectPush(Application app, final String userName) throws Exception {
        ServiceController<MsgPushService> service = Robolectric.buildService(MsgPushService.class).create();
        runPushWork(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // logged in since the reset (an earlier test's connection may still be closing)
                ListenterClient client = MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient();
                return StandInServers.pushLogins().contains(userName) && client != null && client.isOpen()
                        && StandInServers.pushUnacked(userName).isEmpty();   // what was kept for the user has come in
            }
        });
        return service;
    }

    /** Runs the wakeful work the push service handed to WorkIntentService (the connect). */
    public static void runPushWork(Application app) {
        for (Intent work; (work = shadowOf(app).getNextStartedService()) != null; ) {
            if (WorkIntentService.class.getName().equals(work.getComponent().getClassName())) {
                Robolectric.buildIntentService(WorkIntentService.class, work).create().handleIntent();
            }
        }
    }

    /** Another user's device: a signed form POST to the stand-in API server; the reply must not be an error. */
    public static String post(String[] who, String path, String... params) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        String reply = postForm(path, "user_name=" + who[1] + "&device_type=2&device_identifier=other-device&time="
                + time + "&security_sign=" + Auth.sign(who[1], who[2], "other-device", time), params);
        assertFalse(reply, reply.contains("\"error\""));
        return reply;
    }

    /** A form POST to the stand-in API server: the body's start, then the params URL-encoded; returns the reply. */
    public static String postForm(String path, String start, String... params) throws Exception {
        return postFormWithCookie(null, path, start, params);
    }

    /** The same with a Cookie header (the class-circle host's ut), when not null. */
    public static String postFormWithCookie(String cookie, String path, String start, String... params) throws Exception {
        StringBuilder body = new StringBuilder(start);
        for (int i = 0; i < params.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }

    /** A small picture written to the file, as a gallery hands one over. */
    public static File png(File file) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The bytes a stand-in server serves at the address. */
    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
