/*
 * Builds and shows dialogs: share popups with copy, forward and delete actions, custom-layout
 * dialogs, simple alerts and one shared progress dialog. The singleton holds that ProgressDialog;
 * showProgressDialog reuses it while it is live and replaces it once stale, and
 * dismissProgressDialog drops it. Share popups are placed relative to an anchor view and wire only
 * the copy button. They return the dialog and buttons in a ShareInfoComponent so the caller can
 * wire forward and delete.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.business.ShareInfoComponent;
import com.renlavik.eduxin.liaoning.R;

/**
 * 功能描述(对话框工具类)
 */
public class DialogUtil {
    /**
     * Eager singleton, and its one progress dialog is shared by every caller.
     */
    private static DialogUtil dialogutil = new DialogUtil();
    private ProgressDialog mProgressDialog;

    public static DialogUtil getInstance() {

        return dialogutil;

    }

    /**
     * 功能描述：创建一个无标题的对话框
     * param context 应用上下文
     * param layout  id
     * param gravity 位置关系：Gravity.CENTER_VERTICAL
     * return 对话框
     */
    public Dialog createNoTitleCustoDialog(Context context, int layout, int gravity) {

        // Built but not shown; the caller must call show(), unlike the show* methods.
        Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);

        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(gravity);

        lp.alpha = 1.0f;

        dialogWindow.setAttributes(lp);

        return dialog;

    }

    /**
     * 功能描述:分享消息
     * @param context  应用上下文
     * @param messageLayout
     * @param layoutid
     * @param copyContent
     * @return
     */
    public ShareInfoComponent shareInfo(final Context context, View messageLayout, final int layoutid, final String copyContent) {
        ShareInfoComponent shareInfoComponent = new ShareInfoComponent();

        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);

        dialog.setContentView(layoutid);

        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // LEFT|TOP gravity makes lp.x and lp.y offsets from the top-left corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        if (messageLayout != null) {
            int[] location = new int[2];
            messageLayout.getLocationOnScreen(location);
            int touchx = location[0];
            int touchy = location[1];
            // Placed 80dp above and 70dp left of the anchor's screen position, with x clamped at 0
            // and y not clamped; at 2x density an anchor at (50, 300) gives x = 50 - 140, clamped
            // to 0, and y = 300 - 160 = 140.
            touchy = touchy - DensityUtil.dip2px(context, 80);
            touchx = touchx - DensityUtil.dip2px(context, 70);
            if (touchx < 0) {
                touchx = 0;
            }
            lp.x = touchx;
            lp.y = touchy;
        }
        lp.alpha = 0.7f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        shareInfoComponent.setDialog(dialog);

        // The layout must have all three common-library ids; a missing button_copy fails at
        // setOnClickListener.
        TextView button_copy = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_copy);
        shareInfoComponent.setCopybutton(button_copy);
        button_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The toast shows before the text is copied, and the popup closes afterward.
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copyContent);
                dialog.dismiss();

            }
        });
        TextView button_forward = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_forward);
        // Forward and delete get no listeners here; the caller wires them through the returned
        // component.
        shareInfoComponent.setForwardbutton(button_forward);

        TextView button_delete = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_delete);
        shareInfoComponent.setDeletebutton(button_delete);

        return shareInfoComponent;
    }

    /**
     * 功能描述：显示进度对话框
     * param context 上下文
     * param contextDes   描述信息
     */
    public void showProgressDialog(final Context context, final String contextDes) {
        // While a live dialog exists the call does nothing and the new message is not applied, so
        // a second call with other text keeps the first text on screen.
        if (mProgressDialog == null || isStaleProgressDialog(context)) {
            mProgressDialog = new ProgressDialog(context);
            if (context instanceof Activity) {
                // the stale check reads the owner; the constructor does not set it
                mProgressDialog.setOwnerActivity((Activity) context);
            }
            mProgressDialog.setMessage(contextDes);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Stale when it is no longer showing, when its owner is finishing, or when the owner is
     * another Activity and the dialog window has no token; with no owner only the showing test
     * applies.
     */
    private boolean isStaleProgressDialog(Context context) {
        Activity owner = mProgressDialog.getOwnerActivity();
        return !mProgressDialog.isShowing()
                || (owner != null && (owner.isFinishing()
                || (owner != context && mProgressDialog.getWindow().getDecorView().getWindowToken() == null)));
    }

    public void dismissProgressDialog() {
        try {
            // If dismiss throws, as when no dialog exists, the error is dropped and the field
            // keeps its value.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } catch (Exception ex) {
        }
    }

    public static void showDialog(Context cxt, String contentStr) {
        // The text goes in the title; there is no message body, and OK only dismisses.
        new AlertDialog.Builder(cxt)
                .setTitle(contentStr)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * @param cxt
     * @param title
     * @param layout
     * @param gravity 位置关系：Gravity.CENTER_VERTICAL
     * @return
     */
    public static Dialog showCustoDialog(Context cxt, String title, int layout, int gravity) {

        Dialog dialog = new Dialog(cxt);

        dialog.setContentView(layout);

        dialog.setTitle(title);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(gravity);
        // Shown at once, with a title and 0.7 alpha.
        lp.alpha = 0.7f;

        dialogWindow.setAttributes(lp);

        dialog.show();

        return dialog;

    }

    /**
     * @param cxt    应用上下文
     * @param title  标题
     * @param layout 布局
     * @param gravity 位置关系：Gravity.CENTER_VERTICAL
     * @return
     */
    public static Dialog showNoTitleCustoDialog(Context cxt, String title, int layout, int gravity) {

    	// Same as showCustoDialog but with the Translucent_NoTitle style and full opacity.
    	Dialog dialog = new Dialog(cxt, R.style.Translucent_NoTitle);
        dialog.setContentView(layout);
        dialog.setTitle(title);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(gravity);

        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        return dialog;

    }

    /**
     * 功能描述：在指定位置显示无标题对话框
     */
    public static Dialog showNoTitleDialog(Context cxt, int layout, int xpos, int ypos) {
    	// No gravity is set, so xpos and ypos apply against the R.style.Dialog window's own
    	// gravity; the size is fixed at 100 by 100 pixels.
    	Dialog dialog = new Dialog(cxt, R.style.Dialog);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = xpos;
        lp.y = ypos;
        lp.width = 100;
        lp.height = 100;
        lp.alpha = 0.7f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }


    /**
     * Same as shareInfo except for placement.
     */
    public ShareInfoComponent shareNoticeInfo(final Context context, View messageLayout, final int layoutid, final String copyContent) {
        ShareInfoComponent shareInfoComponent = new ShareInfoComponent();

        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);

        dialog.setContentView(layoutid);

        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        if (messageLayout != null) {
            int[] location = new int[2];
            // Uses window coordinates rather than screen ones and raises the popup by the anchor's
            // height plus 20px, with no dp scaling or clamping: an anchor at y = 400 with height
            // 60 gives y = 320.
            messageLayout.getLocationInWindow(location);
            int touchx = location[0];
            int touchy = location[1];
            touchy = touchy - messageLayout.getHeight() - 20;
            lp.x = touchx;
            lp.y = touchy;
        }
        lp.alpha = 0.7f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        shareInfoComponent.setDialog(dialog);

        TextView button_copy = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_copy);
        shareInfoComponent.setCopybutton(button_copy);
        button_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copyContent);
                dialog.dismiss();

            }
        });
        TextView button_forward = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_forward);
        shareInfoComponent.setForwardbutton(button_forward);

        TextView button_delete = (TextView) dialog.findViewById(com.valrivel.common.R.id.button_delete);
        shareInfoComponent.setDeletebutton(button_delete);

        return shareInfoComponent;
    }
}
