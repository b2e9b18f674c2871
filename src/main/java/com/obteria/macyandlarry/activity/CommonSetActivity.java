/*
 * Shows the general settings screen from act_common_set; init currently adds no behaviour.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.renlavik.eduxin.liaoning.R;

/**
 * 常规设置页
 */
public class CommonSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_set);
        // 初始化界面
        init();
    }

    private void init(){

    }

}
