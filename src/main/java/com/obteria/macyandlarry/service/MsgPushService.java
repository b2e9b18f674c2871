/*
 * Started service that owns the push connection's lifetime, plus three alarm receivers that drive
 * it. For a logged-in user, onCreate marks an answer as received, runs errorReConnect, closes any
 * old connection, opens a new one through MsgPushServiceChangLianJieBusiness and registers the
 * screen-on receiver. onDestroy undoes this by closing the database, the socket and all three
 * timers. Each receiver first starts this service, then only calls processNoUser when no user is
 * logged in. Otherwise one receiver sends a heartbeat, one checks whether the server answered and
 * queues a reconnect check, and one opens a connection.
 */
package com.obteria.macyandlarry.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.receiver.ScreenActionReceiver;
import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceXinTiaoBusiness;
import com.obteria.macyandlarry.service.business.MsgPushServiceYingDaJianCeBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.util.Date;

public class MsgPushService extends Service {

	/**
	 * The receivers use this instance only for getClass() when they build startService intents.
	 */
	private static MsgPushService msgPushService = new MsgPushService();

	public static MsgPushService getInstance() {
		try {
			if(msgPushService==null){
				msgPushService = new MsgPushService();
			}
		}catch (Exception e){
			getInstance();
		}
		return msgPushService;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	@Override
	 public void onCreate() {
		try {
			WriteLogToFile.saveLogToFile("msgPushService onCreate");
			// 是否登录了
			if(ProcessUtil.getUser(this)!=null){
				WriteLogToFile.saveLogToFile("user not null");
				//表示当前已经有应答了，当前处于可用状态
				MsgPushServiceXinTiaoBusiness.getInstance().setHaveYingDa(true);
				MsgPushServiceChangLianJieBusiness.getInstance().errorReConnect(MsgPushService.this);
				// 开启服务的时候直接建立连接
				WriteLogToFile.saveLogToFile("onCreate直接建立连接:"+StringUtil.getDateStrFromDate(new Date(), "MM-dd HH:mm:ss"));
				//建立连接时，先关闭连接
				MsgPushServiceChangLianJieBusiness.getInstance().closeLastConnect(this);
				// Reached only with a logged-in user; without one, onCreate sets up no connection
				// and registers no screen receiver.
				MsgPushServiceChangLianJieBusiness.getInstance().createSocketConnectWithPowerLockOn(MsgPushService.this);
				//注册屏幕锁屏,解锁的广播
				ScreenActionReceiver.getInstance().registerScreenActionReceiver(MsgPushService.this);
			}else{
				WriteLogToFile.saveLogToFile("user is null");
			}
		}catch (Exception e){
			// Exceptions are only logged to file and not rethrown.
			WriteLogToFile.saveLogToFile("onCreate 异常");
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.i("MsgPushService onStart");
		//检查心跳应答定时器是否还存在
		MsgPushServiceServiceBusiness.getInstance().checkRTCIsValid(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("MsgPushService onStartCommand");
		WriteLogToFile.saveLogToFile("MsgPushService onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and so reconnects.
		return android.app.Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
            super.onDestroy();
            String log = "停止后台服务";
            LogUtil.i(log);
            WriteLogToFile.saveLogToFile(log);
			//反注册
			ScreenActionReceiver.getInstance().unRegisterScreenActionReceiver(this);

			WriteLogToFile.saveLogToFile("msgpushservice onDestroy");
			LogUtil.i("msgpushservice onDestroy");
			closeDb();
			// 断开连接
			closeConnection(MsgPushService.this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	private void closeDb() {
		String log = "关闭后台数据库";
		LogUtil.i(log);
		WriteLogToFile.saveLogToFile(log);
		DBO dbo=DBO.getInstance(this);
		if(dbo!=null){
			dbo.closeDb(this);
		}
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection(Context context) {
		try {
			String log = "关闭websocket连接";
			LogUtil.i(log);
			WriteLogToFile.saveLogToFile(log);
			ListenterClient socketClient = MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient();
			LogUtil.i(socketClient);
			// Setting stopCallErrorReConnect before the close makes ListenterClient.onClose skip
			// its reconnect for this deliberate close.
			if (socketClient != null) {
				//先表示不建立重连任务
				socketClient.setStopCallErrorReConnect(true);
				//中断连接
				MsgPushServiceChangLianJieBusiness.getInstance().closeLocalLastConnect(MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient());
				// Clearing the stored client makes the null check in XinTiaoRTCReceiver skip its
				// open-time test.
				MsgPushServiceChangLianJieBusiness.getInstance().setSocketClient(null);
			}
			//关闭定时器
			MsgPushServiceYingDaJianCeBusiness.getInstance().CancleYingDaRTC(context);
			// All three timers are cancelled even when there was no client, so none of the
			// receivers below fires from them afterwards; each of those receivers would start the
			// service again.
			MsgPushServiceChangLianJieBusiness.getInstance().CancleJianLiLianJieRTC(context);
			MsgPushServiceXinTiaoBusiness.getInstance().CancleXinTiaoRTC(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 被本应用检测服务应答定时器
	 * 
	 */
	public static class JianCeFuWuQiYingDaRTCReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context rcontext, Intent intent) {
			WriteLogToFile.saveLogToFile("无应答定时器被触发 ");
			// startService comes first and sits outside the try, so the service is started even if
			// the checks below throw.
			rcontext.startService(new Intent(rcontext, MsgPushService.getInstance()
					.getClass()));
			try {
				// 是否登录了
				if(ProcessUtil.getUser(rcontext)==null){
					//没有用户
					MsgPushServiceServiceBusiness.getInstance().processNoUser(rcontext);
				}else{
					//先检查是否已经收到了服务器应答
					if(MsgPushServiceXinTiaoBusiness.getInstance().isHaveYingDa()){
						// onCreate sets this flag to true, so a check soon after a fresh start
						// skips the reconnect unless other code has cleared the flag.
						WriteLogToFile.saveLogToFile("收到应答标志位是真，不执行真正的无应答重连操作 ");
					}else{
						//执行重连操作
						MsgPushServiceChangLianJieBusiness.getInstance().errorReConnect(rcontext);
						// The error count is set to 1, not incremented; ListenterClient.onOpen
						// sets it back to 0 once a connection succeeds.
						MsgPushServiceChangLianJieBusiness.getInstance().setConnectErrorNum(1);
						// 重连检测服务器
						Intent intent_jian_ce_fu_wu_qi = new Intent(rcontext,WorkIntentService.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 3);
						intent_jian_ce_fu_wu_qi.putExtras(bundle);
						WorkIntentService.sendWakefulWork(rcontext, intent_jian_ce_fu_wu_qi);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				WriteLogToFile.saveLogToFile("检测服务应答发生异常");
			}

		}
	}

	/**
	 * 心跳定时器
	 * 
	 */
	public static class XinTiaoRTCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context rcontext, Intent intent) {
			try {
				WriteLogToFile.saveLogToFile("心跳定时器被触发 ");
				// The service start and the heartbeat time happen before the user check, so they
				// also run when processNoUser follows.
				rcontext.startService(new Intent(rcontext, MsgPushService.getInstance().getClass()));
				//置最后一次心跳的时间
				MsgPushServiceServiceBusiness.getInstance().setLastHeartbeatTime(System.currentTimeMillis());
				WriteLogToFile.saveLogToFile("设置心跳时间结束");
				// 是否登录了
				if(ProcessUtil.getUser(rcontext)==null){
					WriteLogToFile.saveLogToFile("发心跳时 user is null,直接返回");
					//没有用户
					MsgPushServiceServiceBusiness.getInstance().processNoUser(rcontext);
				}else{
					//如果建立连接成功不足10秒钟，也要注意建立连接时发心跳的情况
					if(MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient()!=null&&System.currentTimeMillis()-MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().getSocketOpenTime()<10000){
						// Example: a socket opened at t and an alarm at t+4000 ms gives 4000 <
						// 10000, so no heartbeat is sent; with no client at all the check is false
						// and sendXinTiao runs.
						WriteLogToFile.saveLogToFile("发心跳时离连接成功时间太短,直接返回");
					}else {
						// 发心跳
						MsgPushServiceXinTiaoBusiness.getInstance().sendXinTiao(rcontext);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				WriteLogToFile.saveLogToFile("心跳定时器执行出现异常 ");
			}
		}
	}

	/**
	 * 建立连接定时器
	 * 
	 */
	public static class JianLiLianJieRTCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context rcontext, Intent intent) {
			WriteLogToFile.saveLogToFile("建立连接定时器被触发 ");
			rcontext.startService(new Intent(rcontext, MsgPushService.getInstance()
					.getClass()));
			try {
				// 是否登录了
				if(ProcessUtil.getUser(rcontext)==null){
					//没有用户
					MsgPushServiceServiceBusiness.getInstance().processNoUser(rcontext);
				}else{
					MsgPushServiceChangLianJieBusiness.getInstance().createSocketConnectWithPowerLockOn(rcontext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
