package com.obteria.macyandlarry.config;

/**
 * 配置preference的key值
 */
public class PreferenceKey {

	// 域名缓存
	public static final String UXIN_URL = "uxin_url";

	// 平台api接口域名
	public static final String HOST_API = "host_api";

	// 平台统一认证域名
	public static final String HOST_SSO = "host_sso";

	// 用户中心域名
	public static final String HOST_TMS = "host_tms";

	// 一句通域名
	public static final String HOST_YJT = "host_yjt";

	// 推送域名
	public static final String HOST_PUSH = "host_push";

	/** 模板版本缓存的key */
	public static final String TEMPLATE_VERSION_NO = "version_no";
	/** 群消息时间戳 */
	public static final String GROUP_MSG_TIME = "group_message_sync_at";
	/** 离线消息时间戳 */
	public static final String P2P_MSG_TIME = "p2p_message_sync_at";
	/** 广播消息时间戳 */
	public static final String PUBLIC_MSG_TIME = "public_message_sync_at";
	/** 第一次登陆缓存的key家长客户端 */
	public static final String IS_FRIST_PARENT_USE = "is_frist_parent_use";
	/** 第一次登陆缓存的key老师客户端 */
	public static final String IS_FRIST_TEACHER_USE = "is_frist_teacher_use";
	/** 个性化短信缓存的key */
	public static final String INDIVIDUATION_SMS = "individuation_sms";
	/** id号还是phone号缓存的key */
	public static final String RElATION_ACCOUNT_INFO = "relation_account_info";
	/** 通知未完成草稿缓存的key* */
	public static final String DAFT_NOTICE = "daft_notice";
	/** 作业未完成草稿缓存的key* */
	public static final String DAFT_HOME_WORK = "daft_home_work";
	/** 音铃开关缓存的key */
	public static final String PUSH_AUDIO_SWITH = "push_audio_swith";
	/** 响铃开关开关缓存的key */
	public static final String PUSH_RING_SWITH = "push_ring_swith";
	/** 震动开关缓存的key */
	public static final String PUSH_VIBRATION_SWITH = "push_vibration_swith";
	/** 开机启动时间缓存的key */
	public static final String LAST_NETBROAD_TIME = "last_netbroad_time";
	/** 登录用户id */
	public static final String LOGIN_NAME = "login_name";
	/** 教材版本 */
	public static final String STAGE_CODE = "stage_code";
	/** 学生id */
	public static final String STUDENT_ID = "student_id";
	/** 用户id */
	public static final String USER_ID = "user_id";
}
