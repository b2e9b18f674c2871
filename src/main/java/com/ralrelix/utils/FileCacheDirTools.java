/*
 * Picks a base storage path: the app's external files directory when FileCacheFileUtil.checkSDCard
 * reports true, otherwise the external storage root. Any exception leaves the result as "".
 */
package com.ralrelix.utils;

import android.content.Context;
import android.os.Environment;

public class FileCacheDirTools {

	public static String getDriverFileDir(Context mContext) {
		String reStr = "";
		try {// 判断是否有SDcard

			if (FileCacheFileUtil.checkSDCard()) {
				// getExternalFilesDir can return null when storage is unavailable; the
				// NullPointerException is caught and "" is returned.
				reStr = mContext.getExternalFilesDir("").getAbsolutePath();

			} else {
				reStr = Environment.getExternalStorageDirectory().getAbsolutePath();

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reStr;
	}
}
