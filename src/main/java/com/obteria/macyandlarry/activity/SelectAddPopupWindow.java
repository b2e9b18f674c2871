/*
 * Builds and runs the add-menu popup. The constructor inflates the layout and wires the fixed
 * entries, setType then shows the send entries by message type and teacher role, and
 * setPositonDownTitle places the popup under a title bar. Photo share is a chain of callbacks: a
 * camera permission request, then a capture started on the hosting activity, then onActivityResult
 * (which that activity must forward here), then a background resample in SampleTask, and finally
 * sendImage opening GroupTreeActivity. tmpFile carries the capture file between these steps, so
 * the same popup instance must receive the result.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.notice.NoticeSendActivity;
import com.obteria.macyandlarry.activity.qrcode.ZbarActivity;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.config.PERMISSIONS;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.permission.RxPermissions;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;

import rx.functions.Action1;

/**
 * The "add" popup menu offers group chat, photo share, scan, help and, for teachers, send notice,
 * reminder and homework.
 * Clicks go to the caller's listener or, if that is null, to menuItemsOnClick.
 */
public class SelectAddPopupWindow extends PopupWindow {
    /**
     * Remembers the caller's listener so addMore can wire the send entries to the same target as
     * the fixed ones.
     */
    private View.OnClickListener mItemListener = null;

    /**
     * Also cast to Activity for window queries and startActivityForResult, which is why the
     * constructor takes one.
     */
    private Context mCxt;
    private View mMenuView;

    public SelectAddPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mCxt = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.act_addmenu_layout, null);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // Width comes from a dimension resource, while height wraps the content.
        int popWidth = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);

        this.setContentView(mMenuView);
        this.setWidth(popWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with the non-null background below (fully transparent), lets
        // the popup close on an outside touch or the back key.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwindow_style);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        // The send entries are not wired here; they get their listeners only through setType.
        if (itemsOnClick != null) {
            mMenuView.findViewById(R.id.group_chat).setOnClickListener(itemsOnClick);
            mMenuView.findViewById(R.id.photo_share).setOnClickListener(itemsOnClick);
            mMenuView.findViewById(R.id.saoyisao).setOnClickListener(itemsOnClick);
            mMenuView.findViewById(R.id.help).setOnClickListener(itemsOnClick);
        } else {
            // menuItemsOnClick is a field initializer, so it is already set when this constructor
            // body runs.
            mMenuView.findViewById(R.id.group_chat).setOnClickListener(menuItemsOnClick);
            mMenuView.findViewById(R.id.photo_share).setOnClickListener(menuItemsOnClick);
            mMenuView.findViewById(R.id.saoyisao).setOnClickListener(menuItemsOnClick);
            mMenuView.findViewById(R.id.help).setOnClickListener(menuItemsOnClick);
        }

        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The menu root can hold space above the visible panel, and a release above
                // pop_layout2's top closes the popup. For example, with the panel top at 40 px, a
                // release at y = 25 dismisses the popup and one at y = 60 does not.
                int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so touches on the menu root are consumed even when
                // nothing happens.
                return true;
            }
        });
        mItemListener = itemsOnClick;
    }

    /**
     * Built-in handler. Each entry opens its screen with a message_type extra (10 notice, 6
     * reminder, 7 homework, 9 group message) and a title, or starts the camera, scan or help flow.
     * Every click then dismisses the popup.
     */
    protected View.OnClickListener menuItemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            LogUtil.i("add menu onclick! view: "+view.toString());
            switch (view.getId()) {
                case R.id.ll_msg_send:
                    // 发送通知
                    mCxt.startActivity(new Intent(mCxt, NoticeSendActivity.class).putExtra("message_type", 10).putExtra("title", "发通知"));
                    break;
                case R.id.ll_remind_send:
                    mCxt.startActivity(new Intent(mCxt, SendNoticeActivity.class).putExtra("message_type", 6).putExtra("title", "发提醒"));
                    break;
                case R.id.ll_homework_send:
                    mCxt.startActivity(new Intent(mCxt, SendNoticeActivity.class).putExtra("message_type", 7).putExtra("title", "发作业"));
                    break;
                case R.id.group_chat:
                    //群组聊天
                    LogUtil.i("group chat...");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "发消息");
                    bundle.putInt("message_type", 9);
                    Intent intentGroupMsg = new Intent(mCxt, GroupTreeActivity.class);
                    intentGroupMsg.putExtras(bundle);
                    mCxt.startActivity(intentGroupMsg);
                    break;

                case R.id.photo_share:
                    LogUtil.i("photo shared...");
                    // The capture continues in onActivityResult after the popup has already been
                    // dismissed.
                    processCamera();
                    break;

                case R.id.saoyisao:
                    LogUtil.i("sao yi sao...");
                    processScan();
                    break;
                case R.id.help:
                    // Help opens a web page for the current user's mobile number.
                    User user = ProcessUtil.getUser(mCxt);
                    new WebBiz(mCxt).openHelpHTml(mCxt, user.getMobile());
                    break;
            }
            dismiss();
        }
    };


    /**
     * Uses the caller's listener when one was given, otherwise the built-in one. Type 9 shows all
     * entries; any other type only shows or hides the send entries and the line by teacher
     * role.
     */
    private void addMore(int type) {
        View.OnClickListener itemsOnClick;
        if (mItemListener != null) {
            itemsOnClick = mItemListener;
        } else {
            itemsOnClick = menuItemsOnClick;
        }
        // The role is read on every call, so each setType reflects the current user.
        boolean isTeacher = ProcessUtil.getUser(mCxt).isTeacher();
        // Type 9 makes every entry visible and rewires them all; the send divider
        // ll_msg_sended_line is not touched in this branch.
        if (type == 9) {//群组聊天
            if (isTeacher) {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.VISIBLE);
            } else {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.GONE);
            }
            mMenuView.findViewById(R.id.ll_msg_send).setOnClickListener(itemsOnClick);

            mMenuView.findViewById(R.id.group_chat).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.group_chat_line).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.group_chat).setOnClickListener(itemsOnClick);

            mMenuView.findViewById(R.id.photo_share).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.photo_share_line).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.photo_share).setOnClickListener(itemsOnClick);

            mMenuView.findViewById(R.id.saoyisao).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.saoyisao_line).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.saoyisao).setOnClickListener(itemsOnClick);

            mMenuView.findViewById(R.id.help).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.help).setOnClickListener(itemsOnClick);
        } else if (type == 6) {
            // Type 6 and any other type show the send entry and its divider only for teachers.
            if (isTeacher) {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.VISIBLE);
                mMenuView.findViewById(R.id.ll_msg_sended_line).setVisibility(View.VISIBLE);
            } else {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.GONE);
                mMenuView.findViewById(R.id.ll_msg_sended_line).setVisibility(View.GONE);
            }

            mMenuView.findViewById(R.id.ll_msg_send).setOnClickListener(itemsOnClick);
        } else {
            if (isTeacher) {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.VISIBLE);
                mMenuView.findViewById(R.id.ll_msg_sended_line).setVisibility(View.VISIBLE);
            } else {
                mMenuView.findViewById(R.id.ll_msg_send).setVisibility(View.GONE);
                mMenuView.findViewById(R.id.ll_msg_sended_line).setVisibility(View.GONE);
            }
            mMenuView.findViewById(R.id.ll_msg_send).setOnClickListener(itemsOnClick);
        }
        // 发提醒、发作业与发通知一同显示
        for (int id : new int[]{R.id.ll_remind_send, R.id.ll_homework_send}) {
            // Remind and homework copy the send entry's visibility, so non-teachers never see
            // them: if ll_msg_send is GONE, both become GONE.
            mMenuView.findViewById(id).setVisibility(mMenuView.findViewById(R.id.ll_msg_send).getVisibility());
            mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
        }
    }

    /**
     * Only types 6 and 9 change the menu; any other value leaves the send entries unwired and at
     * their layout visibility.
     */
    public void setType(int type){
        switch (type){
            case 6 :
                addMore(type);
                break;
            case 9 :
                addMore(type);
                break;
        }
    }

    /**
     * Anchors the popup at the top right, 5 px in from the right edge and just below the given
     * view. The visible frame's top gives the status bar height, so a 60 px status bar plus a 120
     * px title places the popup at y = 180.
     */
    public void setPositonDownTitle(View view) {
        Rect frame = new Rect();
        ((Activity) mCxt).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 5, statusBarHeight
                + view.getHeight());
    }

    private void openScan() {
        Intent intent = new Intent(mCxt, ZbarActivity.class);
        mCxt.startActivity(intent);
    }

    private void processScan() {
        // The scan screen opens only after camera permission is granted; a refusal shows a toast
        // and nothing else.
        RxPermissions.getInstance(mCxt).request(PERMISSIONS.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            com.valrivel.common.utils.LogUtil.d("所有权限允许");
                            openScan();
                        } else {
                            // 未获取拍照权限
                            com.valrivel.common.utils.LogUtil.e("部分权限拒绝");
                            Toast.makeText(mCxt, R.string.permission_camara_refuse_for_scan, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }
    private void processCamera() {
        // Same permission gate as processScan, leading to openCamera, with a share-specific
        // refusal message.
        RxPermissions.getInstance(mCxt).request(PERMISSIONS.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            com.valrivel.common.utils.LogUtil.d("所有权限允许");
                            openCamera();
                        } else {
                            // 未获取拍照权限
                            com.valrivel.common.utils.LogUtil.e("部分权限拒绝");
                            Toast.makeText(mCxt, R.string.permission_camara_refuse_for_share, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用照相机

        String dir = "/unxin/images/origina/";
        // A millisecond timestamp gives each shot its own file name; tmpFile keeps the file for
        // onActivityResult.
        tmpFile = FileUtil.createFile(dir, System.currentTimeMillis() + ".jpg");

        Uri photoUri = Uri.fromFile(tmpFile);
        // The output Uri makes the camera write into tmpFile. The result goes to the hosting
        // activity under request code 1, which onActivityResult checks for.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        ((Activity) mCxt).startActivityForResult(intent, 1);
    }

    /**
     * Builds an outgoing image message of type 2 from the current user, carrying both image paths
     * and marked as not incoming and read. It is passed to GroupTreeActivity under
     * "photo_share_data" with message_type 9; no network send happens here.
     */
    private void sendImage(String thumbImg, String sourceImg) {

        final Message msg = new Message();
        User user = ProcessUtil.getUser(mCxt);
        msg.sender_id = user.getUserId();
        msg.setSend_state(1);
        msg.message_type = 2;
        msg.source_image_url = sourceImg;
        msg.thumb_image_url = thumbImg;
        msg.is_come = 0;
        msg.send_state = 0;
        msg.is_read = 1;

        Bundle bundle = new Bundle();
        Intent chatDetailIntent = new Intent(mCxt, GroupTreeActivity.class);
        bundle.putSerializable("photo_share_data", msg);
        bundle.putInt("message_type", 9);
        chatDetailIntent.putExtras(bundle);
        mCxt.startActivity(chatDetailIntent);
    }

    protected void showToast(String txt) {
        Toast.makeText(mCxt, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a successful request 1 is handled. A missing or zero-length file, as when the camera
     * wrote nothing, shows a failure toast instead of resampling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("requestCode: "+Integer.toString(requestCode)+"| resultCode: "+Integer.toString(resultCode));
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {  // 拍照
            if (tmpFile != null && tmpFile.length() > 0) {
                new SampleTask().execute(tmpFile);
            } else {
                showToast("照片保存失败");
            }
        }
    }

    /**
     * These two are set by SampleTask on its background thread.
     */
    private File sampOriginalPic;
    private File thumbnail;
    private File tmpFile;//拍照输出的图片文件

    /**
     * Resamples off the main thread and returns the paths in the order thumbnail, then resampled
     * original, matching sendImage's parameters.
     */
    private class SampleTask extends FixedAsyncTask<File, Void, String[]> {

        public SampleTask() {
            super();
        }

        @Override
        protected String[] doInBackground(File... params) {
            long picStartTime = System.currentTimeMillis();
            LogUtil.i("开始图片重采样:" + DateUtil.getCurDate(picStartTime));
            File imgFile = null;
            String[] paths = null;
            try {
                imgFile = params[0];
                sampOriginalPic = PictureUtil.getSampOriginalPic(imgFile.getAbsolutePath());
                thumbnail = PictureUtil.getThumbnail(imgFile.getAbsolutePath());
                paths = new String[]{thumbnail.getAbsolutePath(), sampOriginalPic.getAbsolutePath()};
            } catch (Exception e) {
                // Any failure leaves paths null, which onPostExecute turns into a failure toast.
                e.printStackTrace();
                LogUtil.e("图片重采样失败");
            }
            return paths;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            long picEndTime = System.currentTimeMillis();
            LogUtil.i("完成图片重采样:" + DateUtil.getCurDate(picEndTime));
            // Sends only when both paths are present and non-empty; anything else reports the
            // resample failure.
            if (result != null && result.length == 2) {
                if (!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
                    sendImage(result[0], result[1]);
                } else {
                    showToast("图片重采样失败");
                }
            } else {
                showToast("图片重采样失败");
            }
        }

    }

}
