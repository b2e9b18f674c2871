/*
 * Base adapter that keeps the pull-to-refresh list fully open. After observers hear of a data
 * change, every current group is expanded again and group clicks are consumed, so none can
 * collapse. Subclasses supply the data methods.
 */
package com.obteria.macyandlarry.widget.comment;

import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public abstract class CommentExpandAdapter extends BaseExpandableListAdapter {

    private final PullToRefreshExpandableListView exListView;

    public CommentExpandAdapter(PullToRefreshExpandableListView exListView) {
        this.exListView = exListView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ExpandableListView listView = exListView.getRefreshableView();
        // Groups added since the last change start out collapsed, so each one is expanded here.
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

}
