/*
 * On the boot-completed broadcast this either calls MsgPushServiceServiceBusiness.processNoUser
 * when ProcessUtil reports no user, or logs to file and to the log and starts MsgPushService,
 * whose onCreate sets up the connection for a logged-in user; other actions are ignored.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 开机启动后
 *
 */
public class BootBroadcastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //这里可以开启一个服务或者一个activity都可以
        if (intent.getAction().toString().equals("android.intent.action.BOOT_COMPLETED")) {
            //是否登录了
            if(ProcessUtil.getUser(context)==null){
                //没有用户
                MsgPushServiceServiceBusiness.getInstance().processNoUser(context);
            }else{
                String log="websocket连接：开机启动";
                WriteLogToFile.saveLogToFile(log);
                LogUtil.d(log);
                // The service is started, not bound, and its onStartCommand returns START_STICKY,
                // so the system may recreate it after killing it.
                Intent i = new Intent(context,MsgPushService.class);
                context.startService(i);
            }

        }
    }
}
