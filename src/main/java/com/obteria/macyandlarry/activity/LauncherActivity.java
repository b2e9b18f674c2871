/*
 * Sends app start to exactly one screen and then closes itself: first use goes to the guide, with
 * the flag treated as true when it was never written, a saved user goes to the main screen, and
 * anyone else goes to sign-in.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.config.PreKey;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;

/**
 * 启动页：首次使用 → 引导页(NavigateActivity)；已保存登录用户 → 主界面(MainActivity)；否则 → 登录页
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_launcher);

        Intent intent;
        // 与 SplashFragment 写入、SignInActivity 读取的是同一个键
        if (PreferencesUtils.getBoolean(this, PreKey.IS_FRIST_USE, true)) {
            intent = new Intent(this, NavigateActivity.class);
        } else if (ProcessUtil.getUser(this) != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, SignInActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the target screen does
        // not return here.
        finish();
    }
}
