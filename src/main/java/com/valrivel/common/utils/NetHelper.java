/*
 * Answers whether the active network is connected, and whether it is Wi-Fi or mobile. A shared
 * lookup turns every failure into null, which then yields false.
 */
package com.valrivel.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类，context 为空或取不到网络信息时都返回 false
 */
public class NetHelper {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isConnected is false while the network is still connecting, so connecting counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否是 wifi
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Other connected types, such as Ethernet, give false here and in isMobile.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前连接是否是移动网络
	 */
	public static boolean isMobile(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null service or no active network both yield null, which the callers treat as not
			// connected.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			// 例如缺少 ACCESS_NETWORK_STATE 权限
			LogUtil.e(e);
			return null;
		}
	}
}
