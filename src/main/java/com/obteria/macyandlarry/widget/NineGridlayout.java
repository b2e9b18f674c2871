/*
 * Lays out up to nine thumbnails in a three-column grid of square cells with a 4dp gap between
 * them. setImagesData copies at most nine attachments, then reuses or trims the ImageView children
 * and binds each one to its attachment. onMeasure derives the cell size from the width, and
 * onLayout places each child by row and column. A tap on an image goes to the listener from
 * setInternalClickLisener with this layout, the tapped view, its index and its AttachDescription.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.renlavik.eduxin.liaoning.R;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：每行3张、正方形，最多9张。点击一张图时回调内部点击监听，
 * 被点的控件 id 为 R.id.iv_send_notice_img，数据为该图的 AttachDescription。
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private List<AttachDescription> mImages = new ArrayList<AttachDescription>();
    private BaseListAdapter.OnInternalClickListener mClickListener;
    private int mGap;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 4dp to pixels, rounding to nearest; e.g. density 2.0 gives 8.5, which is
        // truncated to 8.
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setInternalClickLisener(BaseListAdapter.OnInternalClickListener l) {
        mClickListener = l;
    }

    public void setImagesData(List<AttachDescription> images) {
        mImages.clear();
        if (images != null) {
            // Items past the ninth are dropped, so a list of 12 shows only the first 9, and null
            // empties the grid.
            for (int i = 0; i < images.size() && i < MAX_COUNT; i++) {
                mImages.add(images.get(i));
            }
        }
        // 复用已有的图片控件，多余的移除
        while (getChildCount() > mImages.size()) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < mImages.size(); i++) {
            ImageView iv;
            if (i < getChildCount()) {
                iv = (ImageView) getChildAt(i);
            } else {
                iv = new ImageView(getContext());
                // Every grid image gets the same id, so a listener can't tell them apart by id;
                // the position argument does that.
                iv.setId(R.id.iv_send_notice_img);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(iv);
            }
            bindImage(iv, i);
        }
        requestLayout();
    }

    private void bindImage(final ImageView iv, final int position) {
        final AttachDescription attach = mImages.get(position);
        // The listener is replaced on every bind, so a reused view reports its current index and
        // attachment rather than those of an earlier bind.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.OnInternalClick(NineGridlayout.this, v, position, attach);
                }
            }
        });
        String path = attach.getThumbImgUrl();
        // An empty path leaves the view blank instead of showing whatever a reused view held
        // before.
        if (TextUtils.isEmpty(path)) {
            iv.setImageDrawable(null);
            return;
        }
        if (path.startsWith("/cache")) {
            path = Init.getInstance().getJIEKOU_BASE_URL() + path;
        } else if (!path.startsWith("http") && !path.startsWith("file://")) {
            path = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(path, iv, ImgOptionBuilder.getThumbImgOptions());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // The cell side is the inner width minus two gaps, split three ways; e.g. width 330, no
        // padding and gap 8 give (330-16)/3 = 104. It is clamped at 0 when padding and gaps exceed
        // the width.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mGap * (COLUMNS - 1)) / COLUMNS);
        // Ceiling division: 4 images give (4+2)/3 = 2 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Height follows from the width alone; 2 rows of 104 with gap 8 give 216 before padding.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The cell size is read back from the measured child, so layout relies on onMeasure
            // having run for the current children.
            int cell = child.getMeasuredWidth();
            // Index 4 lands at row 1, column 1, the middle cell.
            int row = i / COLUMNS;
            int col = i % COLUMNS;
            int left = getPaddingLeft() + col * (cell + mGap);
            int top = getPaddingTop() + row * (cell + mGap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
