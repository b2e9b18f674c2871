/*
 * Sends HTTP requests and returns the response body as a string: one GET and three form-POST
 * variants. sendGet, sendPost2 and sendPostback use Apache HttpClient, return the body only for
 * status 200, return "" for other statuses and return the exception message on failure. sendPost
 * uses HttpURLConnection, accepts any 2xx or 3xx status and returns null on failure. No fields are
 * shared, so each call builds its own client or connection.
 */
package com.ralrelix.net;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 模拟浏览器以GET或POST方式发送请求并获取响应结果
 */
public class GetPostUtil {

	/**
	 * Returns a new object on each call; the class holds no state, so any instance behaves the
	 * same.
	 */
	public static GetPostUtil getInstance() {
		return new GetPostUtil();
	}

	/**
	 * 发送get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param msecond
	 *            超时时间，单位毫秒
	 * @return 响应内容，出错时返回异常信息
	 */
	public static String sendGet(String url, int msecond) {
		// Stays "" for any status other than 200; on an exception it becomes the message, which
		// can itself be null.
		String restr = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// The same value bounds both phases, e.g. 5000 allows up to 5 s to connect and up to 5
			// s of read inactivity.
			httpclient.getParams().setParameter("http.connection.timeout", msecond);// 连接超时
			httpclient.getParams().setParameter("http.socket.timeout", msecond);// 连接后读取数据超时

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpclient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				restr = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {

			restr = e.getMessage();
		}
		return restr;
	}

	/**
	 * 向指定URL发起请求，返回字符串响应内容
	 * 
	 * @param url
	 *            请求地址
	 * @return 应答结果字符串
	 */
	public String sendPost(String url, HashMap parameters) {
		// Uses a default of 30000 ms, i.e. 30 s for the connect timeout and 30 s for the read
		// timeout.
		return this.sendPost(url, parameters, 30000);
	}

	/**
	 * 向指定URL发起请求，返回字符串响应内容
	 *
	 * @param url
	 *            请求地址
	 * @return 应答结果字符串，失败时可能为null
	 */
	public String sendPost(String url, HashMap parameters, int timeOutMillSeconds) {
		// null marks failure or a status outside 200–399, as distinct from "" for an empty
		// successful body.
		String reb = null;
		try {
			HttpURLConnection urlConn = null;
			// 构建post请求参数
			RequestParams params = new RequestParams();
			// Form body built by hand: each key and value is URL-encoded as UTF-8 and the pairs
			// are joined with '&', e.g. {a="x y", b="1"} can give "a=x+y&b=1", with order set by
			// the HashMap.
			StringBuilder body = new StringBuilder();
			// A null key or value makes toString throw NullPointerException, which the generic
			// catch turns into a null result.
			for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				params.put(entry.getKey().toString(), entry.getValue().toString());// 添加参数键值对
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}

			URL postUrl = new URL(url);
			urlConn = (HttpURLConnection) postUrl.openConnection();
			urlConn.setConnectTimeout(timeOutMillSeconds);
			urlConn.setReadTimeout(timeOutMillSeconds);
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			urlConn.connect();
			OutputStream out = urlConn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int statusCode = urlConn.getResponseCode();
			// Redirect statuses count as success here, and their body is read like that of a 200.
			if (statusCode >= 200 && statusCode < 400) {
				// Create an InputStream in order to extract the response
				// object
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				String tempLine = null;
				// readLine drops line terminators, so a body "a\nb" comes back as "ab".
				while ((tempLine = in.readLine()) != null) {
					reb = (reb == null ? "" : reb) + tempLine;

				}

				// A successful response with no lines gives "" rather than null.
				if (reb == null) {
					reb = "";
				}
				in.close();

			}
		} catch (UnknownHostException uhe) {

			// Only prints a marker; the method still returns null.
			System.out.println("UnknownHostException");
		} catch (Exception ex) {
			System.out.println("exception");
		}

		return reb;
	}

	/**
	 * Same contract as sendGet, but it posts the map as a UTF-8 form entity, with both timeouts
	 * set on the client.
	 */
	public String sendPost2(String url, HashMap parameters, int timeOutMillSeconds) {
		String reb = "";

		try {
			HttpPost httpPost = new HttpPost(url);

			HttpClient httpClient = new DefaultHttpClient();
			// 设置连接等待时间，单位毫秒
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					timeOutMillSeconds);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeOutMillSeconds);
			// 设置请求参数
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				paramList.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue()
						.toString()));// 添加参数键值对
			}

			httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));// 设置请求参数

			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any other status, including other 2xx codes, leaves the result as "".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				reb = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The caller cannot tell a failure from a body by type, and the message may be null.
			reb = e.getMessage();
		}
		return reb;
	}

	/**
	 * Same as sendPost2, but the timeouts are set on the request's own parameters instead of the
	 * client's.
	 */
	public static String sendPostback(String url, HashMap parameters, int timeOutMillSeconds) {
		String reb = "";

		try {
			HttpPost httpPost = new HttpPost(url);

			httpPost.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					timeOutMillSeconds);
			httpPost.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeOutMillSeconds);
			// 设置请求参数
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				paramList.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue()
						.toString()));// 添加参数键值对
			}

			httpPost.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));// 设置请求参数

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				reb = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			reb = e.getMessage();
		}
		return reb;
	}

	public static void main(String[] args) {
	}

}
