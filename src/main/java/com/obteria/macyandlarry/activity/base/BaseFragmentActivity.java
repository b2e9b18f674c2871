package com.obteria.macyandlarry.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.obteria.macyandlarry.util.LogUtil;

/**
 * 使用support Fragment的界面的基类：屏幕尺寸、界面管理、新消息广播、进度框
 */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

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
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(msg);
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    public void dismissPD() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 注意，Bundle参数如果不需要传递数据可以赋值为null
     */
    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
