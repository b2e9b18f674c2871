/*
 * Shows a set of pictures in a swipeable gallery with a double-tap zoom toggle. The pictures come
 * from the application's global data under the key "resourses", which must already hold a
 * ResDescribe. The gesture detector is attached to the gallery before the adapter receives any
 * data. If the key is absent or its list is empty, the gallery stays empty.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.GalleryAdapter;
import com.obteria.macyandlarry.entity.ResDescribe;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.widget.PicGallery;
import com.obteria.macyandlarry.widget.ZommImageView;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class GalleryActivity extends BaseActivity {

    private PicGallery pic_gallery;
    private GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);
        initTitle();
        initGallery();
        loadData();
    }

    private void initTitle() {
        ImageButton return_btn = (ImageButton) findViewById(R.id.image_btn_left);
        return_btn.setVisibility(View.VISIBLE);
        return_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("查看图片");
    }

    private void initGallery() {
        pic_gallery = (PicGallery) findViewById(R.id.pic_gallery);

        pic_gallery.setVerticalFadingEdgeEnabled(false);
        pic_gallery.setHorizontalFadingEdgeEnabled(false);
        // Double-tap and single-tap handling comes from MySimpleGesture through this detector.
        pic_gallery.setDetector(new GestureDetector(this, new MySimpleGesture()));
        galleryAdapter = new GalleryAdapter(this);
        pic_gallery.setAdapter(galleryAdapter);

    }

    private void loadData() {
        // 装载图片
        UxinApplication app = (UxinApplication) getApplicationContext();
        // Reads the shared entry rather than an intent extra, so the caller has to put the
        // ResDescribe there before starting this screen.
        Object obj = UxinApplication.getGlobData().get("resourses");
        if (obj != null) {
            ResDescribe resource = (ResDescribe) obj;
            List<VcomResourse> list = resource.res_list;
            // A null or empty res_list adds nothing to the adapter.
            if (null != list && list.size() > 0) {
                galleryAdapter.appendToList(list);
            }
        }
    }


    /**
     * Gesture callbacks for the gallery; only double-tap has an effect.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * 双击的 第二下 事件
         */
        public boolean onDoubleTap(MotionEvent e) {
            View view = pic_gallery.getSelectedView();
            // Double-taps on a selected view that is not a ZommImageView do nothing.
            if (view instanceof ZommImageView) {
                ZommImageView selectedView = (ZommImageView) view;

                // Toggles the zoom level: any scale above the minimum zooms back to the minimum,
                // and a view already at the minimum zooms to the maximum.
                if (selectedView.getScale() > selectedView.getMiniZoom())
                    selectedView.zoomTo(selectedView.getMiniZoom());
                else
                    selectedView.zoomTo(selectedView.getMaxZoom());
            }

            // Returns true to consume the double-tap whether or not a zoom happened.
            return true;
        }

        /**
         * 单击confirmed确认后的 事件
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are consumed without any action.
            return true;
        }
    }
}
