/*
 * Lists files with a check box for deletion and keeps two running totals: how many files are
 * checked, and their combined size. Touching a check box toggles the item's delete flag and
 * updates both totals. Every size change goes through setSelectedSize, which reports the new total
 * to the callback. Pressing the row asks the callback to open the file's path.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.listener.AdapterCacheMananerListener;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class FileItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FileItem> mData = null;
    /**
     * The number of checked items; it is adjusted by the touch handler and overwritten by
     * setDelCount.
     */
    private int mDelCount = 0;
    /**
     * The total size of the checked items, kept in step with mDelCount.
     */
    private long mSelectSize = 0;
    private AdapterCacheMananerListener mCallback = null;

    public FileItemAdapter(final Context context, final List<FileItem> object, AdapterCacheMananerListener callback) {
        mContext = context;
        mData = object;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCallback = callback;
    }

    public int getDelCount() {
        return mDelCount;
    }

    /**
     * Handles only the bulk cases. A count of 0 gives size 0, and a count equal to the list size
     * sums every item's size, for example items of 100 and 250 give 350. Any other count also
     * yields 0. Item delete flags are not changed here.
     */
    public void setDelCount(int count) {
        mDelCount = count;
        if (mData != null) {
            long size = 0;
            if (count == 0) {
                size = 0;
            } else {
                if (count == mData.size()) {
                    for (int i = 0; i < mData.size(); i++) {
                        size += mData.get(i).getSize();
                    }
                }
            }

            setSelectedSize(size);
        }
    }

    public long getSelectedSize() {
        return mSelectSize;
    }

    /**
     * Every size update is reported to the callback when one is set.
     */
    public void setSelectedSize(long size) {
        mSelectSize = size;
        if (mCallback != null) {
            mCallback.updateSize(mSelectSize);
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        // Returns null for a null or empty list; otherwise the index is passed straight to the
        // list.
        return ((mData == null) || (mData.size() == 0)) ? null : mData.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        FileitemViewHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, so the row root's layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_file_manager, null);
            holder = new FileitemViewHolder();
            holder.checkView = (ImageView) convertView.findViewById(R.id.fileitem_checked);
            holder.typeView = (ImageView) convertView.findViewById(R.id.fileitem_type);
            holder.titleView = (TextView) convertView.findViewById(R.id.fileitem_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.fileitem_size);
            holder.pressView = (LinearLayout) convertView.findViewById(R.id.fileitem_onpress_layout);
            convertView.setTag(holder);
        } else {
            holder = (FileitemViewHolder) convertView.getTag();
        }

        final FileItem itemData = (FileItem) getItem(index);
        if (itemData != null) {
            // The listener is re-created on every bind so it captures this row's item. Only
            // ACTION_DOWN toggles the item and is consumed; other actions return false.
            holder.checkView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean ret = true;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemData.setDeleteFlag(itemData.getDeleteFlag() ? false : true);
                        // The count moves with the new flag: +1 when checked, -1 when unchecked.
                        mDelCount = itemData.getDeleteFlag() ? ++mDelCount : --mDelCount;
                        ((ImageView) view).setImageResource(getImageIdByFlag(itemData.getDeleteFlag()));
                        // For example, with 1024 already selected, checking a 512-byte file gives
                        // 1536, and unchecking it returns the total to 1024.
                        long size = itemData.getDeleteFlag() ? getSelectedSize() + itemData.getSize() : getSelectedSize() - itemData.getSize();
                        setSelectedSize(size);
                    } else {
                        ret = false;
                    }

                    return ret;
                }
            });

            holder.pressView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.i(v.getId());
                    if (mCallback != null) {
                        // Opening is left to the callback, which receives the item's path.
                        mCallback.open(itemData.getPath());
                    }
                }
            });

            // The check image is redrawn from the item's flag on every bind, so recycled rows show
            // the correct state.
            holder.checkView.setImageResource(getImageIdByFlag(itemData.getDeleteFlag()));
            holder.typeView.setImageResource(UIHelper.getIcon(itemData.getType()));
            holder.titleView.setText(itemData.getTitle());
            holder.sizeView.setText(FileUtil.formatFileSize(itemData.getSize()));
        }
        return convertView;
    }

    private int getImageIdByFlag(boolean flag) {
        return flag ? R.drawable.ucheck : R.drawable.uncheck;
    }

    private class FileitemViewHolder {
        ImageView checkView;
        ImageView typeView;
        TextView titleView;
        TextView sizeView;
        LinearLayout pressView;
    }
}
