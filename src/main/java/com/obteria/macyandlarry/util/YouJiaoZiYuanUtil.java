/*
 * Builds the web addresses for the platform's resource entries and fetches the login cookies
 * needed to open them in a web view. A click runs PrepareOpenUrlAysncTask. In the background it
 * checks the network, finds or fetches the student number, then requests the purchased-services
 * cookie and the authentication cookie, storing each in preferences. On the UI thread it maps the
 * clicked item code to a resource type, builds the URL and starts ZiYuanWebViewActivity with both
 * cookies, or shows a toast. The three fetch methods share executeHttpGet, and EXAM_TYPE_VALUE is
 * shared static state changed through its setter.
 */
package com.obteria.macyandlarry.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.ZiYuanWebViewActivity;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.entity.StudentDetailedInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.parser.StudentDetailInfoParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优教云平台资源包含四种：同步辅导、课外拓展、考试专题、课程安排，点击对应类型的资源应请求的连接地址也不同，所以在此类定义
 * */
public class YouJiaoZiYuanUtil {
	/** 同步辅导 */
	public static final int TONGBUFUXUE = 0;
	/** 考试专题 */
	public static final int KAOSHIZHUANTI = 1;
	/** 课外拓展 */
	public static final int KEWAITUOZHAN = 2;
	/** 课程安排 */
	public static final int COURCESET = 3;
	/** 高考专题 */
	public static final String KGAOKAOEXAM = "高考专题";
	/** 中考专题 */
	public static final String KZHONGKAOEXAM = "中考专题";
	/** 考试专题 */
	public static final String KEXAM = "考试专题";
	/** 默认为考试专题 */
	public static String EXAM_TYPE_VALUE = KEXAM;
    /** 课程安排 */
    public static final int COURCE_SET = 5555;

	//课程安排
    private static final String URL_API_COURCE_SET = "/tms/itms/showUserVerUxin.do";

	//同步辅导的标识
	private static final String URL_TYPE_TBFD = "selectCourse";
	//考试专题的标识
	private static final String URL_TYPE_ZKZT = "exam_mulu";
	//课外拓展的标识
	private static final String URL_TYPE_KWTZ = "afterClassExtend";
	//优教云平台首页的URL
	private static final String URL_EXTENSION = "/mobile/mobileIndex.jsp";
	//验证优教云平台账号的API
	private static final String URL_API_CERTIFICATION = "/sso/verifyAuthInfo?data=";
	//查询用户购买资源状态的API
	private static final String URL_API_QUERY_BUY_STATE = "/sso/interface/queryUserBuyState.jsp?data=";
	//查询学生学校、年级信息的API
	private static final String URL_API_STUDENT_DETAIL_INFO = "/sso/interface/queryStudent.jsp?data=";

	/**
	 * 获取相应点击项时的URI地址
	 */
	public static String createResouceUri(Context context, int type) {
		// An empty string is the failure value; the caller checks for "" to decide between opening
		// the page and showing an error.
		String ret = "";
		// An empty host_yjt preference returns "" before any URL is built.
		String host = PreferencesUtils.getString(context, "host_yjt");
		User user = ProcessUtil.getUser(context);
		// 如果服务器数据没有准备好
		if (host.isEmpty() || user == null)
			return ret;

		String parentId = user.getRegisterName();
		String studentId = PreferencesUtils.getString(context, "student_id");
		LogUtil.i("studentId: " + studentId);
		// areaId is fixed to "0", so its null test below can never fail.
		String areaId = "0";
		if (parentId == null || studentId == null || areaId == null) {
			LogUtil.i("get id error!");
			return ret;
		}

		String nvStr = ""; // 根据类型判断入口
		// A type with no case here, such as COURCESET, leaves nv empty but a URL is still built.
		switch (type) {
		case TONGBUFUXUE:
			nvStr = URL_TYPE_TBFD;
			break;
		case KAOSHIZHUANTI:
			nvStr = URL_TYPE_ZKZT;
			break;
		case KEWAITUOZHAN:
			nvStr = URL_TYPE_KWTZ;
			break;
		}

		ret = judgeHttpPrefix(host) + URL_EXTENSION + "?parentId=" + parentId + "&studentId=" + studentId + "&areaId="
				+ areaId + "&nv=" + nvStr + "&studentNumber=" + studentId;

		return ret;
	}

    /**
     * Reads host_tms rather than host_yjt and never reads type; it returns "" unless both the host
     * and the student number are non-empty.
     */
    private static String createCourceSetUri(Context context, int type){
        String ret = "";
        String host = PreferencesUtils.getString(context, "host_tms");
        String studentNumber = PreferencesUtils.getString(context, "student_id");
        if (host != null && !host.isEmpty() && studentNumber != null && !studentNumber.isEmpty()){
            ret = judgeHttpPrefix(host) + URL_API_COURCE_SET + "?studentNumber=" + studentNumber + "&flag=2";
        }
        return ret;
    }

	private static String judgeHttpPrefix(String host) {
		String ret; // 判断是否包含"http://"
		if (host.contains("http://")) {
			ret = host;
		} else {
			ret = "http://" + host;
		}
		return ret;
	}

	/**
	 * 获取学生信息
	 */
	public static StudentDetailedInfo fetchStudentDetailInfo(String host, String user_name) {
		StudentDetailedInfo info = null;
		// host is used as given with no scheme added, so it must already be a full base address.
		String url = host + URL_API_STUDENT_DETAIL_INFO;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("parentAccount", user_name);
			jsonObj.put("queryType", "detailByParent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON text is percent-encoded with Uri.encode and appended after "data=".
		String jsonStr = executeHttpGet(url + android.net.Uri.encode(jsonObj.toString()));
		// A failed request or an empty body returns null, and a parse error also leaves info null.
		if (jsonStr == null || jsonStr.isEmpty())
			return info;

		try {
			info = new StudentDetailInfoParser().parse(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取用户已购买服务的权限列表
	 */
	public static String fetchCookiesServicesFromServer(String host, String user_name, String studentNum) {
		String ret = "";
		String url = host + URL_API_QUERY_BUY_STATE;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("username", user_name);
			jsonObj.put("studentNumber", studentNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = executeHttpGet(url + android.net.Uri.encode(jsonObj.toString()));
		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				JSONObject jsonRetObj = new JSONObject(jsonStr);
				if (jsonRetObj.has("studentGrantApps")) {
					JSONArray jsonArray = jsonRetObj.getJSONArray("studentGrantApps");
					// Joins the items with commas and no trailing comma: ["a","b"] gives "a,b",
					// then "ut_services=a,b". A missing key or an empty array leaves "", so no
					// prefix is added.
					for (int i = 0; i < jsonArray.length(); i++) {
						if (i != (jsonArray.length() - 1))
							ret += jsonArray.get(i).toString() + ",";
						else
							ret += jsonArray.get(i).toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i("ut_services: " + ret);
		if (!ret.isEmpty())
			ret = "ut_services=" + ret;

		return ret;
	}

	/**
	 * 获取优教云平台认证连接时的cookies
	 */
	public static String fetchCookiesFromServer(String host, String input_name, String user_name, String pwd,
			String appFlag) {
		String ret = "";
		String url = host + URL_API_CERTIFICATION;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appFlg", appFlag);// uxin
			jsonObj.put("inputname", input_name);
			jsonObj.put("username", user_name);
			jsonObj.put("pwd", pwd);
			jsonObj.put("isPortal", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns "ut=<token>" on success; a missing "ut" field, bad JSON or a failed request all
		// give "".
		String jsonStr = executeHttpGet(url + android.net.Uri.encode(jsonObj.toString()));
		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				JSONObject jsonRetObj = new JSONObject(jsonStr);
				if (jsonRetObj.has("ut")) {
					String retStr = jsonRetObj.getString("ut");
					ret += retStr;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only whether a token arrived is logged, never its value.
		LogUtil.i("cookies: " + (ret.isEmpty() ? "none" : "received"));
		if (!ret.isEmpty())
			ret = "ut=" + ret;

		return ret;
	}

	/**
	 * Returns the body with line breaks dropped (readLine strips them and the lines are appended
	 * directly), or null on any exception, such as a malformed URL, a timeout or an HTTP error
	 * status for which getInputStream throws.
	 */
	public static String executeHttpGet(String url) {
		String result = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			// 只记录不含查询参数的地址，查询参数中可能带有密码
			int queryStart = url == null ? -1 : url.indexOf('?');
			LogUtil.i("url: " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
			// 创建URL对象
			URL tmpUrl = new URL(url);
			connection = (HttpURLConnection) tmpUrl.openConnection();
			// The same Constants.NET_TIME_OUT bounds both connecting and reading.
			connection.setConnectTimeout(Constants.NET_TIME_OUT);
			connection.setReadTimeout(Constants.NET_TIME_OUT);
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after an exception too, so the connection is released and the reader closed on
			// every path.
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		LogUtil.i("result received: " + (result != null));
		return result;
	}

	/**
	 * Changes static state that every caller sees; there is no synchronization.
	 */
	public static void setExamTextType(String exam_name) {
		EXAM_TYPE_VALUE = exam_name;
	}

	public static String getExamTextType() {
		return EXAM_TYPE_VALUE;
	}

	/**
	 * Result codes: 0 success, -1 no username or student number, -2 an empty services or auth
	 * cookie, -3 no usable network. mContext must be able to show a ProgressDialog, which on
	 * Android means an Activity context.
	 */
	public static class PrepareOpenUrlAysncTask extends AsyncTask<Void, Void, Integer> {
		private Context mContext;
		private int mType;
		/**
		 * Slot 0 holds the ut_services cookie and slot 1 the ut cookie; the whole array is handed
		 * to the web view.
		 */
		private String[] mCookies = null;
		private ProgressDialog mLoadDialog;

		public PrepareOpenUrlAysncTask(Context context, int type) {
			this.mContext = context;
			this.mType = type;
		}

		@Override
		protected void onPreExecute() {
			// A new dialog is created only when none is already showing.
			if (mLoadDialog == null || !mLoadDialog.isShowing()) {
				mLoadDialog = new ProgressDialog(mContext);
				mLoadDialog.setMessage("正在加载...");
				mLoadDialog.setCanceledOnTouchOutside(false);
				mLoadDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Allocated before any return, so both slots exist whichever path is taken.
			mCookies = new String[2];
			if(!NetState.getInstance().existCanUseNet(mContext)){
				return -3;
			}
			User user = ProcessUtil.getUser(mContext);
			String username = user.getRegisterName();
			String studentNum = PreferencesUtils.getString(mContext, "student_id");
			// An empty username stops the task before any network request.
			if (username.isEmpty()) {
				return -1;
			}

			// 当获取到username但是本地还没有存储"student_id"这个字段时，去查询该学生注册码所对应的学校信息、年级信息等
			if (studentNum.isEmpty()) {
				// Stays false for the teacher role, so a teacher with no stored student number
				// always gets -1.
				boolean dataRefresh = false;
				// 判断用户角色，非教师角色查询学生信息，取其中第一个注册码
				String type = user.getType();
				if (type == null || !type.equals(Init.getInstance().getRoleTeacher())) {
					String host = PreferencesUtils.getString(mContext, "host_sso");
					String user_name = ProcessUtil.getUser(mContext).getRegisterName();
					StudentDetailedInfo studentDetailInfo = fetchStudentDetailInfo(host, user_name);
					if (studentDetailInfo == null || studentDetailInfo.getResult() < 1)
						dataRefresh = false;
					else {
						// Only the first student number and stage code are kept: ["s1","s2"]
						// stores "s1".
						List<String> stdNumList = studentDetailInfo.getStudentNumbers();
						List<String> stdCodeList = studentDetailInfo.getStudyStageCode();
						if (stdNumList == null || stdNumList.isEmpty() || stdCodeList == null || stdCodeList.isEmpty())
							dataRefresh = false;
						else {
							PreferencesUtils.putString(mContext, "student_id", stdNumList.get(0));
							PreferencesUtils.putString(mContext, "stage_code", stdCodeList.get(0));
							dataRefresh = true;
							studentNum = stdNumList.get(0);
						}
					}
				}
				if (!dataRefresh) {
					// Both keys are cleared, so the next run queries the student info again.
					PreferencesUtils.putString(mContext, "student_id", "");
					PreferencesUtils.putString(mContext, "stage_code", "");
					return -1;
				}
			}
			// 获取服务器请求认证所需cookies
			String domain = PreferencesUtils.getString(mContext, "host_sso");
			// The services request comes first; if it gives "" the auth request is skipped and -2
			// is returned.
			String utServiceStr = fetchCookiesServicesFromServer(domain, username, studentNum);
			PreferencesUtils.putString(mContext, "ut_services", utServiceStr);
			mCookies[0] = utServiceStr;
			if (mCookies[0].isEmpty())
				return -2;
			// 将用户名通过3DES加密一次
			Des3Util vcom3DES = new Des3Util();
			vcom3DES.setKeyStr("REPLACE_WITH_3DES_KEY_24");
			vcom3DES.setIsEncrypt(1);
			vcom3DES.setMessage(username);
			// The encrypted username is sent as "username" and the plain one as "inputname".
			String username_des = vcom3DES.Vcom3DESChiper();
			// the SSO checks the password's MD5, as BaseApi.loginSSO sends it
			String pwd = Md5Util.getMD5(user.getPassword());
			String appFlag = "uxin";
			String utStr = fetchCookiesFromServer(domain, username, username_des, pwd, appFlag);
			// Stored even when empty, overwriting any earlier token.
			PreferencesUtils.putString(mContext, "ut", utStr);
			mCookies[1] = utStr;
			return mCookies[1].isEmpty() ? -2 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mLoadDialog != null) {
				mLoadDialog.dismiss();
			}

			// Any non-zero code shows a toast; an unknown code keeps the generic message.
			if (result != 0) {
				LogUtil.i("request cookies from server fail.");
				String msgText = "请求资源失败，请重试";
				switch (result) {
				case -1:
				case -2:
					msgText = "资源打开失败，请您重试或联系客服400-1234567";
					break;
                case -3:
                    msgText = "您当前的网络不可用，请检查一下您的网络连接";
                    break;
				default:
					break;
				}
				LogUtil.e("error info: " + msgText + "| error code: " + Integer.toString(result));
				Toast.makeText(mContext, msgText, Toast.LENGTH_LONG).show();
			} else {
				// 创建点击按钮想要访问的地址
				String title = Init.getJiaXiaoTitle(Integer.toString(mType));
				String url = "";
				// Item codes 12, 13 and 14 map to the three resource types and COURCE_SET (5555)
				// to the course schedule; any other code leaves url empty and shows the failure
				// toast.
				switch (mType) {
				case 12:
					url = createResouceUri(mContext, TONGBUFUXUE);
					break;
				case 13:
					url = createResouceUri(mContext, KAOSHIZHUANTI);
					break;
				case 14:
					url = createResouceUri(mContext, KEWAITUOZHAN);
					break;
                case YouJiaoZiYuanUtil.COURCE_SET:
                    url = createCourceSetUri(mContext, YouJiaoZiYuanUtil.COURCESET);
                    break;
				}

				if (url.equals("")) {
					LogUtil.e("create url error.");
					Toast.makeText(mContext, "资源打开失败，请您重试或联系客服400-1234567", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext, ZiYuanWebViewActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", url);
					// The String[] is passed as an array extra under "cookie".
					intent.putExtra("cookie", mCookies);
					mContext.startActivity(intent);
				}
			}
		}
	}

}
