/*
 * Forwards every broadcast it receives, whatever its action, to checkNetQuicklyConnect; the intent
 * itself is never read.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;

/**
 * 监听网络状态广播
 * 
 */
public class NetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        MsgPushServiceChangLianJieBusiness.getInstance().checkNetQuicklyConnect(context);
    }
}
