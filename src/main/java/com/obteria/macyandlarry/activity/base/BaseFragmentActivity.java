/*
 * Base screen for activities that use support Fragments. It repeats BaseActivity's lifecycle work
 * (screen size, UIManager registration, new-message receiver, cleanup in onDestroy) by calling
 * BaseActivity's static helpers, and it offers only a progress dialog and activity launching.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obteria.macyandlarry.util.LogUtil;

/**
 * 使用support Fragment的界面的基类：屏幕尺寸、界面管理、新消息广播、进度框
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Created lazily in showPD and reused.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy. Unlike in BaseActivity,
     * onNewMsg(Intent) here is the only hook.
     */
    private BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewMsg(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.initScreenSize(this);
        UIManager.getInstance().addActivity(this);
        BaseActivity.registerNewMsgReceiver(this, mNewMsgReceiver);
    }

    @Override
    protected void onDestroy() {
        // A failed unregister is only logged, so the progress dialog is still closed and UIManager
        // still drops this screen.
        try {
            unregisterReceiver(mNewMsgReceiver);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        dismissPD();
        UIManager.getInstance().removeAcvivity(this);
        super.onDestroy();
    }

    /**
     * 收到新消息广播(extras: pageNum、isRecommend、state)，子类按需刷新
     */
    protected void onNewMsg(Intent intent) {
    }

    public Context getContext() {
        return this;
    }

    public ProgressDialog showPD(String title, String msg) {
        // Unlike BaseActivity.showPD, this sets no cancel listener and leaves the dialog's
        // cancelable setting as it is.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        return BaseActivity.showProgress(this, mProgressDialog, title, msg);
    }

    public void dismissPD() {
        BaseActivity.dismiss(mProgressDialog);
    }

    /**
     * 注意，Bundle参数如果不需要传递数据可以赋值为null
     */
    public void openActivity(Class<?> pClass, Bundle pBundle) {
        BaseActivity.startWith(this, pClass, pBundle);
    }
}
