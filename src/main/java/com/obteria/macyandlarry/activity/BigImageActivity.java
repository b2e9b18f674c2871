/*
 * Full-screen image viewer opened with a serialized Message. onCreate wires the back button and a
 * double-tap toggle on the ZommImageView, then resolves the message's image path and loads it with
 * the image loader. getImageUrl turns server-relative, remote and local paths into one loadable
 * URL.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.widget.ZommImageView;
import com.renlavik.eduxin.liaoning.R;

/**
 * 查看大图：显示消息(extra "msg")的原图，没有原图时显示缩略图；双击放大/还原
 */
public class BigImageActivity extends BaseActivity {

    private ZommImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_big_image);
        ImageButton back = (ImageButton) findViewById(R.id.image_btn_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("查看图片");

        imageView = (ZommImageView) findViewById(R.id.image_view);
        // onDown must return true so the detector receives the rest of the gesture; otherwise a
        // double tap would never be recognised.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above the minimum counts as zoomed in, so a double tap zooms back out;
                // at the minimum it jumps to the maximum.
                if (imageView.getScale() > imageView.getMiniZoom()) {
                    imageView.zoomTo(imageView.getMiniZoom());
                } else {
                    imageView.zoomTo(imageView.getMaxZoom());
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns the detector's result, so the events the detector
                // handles are consumed here.
                return detector.onTouchEvent(event);
            }
        });

        Message msg = null;
        if (getIntent().getExtras() != null) {
            msg = (Message) getIntent().getExtras().getSerializable("msg");
        }
        String url = getImageUrl(msg);
        // With no message or no usable path, nothing is loaded and the view stays empty.
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView, ImgOptionBuilder.getSourseImgOptions());
        }
    }

    /**
     * 服务器上的图片(/cache 开头)加接口地址，本地文件加 file://
     */
    private static String getImageUrl(Message msg) {
        if (msg == null) {
            return null;
        }
        // The original image is preferred; the thumbnail is used only when the original path is
        // empty.
        String path = !TextUtils.isEmpty(msg.source_image_url) ? msg.source_image_url : msg.thumb_image_url;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Example: "/cache/a.jpg" becomes the API base URL followed by "/cache/a.jpg".
        if (path.startsWith("/cache")) {
            return Init.getInstance().getJIEKOU_BASE_URL() + path;
        }
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }
}
