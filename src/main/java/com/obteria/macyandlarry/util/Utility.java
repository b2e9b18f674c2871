/*
 * Measures every adapter row and sets the ListView's height to their sum plus dividers, so it
 * shows all rows without scrolling inside a scrolling parent.
 */
package com.obteria.macyandlarry.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表高度工具：嵌在另一列表行里的 ListView 不会自己滚动，按全部子项算出高度后撑开显示。
 */
public class Utility {

    private Utility() {
    }

    /**
     * 按适配器的每一行测量后设置 ListView 的高度(含分隔线)。没有适配器时不做任何事。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Specs of 0 mean UNSPECIFIED, so each row reports its natural height. The result is a
            // one-time snapshot, so call this again after the adapter's data changes.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        }
        // Dividers sit only between rows, hence count - 1: three 40px rows with a 2px divider give
        // 120 + 4 = 124, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
