/*
 * Static logging hooks: saveLogToFile has an empty body, while saveToSDCard appends the content
 * plus CRLF to a file under external storage.
 */
package com.obteria.macyandlarry.util;

import android.os.Environment;

public class WriteLogToFile {
	protected static final boolean isDebug = false;

	public synchronized static void saveLogToFile(String logInfo){
	}

	protected static void saveToSDCard(String fileName, String content) {
		try {
			WriteTextFile writeTextFile = new WriteTextFile();
			writeTextFile.WriteTextInfo(Environment.getExternalStorageDirectory() + "/" + fileName, content + "\r\n");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
