/*
 * Receives the newest class-circle post that BJQDynamicBiz finds, on the main thread.
 */
package com.obteria.macyandlarry.business.bjq;

import com.obteria.macyandlarry.entity.Topic;

public interface IBJQDynamic {

    void showDynamic(Topic topic);
}
