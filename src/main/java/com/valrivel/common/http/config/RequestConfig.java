package com.valrivel.common.http.config;

/**
 * 网络请求的公共配置，时间单位为毫秒
 */
public class RequestConfig {

	/** 默认超时时间 */
	public static int DEFAULT_TIME_OUT = 15 * 1000;
	/** wifi 下的超时时间 */
	public static int WIFI_TIME_OUT = 10 * 1000;
	/** 移动网络下的超时时间 */
	public static int MOBILE_TIME_OUT = 20 * 1000;
	/** 上传文件的超时时间 */
	public static int UPLOAD_TIME_OUT = 60 * 1000;
	/** 请求是否需要认证，VcomApi 创建时读取 */
	public static boolean AUTHREQUIRED = false;
}
