/*
 * Sends the ping and drives the repeating alarm that triggers it. sendXinTiao first arms the
 * response-check alarm in MsgPushServiceYingDaJianCeBusiness for ten seconds, then sends
 * {"type":"ping","value":userId} over the socket client from MsgPushServiceChangLianJieBusiness.
 * callXinTiaoRTC and CancleXinTiaoRTC build the same broadcast PendingIntent (request code 2,
 * MsgPushService.XinTiaoRTCReceiver), which lets the cancel find the alarm the call set.
 * isHaveYingDa is the shared flag that MsgPushServiceYingDaJianCeBusiness clears when it arms its
 * check and sets when it cancels it.
 */
package com.obteria.macyandlarry.service.business;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.util.Date;

import org.json.JSONObject;

public class MsgPushServiceXinTiaoBusiness {
	private static MsgPushServiceXinTiaoBusiness msgPushServiceBusiness = null;
	/**
	 * Set to false by callYingDaRTC and to true by CancleYingDaRTC and checkRTCIsValid.
	 */
	private boolean isHaveYingDa = false;
	
	
	private MsgPushServiceXinTiaoBusiness() {
	}

	public static MsgPushServiceXinTiaoBusiness getInstance() {
		try {
			if (msgPushServiceBusiness == null) {
				msgPushServiceBusiness = new MsgPushServiceXinTiaoBusiness();
			}
		} catch (Exception e) {
		}

		return msgPushServiceBusiness;
	}
	
	/**
	 * 发送心跳
	 * @param rcontext
	 */
	public void sendXinTiao(Context rcontext) {
		// The response-check alarm is armed before the socket client is checked, so it is set and
		// isHaveYingDa cleared even when no ping is sent.
		try {
			//启动应答检测定时器，10秒后检查服务器是否应答
				MsgPushServiceYingDaJianCeBusiness.getInstance().callYingDaRTC(rcontext,1*10*1000);	
				if(MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient() != null){
					LogUtil.i("开始发送心跳  ping ");
					JSONObject jo = new JSONObject();
					jo.put("type", "ping");
					// If ProcessUtil.getUser returns null, this throws and the catch logs it, with
					// the response-check alarm already armed.
					jo.put("value", ProcessUtil.getUser(rcontext).getUserId());
					MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient()
							.send(jo.toString());
					WriteLogToFile.saveLogToFile("发心跳");
				} 
				else  
				{	WriteLogToFile.saveLogToFile("开始发心跳 socketClient is null");
				} 
		} catch (Exception e) {
			e.printStackTrace();
			WriteLogToFile.saveLogToFile("开始发心跳抛出异常");
		}
	}
   
	/**
	 * Below API 19 set is exact; from API 19 set may be delayed, so setExact is used there.
	 */
	@TargetApi(19)
	private void setAlarmFromKitkat(AlarmManager am,long ms,PendingIntent pi){
		if (android.os.Build.VERSION.SDK_INT < 19) {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, ms, pi);
		} else {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, ms, pi);

		}
	}

	
	/*
	 * 调用定时RTC连接
	 */
	public void callXinTiaoRTC(Context rcontext,int repeatMiSecond){
		try {
			PendingIntent xintiaoPendIntent;
			// Request code 2 and an intent for the same receiver must match the ones in
			// CancleXinTiaoRTC, or cancel would not find this alarm; FLAG_UPDATE_CURRENT reuses
			// any existing PendingIntent.
			xintiaoPendIntent = PendingIntent
					.getBroadcast(
							rcontext,
							2,
							new Intent(rcontext,
									MsgPushService.XinTiaoRTCReceiver.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager xintiaoalarm = (AlarmManager) rcontext
					.getSystemService(Context.ALARM_SERVICE);
			long triggerAtTime = SystemClock.elapsedRealtime();
			// The first fire is five minutes from now on the elapsed-realtime clock, waking the
			// device, and then it repeats: with repeatMiSecond 60000 it fires at +300000, then
			// about every 60000 ms, since repeating alarms are inexact from API 19.
			xintiaoalarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime + 5*60*1000, repeatMiSecond, xintiaoPendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 取消心跳RTC
	 */
	public void CancleXinTiaoRTC(Context rcontext){
		try {
			PendingIntent xinTiaoPendIntent = PendingIntent
					.getBroadcast(
							rcontext,
							2,
							new Intent(rcontext,
									MsgPushService.XinTiaoRTCReceiver.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager xintiaoalarm = (AlarmManager) rcontext
					.getSystemService(Context.ALARM_SERVICE);
			// Cancels any alarm whose PendingIntent matches the one built above.
			xintiaoalarm.cancel(xinTiaoPendIntent);
			WriteLogToFile.saveLogToFile("CancleXinTiaoRTC" +StringUtil.getDateStrFromDate(new Date(),"MM-dd HH:mm:ss"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean isHaveYingDa() {
		return isHaveYingDa;
	}

	public void setHaveYingDa(boolean isHaveYingDa) {
		this.isHaveYingDa = isHaveYingDa;
	}

}
