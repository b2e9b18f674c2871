// Stand-in for PullToRefreshListView of Chris Banes' Android-PullToRefresh library
// (com.handmark.pulltorefresh.library), which no package registry serves. Own code: the pull wrapper
// of PullToRefreshBase around a ListView (id android.R.id.list, built from the wrapper's XML
// attributes), plus the one list member the app calls on the wrapper, setOnScrollListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // The library keeps its loading header as the list's first row, so the app's item
        // positions start at 1.
        lv.addHeaderView(new FrameLayout(context), null, false);
        return lv;
    }

    /**
     * Passes the listener to the wrapped list.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // This sets the listener on the list directly, replacing any other. In the library, the
        // wrapper stays the list's scroll listener and forwards events to the one given here.
        getRefreshableView().setOnScrollListener(listener);
    }
}
