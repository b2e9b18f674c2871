package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.StringUtil;

public class URLHelper {
	
	public static final String API_HOST = getApiHostName() + ":80";
	
	public static final String QUERY_SUBMIT = API_HOST + "/homework/querySubmit";
	
	/**
	 * 提交/重新提交作业
	 */
	public static final String SUBMIT_HW = API_HOST + "/homework/submitHomework";
	
	 /**
     * 老师修改/家长重新提交作业
     */
    public static final String UPDATE_HW = API_HOST + "/homework/updateHomework";

    public static final String HOMEWORK_COMMENT = API_HOST + "/homework/comment";

    public static final String HOMEWORK_DELETE_COMMENT = API_HOST + "/homework/deleteComment";

    public static final String HOMEWORK_APPRASED = API_HOST + "/homework/redFlower";

    public static final String HOMEWORK_DELETE_APPRASED = API_HOST + "/homework/deleteRedFlower";

    public static final String HOMEWORK_MARKED_BATCH = API_HOST + "/homework/correctHomework";

    public static final String HOMEWORK_MARKED_ONE = API_HOST + "/homework/correctOneHomework";

    public static final String LEAVE_COMMENT = API_HOST + "/homework/reply";

    public static final String QUERY_NOTICE_STATIC = API_HOST + "/message/getStatisticalInfos";
	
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
