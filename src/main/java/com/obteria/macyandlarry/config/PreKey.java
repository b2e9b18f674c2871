/*
 * SharedPreferences key names for login, registration, push switches, versions and cached data.
 * Several values equal those in PreferenceKey: host_api, individuation_sms, relation_account_info,
 * the three push switches, last_netbroad_time and login_name. Where both classes use the same
 * preferences file, they address the same entry. The strings are the stored keys, so renaming a
 * constant changes nothing, but changing its value leaves data written under the old key unread.
 */
package com.obteria.macyandlarry.config;

public class PreKey {

	/*
	 * SharedPreferences的key值
	 */
	/** 班级圈分布加载数据播放器缓存水位标识缓存的key */
	public static final String BJQ_CLASS_INFO = "bjq_class_info";
	/** 是否首次使用标识缓存 */
	public static final String IS_FRIST_USE = "is_frist_use";
	/** 考勤个性化短信缓存的key */
	public static final String INDIVIDUATION_SMS = "individuation_sms";
	/** 句柄属性表 */
	public static final String RElATION_ACCOUNT_INFO = "relation_account_info";
	/** 班级圈请求时间 */
	public static final String BJQ_REQUEST_TIME = "bjq_request_time";
	/** 开机启动时间缓存的key */
	public static final String LAST_NETBROAD_TIME = "last_netbroad_time";
	/** 身份验证信息（老服务器那套） */
	public static final String WEB_AUTHENTICATE = "web_authenticate";
	/** 户户通验证 authenticate ，im连接认证 */
	public static final String TIM_AUTHENTICATE = "tim_authenticate";
	/** 模板的静态页当前版本 */
	public static final String TPL_VERSION = "tpl_version";
	/**
	 * A stored version key kept beside TPL_VERSION; as with it, only the key string is defined
	 * here.
	 */
	public static final String HOME_VERSION = "home_version";
	// 广告版本号
	public static final String ADERTIS_VERSION_NO = "adertising_version";
	/** 音铃开关缓存的key */
	public static final String PUSH_AUDIO_SWITH = "push_audio_swith";
	/** 响铃开关开关缓存的key */
	public static final String PUSH_RING_SWITH = "push_ring_swith";
	/** 震动开关缓存的key */
	public static final String PUSH_VIBRATION_SWITH = "push_vibration_swith";
	/** api接口域名 */
	public static final String HOST_API = "host_api";
	/** 注册的地区，学校数据 */
	public static final String REGIST_CITY = "regist_city";
	/** 注册地区的id缓存 */
	public static final String REGIST_AREA = "regist_area";
	/** 学年缓存 */
	public static final String REGIST_GRADE = "regist_grade";
	/** 注册的班级数据 */
	public static final String REGIST_CLASS = "regist_class";
	/** 注册的学校数据 */
	public static final String REGIST_SCHOOL = "regist_shool";
	/** 缓存地区名称 */
	public static final String AREA_NAME = "area_name";
	/** 缓存登录用户名 */
	public static final String LOGIN_NAME = "login_name";
	/** 缓存登录密码 */
	public static final String LOGIN_PWD = "login_pwd";

	/** 家长首页 日期缓存标识缓存的key */
	public static final String PARENT_FRIEND_NEWSID = "parent_friend_newsid";
	/** 学生信息 */
	public static final String STUDENT_INFO = "student_info";
}
