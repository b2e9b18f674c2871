/*
 * Turns a string, with null treated as empty, into an MD5 string through StringUtil, for use as a
 * cache file name.
 */
package com.ralrelix.utils;

import com.valrivel.common.utils.StringUtil;

/**
 * 生成缓存文件名用的MD5工具类
 */
public class FileCacheMd5Util {

	/**
	 * 32位大写十六进制MD5，null按空串处理
	 */
	public static String generateMD5String(String src) {
		return StringUtil.MD5Encoding(src == null ? "" : src);
	}
}
