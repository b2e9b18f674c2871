/*
 * Provides an abstract BaseAdapter base backed by a Group of ApplicationEntity items. It supplies
 * count, item and position-as-id, while subclasses supply getView. setGroup swaps the source and
 * refreshes the list.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;

/**
 * 以Group为数据源的Adapter基类，子类只需实现getView
 */
public abstract class BaseGroupAdapter<T extends ApplicationEntity> extends BaseAdapter {

    /** 数据源，未设置时为null */
    protected Group<T> group = null;

    public BaseGroupAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return (group == null) ? 0 : group.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here; it is only valid once a group is set, since getCount reports 0
        // before then.
        return group.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置数据源并刷新列表
     */
    public void setGroup(Group<T> g) {
        // Passing null empties the list, because getCount then returns 0.
        group = g;
        notifyDataSetChanged();
    }
}
