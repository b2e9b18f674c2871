/*
 * Modal tip screen that shows an optional tip text from the intent and, when OK is pressed, exits
 * through UIManager; back presses and touches outside are ignored, so OK is the only way out.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIManager;
import com.obteria.macyandlarry.util.Utils;
import com.renlavik.eduxin.liaoning.R;

public class PopDialog extends BaseActivity {

    private LinearLayout layout;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_dialog);

        // setFinishOnTouchOutside is only available from Honeycomb on, hence the version check.
        if (Utils.hasHoneycomb()) {
            setFinishOnTouchOutside(false);
        }
        String tip = "";
        // Missing extras or an empty tip keep the layout's own text.
        if (getIntent().getExtras() != null) {
            tip = getIntent().getExtras().getString("tip");
        }
        if (tip != null && tip.length() > 0) {
            TextView tv = (TextView) findViewById(R.id.tip);
            tv.setText(tip);
        }
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIManager.getInstance().exit(getContext());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed so the screen stays open until OK is pressed; all other keys go to
            // the base class.
            case KeyEvent.KEYCODE_BACK:
                // 屏蔽返回键
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
