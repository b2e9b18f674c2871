/*
 * Routes what arrives on the push socket and keeps the push service and its alarms in step with
 * it. handleNotifyMeesageThread and handleErrorThread queue work on SingleThreadPoolManager, where
 * handleMessage passes notifications to MessageDispather and handleError turns server error codes
 * into either a logout prompt that stops MsgPushService or a delayed reconnect. The heartbeat and
 * response-check alarms live in MsgPushServiceXinTiaoBusiness and
 * MsgPushServiceYingDaJianCeBusiness, and the socket client lives in
 * MsgPushServiceChangLianJieBusiness; this class reaches all three through their getInstance
 * singletons. lastHeartbeatTime is the timestamp checkRTCIsValid compares against to force a
 * reconnect when it is more than five minutes old.
 */
package com.obteria.macyandlarry.service.business;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obteria.macyandlarry.activity.PopDialog;
import com.obteria.macyandlarry.business.FetchContactsTask;
import com.obteria.macyandlarry.business.message.MessageDispather;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SingleThreadPoolManager;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPushServiceServiceBusiness {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static MsgPushServiceServiceBusiness msgPushServiceBusiness = null;

	/**
	 * Starts at construction time, so checkRTCIsValid cannot force a reconnect in the first five
	 * minutes after the instance is created unless the value is set back.
	 */
	private long lastHeartbeatTime = System.currentTimeMillis();
	
	private MsgPushServiceServiceBusiness() {
	}
	
	public static MsgPushServiceServiceBusiness getInstance() {
		try {
			if (msgPushServiceBusiness == null) {
				msgPushServiceBusiness = new MsgPushServiceServiceBusiness();
			}
		} catch (Exception e) {
		}

		return msgPushServiceBusiness;
	}

	
	//获取所有的消息并告诉服务器已经接受到
	private void feachAllMessage(Context context,JSONObject obj) {
		boolean processOk = false;
		try {
			// getJSONObject throws JSONException when "notification" is absent or is not an
			// object, and the catch below prints it.
			obj.getJSONObject("notification");
			//如果处理成功，告诉服务器已经处理
			if(processOk){
				// The ack echoes the received object inside an array, giving
				// {"type":"ack","value":[obj]}, and sends it over the long-lived socket client.
				JSONObject ackObject = new JSONObject();
				ackObject.put("type", "ack");
				ackObject.put("value", new JSONArray().put(obj));
				MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().send(ackObject.toString());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 发送订购通知红色
	 */
	private void sendDingGouTongZhi(Context context,String msg) {
		try {
			// Broadcast action "showtabtip" carries the "dinggou_tongzhi_tip" marker in "info" and
			// the text in "msg", so receivers can tell this tip apart from others on the same
			// action.
			Intent countMessageNumIntent = new Intent("showtabtip");
			countMessageNumIntent.putExtra("info", "dinggou_tongzhi_tip");
			countMessageNumIntent.putExtra("msg", msg); 
			context.sendBroadcast(countMessageNumIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean onSignStatusUpdate(Context context, JSONObject json) throws JSONException, Exception {
		// Reports success for any input without reading it.
		return true;
	}
	private boolean changeGroupMembers(Context context,JSONObject json) throws JSONException {
		/*
		 * 修改群成员，进行补差操作
		 */
		boolean reb = false;

		// "value" is read as text and parsed again as a JSON array; an element without "group_id"
		// throws JSONException out of the method and stops the loop.
		String value = json.getString("value");
		JSONArray jsonArray = new JSONArray(value);
		for (int i = 0; i < jsonArray.length(); i++) {
			String g_id = jsonArray.getJSONObject(i).getString("group_id");
			if (g_id != null) {
				System.out.println("group_id--->" + g_id);
				// reb is overwritten on every pass, so the result and the broadcast below follow
				// only the last group: fetches returning true then false give false and no
				// broadcast.
				reb = new FetchContactsTask("202", g_id, context)
						.feachContacts(context);
			}
		}
		if(reb)
		{
			// 发送广播
			Intent mIntent = new Intent("broadcastgroupnotify");
			context.sendBroadcast(mIntent);
		}
		return reb;
	}
	private boolean deleteGroupTip(Context context, boolean reb,JSONObject json)
			throws Exception, JSONException {

		// Returns the reb it was given, unchanged.
		return reb;
	}

	private boolean changeGroupName(Context context, JSONObject json)
			throws JSONException, Exception {
		/**
		 * 更新群名称
		 */
		boolean reb = false;

		String value = json.getString("value");
		JSONArray jsonArray = new JSONArray(value);
		
		// An empty array counts as success and sends no broadcast; a non-empty one always sends
		// the chat-list broadcast, whatever the updates return.
		if(jsonArray.length()>0)
		{
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject oneobj = jsonArray.getJSONObject(i);
				String groupId = oneobj.getString("group_id");
				String groupName = oneobj.getString("group_name");
				if(groupId!=null){
					GroupDao gd = new GroupDao();
					// As with group members, reb keeps only the last entry's update result.
					reb = gd.update(context, groupId, groupName);
				}else{
					reb = true;
				}
			}
			
			context.sendBroadcast(new Intent("com.obteria.macyandlarry.activity.CHATLIST").putExtra("state", "haveMessage"));
		}else
		{
			reb = true;
		}
		
		return reb;
	}
	
	public void handleNotifyMeesageThread(final Context context,final JSONObject jsonObject){
		try {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					handleMessage(context,jsonObject);
				}
			};
			// Wraps handleMessage in a Runnable and queues it, so parsing and dispatch happen in
			// the pool's task; a failure while queuing is only printed.
			SingleThreadPoolManager.getInstance().addTask(run);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 
	}
	/**
	 * 处理接收到的消息
	 * @param context
	 * @param jsonObject
	 */
	private  void handleMessage(Context context,JSONObject jsonObject){
		try {
			// A missing "type" throws JSONException, which is caught below and logged.
			String type = jsonObject.getString("type");
			if (type.equals("pat_notify")) {//闪屏
				new MessageDispather(context,jsonObject).dispath(); 
					
			}else if (type.equals("notify_msg")) {//gnotify消息
				 new MessageDispather(context,jsonObject).dispath();
				 
			}else if (type.equals("lbs")) {//lbs消息
				// "lbs" is the only type that is not dispatched; it logs its channel, and a
				// missing "channel" throws and is caught below.
				Log.d("lbs", "channel: "+jsonObject.getString("channel"));
			
			}else{
				// Any other type, known or not, also goes to MessageDispather.
				new MessageDispather(context,jsonObject).dispath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("WebSocket解析消息出错：" + e.getMessage());
		}
	}
	/**
	 * 处理消息列表中的通知
	 * @param context
	 * @param jsonObject
	 */
	@SuppressWarnings("unused")
	private void processUxin(Context context,JSONObject jsonObject) {
		 
		try {
			// Each array element that has "notification" goes to feachAllMessage and the rest are
			// skipped; a missing or malformed "value" ends the method without any log.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("value"));
			JSONObject obj = null;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray
						.getJSONObject(i);
				if (obj != null) {
					try {
						if (obj.has("notification")) {
								feachAllMessage(context,obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.d("处理数据，未知异常");
					}
				} else {
					LogUtil.d("连接服务器失败2");
				}
			}
		} catch (Exception e) {
			 
		}
		
	}

	/**
	 * 错误处理检测异常
	 * 
	 * @param context
	 * @param jsonObject
	 */
   public void handleErrorThread(final Context context,final JSONObject jsonObject){
	   Runnable run = new Runnable() {
		@Override
		public void run() {
			handleError(context,jsonObject);
		}
	   };
	   // Same queuing as for notifications, but runs handleError.
	   SingleThreadPoolManager.getInstance().addTask(run);
   }
	   
	/*
	 * 检测用户是否为null
	 */
	public void processNoUser(Context context){
		try {
			// Logs, then cancels the response-check alarm and then the heartbeat alarm;
			// CancleYingDaRTC also sets isHaveYingDa to true.
			WriteLogToFile.saveLogToFile("检测账户信息");
			//1.取消应答检测RTC
			MsgPushServiceYingDaJianCeBusiness.getInstance().CancleYingDaRTC(context);
			//2.取消心跳RTC
			MsgPushServiceXinTiaoBusiness.getInstance().CancleXinTiaoRTC(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 弹出推出窗口
	 * @param context
	 * @param tipinfo
	 */
	public void popLogoutWin(Context context,String tipinfo){
		try {
			// Tells the socket client to stop reconnecting after errors before the prompt appears;
			// it has its own try so that a failure here still lets the dialog show.
			MsgPushServiceChangLianJieBusiness.getInstance().getSocketClient().setStopCallErrorReConnect(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			Intent intent = new Intent(context, PopDialog.class);
			// Starting an activity from a non-Activity context such as a service needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("tip", tipinfo);
			// After the prompt is started, MsgPushService is stopped, so no further pushes arrive
			// until something starts it again.
			context.startActivity(intent);
			//停止自身服务
			context.stopService(new Intent(context,
					MsgPushService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 错误处理检测异常
	 * 
	 * @param context
	 * @param jsonObject
	 */
   public void handleError(Context context,JSONObject jsonObject){
		// The connect error count is set to 1 before "value" is parsed, so it is reset even when
		// parsing fails.
		try {
			//重连接次数归为一次
			MsgPushServiceChangLianJieBusiness.getInstance().setConnectErrorNum(1);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("value"));
			JSONObject obj = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				if (obj != null) {
					try {
						 // "message" is read only so that getString throws when it is missing;
						 // that entry is then skipped by the JSONException catch and the loop goes
						 // on to the next.
						 int code = StringUtil.parseInt(obj.getString("code"));
						 obj.getString("message");
						 LogUtil.d("===================="+code);
						 // 1000, 1001 and 1089 each show a logout prompt with their own text; 1002
						 // cancels both alarms, sets the error count to 21 and schedules a
						 // reconnect after 300*1000 = 300000 ms, five minutes; any other code is
						 // ignored.
						 switch (code) {
						 case 1000:/*code为1000时候返回*/
							 popLogoutWin(context,"当前账号已在别处登录,您已经被退出,请重新登录!");
							 break;
						case 1001:/*code为1001时候返回*/
							popLogoutWin(context,"用户不存在或不可用,请重新登录!");
							 break;
						case 1002:/*code为1002时候返回*/
							WriteLogToFile.saveLogToFile( "参数错误设置5分钟后重连");
							MsgPushServiceXinTiaoBusiness.getInstance().CancleXinTiaoRTC(context);
							MsgPushServiceYingDaJianCeBusiness.getInstance().CancleYingDaRTC(context);
							MsgPushServiceChangLianJieBusiness.getInstance().setConnectErrorNum(21);
							MsgPushServiceChangLianJieBusiness.getInstance().callJianLiLianJieRTC(context, 300*1000);
							break;
						case 1089:/*code为1089时候返回*/
							popLogoutWin(context,"登录失败,请重新登录!");
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						LogUtil.d("处理数据失败");
					} catch (Exception e) {
							e.printStackTrace();
							LogUtil.d("处理数据，未知异常");
					}
				} else {
					LogUtil.d("连接服务器失败2");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("WebSocket解析消息出错：" + e.getMessage());
		}
	}

	/*
	 * 启动服务
	 */
	public void startMsgPushService(Context context,String entrance){
		try {
			// The service is started only when ProcessUtil.getUser returns a user, and entrance is
			// written to the log to record which caller asked.
			if(ProcessUtil.getUser(context) != null)	{
				String logInfo = "前台：[" +entrance+ "]调用startServcie方法 ";
				WriteLogToFile.saveLogToFile(logInfo);
				context.startService(new Intent(context,MsgPushService.getInstance().getClass()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
/*
 * 检测RTC是否无效
 */
public synchronized void checkRTCIsValid(Context context){
	try {
		// Example: last heartbeat at T and now T+301000 gives 301000 > 300000, so it reconnects;
		// exactly 300000 does not.
		long checkRTC = System.currentTimeMillis()-getLastHeartbeatTime();
		//rtc在五分钟还没有来，直接链接，并取消其设置
		if(checkRTC >5*60*1000){
			// The timestamp is reset before reconnecting, and since the method is synchronized, a
			// second caller waiting here then sees a small gap and does nothing.
			setLastHeartbeatTime(System.currentTimeMillis());
			WriteLogToFile.saveLogToFile("startMsgPushService "+"检测RTC失效时间超过5分钟，直接建立socket连接");
			// Sets isHaveYingDa to true, then calls errorReConnect and
			// createSocketConnectWithPowerLockOn in that order.
			MsgPushServiceXinTiaoBusiness.getInstance().setHaveYingDa(true);
			MsgPushServiceChangLianJieBusiness.getInstance().errorReConnect(context);
			MsgPushServiceChangLianJieBusiness.getInstance().createSocketConnectWithPowerLockOn(context);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
   }

	/*
	 * 检测服务是否启动
	 */
	public boolean checkServiceIsRunning(Context context){
		   boolean reb = false;
		   try 
		   {
			   
			   ActivityManager myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			   // Integer.MAX_VALUE asks for every running service the system will report, and the
			   // loop stops at the first match.
			   Iterator<ActivityManager.RunningServiceInfo> iterator = myManager.getRunningServices(Integer.MAX_VALUE).iterator();
			   while(iterator.hasNext()){
				   // Matches the fully qualified class name as a literal, so renaming or moving
				   // MsgPushService makes this method return false.
				   if("com.obteria.macyandlarry.service.MsgPushService".equals(iterator.next().service.getClassName().toString())){
					   reb = true ;
					 break;
				   }
			   }
		   }catch (Exception e) {
			   e.printStackTrace();
		   }
		// false both when no match is found and when the lookup throws.
		return reb;
		
	}

	/**
	 * @return the lastHeartbeatTime
	 */
	public long getLastHeartbeatTime() {
		return lastHeartbeatTime;
	}
	/**
	 * @param lastHeartbeatTime the lastHeartbeatTime to set
	 */
	public void setLastHeartbeatTime(long lastHeartbeatTime) {
		this.lastHeartbeatTime = lastHeartbeatTime;
	}
}
