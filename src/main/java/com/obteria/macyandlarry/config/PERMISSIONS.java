/*
 * Lists of Android manifest permission names for each feature, held as String arrays. Recording
 * and camera each pair their own permission with READ_EXTERNAL_STORAGE, while DIAL holds only
 * CALL_PHONE.
 */
package com.obteria.macyandlarry.config;

import android.Manifest;

public class PERMISSIONS {
	/**
	 * 录音权限
	 */
	public final static String[] RECORD = new String[] { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE };// 读写权限,一般为了存储文件会用到读写权限

	/**
	 * 拍照权限
	 */
	public final static String[] CAMERA = new String[] { Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE };// 读写权限,一般为了存储文件会用到读写权限
	/**
	 * 读写
	 */
	public final static String[] PHOTOS = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };// 读写权限,一般为了存储文件会用到读写权限

	/**
	 * 打电话
	 */
	public final static String[] DIAL = new String[] { Manifest.permission.CALL_PHONE };

}
