/*
 * Holds path fragments that WebUrlBuilder appends to a domain host, grouped into teacher and
 * parent screens, plus two absolute URLs that are used as whole hosts. Many features share
 * "/mobile/examinationAction.do" and differ only in the nv parameter the builder adds. Empty paths
 * add nothing, which leaves just the host.
 */
package com.obteria.macyandlarry.business.web;

public class WebUrlHelper {
	
	/**
	 * These three "/sso/..." paths end in "?data=", so a caller appends the data value directly
	 * instead of going through getParamString.
	 */
	public static final String URL_API_CERTIFICATION = "/sso/verifyAuthInfo?data=";
	public static final String URL_API_QUERY_BUY_STATE = "/sso/interface/queryUserBuyState.jsp?data=";
	public static final String URL_API_STUDENT_DETAIL_INFO ="/sso/interface/queryStudent.jsp?data=";
	// instructor
	public static final String URL_KAOSHIZHUANTI_TEA = "/mobile/examinationAction.do";
	public static final String URL_ZHOUXUE_ZHOULIAN_TEA = "/online/mobile/pages/mzyl/zz_zxzl.jsp";
	public static final String URL_KETANGXUNLIAN = "/tqms/mobile/classpractice/lessionList.action";
	public static final String URL_KEWAIYUEDU_TEA = "/mobile/examinationAction.do";
	public static final String URL_ZUOYE_XUNLIAN_TEA = "/lcs/homework/mobile/getLessionList4M.action";
	public static final String URL_XUEQING_FANKUI_TEA = "/mobile/examinationAction.do";
	public static final String URL_KUAIJIE_BEIKE_TEA = "/mobile/examinationAction.do";
	public static final String URL_CUOTIBEN_TEA = "";
	public static final String URL_TONGBUFUXUE_TEA = "";

	// parent
	public static final String URL_KAOSHIZHUANTI_PAR = "/mobile/examinationAction.do";
	public static final String URL_ZHOUXUE_ZHOULIAN_PAR = "";
	public static final String URL_BANJITIFEN = "/tqms/mobile/bjtf/lessionList.action";
	public static final String URL_KEWAIYUEDU_PAR = "/mobile/examinationAction.do";
	public static final String URL_ZUOYE_XUNLIAN_PAR = "";
	public static final String URL_XUEQING_FANKUI_PAR = "";
	public static final String URL_KUAIJIE_BEIKE_PAR = "";
	public static final String URL_CUOTIBEN_PAR = "/online/mobile/pages/ctb/zz_ctb.jsp";
	public static final String URL_TONGBUFUXUE_PAR = "/mobile/examinationAction.do";
	public static final String URL_HELP_FEED_BACK = "/cms/uxin/help.html";
	public static final String URL_ZHIFU = "http://pay.school-portal.example/phonepay/admin.jsp";
	public static final String URL_PWD_MODIFY = "/tms/ucUser/uxinModifyUserPwd.do";
	/**
	 * A complete address. WebUrlBuilder uses it as the host for type 4114, with an empty path.
	 */
	public static final String PARENT_FRIEND = "http://family-club.example/Befriend/bbtSave";//家长朋友圈
}
