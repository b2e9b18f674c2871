/*
 * Keeps the push service's single WebSocket connection alive. createSocketConnectWithPowerLockOn
 * takes a wake lock and goes through WorkIntentService back into createSocketConnectThread. That
 * method starts one worker running createSocketConnect, which closes the previous client, arms a
 * repeating alarm as a retry fallback and blocks until the handshake ends. connectErrorNum is
 * shared by every path and picks the retry interval. The worker raises it after each attempt, and
 * network changes set it to 1 or 21. The worker's finally block always releases the wake lock.
 */
package com.obteria.macyandlarry.service.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.ListenterClient;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.service.WorkIntentService;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UpdateUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.net.URI;
import java.util.Date;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONObject;

public class MsgPushServiceChangLianJieBusiness {
	private ListenterClient socketClient;
	/**
	 * getCreateNetConnectRepeateMiSecond maps this count to the alarm interval.
	 */
	private int connectErrorNum = 0;// 出错次数
	private String logInfo;// 日志信息
	/**
	 * The worker clears this field on exit only if it is still the registered thread.
	 */
	private Thread createConnectThread;// 创建连接的线程
	private Thread wuYingDaCreateConnectThread;// 无应答时重新建立连接的线程
	/**
	 * Eagerly built singleton; every caller goes through getInstance.
	 */
	private static MsgPushServiceChangLianJieBusiness msgPushServiceBusiness = new MsgPushServiceChangLianJieBusiness();// 消息推送服务业务对象

	private MsgPushServiceChangLianJieBusiness() {
		super();
	}

	public static MsgPushServiceChangLianJieBusiness getInstance() {
		return msgPushServiceBusiness;
	}

	/************************
	 * 监测广播相关
	 *********************************************/
	// 注销屏幕相关事件处理广播
	public void unRegisterScreenActionReceiver(Context mContext) {

	}

	// 检测网络状态，连接断开则重新建立连接
	public void checkNetQuicklyConnect(Context context) {
		try {
			// With no logged-in user, no connect is attempted and logout handling runs instead.
			if (ProcessUtil.getUser(context) == null) {
				MsgPushServiceServiceBusiness.getInstance().processNoUser(context);// 退出登录处理
			} else {
				if (NetState.getInstance().existCanUseNet(context)) {
					logInfo = "网络广播：网络可用";
					WriteLogToFile.saveLogToFile(logInfo);
					LogUtil.d(logInfo);
					// 判断webscoket长连接是否连接上
					if (MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient() != null && MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().isOpen()) {
						// 长连接已经连接 不用再处理
						logInfo = "网络广播：监测websocket已经连接，不再处理";
						WriteLogToFile.saveLogToFile(logInfo);
						LogUtil.d(logInfo);
					} else {
						// Broadcast-triggered connects are throttled to one per 20 s. Example:
						// stored time 100000 ms, now 112000 ms, the gap is 12000 < 20000, so the
						// method returns.
						long lastNetBroadTime = PreferencesUtils.getLong(context, "last_netbroad_time", 0);
						if ((System.currentTimeMillis() - lastNetBroadTime) < (20 * 1000)) {
							logInfo = "收到网络广播时间间隔小于20秒，直接返回";
							WriteLogToFile.saveLogToFile(logInfo);
							return;
						}
						// The time is stored before connecting, so the window starts even if this
						// attempt fails.
						PreferencesUtils.putLong(context, "last_netbroad_time", System.currentTimeMillis());
						logInfo = "网络广播：监测websocket连接断开";
						WriteLogToFile.saveLogToFile(logInfo);
						// A count of 1 is under 10, so the alarm set by errorReConnect repeats
						// every 5 s.
						MsgPushServiceChangLianJieBusiness. getInstance().setConnectErrorNum(1);// 为立即尝试连接
						MsgPushServiceChangLianJieBusiness. getInstance().errorReConnect(context);
						WriteLogToFile.saveLogToFile("网络广播直接建立连接:" + StringUtil.getDateStrFromDate(new Date(), "MM-dd HH:mm:ss"));
						// The immediate attempt runs under a wake lock and does not wait for the
						// alarm.
						MsgPushServiceChangLianJieBusiness. getInstance().createSocketConnectWithPowerLockOn(context);
					}
				} else {// 无网络可用注销长连接定时处理（长连接和心跳）
					logInfo = "网络广播：无网络可用，取消心跳，设置最大建立连接间隔";
					WriteLogToFile.saveLogToFile(logInfo);
					// Storing now minus 20010 ms puts the last time just outside the 20 s window.
					// The first broadcast after the network returns is therefore never throttled.
					PreferencesUtils.putLong(context, "last_netbroad_time", System.currentTimeMillis()- (20 * 1000+10));
					MsgPushServiceXinTiaoBusiness.getInstance().CancleXinTiaoRTC(context);
					// 21 is past the 20 threshold, so later intervals are 300000 ms, the same 5
					// minutes set on the alarm below.
					MsgPushServiceChangLianJieBusiness. getInstance().setConnectErrorNum(21);

					MsgPushServiceChangLianJieBusiness. getInstance().callJianLiLianJieRTC(context, 5 * 60 * 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logInfo = "网络广播：监测连接出错，原因：" + e.getMessage();
			WriteLogToFile.saveLogToFile(logInfo);
			LogUtil.d(logInfo);
		}
	}

	/************************
	 * 创建建立长连接线程
	 *********************************************/

	// 停止当前线程
	public void killCurSocketConnectThread() {
		if (getCreateConnectThread() != null) {
			try {
				WriteLogToFile.saveLogToFile("createSocketConnect 开始杀当前线程:" + getCreateConnectThread().getId());
				// interrupt only requests a stop; the field stays set.
				getCreateConnectThread().interrupt();
			} catch (Exception e) {
				WriteLogToFile.saveLogToFile(
						"createSocketConnect 杀死当前线程出错" + getCreateConnectThread().getId());
			}
		}
	}

	/**
	 * 获取电源锁 开始建立长连接
	 */
	public void createSocketConnectWithPowerLockOn(Context rcontext) {
		try {
			Intent changlianjieIntent = new Intent(rcontext, WorkIntentService.class);
			Bundle bundle = new Bundle();
			// Type 1 makes WorkIntentService.onHandleIntent call createSocketConnectThread on its
			// worker thread.
			bundle.putInt("type", 1);
			changlianjieIntent.putExtras(bundle);
			// The wake lock taken here is released by createSocketConnect when the attempt ends.
			WorkIntentService.sendWakefulWork(rcontext, changlianjieIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建跟服务器的socket连接
	 */
	public synchronized void createSocketConnectThread(final Context context) {
		// The heartbeat time is marked on every call, including calls that return early below.
		MsgPushServiceServiceBusiness.getInstance().setLastHeartbeatTime(System.currentTimeMillis());
		String KeyLastThreadTime = "lastThreadTime";
		if (getCreateConnectThread() != null) {
			// 如果上个建立连接的线程存活不足15秒，直接返回；否则杀死上个线程
			long useTime = System.currentTimeMillis() - PreferencesUtils.getLong(context, KeyLastThreadTime);
			WriteLogToFile.saveLogToFile("线程不为空，检测建立连接线程存活时间:" + useTime);
			if (useTime < 15 * 1000) {
				WriteLogToFile.saveLogToFile("createSocketConnect时线程不为空，直接返回  " + "线程id:" + getCreateConnectThread().getId());
				return;
			} else {// 杀上次进行中的
				try {
					WriteLogToFile.saveLogToFile("线程连接超时，开始杀死上个连接的线程");
					getCreateConnectThread().interrupt();
					// Clearing the field first means the old worker's finally block sees it is no
					// longer current and leaves the new reference alone.
					setCreateConnectThread(null);
				} catch (Exception e) {
					WriteLogToFile.saveLogToFile("杀死上次线程异常");
				}
			}
		} else {
			WriteLogToFile.saveLogToFile("getCreateConnectThread is null");
		}
		WriteLogToFile.saveLogToFile("createConnectThread begin");
		// The method is synchronized, so two calls cannot both create a worker.
		createConnectThread = new Thread() {
			@Override
			public void run() {
				createSocketConnect(context);
			}
		};
		// The start time is stored before start, so the next call measures this worker's age.
		PreferencesUtils.putLong(context, KeyLastThreadTime, System.currentTimeMillis());
		createConnectThread.start();
		WriteLogToFile.saveLogToFile("createConnectThread end");
	}

	public void closeLocalLastConnect(final ListenterClient lastSocketClient) {
		try {
			// Closing runs on its own thread, so the caller never waits for the close.
			new Thread() {
				public void run() {// 开辟新线程关闭长连接
					if (lastSocketClient != null) {
						lastSocketClient.setStopCallErrorReConnect(true);// 表示主动关闭连接，不重新建立连接
						lastSocketClient.closeConnection(1111,
								"客户端创建连接前，主动关闭上个本地socket对象");
					} else {
						WriteLogToFile.saveLogToFile(
								"socketClient is null 不强制关闭上个本地socket：");
					}
				}
			}.start();
		} catch (Exception e) {
			WriteLogToFile.saveLogToFile(
					"关闭上个本地socket 发生异常 " + " socketClient:" + lastSocketClient);
		}
	}

	/**
	 * 建立跟服务器的socket连接
	 */
	private void createSocketConnect(Context context) {
		URI uri = null;
		// The old client is captured before socketClient is replaced below, so the close acts on
		// the previous connection.
		final ListenterClient lastSocketClient = socketClient;
		try {
			closeLocalLastConnect(lastSocketClient);// 关闭上个长连接
			// 判断网络是否可用
			boolean flag = NetState.getInstance().existCanUseNet(context);
			if (!flag) {
				// Without a network the count becomes 21, which gives a 5-minute alarm, and no
				// socket is created.
				getInstance().setConnectErrorNum(21);
				MsgPushServiceChangLianJieBusiness.getInstance().callJianLiLianJieRTC(context, MsgPushServiceChangLianJieBusiness.getInstance().getCreateNetConnectRepeateMiSecond());
				WriteLogToFile.saveLogToFile("createSocketConnect线程id:" + this.getCreateConnectThread().getId() + " 第1次连接,无网络退出for循环");
			} else {
				WriteLogToFile.saveLogToFile(" createSocketConnect线程id:" + this.getCreateConnectThread().getId() + " 第1次连接");
				int sleepTime = getInstance().getCreateNetConnectRepeateMiSecond();
				// The repeating alarm is armed before connecting, so a retry stays scheduled even
				// if connectBlocking fails. Example: count 3 gives 5000 ms.
				MsgPushServiceChangLianJieBusiness.getInstance().callJianLiLianJieRTC(context, sleepTime);
				String wsHost = Init.SERVICE_CHANGELIANJIE_IP;
				// Port 80 and the path are appended to the configured host.
				String url = wsHost + ":80" + "/notification/listenWebSocket";// socket服务器的地址
				LogUtil.i("url:" + url);
				uri = new URI(url);
				socketClient = new ListenterClient(uri, new Draft_17(), 3000);
				WriteLogToFile.saveLogToFile("创建新连接，socket对象是:" + socketClient);
				socketClient.setContext(context);// 保存服务对象为以后关闭服务提供支持
				socketClient.setStopCallErrorReConnect(true);// （初始化时，在设置连接对象前 上次连接不在回调）
				// The client is published before connecting, so checkNetQuicklyConnect and
				// closeLastConnect can see it during the handshake.
				MsgPushServiceChangLianJieBusiness.getInstance().setSocketClient(socketClient);
				WriteLogToFile.saveLogToFile("建连接执行connectBloacking");
				// Blocks this worker until the handshake succeeds or fails.
				socketClient.connectBlocking();
				WriteLogToFile.saveLogToFile("当前建连接函数执行结束");
			}
		} catch (Exception e) {
			e.printStackTrace();
			WriteLogToFile.saveLogToFile("建连接函数发生异常：");
			LogUtil.i("创建socket连接失败");
		} finally {
			try {
				WriteLogToFile.saveLogToFile("建线程执行结束，设置建连接线程为null");
				synchronized (this) {
					// An older worker that finishes late must not erase a newer worker's
					// reference, so only the current thread clears it.
					if (getCreateConnectThread() == Thread.currentThread()) {
						setCreateConnectThread(null);
					}
				}
				// The count rises after every attempt, whether or not it connected. In this class
				// only setConnectErrorNum lowers it.
				getInstance().setConnectErrorNum(getInstance().getConnectErrorNum() + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			WriteLogToFile.saveLogToFile("开始释放电源锁");
			// Pairs with the acquire in sendWakefulWork and runs even after an exception.
			WorkIntentService.releaseLock(context);// 释放锁
		}

	}

	// 根据重连次数设置重连间隔
	// 不足10次间隔5秒，不足20次间隔10秒，之后间隔5分钟
	public int getCreateNetConnectRepeateMiSecond() {
		int retimerange = 10000;
		try {
			// Example: counts up to 9 give 5000 ms, 10 to 19 give 10000 ms, and 20 or more (the 21
			// set on network loss) give 300000 ms.
			if (this.connectErrorNum < 10) {
				retimerange = 5 * 1000;
			} else if (this.connectErrorNum < 20) {
				retimerange = 10 * 1000;
			} else {
				retimerange = 300000;
			}
		} catch (Exception e) {
		}
		return retimerange;
	}

	/**
	 * 返回登录指令的参数
	 *
	 * @return
	 */
	public String getLoginPara(Context context) {
		// Stays empty when no user is logged in or building the JSON fails.
		String restr = "";
		try {
			User user = ProcessUtil.getUser(context);// 退出登录不再处理
			if (user != null) {
				String device_identifier = DeviceUtil.getId(context);
				String user_name = user.getRegisterName();
				String device_type = "2";
				JSONObject jsonMsg = new JSONObject();
				// Message shape: {"type":"login","value":{user_name, device_identifier,
				// device_type, version}}.
				jsonMsg.put("type", "login");
				JSONObject valueInfo = new JSONObject();
				valueInfo.put("user_name", user_name);
				valueInfo.put("device_identifier", device_identifier);
				valueInfo.put("device_type", device_type);
				valueInfo.put("version", UpdateUtil.getVersionName(context));
				jsonMsg.put("value", valueInfo);
				restr = jsonMsg.toString();
				WriteLogToFile.saveLogToFile("长连接发送的认证信息:" + restr);
				WriteLogToFile.saveLogToFile(
						"长连接发送的认证信息 用户参数:userid：" + user.getUserId());
			} else {
				WriteLogToFile.saveLogToFile(
						"长连接发送的认证信息 用户参数:user is nulll");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return restr;
	}

	/**
	 * The same request code, receiver and FLAG_UPDATE_CURRENT give the same PendingIntent each
	 * time, so setRepeating replaces the earlier alarm instead of adding one.
	 * ELAPSED_REALTIME_WAKEUP wakes the device. Example: 5000 first fires 5 s from now, then every
	 * 5 s.
	 */
	public void callJianLiLianJieRTC(Context rcontext, int repeatMiSecond) {
		try {
			LogUtil.i("设置定时器时间间隔:" + repeatMiSecond);
			// 设置建立连接定时器
			PendingIntent changLianJiePendIntent = PendingIntent.getBroadcast(rcontext,
					AlarmRTCSign.changLianJieSign,
					new Intent(rcontext, MsgPushService.JianLiLianJieRTCReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager changlianjiealarm = (AlarmManager) rcontext
					.getSystemService(Context.ALARM_SERVICE);
			changlianjiealarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + repeatMiSecond, repeatMiSecond,
					changLianJiePendIntent);
			WriteLogToFile.saveLogToFile(
					"设置建连接RTC定时器:" + repeatMiSecond + " " + changlianjiealarm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void CancleJianLiLianJieRTC(Context rcontext) {
		try {
			// 取消建立连接定时器
			PendingIntent changLianJiePendIntent = PendingIntent.getBroadcast(rcontext,
					AlarmRTCSign.changLianJieSign,
					new Intent(rcontext, MsgPushService.JianLiLianJieRTCReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager changlianjiealarm = (AlarmManager) rcontext
					.getSystemService(Context.ALARM_SERVICE);
			// cancel finds the alarm because the PendingIntent matches the one built in
			// callJianLiLianJieRTC.
			changlianjiealarm.cancel(changLianJiePendIntent);
			WriteLogToFile.saveLogToFile("CancleJianLiLianJieRTC AlarmManager：" + changlianjiealarm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 连接出错时取消应答和心跳定时器，重新设置建立连接定时器；用户已登出则停止服务
	public void errorReConnect(Context context) {
		try {
			WriteLogToFile.saveLogToFile("errorReConnect函数:");
			User user = ProcessUtil.getUser(context);
			if (user != null) {
				MsgPushServiceYingDaJianCeBusiness.getInstance().CancleYingDaRTC(context);
				MsgPushServiceXinTiaoBusiness.getInstance().CancleXinTiaoRTC(context);
				// The interval comes from the current count, so callers set the count first, as
				// checkNetQuicklyConnect does with 1.
				MsgPushServiceChangLianJieBusiness.getInstance().callJianLiLianJieRTC(context,
						MsgPushServiceChangLianJieBusiness.getInstance().getCreateNetConnectRepeateMiSecond());
			} else {
				WriteLogToFile.saveLogToFile("用户已经登出，停止所有服务");
				Intent intent = new Intent(context, MsgPushService.class);
				// Stopping MsgPushService ends the push work once the user has logged out.
				context.stopService(intent);
			}
		} catch (Exception e) {
			WriteLogToFile.saveLogToFile("errorReconnect发生异常");
			e.printStackTrace();
		}
	}

	/******************************************************
	 * 无应答重连处理
	 **************************************************************/
	private void killWuYingDaThread() {
		try {
			if (getWuYingDaCreateConnectThread() != null) {
				try {
					// The field is cleared after the interrupt so the next worker replaces it.
					getWuYingDaCreateConnectThread().interrupt();
					setWuYingDaCreateConnectThread(null);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		} catch (Exception e) {

		}
	}

	public void closeLastConnect(Context context) {
		try {
			WriteLogToFile.saveLogToFile("开始关闭上个socket,socket对象是:" + socketClient);
			// 如果上次的连接存在 在手动关闭(onclose触发 onclose会被触发两次)
			if (socketClient != null) {
				WriteLogToFile.saveLogToFile("关闭上个socket begin:" + socketClient);
				if (NetState.getInstance().existCanUseNet(context)) {// 有网络不重连
					socketClient.setStopCallErrorReConnect(true);// 表示主动关闭连接，不重新建立连接
					// closeBlocking waits for the close to finish. Without a network the client is
					// left as it is.
					socketClient.closeBlocking();
				}
				WriteLogToFile.saveLogToFile("关闭上个socket end:" + socketClient);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 立刻断开后重新进行创建连接
	public void wuYingDaReconnectThread(final Context context) {
		try {
			// Any earlier worker is interrupted first, so only one worker of this kind runs at a
			// time.
			killWuYingDaThread();
			// 开始连接
			Runnable run = new Runnable() {
				public void run() {
					// The close finishes before the new connect is requested.
					// createSocketConnectThread may still return early if the current connect
					// worker is under 15 s old.
					closeLastConnect(context);
					MsgPushServiceChangLianJieBusiness.getInstance().createSocketConnectThread(context);
				}
			};
			wuYingDaCreateConnectThread = new Thread(run);
			wuYingDaCreateConnectThread.start();
		} catch (Exception e) {
			System.out.println("===============创建连接失败");
			e.printStackTrace();
		}
	}

	// get
	public int getConnectErrorNum() {
		return connectErrorNum;
	}

	// set
	public void setConnectErrorNum(int connectErrorNum) {
		this.connectErrorNum = connectErrorNum;
	}

	public ListenterClient getSocketClient() {
		return socketClient;
	}

	public void setSocketClient(ListenterClient socketClient) {
		this.socketClient = socketClient;
	}

	public Thread getWuYingDaCreateConnectThread() {
		return wuYingDaCreateConnectThread;
	}

	public void setWuYingDaCreateConnectThread(Thread wuYingDaCreateConnectThread) {
		this.wuYingDaCreateConnectThread = wuYingDaCreateConnectThread;
	}

	public Thread getCreateConnectThread() {
		return createConnectThread;
	}

	public void setCreateConnectThread(Thread createConnectThread) {
		this.createConnectThread = createConnectThread;
	}

}
