/*
 * Builds the parameters for each server call and sends them in one of two ways: through
 * RequestUtil, which reports results to an Android Handler, or directly through VcomHttp with an
 * AjaxCallBack supplied by the caller. Credential fields come from the current User, which is read
 * again through ProcessUtil on every lookup. Most calls pair a millisecond timestamp with a
 * security_sign computed from the user name, password, device id and that same timestamp. Endpoint
 * URLs join Init.SERVICEIP, a fixed port and a path string resource. The resource-reading call
 * instead uses a host saved in preferences, and it hands a cookie to RequestUtil just before its
 * get.
 */
package com.valrivel.http.net;

import android.content.Context;
import android.os.Handler;

import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.http.net.base.AjaxCallBack;
import com.valrivel.http.net.base.AjaxParams;
import com.valrivel.http.net.base.VcomHttp;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class APIClient {

	/**
	 * Each URL here drives one message post in getNotices, so the length of this array fixes how
	 * many posts that method sends.
	 */
	private static String[] testUrls = new String[]{   
			"http://192.168.144.186:8888/cache/1.mp3",
			"http://192.168.144.186:8888/cache/biyexinxi.xlsx",
			"http://192.168.144.186:8888/cache/jiagou.pptx",
			"http://192.168.144.186:8888/cache/URL.docx",
			"http://192.168.144.186:8888/cache/ququ.doc",
			"http://static.tripbe.com/videofiles/20121214/9533522808.f4v.mp4",
			"http://192.168.144.186:8888/cache/2.txt",
			"http://192.168.144.186:8888/cache/socket.pdf",
			};
	
	/**
	 * Shared by the credential getters below. Each getter overwrites it with a fresh ProcessUtil
	 * lookup before reading it, so no method relies on a value left by an earlier call.
	 */
	private static User user;

	public static void upload(Context ctx,String methodName,
			final Handler serviceHanlder, File... imageFile) {

		AjaxParams params = new AjaxParams();
		// Every file is added under the same "picture" key. If a file is missing, the exception
		// ends the loop, and the request still goes out with the files added before it.
		try {
			if (imageFile != null && imageFile.length > 0) {
				for (File file : imageFile) {
					params.put("picture", file);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Built the same way as getApiUrl but with no credential parameters. isAlert is false, so
		// the Handler gets no start message.
		String url= Init.SERVICEIP
				+ ":80"+ ctx.getResources()
						.getString(R.string.Upload_Image);
		RequestUtil.post(ctx, methodName, serviceHanlder, params, url, false);
	}
	
	/***
	 * 设置头像
	 * @param ctx
	 * @param methodName
	 * @param serviceHanlder
	 * @param header_url
	 */
	public static void sendHeader(Context ctx,String methodName,
			final Handler serviceHanlder, String header_url) {
		// Credentials, device fields and the signed timestamp come from getBasicParams; only the
		// image address is added here.
		AjaxParams params = getBasicParams(ctx);
		params.put("header_image", header_url);	
		RequestUtil.post(ctx, methodName, serviceHanlder, params, getApiUrl(ctx,R.string.SET_HEADER),true);
	}

	// 用户名 密码 设备类型 设备标志 时间 安全标志
	private static AjaxParams getBasicParams(Context ctx) {
		// The password is the value stored in User, sent as it is. doLogin, by contrast, hashes
		// the typed password with MD5.
		AjaxParams params = new AjaxParams();
		params.put("user_name", getUserName(ctx));
		params.put("user_password", getPwd(ctx));
		params.put("device_type", "2");
		params.put("device_identifier", DeviceUtil.getId(ctx));
		// One timestamp feeds both the time field and the signature, so the two always describe
		// the same instant; calling getTime twice could give two different millisecond values.
		long time = getTime();
		params.put("time", time + "");
		params.put("security_sign", getIdentifier(ctx, time));
		return params;
	}

	/****
	 * 获取新消息
	 * 
	 * @param ctx
	 * @param methodName
	 * @param callBack
	 */
	public static void getNewMsg(Context ctx,String methodName, AjaxCallBack callBack) {
		// The sync markers are read back from preferences as stored. No credentials or signature
		// are sent, only the user id. The call goes straight to VcomHttp, so the caller's
		// AjaxCallBack gets raw results without RequestUtil's connectivity check or Handler
		// messages.
		AjaxParams params = new AjaxParams();		
		params.put("p2p_message_sync_at", PreferencesUtils.getString(ctx,"p2p_message_sync_at"));
		params.put("group_message_sync_at", PreferencesUtils.getString(ctx,"group_message_sync_at"));
		params.put("public_message_sync_at", PreferencesUtils.getString(ctx,"public_message_sync_at"));
		params.put("user_id", getUserId(ctx));
		params.put("type", "4");
		VcomHttp vcomHttp = new VcomHttp();
		vcomHttp.post(getApiUrl(ctx,R.string.Get_Personal_Msg), params, callBack);
	}
	

	private static String getUserId(Context ctx) {
		user = ProcessUtil.getUser(ctx);
		// Returns an empty string when no user is stored, so the request still goes out with an
		// empty user_id.
		return user != null ? user.getUserId() : "";
	}

	/*****
	 * 加好友缓存
	 * 
	 * @param ctx
	 * @param methodName
	 * @param callBack
	 */
	public static void addFriend(Context ctx,String methodName,
			final AjaxCallBack callBack) {
		// Sends the user name, the signed time and the device fields, but no password. Setting
		// only_new to 1 is what separates this request from the overload below, which posts to the
		// same endpoint with a school and a group.
		AjaxParams params = new AjaxParams();
		params.put("user_name", getUserName(ctx));
		long time = getTime();
		params.put("time", time + "");
		params.put("security_sign", getIdentifier(ctx, time));
		params.put("device_type", "2");
		params.put("device_identifier", DeviceUtil.getId(ctx));
		params.put("only_new", "1");
		VcomHttp vcomHttp = new VcomHttp();
		vcomHttp.post(getApiUrl(ctx,R.string.Add_Friend), params, callBack);
	}

	/*****
	 * 加好友实际
	 * 
	 * @param ctx
	 * @param methodName
	 * @param callBack
	 * @param school_id
	 * @param group_id
	 */
	public static void addFriend(Context ctx,String methodName, final AjaxCallBack callBack,
			String school_id, String group_id) {
		// Carries the same signed fields as the overload above, plus the group's school id and
		// group id, posted to the same Add_Friend endpoint.
		AjaxParams params = new AjaxParams();
		params.put("user_name", getUserName(ctx));
		long time = getTime();
		params.put("time", time + "");
		params.put("security_sign", getIdentifier(ctx, time));
		params.put("device_type", "2");
		params.put("device_identifier", DeviceUtil.getId(ctx));
		params.put("school_id", school_id);// 群组所归属的学校ID
		params.put("group_id", group_id);// 群组组固定ID
		VcomHttp vcomHttp = new VcomHttp();
		vcomHttp.post(getApiUrl(ctx,R.string.Add_Friend), params, callBack);
	}

	/*****
	 * 好友添加/移除
	 * 
	 * @param ctx
	 * @param methodName
	 * @param callBack
	 * @param friend_id
	 */
	public static void friendChanged(Context ctx,String methodName, final AjaxCallBack callBack,
			String friend_id) {
		// Signed the same way as addFriend; friend_id names the contact whose status changes.
		AjaxParams params = new AjaxParams();
		params.put("user_name", getUserName(ctx));
		long time = getTime();
		params.put("time", time + "");
		params.put("security_sign", getIdentifier(ctx, time));
		params.put("device_type", "2");
		params.put("device_identifier", DeviceUtil.getId(ctx));
		params.put("friend_id", friend_id);
		VcomHttp vcomHttp = new VcomHttp();
		vcomHttp.post(getApiUrl(ctx,R.string.Friend_Changed), params, callBack);
	}

	/**
	 * Milliseconds since the epoch. Callers both send this value as "time" and mix it into
	 * security_sign.
	 */
	private static long getTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Like the other getters, this falls back to an empty string when no user is stored, so a
	 * signature is then computed from an empty name and password.
	 */
	private static String getPwd(Context ctx) {
		user = ProcessUtil.getUser(ctx);
		return user != null ? user.getPassword() : "";
	}

	private static String getUserName(Context ctx) {
		user = ProcessUtil.getUser(ctx);
		return user != null ? user.getRegisterName() : "";
	}
	
	private static String getSchoolId(Context ctx) {
		user = ProcessUtil.getUser(ctx);
		return user != null ? user.getSchool_id() : "";
	}
	
	private static String getAreaId(Context ctx) {
		user = ProcessUtil.getUser(ctx);
		String areaId = "";
		if (user != null) {
			areaId = "";
		}
		return areaId;
	}

	/*****
	 * 获取消息的回执包
	 * 
	 * @param ctx
	 * @param methodName
	 * @param serviceHanlder
	 * @param message_id
	 * @param message_source
	 */
	public static void getMessageStatic(Context ctx,String methodName,
			final Handler serviceHanlder, String message_id, String message_source) {
		// Only the message id and its source are sent; no credentials or signature are attached.
		AjaxParams params = new AjaxParams();
		params.put("message_id", message_id);
		params.put("message_source", message_source);
		RequestUtil.post(ctx, methodName, serviceHanlder, params,getApiUrl(ctx,R.string.Get_Message_Static),true);
	}

	/**
	 * 获取动态域名
	 * @param ctx
	 * @param methodName
	 * @param serviceHanlder
	 */
	public static void getDDNS(Context ctx,String methodName,
			final Handler serviceHanlder) {		
		// The DDNS resource string is used as the complete URL, not appended to SERVICEIP, and no
		// parameters are sent.
		RequestUtil.get(ctx, methodName, serviceHanlder, null,ctx.getResources().getString(R.string.DDNS), false);
	}
	/**
	 * 登录
	 * @param ctx
	 * @param methodName
	 * @param user_name
	 * @param user_password
	 * @param device_identifier
	 * @param serviceHanlder
	 */
	public static void doLogin(Context ctx,String methodName,
			String user_name,String user_password,String device_identifier,final Handler serviceHanlder) {		
		// The user name and device identifier are the typed values, not the stored ones.
		// security_sign, however, comes from getIdentifier using the stored User, so before any
		// user is saved its name and password parts are empty strings.
		AjaxParams params = new AjaxParams();
		params.put("device_type","2");
		params.put("device_identifier", device_identifier);
		params.put("user_name", user_name);
		long time = getTime();
		params.put("time", time + "");
		params.put("security_sign", getIdentifier(ctx, time));
		// Only the MD5 digest of the password is sent, never the typed text.
		params.put("user_password", Md5Util.getMD5(user_password));
		RequestUtil.post(ctx, methodName, serviceHanlder, params,getApiUrl(ctx,R.string.Login),true);
	}
	/**
	 * 读资源信息
	 * @param ctx
	 * @param methodName
	 * @param serviceHanlder
	 * @param rcode
	 * @param studentId
	 */
	public static void getResourses(Context ctx,String methodName,
			final Handler serviceHanlder,String rcode,String studentId) {
		try {
			// The whole query travels as one JSON string under the "data" parameter; the schoolId
			// field is filled from the studentId argument.
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("schoolId", studentId);
			jsonObject.put("username",getUserName(ctx));
			jsonObject.put("rcode", rcode);
			jsonObject.put("cusip", DeviceUtil.getIp());
			jsonObject.put("filetype", "1");
			jsonObject.put("type", "1");
			jsonObject.put("areaId", getAreaId(ctx));
			AjaxParams params = new AjaxParams();
			params.put("data", jsonObject.toString());
			// The saved ut value is set right before the request because RequestUtil.get attaches
			// it to that one request and then clears it.
			String utStr=PreferencesUtils.getString(ctx, "ut");
			RequestUtil.setUTCookie(utStr);
			RequestUtil.get(ctx, methodName, serviceHanlder, params,getYjtUrl(ctx),true);		
		} catch (Exception e) {			
			// Any failure is only logged, so the Handler receives no message at all for this call.
			e.printStackTrace();
			LogUtil.e("教师推荐:读取文件资源失败");
		}		
	}
	
	private static String getIdentifier(Context ctx){
		return getIdentifier(ctx, getTime());
	}

	/**
	 * Signs the stored user name, the stored password, the device id and the given time with
	 * SHAUtil. Callers pass the same time they put in the "time" field.
	 */
	private static String getIdentifier(Context ctx, long time){
		String user_name=getUserName(ctx);
		String user_password=getPwd(ctx);
		String devideId=DeviceUtil.getId(ctx);		
		
		String security_sign=SHAUtil.generateCode(user_name, user_password, devideId, time);
		return security_sign;
	}

	

	/**
	 * 消息提醒
	 * 
	 * @param ctx
	 * @param methodName
	 * @param serviceHanlder
	 */
	public static void getNotices(Context ctx,String methodName,final Handler serviceHanlder) {
		
		JSONArray jsonArray2 = new JSONArray();
		// One message is posted for each entry in testUrls. Each post is a separate request, and
		// all their results reach the same Handler under the same methodName.
		for (int i=0;i<testUrls.length;i++) {
			String url=testUrls[i];		
			JSONObject obj = new JSONObject();
			try {
				obj.put("content","李老师向您推荐了一个连接");
				obj.put("content_url",url);
				obj.put("image_url","李老师向您推荐了一个连接");;
				AjaxParams params = new AjaxParams();
				params.put("text", obj.toString());
				params.put("sender_name", getUserName(ctx));
				params.put("receiver_names", "0000000000000000 ");
				params.put("receiver_type", "1");
				params.put("message_type", "11");
				params.put("sender_id", "379505");
				RequestUtil.post(ctx, methodName, serviceHanlder, params,
						"http://192.168.144.186:8888/message/sendMessageForYouJiaoTong", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}				
	}
	
	public static void getRecommands(Context ctx,String methodName,final Handler serviceHanlder) {
		// Posts 100 messages in a row from the current user to that same user, each with a fresh
		// UUID as message_id.
		for (int i=0;i<100;i++) {	
			JSONObject obj = new JSONObject();
			try {
				obj.put("message_id", UUID.randomUUID().toString());			
				JSONArray jsonArray2 = new JSONArray();
				// j runs from 1 to 3, so each message carries three items. Each title gets a
				// random suffix from 0 to 99, and item_type is a random value from 0 to 6.
				for(int j=1;j<4;j++){
					JSONObject obj1 = new JSONObject();
					obj1.put("batchId","");
					obj1.put("item_id","");
					obj1.put("image_url","http://imgcdn.ph.126.net/mfVSmk72QgHtklLchdDwaw==/3181793136837497174.jpg");
					obj1.put("content_url","http://blog.example/blog/static/11653516201442721553986/");
					obj1.put("title","鲎鱼亲密接触:"+new Random().nextInt(100));
					obj1.put("item_type",new Random().nextInt(7));
					// Each item is added as a JSON string, not as an object, so the array holds
					// escaped text.
					jsonArray2.put(obj1.toString());
				}
				obj.put("message_content", jsonArray2.toString());
				// Adding i seconds gives the 100 messages strictly increasing create_at values;
				// for example, the third message (i = 2) is stamped two seconds after the current
				// time.
				obj.put("create_at", DateUtil.getCurDate(System.currentTimeMillis()+(i*1000)));
				AjaxParams params = new AjaxParams();
				// Removing every backslash strips the escaping added when the item strings were
				// nested, so the item JSON appears inline inside the text. Any backslash in the
				// real content is removed as well.
				String json=obj.toString().replace("\\","");
				params.put("text", json);
				params.put("sender_name", getUserName(ctx));
				params.put("receiver_names", getUserName(ctx));
				params.put("receiver_type", "1");
				params.put("message_type", "5");
				params.put("sender_id", "379505");				
				RequestUtil.post(ctx, methodName, serviceHanlder, params,
				"http://192.168.144.186:8888/message/sendMessageForYouJiaoTong", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	}
	
	
	private static String getApiUrl(Context ctx,int methodId){
		// Joins SERVICEIP, the fixed ":80" port and the path resource with no separator added, so
		// any slash must come from the resource string.
		return Init.SERVICEIP
				+ ":80"+ ctx.getResources()
						.getString(methodId);
	}
	
	private static String getYjtUrl(Context ctx){
		// The host comes from the "host_yjt" preference rather than from SERVICEIP, and the
		// READ_RESOURSE path is appended to it directly.
		return PreferencesUtils.getString(ctx, "host_yjt")
				+ ctx.getResources()
						.getString(R.string.READ_RESOURSE);
	}
}
