/*
 * Callbacks that the notice-history presenter calls on the main thread when each of its operations
 * finishes.
 */
package com.obteria.macyandlarry.business.notice.history;

import com.obteria.macyandlarry.business.base.BaseMVPView;

public interface INoticeHistroyView extends BaseMVPView {
    void onShowPageData(boolean isEmpty);

    void onRefreshStatus();

    void onSendComment();

    void onDelComment();

    void onPostRead();
}
