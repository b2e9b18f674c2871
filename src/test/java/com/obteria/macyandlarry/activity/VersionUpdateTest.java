package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** About → 新版更新 against the stand-in version service: a newer release is offered and downloaded, an equal one is not. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    private static final String APP = "com.renlavik.eduxin.liaoning"; // installed versionCode 1 (manifest)

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        StandInServers.reset();
        TestSupport.signIn(TestSupport.TEACHER);
    }

    private VersionUpdateDetailActivity checkFromAbout() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.xinbangengxin_layout).performClick();
        // The detail screen gets the intent About started, which carries the version record the
        // test reads back later.
        return Robolectric.buildActivity(VersionUpdateDetailActivity.class, waitForStarted(about)).setup().get();
    }

    @Test
    public void newerReleaseIsOfferedAndItsApkDownloadedAndOpenedOnce() throws Exception {
        // Version code 10 is above the installed 1, so an update must be offered.
        StandInServers.publishVersion(APP, "10", "1.10", "修正若干问题");
        VersionUpdateDetailActivity detail = checkFromAbout();
        assertEquals("已有新版本：10", ((TextView) detail.findViewById(R.id.version_tip)).getText().toString());
        Button update = (Button) detail.findViewById(R.id.button_lijigengxin);
        assertTrue(update.isEnabled());

        update.performClick();
        Intent install = waitForStarted(detail);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download URL is taken from the version record passed to the screen, so the file is
        // compared against what the service announced.
        String apkUrl = ((UxinVersion) detail.getIntent().getSerializableExtra("uxinVersion")).getDownload_url();
        assertTrue(apkUrl, apkUrl.startsWith("http://127.0.0.1/") && apkUrl.endsWith("_10.apk"));
        File apk = new File(install.getData().getPath());
        // The saved file must be named after the URL's last path segment, the text after the final
        // slash.
        assertEquals(apkUrl.substring(apkUrl.lastIndexOf('/') + 1), apk.getName());
        // Fetches the same URL again and requires the saved bytes to match it exactly.
        assertArrayEquals(TestSupport.get(apkUrl), Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", update.getText().toString());
        assertNull("the installer is opened once", shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void sameVersionAsInstalledOffersNoUpdate() throws Exception {
        // Nothing is published after the reset, so the screen reports the installed version 1 and
        // disables the update button.
        VersionUpdateDetailActivity detail = checkFromAbout();
        assertEquals("暂无新版本，当前版本:1", ((TextView) detail.findViewById(R.id.version_tip)).getText().toString());
        assertFalse(detail.findViewById(R.id.button_lijigengxin).isEnabled());
    }
}
