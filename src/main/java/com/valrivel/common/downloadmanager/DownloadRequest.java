/*
 * Builds a download request that keeps its source URL and listener, and can send its file to a
 * folder under public external storage, creating that folder first when needed.
 */
package com.valrivel.common.downloadmanager;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadRequest extends DownloadManager.Request {

	public String mUrl = null;
	public DownloadUtils.DLRequestListener mListener = null;
	
	public DownloadRequest(String url, DownloadUtils.DLRequestListener l) {
		super(Uri.parse(url));
		mUrl = url;
		mListener = l;
	}
	
	/**
	 * Returns false and sets no destination when the folder can neither be found nor created.
	 */
	public boolean setDestinationDir(String saveDir, String fileName) {
		if (isFolderExist(saveDir)) {
			setDestinationInExternalPublicDir(saveDir, fileName);
			return true;
		}
		return false;
	}
	
	/**
	 * folder是否存在，若不存在则直接建立
	 * 
	 * @param clientPath
	 * @return 成功与否
	 */
	private boolean isFolderExist(String clientPath){
		boolean result = true;
		String downloadPath = Environment.getExternalStoragePublicDirectory(clientPath).toString();
		File tmpFile = new File(downloadPath);
		Log.v("DownloadRequest", "folder: " + tmpFile.toString());
		// A plain file with the folder's name also fails this test, and mkdirs then returns false.
		if (!tmpFile.exists() || !tmpFile.isDirectory()) {
			result = tmpFile.mkdirs();
		}
		return result;
	}
	
}
