/*
 * Pull-to-refresh wrapper whose inner list is a CommentEXListView with no group arrows and a
 * transparent selector. Its setAdapter accepts only a CommentExpandAdapter, opens every group and
 * blocks collapsing.
 */
package com.obteria.macyandlarry.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valrivel.common.R;

/**
 * 讨论区使用的ExpandableListView
 */
public class CommentExpandableListView extends PullToRefreshExpandableListView {

    public CommentExpandableListView(Context context) {
        this(context, null);
    }

    public CommentExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CommentExpandAdapter adapter) {
        ExpandableListView listView = getRefreshableView();
        // A null adapter is ignored, and the previous one stays.
        if (adapter == null) {
            return;
        }
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The pull-to-refresh base builds its inner view through this hook, so getRefreshableView
        // returns this CommentEXListView. A null group indicator hides the expand arrows.
        ExpandableListView gridView = new CommentEXListView(context, attrs);
        gridView.setGroupIndicator(null);
        gridView.setId(android.R.id.list);
        // A transparent selector keeps pressed rows from being highlighted.
        gridView.setSelector(R.color.transparent);
        return gridView;
    }
}
