/*
 * WebSocket client for the push connection, built on java_websocket's WebSocketClient with a
 * connect timeout given by the caller. On open it logs in and arms the timer held by
 * MsgPushServiceXinTiaoBusiness; each incoming JSON message re-arms that timer and is routed by
 * its type field to the business singletons. On close it calls processNoUser when no user is
 * logged in; otherwise it asks MsgPushServiceChangLianJieBusiness to reconnect, unless
 * stopCallErrorReConnect was set. The callbacks pass the stored context to the business code, so
 * setContext is needed before connecting.
 */
package com.obteria.macyandlarry.service;

import android.content.Context;

import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceXinTiaoBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceYingDaJianCeBusiness;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;
import com.valrivel.common.utils.LogUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class ListenterClient extends WebSocketClient {

    /**
     * Set from the value field of a message whose type is un, and read back through getSignKey.
     */
    private String signKey;
    private MsgPushService msgPushService;
    private Context context;
    //如果服务器有错，客户端是否不触发重连
    private boolean stopCallErrorReConnect = false;
    //连接打开的时间
    private long socketOpenTime = System.currentTimeMillis();

    /**
     * Passing null for headers means the handshake sends no extra HTTP headers; timeOutMisSecond
     * is the connect timeout handed to the library.
     */
    public ListenterClient(URI i, Draft d, int timeOutMisSecond) {
        super(i, d, null, timeOutMisSecond);
    }

    public String getSignKey() {
        return signKey;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {

        // The flag and the login act on this client, the one that opened. In order: clear the no-reconnect flag, set the heartbeat timer at 300000
        // ms (5 minutes), cancel the connect timer, send login, zero the error count.
        String log = "连接成功:socket对象是:" + this;
        WriteLogToFile.saveLogToFile(log);
        // Recording the open time lets XinTiaoRTCReceiver skip a heartbeat that would fall within
        // 10000 ms of a fresh connection.
        setSocketOpenTime(System.currentTimeMillis());
        //置不停止重连的标志
        setStopCallErrorReConnect(false);
            //设置心跳定时器
            MsgPushServiceXinTiaoBusiness.getInstance().callXinTiaoRTC(context, 300000);
            //取消建立连接定时器
            MsgPushServiceChangLianJieBusiness.getInstance().CancleJianLiLianJieRTC(context);
            //登录
            send(MsgPushServiceChangLianJieBusiness.getInstance().getLoginPara(context));
            //连接出错次数改为0
            MsgPushServiceChangLianJieBusiness.getInstance().setConnectErrorNum(0);

    }

    @Override
    public void onMessage(String message) {
        try {
            LogUtil.d("onMessage收到 服务器消息 ， 内容:" + message);
            WriteLogToFile.saveLogToFile("onMessage收到 服务器消息 ， 内容:" + message);
            // The timer is re-armed at 300000 ms before parsing, so even a message that fails to
            // parse counts as traffic.
            MsgPushServiceXinTiaoBusiness.getInstance().callXinTiaoRTC(context, 300000);
            String send = message;
            JSONObject jsonObject = new JSONObject(send);
            // getString throws if type or value is missing, so such a message is only printed by
            // the catch below; unknown types are ignored.
            String type = jsonObject.getString("type");
            String value = jsonObject.getString("value");
            if (type.equals("ping")) {
                WriteLogToFile.saveLogToFile("收到服务器心跳确认 :");
                //取消心跳应答定时器
                MsgPushServiceYingDaJianCeBusiness.getInstance().CancleYingDaRTC(context);
            } else if (type.equals("error")) {
                //发生了错误
                WriteLogToFile.saveLogToFile("收到error消息：" + jsonObject.toString() + "socket对象是:" + this);
                MsgPushServiceServiceBusiness.getInstance().handleErrorThread(context, jsonObject);
            } else if (type.equals("notify")) {
                // notify, pat_notify and lbs all go to the same handler, which receives the whole
                // JSON object.
                MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(context, jsonObject);
            } else if (type.equals("pat_notify")) {
                MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(context, jsonObject);
            } else if (type.equals("lbs")) {
                MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(context, jsonObject);
            } else if (type.equals("un")) {
                // Each un message replaces any sign key stored earlier.
                setSignKey(value);
            }
        } catch (Exception e) {
            System.out.println("received : " + message);
            e.printStackTrace();
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        String log = "[onClose回调 ,socket对象是:" + this + "][状态码:" + code + "][关闭原因:" + reason + "]";
        WriteLogToFile.saveLogToFile(log);

        // A missing user takes precedence over the reconnect flag: processNoUser runs even when
        // stopCallErrorReConnect is set.
        if (ProcessUtil.getUser(context) == null) {
            //没有用户
            MsgPushServiceServiceBusiness.getInstance().processNoUser(context);
        } else {
            //判断本次断开是否需要回调执行errorReConnet
            if (stopCallErrorReConnect) {
                //如果不回调表示不触发重连
                WriteLogToFile.saveLogToFile("onClose 不回调errorReConnect:");
            } else {
                //回调
                WriteLogToFile.saveLogToFile("onClose 回调errorReConnect:");
                // Runs only when nothing marked this client as deliberately closed;
                // MsgPushService.closeConnection sets the flag first, so its own close does not
                // start a reconnect.
                MsgPushServiceChangLianJieBusiness.getInstance().errorReConnect(context);
                MsgPushServiceChangLianJieBusiness.getInstance().createSocketConnectWithPowerLockOn(context);
            }

        }
    }

    public MsgPushService getMsgPushService() {
        return msgPushService;
    }

    public void setMsgPushService(MsgPushService msgPushService) {
        this.msgPushService = msgPushService;
    }

    @Override
    public void onError(Exception ex) {
    }

    public boolean isStopCallErrorReConnect() {
        return stopCallErrorReConnect;
    }

    public void setStopCallErrorReConnect(boolean stopCallErrorReConnect) {
        // Each change is written to the log file, so deliberate closes can be traced.
        WriteLogToFile.saveLogToFile("setStopCallErrorReConnect:" + stopCallErrorReConnect);
        this.stopCallErrorReConnect = stopCallErrorReConnect;
    }

    public long getSocketOpenTime() {
        return socketOpenTime;
    }

    public void setSocketOpenTime(long socketOpenTime) {
        this.socketOpenTime = socketOpenTime;
    }
}
