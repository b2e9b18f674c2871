/*
 * View contract for the urging presenter, adding a success callback.
 */
package com.obteria.macyandlarry.business.notice.urginghw;

import com.obteria.macyandlarry.business.base.BaseMVPView;

public interface ITHWUrgingHwView extends BaseMVPView {
    void onUrgingHwSuccess();
}
