/*
 * Callbacks for a message-theme list. Reply, remind and read actions receive the MessageTheme,
 * internal and child clicks receive views and positions, and onChildClick returns a boolean.
 */
package com.obteria.macyandlarry.adapter.listener;

import android.view.View;

import com.obteria.macyandlarry.entity.MessageTheme;

public interface NoticeHistoryListener {
    void onReplyClick(View view, int groupPosition, MessageTheme message);

    void OnInternalClick(View view, View group, Integer groupPosition, Object object);

    boolean onChildClick(View view, int groupPosition, int childPosition);

    void onRemindClick(MessageTheme message);

    void onReadClick(MessageTheme message);
}
