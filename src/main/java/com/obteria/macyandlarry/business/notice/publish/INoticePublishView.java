/*
 * View contract for notice publishing, adding a publish-success callback.
 */
package com.obteria.macyandlarry.business.notice.publish;

import com.obteria.macyandlarry.business.base.BaseMVPView;

public interface INoticePublishView extends BaseMVPView {
    void onPublishSuccess();
}
