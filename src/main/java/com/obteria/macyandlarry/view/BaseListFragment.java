/*
 * Common base for the pull-to-refresh message lists. onCreateView stores the inflater, has the
 * subclass build its view and list in initListView, then wires refresh and scroll listeners onto
 * that list. Subclasses answer onRefresh by loading more rows and return their own view from
 * onCreateView.
 */
package com.obteria.macyandlarry.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.entity.Categorys;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * ListFragment 基类
 * 
 */
public abstract class BaseListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
    /**
     * Message type filter; only NewestFragment reads it, passing it to its DAO query.
     */
    protected int msgType = 5;

    protected Categorys category;

    protected View view;

    protected PullToRefreshListView lv_ptr;

    protected ListView msgLV;

    protected LayoutInflater mInflater;

    protected Activity act;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for showToast and for subclass dialogs and adapters, so those need the fragment
        // attached.
        act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        // Order matters: initRefresh uses lv_ptr, which initListView must have assigned.
        initListView();
        initRefresh();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    abstract void initListView();

    /**
     * 初始化刷新监听器
     */
    protected void initRefresh()
    {
        // PULL_FROM_END means a pull at the bottom of the list, not the top, triggers onRefresh.
        lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_ptr.setOnRefreshListener(this);
        lv_ptr.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
    }

    public void showToast(String msg)
    {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

}
