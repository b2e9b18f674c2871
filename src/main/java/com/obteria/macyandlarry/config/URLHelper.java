/*
 * Builds request URLs for the homework and message API by joining the cached API host, port 80 and
 * one of the paths below. The host is looked up lazily and stored in the shared Init.SERVICEIP, so
 * every later call reuses it. The class also lists the domains accepted for web pages and the URL
 * fragments rejected.
 */
package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.StringUtil;

public class URLHelper {
	
	/** Paths below are joined to the current host by {@link #getUrl(String)} at each request. */
	public static final String QUERY_SUBMIT = "/homework/querySubmit";
	
	/**
	 * 提交/重新提交作业
	 */
	public static final String SUBMIT_HW = "/homework/submitHomework";
	
	 /**
     * 老师修改/家长重新提交作业
     */
    public static final String UPDATE_HW = "/homework/updateHomework";

    public static final String HOMEWORK_COMMENT = "/homework/comment";

    public static final String HOMEWORK_DELETE_COMMENT = "/homework/deleteComment";

    public static final String HOMEWORK_APPRASED = "/homework/redFlower";

    public static final String HOMEWORK_DELETE_APPRASED = "/homework/deleteRedFlower";

    public static final String HOMEWORK_MARKED_BATCH = "/homework/correctHomework";

    public static final String HOMEWORK_MARKED_ONE = "/homework/correctOneHomework";

    public static final String LEAVE_COMMENT = "/homework/reply";

    public static final String QUERY_NOTICE_STATIC = "/message/getStatisticalInfos";
	
	public static String getUrl(String path) {
		return getApiHostName() + ":80" + path;
	}

	/**
	 * Fills Init.SERVICEIP from the user's domain API URL only while it is empty, and never
	 * refreshes it here once set. With no user, it returns Init.SERVICEIP as it stands.
	 */
	public static String getApiHostName() {
		if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
			User user = ProcessUtil.getUser(UxinApplication.getContext());
			if (user != null) {
				Init.SERVICEIP = user.getDomain().getApi_url();
			}
		}
		return Init.SERVICEIP;
	}

	/** 预置合法域名 */
	public static final String[] VALID_DOMAINS = new String[] { "portal.example", "tieyou.com", "huyue.com.cn",
			"weizhang8.cn", "linktech.hk" };

	/** 禁止打开的无效URL */
	public static final String[] INVALID_URL_STRING = new String[] { "ysyl/play.php" };


}
