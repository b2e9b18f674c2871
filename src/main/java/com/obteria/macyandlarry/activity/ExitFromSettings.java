/*
 * Gives a choice between two buttons, picking from the gallery or capturing with the camera, for
 * either video or photos depending on the "showType" extra. It launches the system camera, gallery
 * and crop activities, then returns the resulting file path to its caller in a "filename" extra
 * through setResult before finishing. sourceUri, targetUri and tmpFile carry state from each
 * launch to its result in onActivityResult, where a photo goes through cropping before it is
 * returned. A touch outside the dialog layout closes the screen.
 */
package com.obteria.macyandlarry.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;

/**
 * 调用系统相关
 * <p>
 * 目前主要有：相册，相机
 */
public class ExitFromSettings extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell which launched activity is returning.
     */
    public static int REQ_CAMARA = 0;
    public static int REQ_CHOSE_PIC = 1;
    public static int REQ_CHOSE_VIDEO = 2;
    public static int REQ_VIDEO = 3;
    public static int REQ_CROP = 4;
    /**
     * Crop output size in dp; onCreate converts it to pixels with DensityUtil.dip2px and uses the
     * result for both width and height.
     */
    private static final float CROP_SIZE = 50.0F;
    private Uri sourceUri;
    private Uri targetUri;
    private int crop;
    private LinearLayout layout;
    private File tmpFile;
    /**
     * Stays 0 when the intent has no extras, so the photo labels are used, and the crop result is
     * returned with RESULT_OK.
     */
    private int showType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog_from_settings);
        if (getIntent().getExtras() != null)
            showType = getIntent().getExtras().getInt("showType");

        if (showType == BaseWebActivity.MediaType.video) {
            ((Button) findViewById(R.id.exitBtn0)).setText("选择视频");
            ((Button) findViewById(R.id.exitBtn1)).setText("拍摄视频");
        } else {
            ((Button) findViewById(R.id.exitBtn0)).setText("选择照片");
            ((Button) findViewById(R.id.exitBtn1)).setText("相机拍照");
        }

        crop = DensityUtil.dip2px(ExitFromSettings.this, CROP_SIZE);
        layout = (LinearLayout) this.findViewById(R.id.exit_layout2);
        // The layout consumes its own clicks and shows a toast, so only touches that land outside
        // it reach onTouchEvent.
        layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets touches that no view consumed, which closes the screen.
        finish();
        return true;
    }

    /**
     * 拍照
     */
    public void exitbutton1(View v) {
        if (showType == BaseWebActivity.MediaType.video) {//视频
            WriteLogToFile.saveLogToFile("button:" + showType);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri)
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);//限定录制时间为3分钟
            startActivityForResult(intent, REQ_VIDEO);
        } else {//图片
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes the photo to this file URI; the REQ_CAMARA result then checks that
            // the same file has content.
            tmpFile = FileUtil.createFile("/unxin/images/origina/", System.currentTimeMillis() + ".jpg");
            sourceUri = Uri.fromFile(tmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
            startActivityForResult(intent, REQ_CAMARA);
        }
    }

    /**
     * 选择照片
     */
    public void exitbutton0(View v) {
        try {
            if (showType == BaseWebActivity.MediaType.video) {//视频
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_CHOSE_VIDEO);
            } else {//图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_CHOSE_PIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "选择文件失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The literal request code 2 equals REQ_CHOSE_VIDEO, so onActivityResult would treat its
     * result in the video-choosing branch.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        // filter to only show openable items.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "选择文件"),
                    2);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        WriteLogToFile.saveLogToFile("exitfromseting requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Results with any code other than RESULT_OK fall through every branch, and the screen
        // stays open.
        if (requestCode == REQ_CAMARA && resultCode == RESULT_OK) {// 拍摄照片
            if (tmpFile != null && tmpFile.length() > 0) {//在不兼容的手机里，检查下目标文件是否有内容
                // tmpFile is replaced by a new file that the crop writes to, while sourceUri still
                // points at the captured photo.
                tmpFile = FileUtil.createFile("/unxin/images/origina/", System.currentTimeMillis() + ".jpg");
                targetUri = Uri.fromFile(tmpFile);
                //裁剪
                cropImageUri(sourceUri, targetUri, crop, crop, REQ_CROP);
            }
        } else if (requestCode == REQ_CHOSE_PIC && resultCode == RESULT_OK) {// 选择照片
            if (data != null) {
                sourceUri = data.getData();
                if (sourceUri != null) {
                    //裁剪
                    tmpFile = FileUtil.createFile("/unxin/images/origina/", System.currentTimeMillis() + ".jpg");
                    targetUri = Uri.fromFile(tmpFile);
                    cropImageUri(sourceUri, targetUri, crop, crop, REQ_CROP);
                } else {
                    showToast("打开文件失败");
                }
            }
        } else if (requestCode == REQ_CHOSE_VIDEO && resultCode == RESULT_OK) {// 选择视频
            if (data != null) {
                WriteLogToFile.saveLogToFile("视频开始获取视频数据1");
                sourceUri = data.getData();
                if (sourceUri != null) {
                    String filePath = ImageUtil.getPath(this, sourceUri);
                    // A chosen video returns MediaType.chosefile as the result code, while a
                    // recorded one returns MediaType.video, so the caller can tell them apart.
                    setResult(BaseWebActivity.MediaType.chosefile, new Intent(this, PaiKeWebActivity.class).putExtra("filename", filePath));
                    finish();
                } else {
                    showToast("打开文件失败");
                }
            }
        } else if (requestCode == REQ_VIDEO && resultCode == RESULT_OK) {//拍摄视频
            if (data != null) {
                WriteLogToFile.saveLogToFile("视频开始获取视频数据1");
                sourceUri = data.getData();
                if (sourceUri != null) {
                    String filePath = ImageUtil.getPath(this, sourceUri);
                    WriteLogToFile.saveLogToFile("视频开始获取视频数据2:文件路径：" + filePath);
                    setResult(BaseWebActivity.MediaType.video, new Intent(this, PaiKeWebActivity.class).putExtra("filename", filePath));
                    finish();
                } else {
                    showToast("打开文件失败");
                }
            }

        } else if (requestCode == REQ_CROP && resultCode == RESULT_OK) { //裁剪照好照片后并传递给聊天页面
            // The length check on tmpFile is done on the crop's output file, which cropImageUri
            // was told to write through EXTRA_OUTPUT.
            if (data != null || targetUri != null) {
                if (tmpFile != null && tmpFile.length() > 0) {
                    // A non-zero showType is passed back as the result code itself; with 0,
                    // RESULT_OK is used.
                    if (showType != 0) {//表示从网页发起请求
                        setResult(showType, new Intent(this, ChatDetailActivity.class).putExtra("filename", tmpFile.getAbsolutePath()));
                    } else {
                        setResult(RESULT_OK, new Intent(this, ChatDetailActivity.class).putExtra("filename", tmpFile.getAbsolutePath()));
                    }
                    finish();
                } else {
                    showToast("打开文件失败");
                }
            }
        }
    }

    /**
     * 查询路径
     */
    private String queryPath(Uri selectedImage, Intent data) {
        // Reads the MediaStore DATA column from the first row; when the cursor has no rows, it
        // shows a dialog and returns null.
        String picturePath = null;
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
        if (!c.moveToNext()) {
            DialogUtil.showDialog(getContext(), "暂不支持!");
        } else {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            picturePath = c.getString(columnIndex);
            c.close();
            LogUtil.i("picturePath:" + picturePath);
        }
        return picturePath;
    }

    /**
     * 启动系统裁剪工具
     */
    private void cropImageUri(Uri sourceUri, Uri tagrgetUri, int outputX, int outputY,
                              int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values make the crop selection square, and the output is then outputX by
        // outputY pixels.
        intent.putExtra("aspectX", 100);
        intent.putExtra("aspectY", 100);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tagrgetUri);
        // With return-data false, the cropped image is written to the EXTRA_OUTPUT URI and not
        // returned inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);

    }

}
