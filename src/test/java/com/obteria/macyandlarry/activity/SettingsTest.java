package com.obteria.macyandlarry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.standin.StandInServers;
import com.ralrelix.utils.FileCacheFileUtil;
import com.renlavik.eduxin.liaoning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Settings against the stand-in server: a profile edit, clearing the cache, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.reset();
        app = RuntimeEnvironment.getApplication();
        Field f = BaseApi.class.getDeclaredField("mctx");
        f.setAccessible(true);
        f.set(null, app);
        DBO.getInstance(app).closeDb(app);
        User u = new User();
        u.setUserId("2001");
        u.setRegisterName("wanglaoshi");
        u.setPassword("123456");
        u.setType("9");
        u.setRealName("王老师");
        u.setSchool_id("1001");
        Domain d = new Domain();
        d.setApi_url("http://127.0.0.1");
        u.setDomain(d);
        ProcessUtil.addUser(app, u);
    }

    @After
    public void tearDown() {
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void editedSignIsStoredOnServerAndShownAgain() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_sign).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        final UserProEditActivity editor = Robolectric.buildActivity(UserProEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.name)).setText("认真教书");
        editor.findViewById(R.id.btn_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // stored on the server: its profile endpoint answers with the new sign
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1/user/profile?user_name=wanglaoshi").openConnection();
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals("认真教书", new org.json.JSONObject(body).getJSONObject("profile").getString("sign"));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("认真教书", ((TextView) again.findViewById(R.id.sign)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File dir = new File(FileCacheFileUtil.getCacheDriverFileDir(app));
        dir.mkdirs();
        File cached = new File(dir, "pic.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[] {1, 2, 3});
        out.close();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clear_cache_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!cached.exists());
        String[] left = dir.list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void logoutClearsUserStopsPushAndReturnsToSignIn() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] stopped = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (stopped[0] = shadowOf(app).getNextStoppedService()) != null;
            }
        });
        assertEquals(MsgPushService.class.getName(), stopped[0].getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(ProcessUtil.getUser(app));
        com.obteria.macyandlarry.util.PreferencesUtils.putBoolean(app, "is_frist_use", false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(SignInActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        idle();
        assertTrue("timed out", done.call());
    }
}
