// Stand-in for PullToRefreshExpandableListView of Chris Banes' Android-PullToRefresh library
// (com.handmark.pulltorefresh.library), which no package registry serves. Own code: the pull wrapper
// of PullToRefreshBase around an ExpandableListView (id android.R.id.list, built from the wrapper's
// XML attributes). Subclasses may build their own list in createRefreshableView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain ExpandableListView is built here, whereas the library builds its own
        // ExpandableListView subclass, which handles the overscroll pull.
        ExpandableListView lv = new ExpandableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }
}
