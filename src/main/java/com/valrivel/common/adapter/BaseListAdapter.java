/*
 * Base for list adapters in which a subclass supplies bindView and this class adds listeners for
 * child views in each row. getView calls bindView, then goes through the registered view ids and
 * attaches click and long-click handlers that hold the row, the position and the item.
 * Registrations are kept in SparseArrays keyed by view id, so each id has one listener, and they
 * take effect on rows bound after they are made.
 */
package com.valrivel.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。子类只需实现 bindView 绑定一行的数据。<br>
 * <br>
 * 行内控件的点击/长按：通过 setOnInViewClickListener(viewId, l) 注册后，每次 getView 绑定完一行，
 * 会给该行中 id 为 viewId 的控件设置监听，回调时带上行 View、被点击的控件、位置和该行数据。
 * <br>
 * 适配器直接持有构造时传入的列表（不复制），调用方修改该列表后调用 notifyDataSetChanged 即可刷新。
 *
 * @param <T> 数据类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;

    private SparseArray<OnInternalClickListener> mClickListeners = new SparseArray<OnInternalClickListener>();
    private SparseArray<OnInternalLongClickListener> mLongClickListeners = new SparseArray<OnInternalLongClickListener>();

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount never sees null.
        this.mList = (list == null) ? new ArrayList<T>() : list;
    }

    /**
     * 绑定一行数据
     *
     * @param position    位置
     * @param convertView 可复用的行 View，可能为 null
     * @param parent      父容器
     * @return 绑定好的行 View
     */
    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        // A null row from bindView is returned as it is, with no listeners set.
        if (view != null) {
            bindInternalListeners(view, position);
        }
        return view;
    }

    /**
     * 给行内已注册 id 的控件设置点击/长按监听，每次绑定都重设，使复用的行拿到本行的位置和数据
     */
    private void bindInternalListeners(final View convertView, final int position) {
        // Captured once per bind, so a later click reports the item that held this position when
        // the row was bound.
        final Object item = getItem(position);
        for (int i = 0; i < mClickListeners.size(); i++) {
            int viewId = mClickListeners.keyAt(i);
            final OnInternalClickListener l = mClickListeners.valueAt(i);
            // Rows without that id are skipped, so ids can be registered that only some row
            // layouts contain.
            View child = convertView.findViewById(viewId);
            if (child == null) {
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.OnInternalClick(convertView, v, position, item);
                }
            });
        }
        for (int i = 0; i < mLongClickListeners.size(); i++) {
            int viewId = mLongClickListeners.keyAt(i);
            final OnInternalLongClickListener l = mLongClickListeners.valueAt(i);
            View child = convertView.findViewById(viewId);
            if (child == null) {
                continue;
            }
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    l.onInternalLongClick(convertView, v, position, item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 添加一条数据并刷新
     */
    public void add(T e) {
        // Adds to the same list object that was passed in, so the caller's list gains the item
        // too.
        mList.add(e);
        notifyDataSetChanged();
    }

    /**
     * 追加多条数据并刷新
     */
    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        // Refreshes even when the argument is null.
        notifyDataSetChanged();
    }

    /**
     * 替换数据列表并刷新；此后适配器显示的就是传入的列表本身
     */
    public void setList(List<T> list) {
        this.mList = (list == null) ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /**
     * 注册行内某个控件的点击监听
     *
     * @param viewId 行内控件 id
     * @param l      监听，null 表示取消
     */
    public void setOnInViewClickListener(int viewId, OnInternalClickListener l) {
        if (l == null) {
            // Rows bound earlier keep their old listener until they are bound again.
            mClickListeners.remove(viewId);
        } else {
            mClickListeners.put(viewId, l);
        }
    }

    /**
     * 注册行内某个控件的长按监听（长按被消费）
     *
     * @param viewId 行内控件 id
     * @param l      监听，null 表示取消
     */
    public void setOnInViewLongClickListener(int viewId, OnInternalLongClickListener l) {
        if (l == null) {
            mLongClickListeners.remove(viewId);
        } else {
            mLongClickListeners.put(viewId, l);
        }
    }

    /**
     * 行内控件点击回调
     */
    public interface OnInternalClickListener {
        /**
         * @param convertView 行 View
         * @param clickView   被点击的控件
         * @param position    行位置
         * @param item        该行数据
         */
        void OnInternalClick(View convertView, View clickView, Integer position, Object item);
    }

    /**
     * 行内控件长按回调
     */
    public interface OnInternalLongClickListener {
        /**
         * @param convertView 行 View
         * @param clickView   被长按的控件
         * @param position    行位置
         * @param item        该行数据
         */
        void onInternalLongClick(View convertView, View clickView, Integer position, Object item);
    }
}
