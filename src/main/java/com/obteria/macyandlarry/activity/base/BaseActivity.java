/*
 * Base screen that the app's plain activities extend. onCreate records the screen size in shared
 * static fields, registers the screen with UIManager, and starts listening for the in-app
 * new-message broadcast. onDestroy undoes each of those steps and closes any open dialogs. In
 * between, subclasses get one reused toast, one reused progress dialog, one current alert,
 * activity launching, a default Volley error handler and the title-bar back button. The static
 * helpers are package-level so that BaseFragmentActivity can do the same work without extending
 * this class.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;

/**
 * 所有界面的基类：屏幕尺寸、界面管理、新消息广播、提示框、进度框、标题栏返回
 */
public class BaseActivity extends Activity {

    /** 新消息广播(UIHelper.notifyNewMsg、推送服务、消息业务发出) */
    public static final String ACTION_NEW_MSG = "com.obteria.macyandlarry.activity.CHATLIST";

    private static final String OK_TEXT = "确定";
    private static final String CANCEL_TEXT = "取消";

    /**
     * Shared by every screen and overwritten on each screen's onCreate, so they always hold the
     * pixel size of the default display as read by the most recently created screen.
     */
    public static int screenWidth;
    public static int screenHeigh;

    /**
     * Created on first use and then reused, so each screen has at most one progress dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds only the latest alert, because showAlertDialog closes the previous one before building
     * a new one.
     */
    private AlertDialog mAlertDialog;
    /**
     * A single Toast is reused, so quick successive messages replace the shown text instead of
     * queuing up one after another.
     */
    private Toast mToast;

    /**
     * Registered in onCreate and unregistered in onDestroy; it passes each ACTION_NEW_MSG intent
     * to onNewMsg(Intent).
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
        initScreenSize(this);
        UIManager.getInstance().addActivity(this);
        registerNewMsgReceiver(this, mNewMsgReceiver);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. The exception is logged so
        // that the dialogs are still closed and UIManager still drops this screen.
        try {
            unregisterReceiver(mNewMsgReceiver);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        dismissPD();
        dismissAlert();
        UIManager.getInstance().removeAcvivity(this);
        // super.onDestroy runs last, so subclasses can rely on the dialogs being gone and the
        // receiver being removed before the activity is torn down.
        super.onDestroy();
    }

    static void initScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
    }

    static void registerNewMsgReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_NEW_MSG);
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, hence the branch. With it,
        // broadcasts from other apps are not delivered to this receiver; older versions register
        // without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 收到新消息广播
     */
    protected void onNewMsg(Intent intent) {
        // The default forwards to the no-argument hook, so a subclass can override either method
        // depending on whether it needs the extras.
        onNewMsg();
    }

    /**
     * 收到新消息广播，子类按需刷新
     */
    protected void onNewMsg() {
    }

    public Context getContext() {
        return this;
    }

    public void showToast(String msg) {
        // Null or empty messages are dropped silently. For example, when ErrorHelper returns an
        // empty message, no toast appears.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mToast == null) {
            // The application context keeps the reused toast from holding a reference to this
            // activity.
            mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public ProgressDialog showPD(int resId) {
        return showPD(null, getString(resId), null);
    }

    public ProgressDialog showPD(String msg) {
        return showPD(null, msg, null);
    }

    protected ProgressDialog showPD(String title, String msg) {
        return showPD(title, msg, null);
    }

    public ProgressDialog showPD(String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // Every call makes the dialog cancelable and replaces the cancel listener. The overloads
        // pass null, which removes a listener set by an earlier call.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(cancelListener);
        return showProgress(this, mProgressDialog, title, msg);
    }

    /** Shows the screen's progress dialog with the title (when given) and message; shared with BaseFragmentActivity. */
    static ProgressDialog showProgress(Activity activity, ProgressDialog dialog, String title, String msg) {
        // Touching outside never closes the dialog, but the back key still can when the dialog is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // The dialog is not shown on a finishing activity, whose window may already be gone. It is
        // also not shown a second time, so calling again while it is up only changes its text.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public void dismissPD() {
        dismiss(mProgressDialog);
    }

    /**
     * Any exception from dismiss is logged rather than thrown, so onDestroy and error callbacks
     * carry on.
     */
    static void dismiss(android.app.Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    protected AlertDialog showAlertDialog(String title, String msg) {
        // Single OK button with no listener; the button just closes the dialog.
        return showAlertDialog(title, msg, OK_TEXT, null, null, null, null);
    }

    public AlertDialog showAlertDialog(int titleRes, String msg, DialogInterface.OnClickListener okListener) {
        // Shows OK and Cancel buttons. With no cancel listener, Cancel only closes the dialog.
        return showAlertDialog(getString(titleRes), msg, OK_TEXT,
                CANCEL_TEXT, okListener, null, null);
    }

    protected AlertDialog showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener,
                                          DialogInterface.OnDismissListener dismissListener) {
        return showAlertDialog(title, msg, OK_TEXT,
                CANCEL_TEXT, okListener, cancelListener, dismissListener);
    }

    /**
     * okText/cancelText 为空时不显示该按钮，但至少保留一个确定按钮
     */
    public AlertDialog showAlertDialog(String title, String msg, String okText, String cancelText,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener,
                                       DialogInterface.OnDismissListener dismissListener) {
        // Closes the previous alert first, because mAlertDialog is about to point at the new one
        // and the old one could otherwise not be dismissed later.
        dismissAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // An empty okText falls back to 确定, so the dialog always has a positive button. An empty
        // cancelText leaves out the negative button.
        if (TextUtils.isEmpty(okText)) {
            okText = OK_TEXT;
        }
        builder.setPositiveButton(okText, okListener);
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        mAlertDialog = builder.create();
        if (dismissListener != null) {
            mAlertDialog.setOnDismissListener(dismissListener);
        }
        // Skipped when the activity is finishing. The dialog is still returned and stored, so
        // dismissAlert stays harmless.
        if (!isFinishing()) {
            mAlertDialog.show();
        }
        return mAlertDialog;
    }

    public void dismissAlert() {
        dismiss(mAlertDialog);
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * 注意，Bundle参数如果不需要传递数据可以赋值为null
     */
    public void openActivity(Class<?> pClass, Bundle pBundle) {
        startWith(this, pClass, pBundle);
    }

    static void startWith(Activity activity, Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(activity, pClass);
        // A null bundle starts the screen with no extras.
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 默认的网络错误处理：关闭进度框并提示错误
     */
    public Response.ErrorListener getDefaultErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPD();
                // Turns the Volley error into user-facing text. An empty result shows nothing,
                // because showToast ignores it.
                String errorMsg = new ErrorHelper().getMessage(getContext(), error);
                showToast(errorMsg);
            }
        };
    }

    /**
     * 标题栏左侧显示返回箭头和标题，点返回关闭界面
     */
    public void showBackWithTitle(String title) {
        // These ids are looked up in the current content view, so this must run after
        // setContentView. Layouts without a given view simply skip that step.
        View backLayout = findViewById(R.id.rl_left_back);
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        // A null or empty title leaves the existing title text in place while still showing the
        // back arrow.
        if (tv_name != null && !TextUtils.isEmpty(title)) {
            tv_name.setText(title);
        }
        View back = findViewById(R.id.iv_left_back);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Both the arrow and its surrounding layout finish the screen, so a tap anywhere in the
        // back area works.
        if (back != null) {
            back.setOnClickListener(backListener);
        }
        if (backLayout != null) {
            backLayout.setOnClickListener(backListener);
        }
    }

    /**
     * 界面标题也显示在标题栏(返回箭头和标题，同 showBackWithTitle)
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Activity.setTitle(int) passes through this method, so both overloads also show the back
        // arrow and the title in the title bar.
        showBackWithTitle(title == null ? null : title.toString());
    }

    /**
     * 标题栏左侧显示返回按钮(不带标题)
     */
    public void showReturn() {
        View back = findViewById(R.id.image_btn_left);
        // Layouts without image_btn_left fall back to the back-arrow layout and keep their current
        // title text.
        if (back == null) {
            showBackWithTitle(null);
            return;
        }
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 取消通知栏提示并记录当前会话
     */
    public void cancleNotice(int notifyId, String sessionId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
        // Records the session id through ProcessUtil after cancelling the notification with the
        // given id.
        ProcessUtil.updateSessionId(this, sessionId);
    }
}
