/*
 * Static helpers that classify a resource by its extension string and open it the matching way:
 * media goes to the video player activity, document types go to an external viewer through an
 * ACTION_VIEW intent, and pictures, GIFs and web messages open in-app screens. openNetFile picks
 * the route for a URL, and dealNetFile reuses a local copy or downloads through DownloadUtils
 * behind a progress dialog before opening it. Other helpers send the "showtabtip" and chat-list
 * broadcasts, show or hide the soft keyboard, vibrate and cancel notifications. Several methods
 * cast the Context to BaseActivity, so they need a context of that type.
 */
package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obteria.macyandlarry.activity.RecommendDetail;
import com.obteria.macyandlarry.activity.messages.GalleryActivity;
import com.obteria.macyandlarry.activity.messages.GifActivity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.DownloadUtils;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import io.vov.vitamio.activity.VideoPlayerActivity;

import java.io.File;

public class UIHelper {

    /**
     * Starts the video player with the URL under "path"; when title is null or empty, the title
     * falls back to a file name derived from the GBK-decoded URL without its suffix.
     */
    public static void playVideo(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("title", TextUtils.isEmpty(title) ? FileUtil.getFileNameByUrlNoSuffix(FileUtil.gbkStrDecode(url)) : title);
        ctx.startActivity(intent);
    }


    /**
     * Only "m3u8" matches; equals is called on the literal, so a null type gives false rather than
     * throwing.
     */
    public static boolean isReal(String patternType) {
        return "m3u8".equals(patternType);
    }

    /**
     * Returns -1 for a null or empty URL, otherwise the drawable getLogo picks for the type
     * StringUtil.patternType extracts from the URL.
     */
    public static int getIcon(String url) {
        return TextUtils.isEmpty(url) ? -1 : getLogo(StringUtil.patternType(url));
    }


    /**
     * Matching is exact and case-sensitive, so "DOC" or null falls through to resource_default.
     * Old and new extensions share one icon (doc and docx both give ico_docx), and only "htm", not
     * "html", gets the html icon.
     */
    public static int getLogo(String type) {
        int resId;
        if ("doc".equals(type)) {
            resId = R.drawable.ico_docx;
        } else if ("xls".equals(type)) {
            resId = R.drawable.ico_xlsx;
        } else if ("ppt".equals(type)) {
            resId = R.drawable.ico_pptx;
        } else if ("txt".equals(type)) {
            resId = R.drawable.ico_txt;
        } else if ("pdf".equals(type)) {
            resId = R.drawable.ico_pdf;
        } else if ("docx".equals(type)) {
            resId = R.drawable.ico_docx;
        } else if ("pptx".equals(type)) {
            resId = R.drawable.ico_pptx;
        } else if ("htm".equals(type)) {
            resId = R.drawable.html;
        } else if ("xlsx".equals(type)) {
            resId = R.drawable.ico_xlsx;
        }

        //音频
        else if ("mp3".equals(type)) {
            resId = R.drawable.ico_mp3;
        } else if ("mp4".equals(type)) {
            resId = R.drawable.ico_mp4;
        }

        //图片
        else if ("png".equals(type) || "jpg".equals(type) || "jpeg".equals(type) || "bmp".equals(type) || "gif".equals(type)) {
            resId = R.drawable.ico_image;
        } else {
            resId = R.drawable.resource_default;
        }

        return resId;
    }

    /**
     * These eight types, txt included, are the ones openNetFile hands to dealNetFile and then to
     * an external viewer.
     */
    public static boolean isOffice(String patternType) {
        return "doc".equals(patternType) || "xls".equals(patternType) || "ppt".equals(patternType) || "pdf".equals(patternType)
                || "docx".equals(patternType) || "pptx".equals(patternType) || "xlsx".equals(patternType) || "txt".equals(patternType);
    }

    /**
     * openNetFile and dealNetFile use this to choose showVideo over showOffice, so mp3 and m3u8
     * also go to the video player.
     */
    public static boolean isMedia(String patternType) {
        return "mp4".equals(patternType) || "3gp".equals(patternType) || "mp3".equals(patternType) || "m3u8".equals(patternType);
    }

    public static boolean isMp3(String patternType) {
        return "mp3".equals(patternType);
    }


    /**
     * gif is not included here; isGif covers it separately.
     */
    public static boolean isPicture(String patternType) {
        return "jpg".equals(patternType) || "jpeg".equals(patternType) || "png".equals(patternType) || "bmp".equals(patternType);
    }

    public static boolean isGif(String patternType) {
        return "gif".equals(patternType);
    }

    public static boolean isWeb(String patternType) {
        return "htm".equals(patternType) || "html".equals(patternType);
    }

    /**
     * The cast throws ClassCastException unless ctx is a BaseActivity; no extras are passed.
     */
    public static void showPictures(Context ctx) {
        ((BaseActivity) ctx).openActivity(GalleryActivity.class);
    }


    public static void showGifs(Context ctx) {
        ((BaseActivity) ctx).openActivity(GifActivity.class);
    }

    /**
     * Does nothing when the message or its detail is null. Otherwise the message is passed
     * serialized under "forward_msg" through whichever base class the context extends; a context
     * of neither type fails the BaseActivity cast.
     */
    public static void showWeb(Context ctx, final Message recommend) {
        if (recommend != null && recommend.getDetail() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("forward_msg", recommend);
            if (ctx instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) ctx).openActivity(RecommendDetail.class, bundle);
            } else {
                ((BaseActivity) ctx).openActivity(RecommendDetail.class, bundle);
            }
        }
    }

    /**
     * Asks the system for any app that can view the file with the MIME type derived from type. If
     * none is installed, the exception is printed and an alert asks the user to install Office
     * software, which again requires ctx to be a BaseActivity.
     */
    public static void showOffice(Context ctx, File file, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), StringUtil.getMimeType(type));
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ((BaseActivity) ctx).showAlertDialog("提示", "请安装Office软件");
        }
    }

    /**
     * Hands the file to the package installer via the APK MIME type; unlike showOffice,
     * ActivityNotFoundException is not caught here and reaches the caller.
     */
    public static void installApk(Context ctx, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /**
     * showTab, toggleTab and showUpdateTips all send the "showtabtip" action and differ only in
     * the extras they carry; this one sends info "main_tab_chat".
     */
    public static void showTab(final Context context) {
        Intent countMessageNumIntent = new Intent("showtabtip");
        countMessageNumIntent.putExtra("info", "main_tab_chat");
        context.sendBroadcast(countMessageNumIntent);
    }

    /**
     * 切换tab和fragment动态显示
     *
     * @param context
     * @param checkId 要切换到的tab
     */
    public static void toggleTab(Context context, int checkId) {
        Intent mIntent = new Intent("showtabtip");
        mIntent.putExtra("checkedId", checkId);
        context.sendBroadcast(mIntent);
    }

    public static void showUpdateTips(Context context, boolean isShow) {
        Intent mIntent = new Intent("showtabtip");
        mIntent.putExtra("info", "main_tab_contacts_show");
        // The flag travels as the string "1" or "0", not as a boolean extra.
        mIntent.putExtra("isshow", isShow ? "1" : "0");
        context.sendBroadcast(mIntent);
    }

    public static void notifyNewMsg(final Context context, int pageNum) {
        // Concatenates to the action "com.obteria.macyandlarry.activity.CHATLIST".
        context.sendBroadcast(new Intent("com.obteria.macyandlarry.activity"
                + ".CHATLIST").putExtra("isRecommend", true).putExtra("pageNum", pageNum));
    }


    /**
     * 播放视频
     *
     * @param context 调用者
     * @param url     视频播放路径 (本地路劲或者远程路径)
     */
    @TargetApi(15)
    public static void showVideo(final Context context, String url) {
        // The title is passed as null, so playVideo derives one from the URL.
        playVideo(context, null, url);
    }

    public static void dealNetFile(final Context ctx, String url) {
        final String type = StringUtil.patternType(url);
        final boolean isMedia = isMedia(type);

        if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
            if (isMedia) {
                showVideo(ctx, "file://" + FileUtil.getFilePathByUrl(url));
            } else {
                showOffice(ctx, FileUtil.createFileByUrl(url), type);
            }
            return;
        }

        // Without a local copy, a horizontal progress dialog is shown and the shared DownloadUtils
        // instance downloads the file; the callbacks below drive the dialog.
        final DownloadUtils instance = DownloadUtils.getInstance();
        final ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("资源链接");
        dialog.setMessage("下载中...");
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        // Outside touches are disabled, so cancelling means the back key; it dismisses the dialog,
        // deletes the file at the URL's local path and stops the download.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                FileUtil.deleteFile(FileUtil.getFilePathByUrl(url));
                instance.cancle();
            }
        });
        dialog.show();
        instance.download(ctx, url, new DownloadUtils.CallBack() {
            @Override
            public void onSuccess(File cacheFile) {
                LogUtil.i("onSuccess url: " + url);
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (isMedia) {
                    UIHelper.showVideo(ctx, "file://" + cacheFile.getAbsolutePath());
                } else {
                    UIHelper.showOffice(ctx, cacheFile, type);
                }
            }

            @Override
            public void onStart(int totle) {
                if (dialog != null) {
                    // Progress is tracked in kilobytes: a 5,242,880-byte total gives a max of
                    // 5120, and integer division drops any remainder under 1024 bytes.
                    dialog.setMax(totle / 1024);
                }
            }

            @Override
            public void onProcess(int currentLength) {
                if (dialog != null) {
                    // currentLength is scaled the same way, so 1,048,576 bytes read shows as 1024
                    // of 5120.
                    dialog.setProgress(currentLength / 1024);
                }
            }

            @Override
            public void onFailure(String reason) {
                // On failure the dialog closes, a toast asks the user to retry, and the file at
                // the URL's local path is deleted so the partial download is removed.
                LogUtil.e("reason: " + reason);
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((BaseActivity) ctx).showToast("资源打开失败，请您重试或联系客服400-0000000");
                FileUtil.deleteFile(FileUtil.getFilePathByUrl(url));
            }
        });
    }

    /**
     * Shows the soft keyboard for view with flags 0, meaning no extra show options.
     */
    public static void showKeyBoard(final Context context, final View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param edit
     */
    public static void hideKeyBoard(final Context context, EditText edit) {
        // Skips when the field is null or not attached to a window, since there is no token to
        // hide against; HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED.
        if (edit != null && edit.getWindowToken() != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Office types go straight to dealNetFile; media plays a local copy if one exists, otherwise
     * an alert warns about data use and lets the user stream or download first. Other types get no
     * action, and any exception is printed and logged instead of reaching the caller.
     */
    public static void openNetFile(final Context ctx, final String finalPath) {
        try {
            String url = finalPath;
            final String type = StringUtil.patternType(url);

            if (isOffice(type)) {
                dealNetFile(ctx, finalPath);
            } else if (isMedia(type)) {
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    showVideo(ctx, "file://" + FileUtil.getFilePathByUrl(url));
                } else {
                    DialogInterface.OnClickListener openListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            // Streams from the original remote path rather than a local file.
                            UIHelper.showVideo(ctx, finalPath);
                        }
                    };

                    DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            UIHelper.dealNetFile(ctx, finalPath);
                        }
                    };

                    ((BaseActivity) ctx).showAlertDialog("提示", "浏览资源将消耗流量，建议您在wifi环境下使用", "打开", "下载",
                            openListener, downloadListener, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * Vibrates once for the given duration; the app needs the VIBRATE permission for this call.
     */
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }


    public static void cancleNotify(Context ctx, int id) {
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with this id and no tag.
        nm.cancel(id);
    }
}
