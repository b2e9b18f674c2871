/*
 * Manages the one-shot alarm that checks whether the server answered a ping. callYingDaRTC sets
 * isHaveYingDa on MsgPushServiceXinTiaoBusiness to false and schedules a broadcast to
 * MsgPushService.JianCeFuWuQiYingDaRTCReceiver after the given delay; CancleYingDaRTC sets the
 * flag back to true and cancels that alarm. Request code 3 keeps this PendingIntent apart from the
 * heartbeat's code 2.
 */
package com.obteria.macyandlarry.service.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.util.Date;

/*
 * 检测服务器应答主业务
 */
public class MsgPushServiceYingDaJianCeBusiness {

	private static MsgPushServiceYingDaJianCeBusiness msgPushServiceBusiness = null;

	private MsgPushServiceYingDaJianCeBusiness() {
	}

	public static MsgPushServiceYingDaJianCeBusiness getInstance() {
		try {
			if (msgPushServiceBusiness == null) {
				msgPushServiceBusiness = new MsgPushServiceYingDaJianCeBusiness();
			}
		} catch (Exception e) {
		}

		return msgPushServiceBusiness;
	}
/*
 * 调用定时RTC连接
 */
public void callYingDaRTC(Context rcontext, int repeatMiSecond) {
	try {
		//标记尚未应答，并在指定时间后检测服务器是否应答
		MsgPushServiceXinTiaoBusiness.getInstance().setHaveYingDa(false);
		// Must match the request code and receiver in CancleYingDaRTC so that the cancel finds
		// this alarm.
		PendingIntent yingDaPendIntent = PendingIntent
				.getBroadcast(
						rcontext,
						3,
						new Intent(
								rcontext,
								MsgPushService.JianCeFuWuQiYingDaRTCReceiver.class),
						PendingIntent.FLAG_ONE_SHOT);
		AlarmManager yingDaAlarm = (AlarmManager) rcontext
				.getSystemService(Context.ALARM_SERVICE);
		// Despite its name, repeatMiSecond is a one-off delay: sendXinTiao passes 1*10*1000 =
		// 10000, so the check fires ten seconds later.
		long triggerAtTime = SystemClock.elapsedRealtime() + repeatMiSecond;
		// Uses set rather than setExact, so from API 19 the check may be delivered later than
		// triggerAtTime.
		yingDaAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime , yingDaPendIntent);
		WriteLogToFile.saveLogToFile("调用应答RTC");
	} catch (Exception e) {
		e.printStackTrace();
	}
}
public void CancleYingDaRTC(Context rcontext) {
	try {
		 
		// The flag is set before the cancel, so it is already true even if building the
		// PendingIntent or cancelling throws.
		MsgPushServiceXinTiaoBusiness.getInstance().setHaveYingDa(true);
		PendingIntent yingDaPendIntent = PendingIntent
				.getBroadcast(
						rcontext,
						3,
						new Intent(
								rcontext,
								MsgPushService.JianCeFuWuQiYingDaRTCReceiver.class),
						PendingIntent.FLAG_ONE_SHOT);
		AlarmManager yingDaalarm = (AlarmManager) rcontext
				.getSystemService(Context.ALARM_SERVICE);
		yingDaalarm.cancel(yingDaPendIntent);
		WriteLogToFile.saveLogToFile("CancleYingDaRTC" +StringUtil.getDateStrFromDate(new Date(),"MM-dd HH:mm:ss"));
	} catch (Exception e) {
		// Only the time of the failure is written to the log, not the exception.
		WriteLogToFile.saveLogToFile("CancleYingDaRTC 异常:" +StringUtil.getDateStrFromDate(new Date(),"MM-dd HH:mm:ss"));
	}
}

}
