/*
 * Runs the settings, profile and about screens under Robolectric with the TEACHER account signed
 * in. The results are checked against the server's data through profile() and TestSupport.get.
 * setUp resets StandInServers, signs in, and clears Init's two service address fields before
 * calling Init.getInstance(). Tests that start the push service keep its controller in push, so
 * tearDown can destroy it before closing the database. Activities started by a screen are caught
 * with getNextStartedActivity and built from that Intent, standing in for the system's navigation.
 */
package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.connectPush;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.standin.StandInServers;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrelix.utils.FileCacheFileUtil;
import com.renlavik.eduxin.liaoning.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/** Settings and profile against the stand-in servers: profile edits, cache, reminders, intro, logout and kick-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These bytes are written as both the picked photo and the cropped output; the server copy and
     * the image cache must hold them unchanged.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Application app;
    /**
     * Stays null unless a test connects the push service, and is checked in tearDown before it is
     * destroyed.
     */
    private ServiceController<MsgPushService> push;

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.reset();
        TestSupport.signIn(TestSupport.TEACHER);
        app = TestSupport.app();
        // Both fields are cleared before getInstance is called, so addresses left in them by an
        // earlier test are not kept.
        Init.SERVICEIP = null;
        Init.SERVICE_CHANGELIANJIE_IP = null;
        Init.getInstance();
    }

    @After
    public void tearDown() {
        if (push != null) {
            push.destroy();
        }
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void editedSignIsStoredOnServerAndShownAgain() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The sign row opens UserProEditActivity, which is built from the Intent it started.
        info.findViewById(R.id.layout_sign).performClick();
        final UserProEditActivity editor = Robolectric.buildActivity(UserProEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.name)).setText("认真教书");
        editor.findViewById(R.id.btn_right).performClick();
        // The editor finishes once the save is done, so the server check below comes after the
        // upload.
        waitFor(editor::isFinishing);
        assertEquals("认真教书", profile().getString("sign"));
        // A freshly built screen must show the saved sign.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("认真教书", ((TextView) again.findViewById(R.id.sign)).getText().toString());
    }

    @Test
    public void pickedAvatarIsCroppedUploadedStoredAndShown() throws Exception {
        // An empty result Intent; the other test passes null for a cropper that returns no data.
        pickCropAndCheckAvatar(new Intent());
    }

    @Test
    public void avatarCroppedWithoutResultDataIsStillUploadedStoredAndShown() throws Exception {
        // a cropper that writes to EXTRA_OUTPUT with return-data false sends no result Intent back
        pickCropAndCheckAvatar(null);
    }

    /** Picks a photo for the header, answers the crop with the given result data, checks it is uploaded, stored and shown. */
    private void pickCropAndCheckAvatar(Intent cropData) throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_header).performClick();
        Intent toPicker = shadowOf(info).getNextStartedActivity();
        // The chooser ExitFromSettings is built from the Intent the header row started, and button
        // 0 is expected to start the gallery pick.
        final ExitFromSettings picker = Robolectric.buildActivity(ExitFromSettings.class, toPicker).setup().get();
        picker.findViewById(R.id.exitBtn0).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = write(new File(app.getCacheDir(), "photo.png"), PNG);
        // Answers the pick with a file URI to the photo, which makes the picker start the crop.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the system cropper writes the cut picture where it is told
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), PNG);
        // The picker must finish and hand the cut picture back, whether cropData is empty or null.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, cropData);
        assertTrue("the cropped photo was not handed back", picker.isFinishing());

        // Passes the picker's result code and Intent back to the profile screen, as the system
        // would.
        shadowOf(info).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is asynchronous; the stored user gets its header path only once it has
        // finished.
        waitFor(() -> !android.text.TextUtils.isEmpty(ProcessUtil.getUser(app).getHeader_image_url()));
        String path = ProcessUtil.getUser(app).getHeader_image_url();
        assertEquals(path, profile().getString("header_image_url"));
        // The header path is relative; the picture's URL is the interface base URL plus that path.
        final String url = Init.getInstance().getJIEKOU_BASE_URL() + path;
        assertArrayEquals(PNG, TestSupport.get(url));
        // shown: the header view fetched the stored picture
        waitFor(() -> ImageLoader.getInstance().getDiskCache().get(url) != null
                && ImageLoader.getInstance().getDiskCache().get(url).exists());
        assertArrayEquals(PNG, Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(url).toPath()));
    }

    @Test
    public void jobFromTheTimListAndRealNameAreStoredOnServerAndShown() throws Exception {
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = c.get();
        final TextView job = (TextView) info.findViewById(R.id.id_tv_job);
        // The job is fetched from the server after the screen opens; the seed value is 班主任.
        waitFor(() -> "班主任".equals(job.getText().toString()));

        info.findViewById(R.id.id_rl_job).performClick();
        final UserJobModifyActivity jobs = Robolectric.buildActivity(UserJobModifyActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ListView list = (ListView) jobs.findViewById(R.id.job_list_view);
        // The job list has four entries, and position 2 is 任课教师.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("任课教师", ((TextView) row.findViewById(R.id.tv_job_name)).getText().toString());
        list.performItemClick(row, 2, 2);
        jobs.findViewById(R.id.btn_right).performClick();
        waitFor(jobs::isFinishing);
        assertEquals("任课教师", profile().getString("post"));

        // Pausing and resuming makes the screen read the profile again, so the new job shows
        // without rebuilding it.
        c.pause().resume();
        waitFor(() -> "任课教师".equals(job.getText().toString()));
        info.findViewById(R.id.layout_real_name).performClick();
        final UserProEditActivity editor = Robolectric.buildActivity(UserProEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.name)).setText("王建国");
        editor.findViewById(R.id.btn_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals("王建国", profile().getString("real_name"));
        c.pause().resume();
        assertEquals("王建国", ((TextView) info.findViewById(R.id.real_name)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The folder FileCacheFileUtil reports is filled with one file before clearing.
        File dir = new File(FileCacheFileUtil.getCacheDriverFileDir(app));
        dir.mkdirs();
        File cached = write(new File(dir, "pic.jpg"), new byte[] {1, 2, 3});
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clear_cache_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear runs after the dialog closes; idling lets it finish.
        TestSupport.idle();
        assertFalse(cached.exists());
        String[] left = dir.list();
        // The folder itself may be deleted as well, so null counts as empty.
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void cacheManagerListsCachedFilesAndDeletesTheChosenOne() throws Exception {
        // The cache manager lists files from this resources folder.
        File dir = new File(Constants.CACHE_DIR + "/unxin/resources/");
        dir.mkdirs();
        final File pdf = write(new File(dir, "课件.pdf"), new byte[10]);
        File mp3 = write(new File(dir, "song.mp3"), new byte[20]);
        CacheManagerActivity cm = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
        final ListView list = (ListView) cm.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter order is not fixed, so the pdf's position is found by comparing paths.
        int i = pdf.getPath().equals(((FileItem) list.getAdapter().getItem(0)).getPath()) ? 0 : 1;
        // touch sends only ACTION_DOWN; the check box and delete button are expected to act on it.
        touch(list.getAdapter().getView(i, null, list).findViewById(R.id.fileitem_checked));
        // The footer shows the size of the selected files, formatted the same way as 10 bytes.
        assertEquals("选中文件大小：" + com.obteria.macyandlarry.util.FileUtil.formatFileSize(10),
                ((TextView) cm.findViewById(R.id.selected_size)).getText().toString());
        touch(cm.findViewById(com.valrivel.common.R.id.button_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous; the list drops to the one remaining file.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(pdf.exists());
        assertTrue(mp3.exists());
        assertEquals(mp3.getPath(), ((FileItem) list.getAdapter().getItem(0)).getPath());
    }

    @Test
    public void ringSwitchOffLeavesPushedNotificationsVibrateOnly() throws Exception {
        RemindSettingActivity remind = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        remind.findViewById(R.id.btn_ring_switch).performClick();
        TestSupport.idle();
        // The default passed is true, so false proves the switch wrote the preference.
        assertFalse(PreferencesUtils.getBoolean(app, "push_ring_swith", true));
        push = connectPush(app, "wanglaoshi");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();                                            // those of the seed's course messages
        // The message goes to the teacher account, which must raise exactly one notification.
        TestSupport.post(TestSupport.LIMING, "/message/sendMessage", "receiver_id", TestSupport.TEACHER[0],
                "receiver_type", "1", "message_type", "1", "text", "老师好");
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // defaults must be exactly DEFAULT_VIBRATE, so no sound flag is set while the ring is off.
        assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(nm).getAllNotifications().get(0).defaults);
    }

    @Test
    public void functionIntroductionShowsTheServersIntroPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.gongnengjianshao_layout).performClick();
        GongNengJieShaoActivity intro = Robolectric.buildActivity(GongNengJieShaoActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        final WebView web = (WebView) intro.findViewById(R.id.webview);
        // The page address is set asynchronously, so the test waits for a load before reading it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(Init.getInstance().getJIEKOU_BASE_URL() + "/setting/intro/new.html", page);
        // The served page must contain the heading text, which shows the address resolves on the
        // server.
        assertTrue(new String(TestSupport.get(page), "UTF-8").contains("功能介绍"));
    }

    @Test
    public void logoutTellsServerClearsUserStopsPushAndReturnsToSignIn() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getNextStoppedService hands each entry out once, so the first one found is kept across
        // polls.
        final Intent[] stopped = new Intent[1];
        waitFor(() -> (stopped[0] = stopped[0] != null ? stopped[0] : shadowOf(app).getNextStoppedService()) != null);
        assertEquals(MsgPushService.class.getName(), stopped[0].getComponent().getClassName());
        // The server must have received exactly one logout, for the teacher's user name.
        assertEquals(Collections.singletonList("wanglaoshi"), StandInServers.logouts());
        assertTrue(settings.isFinishing());
        assertNull(ProcessUtil.getUser(app));
        // With first use marked done and no user stored, the launcher is expected to go to
        // SignInActivity.
        PreferencesUtils.putBoolean(app, "is_frist_use", false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(SignInActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOnAnotherDeviceKicksOutWithPopDialog() throws Exception {
        push = connectPush(app, "wanglaoshi");
        // A second socket client on the push endpoint; its callbacks do nothing, because only what
        // it sends matters.
        WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.2:80/notification/listenWebSocket"), new Draft_17()) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        assertTrue(other.connectBlocking());
        // The same user name signs in from another device identifier, which makes the server push
        // a kick-out to the first connection.
        other.send("{\"type\":\"login\",\"value\":{\"user_name\":\"wanglaoshi\",\"device_identifier\":\"other-device\",\"device_type\":\"2\"}}");
        // Slot 0 keeps the first started activity and slot 1 the first stopped service; each is
        // kept once found because the getNext calls consume their entries.
        final Intent[] got = new Intent[2];
        waitFor(() -> (got[0] = got[0] != null ? got[0] : shadowOf(app).getNextStartedActivity()) != null
                && (got[1] = got[1] != null ? got[1] : shadowOf(app).getNextStoppedService()) != null);
        other.close();
        assertEquals(PopDialog.class.getName(), got[0].getComponent().getClassName());
        assertEquals("当前账号已在别处登录,您已经被退出,请重新登录!", got[0].getStringExtra("tip"));
        assertEquals(MsgPushService.class.getName(), got[1].getComponent().getClassName());
        PopDialog dialog = Robolectric.buildActivity(PopDialog.class, got[0]).setup().get();
        // Confirming the dialog is what clears the stored user.
        dialog.findViewById(R.id.ok).performClick();
        assertNull(ProcessUtil.getUser(app));
    }

    // ---------------------------------------------------------------- helpers

    /** The teacher's profile as the stand-in server has it. */
    private static JSONObject profile() throws Exception {
        // Reads the teacher's profile as JSON and returns its profile object.
        return new JSONObject(new String(TestSupport.get("http://127.0.0.1/user/profile?user_name=wanglaoshi"), "UTF-8"))
                .getJSONObject("profile");
    }

    private static File write(File f, byte[] data) throws Exception {
        // Creates missing parent folders, since the cache and output paths may not exist yet.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private static void touch(View v) {
        // A single ACTION_DOWN at (0, 0) with times 0 and no ACTION_UP after it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
