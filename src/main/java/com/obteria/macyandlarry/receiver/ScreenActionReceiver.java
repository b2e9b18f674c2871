/*
 * Keeps one shared receiver that is registered at runtime for screen-on broadcasts. When the
 * screen lights, it asks MsgPushServiceServiceBusiness to start the push service and then runs the
 * quick network check. A flag guards register and unregister, so the same instance is not added
 * twice or removed when it was never added.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

public class ScreenActionReceiver extends BroadcastReceiver{


    /**
     * Built eagerly; register and unregister must use this same object, because unregisterReceiver
     * matches by instance.
     */
    private  static ScreenActionReceiver screenActionReceiver = new ScreenActionReceiver();
    private boolean isRegisterReceiver=false;//标志，避免同一个实例注册多次

    public static  ScreenActionReceiver getInstance(){
        return screenActionReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The filter adds only screen-on, so the service start runs first and the network
            // check follows; an exception from either is caught and printed.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                WriteLogToFile.saveLogToFile("屏幕点亮广播");
                MsgPushServiceServiceBusiness.getInstance().startMsgPushService(context,"屏幕");

                //看看是否需要连接网络
                MsgPushServiceChangLianJieBusiness.getInstance().checkNetQuicklyConnect(context);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** * 注册广播 * ScreenBroadcastReceiver * @param mContext */
    public void registerScreenActionReceiver(Context mContext) {
       try {
           if (!isRegisterReceiver) {
               // The flag is set before registerReceiver is called, so if that call throws, the
               // flag stays true and later register calls do nothing.
               isRegisterReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                LogUtil.d("注册屏幕解锁、加锁广播接收者...");
                mContext.registerReceiver(this, filter);
            }
       }catch (Exception e) {
           e.printStackTrace();
       }
    }
    /** 停止屏幕锁屏、解锁广播监听 */
    public void unRegisterScreenActionReceiver(Context mContext) {
        try {
            if (isRegisterReceiver) {
                // Cleared before unregistering, so a later registerScreenActionReceiver call can
                // add the receiver again.
                isRegisterReceiver = false;
                LogUtil.d("注销屏幕解锁、加锁广播接收者...");
                mContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
