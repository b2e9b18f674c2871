/*
 * Plain holder that bundles the long-press share dialog with its copy, forward and delete buttons.
 * The dialog's creator can return all four at once, and the caller then hides buttons and attaches
 * click handlers.
 */
package com.obteria.business;

import android.app.Dialog;
import android.widget.TextView;

/**
 * 消息长按弹出的分享框(DialogUtil.shareInfo 创建)：对话框和它的复制、转发、删除按钮
 */
public class ShareInfoComponent {

    /**
     * Callers dismiss this dialog themselves inside each button handler; nothing here closes it.
     */
    private Dialog dialog;
    private TextView copybutton;
    private TextView forwardbutton;
    private TextView deletebutton;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public TextView getCopybutton() {
        return copybutton;
    }

    public void setCopybutton(TextView copybutton) {
        this.copybutton = copybutton;
    }

    public TextView getForwardbutton() {
        return forwardbutton;
    }

    public void setForwardbutton(TextView forwardbutton) {
        this.forwardbutton = forwardbutton;
    }

    public TextView getDeletebutton() {
        return deletebutton;
    }

    public void setDeletebutton(TextView deletebutton) {
        this.deletebutton = deletebutton;
    }
}
