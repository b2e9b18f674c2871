/*
 * An expandable list with a white background that keeps every group open. It also has helpers that
 * estimate how far down a group, or the children after a given child, reach. setAdapter expands
 * each group and consumes group clicks. The two public helpers start from a row view's bottom edge
 * and add the measured heights of later children, which are freshly built by the adapter. The
 * private helpers map a flat list position to a row view and its bottom edge on screen.
 */
package com.obteria.macyandlarry.widget.comment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valrivel.common.utils.LogUtil;

public class CommentEXListView extends ExpandableListView {
    public CommentEXListView(Context context) {
        this(context, null);
    }

    public CommentEXListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentEXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // A null adapter is ignored, and any adapter set earlier stays in place.
        if (adapter == null) {
            return;
        }
        super.setAdapter(adapter);
        // Expansion has to come after super.setAdapter, because expandGroup works on the adapter
        // that call installs.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default collapse never runs.
                return true;
            }
        });

    }

    /**
     * Adds the heights of the children after childPostion in the same group to convertView's
     * bottom. For example, with 5 children and childPostion 2, children 3 and 4 are measured and
     * summed, and for the last child the bottom is returned unchanged. Any exception, such as
     * having no adapter, yields 0.
     */
    public int getBottomByChildPosition(View convertView, int groupPostion, int childPostion) {
        int convertViewTop = 0;
        try {
            convertViewTop = convertView.getBottom();
            ExpandableListAdapter expandableListAdapter = getExpandableListAdapter();
            int total = expandableListAdapter.getChildrenCount(groupPostion);
            int size = total - childPostion - 1;
            if (size > 0) {
                int totalHeight = 0;
                for (int i = childPostion + 1; i < total; i++) {
                    // A null convert view makes the adapter build a new view instead of reusing
                    // one.
                    View childView = expandableListAdapter.getChildView(groupPostion, i, false, null, CommentEXListView.this);
                    // UNSPECIFIED specs let each child report its natural size with no width or
                    // height limit.
                    final int contentViewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    final int contentViewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    childView.measure(contentViewWidth, contentViewHeight);
                    totalHeight += childView.getMeasuredHeight();
                    LogUtil.d("totalHeight=" + totalHeight);
                }
                convertViewTop += totalHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
            convertViewTop = 0;
        }
        return convertViewTop;
    }


    /**
     * Works like getBottomByChildPosition but sums every child of the group, so a group with no
     * children returns the row's own bottom.
     */
    public int getBottomByGroupPosition(View convertView, int groupPostion) {
        int convertViewTop = 0;
        try {
            convertViewTop = convertView.getBottom();
            ExpandableListAdapter expandableListAdapter = getExpandableListAdapter();
            int total = expandableListAdapter.getChildrenCount(groupPostion);
            if (total > 0) {
                int totalHeight = 0;
                for (int i = 0; i < total; i++) {
                    View childView = expandableListAdapter.getChildView(groupPostion, i, false, null, CommentEXListView.this);
                    final int contentViewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    final int contentViewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    childView.measure(contentViewWidth, contentViewHeight);
                    totalHeight += childView.getMeasuredHeight();
                    LogUtil.d("totalHeight=" + totalHeight);
                }
                convertViewTop += totalHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
            convertViewTop = 0;
        }
        return convertViewTop;
    }

    /**
     * Screen y of the bottom edge of the row at flat position pos, or 0 when no view is found or
     * an exception is caught.
     */
    private int getGroupBottomByPosition(int pos) {
        int bottom = 0;
        try {
            View view = getViewByPosition(pos);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int height = view.getHeight();
                bottom = location[1] + height;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottom;
    }

    /**
     * A visible position reuses the attached row; for example, first visible 10 and pos 12 give
     * child index 2. Any other position asks the flattened list adapter for a new, detached view.
     */
    private View getViewByPosition(int pos) {
        final int firstListItemPosition = getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return getAdapter().getView(pos, null, this);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return getChildAt(childIndex);
        }
    }
}
