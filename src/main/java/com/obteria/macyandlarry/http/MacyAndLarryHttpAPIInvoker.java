/*
 * Wraps each server endpoint in one blocking method. Each method builds an Apache HttpPost (or, in
 * one case, an HttpGet) with form parameters, sends it through an HttpApi, and casts the parser's
 * result to the entity type it returns. Most calls share the client and HttpApi made in the
 * constructor. Logout, push-device registration, the Uxin login and the role check each build
 * their own client for that single request. Signed calls SHA-1 the password, join it with the
 * lower-cased user name, the client type "2", the device identifier and the current millisecond
 * time, then SHA-1 that text into security_sign, sent beside the same time. No exception is caught
 * here: parse, BaseException and I/O failures from doHttpRequest reach the caller unchanged.
 */
package com.obteria.macyandlarry.http;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.TownInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.Version;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.parser.AreaListParser;
import com.obteria.macyandlarry.parser.CodeMsgParser;
import com.obteria.macyandlarry.parser.ContactListParser;
import com.obteria.macyandlarry.parser.FriendGroupForUxinParser;
import com.obteria.macyandlarry.parser.FriendGroupListParser;
import com.obteria.macyandlarry.parser.FriendGroupParser;
import com.obteria.macyandlarry.parser.FriendListParser;
import com.obteria.macyandlarry.parser.FriendParser;
import com.obteria.macyandlarry.parser.GroupPubAllListParser;
import com.obteria.macyandlarry.parser.MessageListAllParser;
import com.obteria.macyandlarry.parser.MessageListParser;
import com.obteria.macyandlarry.parser.PushRegisterParser;
import com.obteria.macyandlarry.parser.StudentDetailInfoParser;
import com.obteria.macyandlarry.parser.TeacherListParser;
import com.obteria.macyandlarry.parser.TownListParser;
import com.obteria.macyandlarry.parser.UserParser;
import com.obteria.macyandlarry.parser.VersionParser;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SHAUtil;
import com.renlavik.eduxin.liaoning.R;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MacyAndLarryHttpAPIInvoker {
    /**
     * Created once in the constructor and wrapped by mHttpApi, so every request through the field
     * reuses this one client; the per-call clients built in some methods are separate from it.
     */
    private final DefaultHttpClient mHttpClient;
    /**
     * Builds and executes requests for every method, except where a method declares a local
     * variable of the same name; that local hides this field for the rest of the method.
     */
    private HttpApi mHttpApi;
    private final String mApiBaseUrl;
    private static final String URL_API_CHECKVERSON = "";// 检查版本更新
    private static final String KEY_STRING = "";
    private static final String KEY_STRING_PUSH = "";
    /**
     * 获取地址簿的城镇
     */
    private static final String URL_API_GET_TOWNS = "/addressbook/getTownId";
    /**
     * Read by invokerListContacts, whose result is parsed into ApplicationEntity items rather than
     * Friend objects.
     */
    private static final String URL_API_CONTACTSLIST = "/addressbook/getAllContacts";// 获取用户通讯录列表
    /**
     * Used by invokerContactsMatch, which uploads the whole address book as one string parameter.
     */
    private static final String URL_API_CONTACTSMATCH = "/addressbook/match";// 上传通信录
    /**
     * Used by fetchGroupListForTeacher, the only group-list variant that omits the parent_name
     * parameter.
     */
    private static final String URL_API_GFROTEACHER_ALL_LIST = "/group/getGroupsForTeacher";// 群组列表
    /**
     * Used by fetchGroupListForParent, which sends the same parameters as fetchGroupList and
     * differs only in this path.
     */
    private static final String URL_API_GFORPARENT_LIST = "/group/getGroupsForParent";// 群组列表
    /**
     * Used by fetchGroupPubAllList; its reply goes through GroupPubAllListParser instead of the
     * FriendGroupListParser used by the other group lists.
     */
    private static final String URL_API_G_ALL_LIST = "/group/getAllGroupProfile";// 获取公共群组信息
    private static final String URL_API_G_PROFILE_FOR_UXIN = "/group/getGroupProfileForUxin"; // 获取用户所属群组的详细信息
    /**
     * Used by invokerSaveGroup; that request is unsigned and carries only user_id and group_id.
     */
    private static final String URL_API_G_SAVE = "/group/saveToAddressBook";// 保存公共群组至通讯录
    /**
     * Counterpart of URL_API_G_SAVE, used by invokerUnSaveGroup with the same two unsigned
     * parameters.
     */
    private static final String URL_API_G_EXIT = "/group/deleteFromAddressBook";// 退出公共群组
    private static final String URL_API_G_FAZUOYE = "/message/sendMessageForUxin"; // 发布作业
    private static final String URL_API_updateTheFlagToFalse = "/addressbook/updateTheFlagToFalse";// 全部已读
    /**
     * Used by fetchGroupList, which sends user_name twice, as user_name and as parent_name.
     */
    private static final String URL_API_G_LIST = "/group/joinedGroups";// 获取自己加入的群组列表信息
    /**
     * Used by invokerGroupJoin, which sends its ids under the plural key member_ids.
     */
    private static final String URL_API_G_JOIN = "/group/join";// 加入群（多人加入群）
    /**
     * Used by invokerGroupCreate; the reply is parsed into the created FriendGroup, not a
     * CodeMessage.
     */
    private static final String URL_API_G_CREATE = "/group/create";// 创建群
    /**
     * Used by invokerGroupCreateForUxin, which sends both class group ids and individual user ids.
     */
    private static final String URL_API_G_FOR_UXIN_CREATE = "/group/createGroupForUxin";// 创建群
    /**
     * Used by invokerRoleCheck, which sends only the mobile number, with no signature.
     */
    private static final String URL_API_ROLE_CHECK = "/user/hasRelationAccount";// 验证角色
    /**
     * Used by invokerGroupDeleteMumbers, which sends its ids under the singular key member_id.
     */
    private static final String URL_API_G_DELETE = "/group/deleteMember";// 删除群成员
    private static final String URL_API_F_ADD = "/addressbook/addFriend";// 增加好友
    private static final String URL_API_F_CONFIRM = "/addressbook/confirmFriend";// 确认接受好友
    private static final String URL_API_F_SEARCH = "/addressbook/search";// 搜索好友
    private static final String URL_API_G_RENAME = "/group/rename";// 重命名群
    private static final String URL_API_G_QUIT = "/group/quit";// 退出群组
    private static final String URL_API_F_DELETE = "/addressbook/deleteFriend";// 删除好友
    private static final String URL_API_F_SETALIAS = "/addressbook/setFriendAlias";// 更改好友别名
    /**
     * Same path as URL_API_PROFILE; fetchFriendProfile and invokerFriendProfile add friend_id to
     * it, while invokerProfile omits it.
     */
    private static final String URL_API_F_PROFILE = "/user/profile";// 获取好友详细信息

    private static final String URL_API_F_LIST = "/addressbook/getFirendList";// 获取好友信息及最后一条聊天记录
    private static final String URL_API_G_DELETEGROUP = "/group/deleteGroup";// 删除群
    /**
     * Used by fetchPersonProfile, which identifies the other user by other_user_id and
     * student_real_name.
     */
    private static final String URL_API_P_PROFILE = "/user/getOtherUserProfile";// 获取某好友的简单资料
    /**
     * 获得所有用户的信息
     */
    private static final String URL_API_All_USER_PROFILE = "/user/getAllUserProfile";
    private static final String URL_API_SETHEADER = "/user/setHeaderImage";// 更换头像
    private static final String URL_API_SIGNUP = "/user/register";// 注册请求
    /**
     * Used by invokerSignIn; login hashes the password one step more than the other signed calls
     * do.
     */
    private static final String URL_API_SIGNIN = "/user/login";// 登录请求
    // 优信登录请求
    private static final String URL_API_SIGNIN_FOR_UXIN = "/user/loginForUxin";

    /**
     * Used by invokerLogUtilOut, which sends through its own client created with the value 5.
     */
    private static final String URL_API_SIGNOUT = "/user/logout";// 登出请求
    private static final String URL_API_CHANGEPWD = "/user/changePassword";// 更改密码
    private static final String URL_API_MODIFYPRO = "/user/modifyProfile";// 更改信息
    // 学生详细信息
    private static final String URL_API_STUDENT_DETAIL_INFO = "/sso/interface/queryStudent.jsp";

    private static final String URL_API_MSG_GET_FROM_ALL = "/message/getLatestMessages"; // 从所有群和好友获取最新的message
    private static final String URL_API_MSG_GET_FROM_F = "/message/getLatestP2PMessages"; // 从给定的好友（们）中获取最新的message
    private static final String URL_API_MSG_GET_FROM_G = "/message/getLatestGroupMessages"; // 从给定的群（们）中获取最新的message

    private static final String URL_API_MSG_SEND_TO_F = "/message/sendMessageToFriend"; // 发送给好友的message（用户间）
    private static final String URL_API_MSG_SEND_TO_G = "/message/sendMessageToGroup"; // 发送给群的message（群组内）
    /**
     * Holds the same path as URL_API_PUSH_REGISTER. invokerRegisterPush signs with the user's
     * credentials, while invokerPushDeviceRegister signs with only the app and device identifiers.
     */
    private static final String URL_API_REGISTER_PUSH = "/user/registerPush"; // 客户端向个推注册设备接口
    private static final String URL_API_PUSH_REGISTER = "/user/registerPush"; // 客户端向个推注册设备接口
    /**
     * Same path as URL_API_F_PROFILE; invokerProfile posts to it without friend_id and without any
     * security_sign.
     */
    private static final String URL_API_PROFILE = "/user/profile";// 获取用户详细信息
    private static final String URL_API_MSG_FORWARD_TO_ALL = "/message/forwardMessage"; // 转发message到指定的群或好友
    private static final String URL_API_MSG_FORWARD_TO_F = "/message/forwardMessageToFriend"; // 转发message到指定的好友
    private static final String URL_API_MSG_FORWARD_TO_G = "/message/forwardMessageToGroup"; // 转发message到指定的群

    // 获取群（公众号）最近的消息(包括点阅)
    private static final String URL_API_MSG_LATEST_PUBLIC_MESSAGES = "/message/getLatestPublicMessages";
    private static final String URL_API_MSG_LATEST_XUEXIAOHAO_MESSAGES = "/publicNo/getLatestPublicNoMessages";// 读取学校公众号数据

    public MacyAndLarryHttpAPIInvoker(String domain, String clientVersion) {
        // The field is final, so an invoker instance keeps this one client for its whole life, and
        // all field-based requests share its connection handling.
        mHttpClient = AbstractHttpApi.createHttpClient();
        mApiBaseUrl = "http://" + domain;
        // clientVersion is handed only to this shared HttpApi; the per-call
        // HttpApiWithBasicAuthHaveTimeOut instances built later receive null in that position.
        mHttpApi = new HttpApiWithBasicAuth(mHttpClient, clientVersion);
    }

    /**
     * 获取省市区更接口名称
     */
    protected Group<TownInfo> fetchTowns(Context context) throws ParseException, BaseException, IOException {

        // No form parameters are added; the path alone selects the data, and TownListParser turns
        // the reply into TownInfo items.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GET_TOWNS));
        // Generic types are erased, so this cast is unchecked; a parser yielding other element
        // types would fail only when an element is read, not at this line.
        return (Group<TownInfo>) mHttpApi.doHttpRequest(httpPost, new TownListParser());
    }

    /** 获取消息列表 */
    public Group<Group<Message>> fetchMessage(String fSync, String gSync, String user_name, String user_password, String device_identifier) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        // Only this digest of the password enters the joined string, so the plain password is not
        // part of what gets signed.
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        // Layout is name_digest_2_device_time_ with a trailing underscore. For example, name
        // "Alice", digest D, device "dev1" and time 1000 give "alice_D_2_dev1_1000_". Lower-casing
        // follows the device's default locale, and a null user_name throws NullPointerException
        // here, before any request is built.
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        // The SHA-1 of the joined text is the request signature; because time is part of it, two
        // calls with identical arguments still produce different signs.
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The time pair reuses the variable that was hashed, so the value sent equals the value
        // signed; reading the clock again here would make the two differ. fSync is sent as
        // p2p_message_sync_at and gSync as group_message_sync_at, both unchanged.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MSG_GET_FROM_ALL), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "p2p_message_sync_at", fSync), new BasicNameValuePair("group_message_sync_at", gSync), new BasicNameValuePair("device_identifier", device_identifier));
        // MessageListAllParser yields a Group of Groups of Message, one level deeper than
        // fetchGroupMessage's flat result.
        return (Group<Group<Message>>) mHttpApi.doHttpRequest(httpPost, new MessageListAllParser());
    }

    /**
     * Every endpoint URL is Init.SERVICEIP, then ":80", then the path; for example, path
     * "/user/login" yields SERVICEIP + ":80/user/login". Nothing else is added here, so any scheme
     * has to be part of Init.SERVICEIP.
     */
    private String fullUrl(String path) {
        return Init.SERVICEIP + ":80" + path;
    }

    /**
     * 获取消息列表
     */
    public Group<Message> fetchGroupMessage(String sync, String user_name, String user_password, String device_identifier, String message_type) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        // Signing repeats the steps of fetchMessage; only the endpoint and the extra parameters
        // differ.
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // Unlike fetchMessage, only the group sync marker is sent, together with message_type
        // exactly as the caller passes it.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MSG_GET_FROM_G), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "message_type", message_type), new BasicNameValuePair("group_message_sync_at", sync), new BasicNameValuePair("device_identifier", device_identifier));
        // MessageListParser returns a flat Group<Message>, so group and peer messages are not
        // split into subgroups here.
        return (Group<Message>) mHttpApi.doHttpRequest(httpPost, new MessageListParser());
    }

    /**
     * 获取好友列表
     */
    public Group<Friend> fetchFriendList(String user_name, String user_password, String device_identifier, String only_new) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // only_new is forwarded as a string without interpretation; this method applies no default
        // for it.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_LIST), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("only_new", only_new));
        // FriendListParser also parses invokerSearchFriend's reply, so both methods return the
        // same Friend shape.
        return (Group<Friend>) mHttpApi.doHttpRequest(httpPost, new FriendListParser());
    }

    /**
     * 增加好友
     */
    public CodeMessage invokeAddFriend(String user_name, String user_password, String device_identifier, String verify_message, String friend_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The security_sign pair sits after device_type here, a different order from the other
        // calls. The sign is computed before the pairs are built, so form order does not affect
        // it. verify_message and friend_id are passed unchanged.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_ADD), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("verify_message", verify_message), new BasicNameValuePair("friend_id", friend_id));
        // CodeMsgParser returns the server's code and message rather than an entity; the outcome
        // of the request has to be read from the returned CodeMessage.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 确认接受好友
     */
    public CodeMessage invokeConfirm(String user_name, String user_password, String device_identifier, String friend_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // Only friend_id is added to the signed base parameters; no verification text is involved
        // in confirming.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_CONFIRM), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("friend_id", friend_id));
        // As with adding a friend, the result is a CodeMessage, which the caller inspects for the
        // outcome.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /** 删除好友 */
    public CodeMessage invokeDeleteFriend(String user_name, String user_password, String device_identifier, String friend_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // Deletion carries the same parameters as invokeConfirm; only the endpoint path differs.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_DELETE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("friend_id", friend_id));
        // A rejected deletion arrives as a CodeMessage, not as an exception, unless doHttpRequest
        // itself throws.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /** 设置好友别名 */
    public CodeMessage invokeSetFriendAlias(String user_name, String user_password, String device_identifier, String friend_id, String alias) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // alias is sent as given, so an empty string goes out as an empty value; friend_id
        // identifies whose alias changes.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_SETALIAS), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("alias", alias), new BasicNameValuePair("friend_id", friend_id));
        // The reply carries no updated Friend, only the CodeMessage, so a local copy of the alias
        // has to be updated by the caller.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 获取好友详细信息
     */
    public Friend fetchFriendProfile(String user_name, String user_password, String device_identifier, String friend_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // This builds the same request as invokerFriendProfile: same endpoint, same parameters,
        // same FriendParser.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_PROFILE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("friend_id", friend_id));
        // FriendParser returns a single Friend, whereas the list endpoints return Group<Friend>.
        return (Friend) mHttpApi.doHttpRequest(httpPost, new FriendParser());
    }

    /**
     * 获取自己加入的群列表
     */
    public Group<FriendGroup> fetchGroupList(Context context, String user_name, String user_password, String device_identifier, String only_new, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // user_type comes from ProcessUtil.getUser(context).getType() at call time. If getUser
        // returns null, the call throws NullPointerException before any request is sent. user_name
        // is also repeated as parent_name.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_LIST), new BasicNameValuePair("user_name", user_name)
                , new BasicNameValuePair("parent_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair(
                        "only_new", only_new), new BasicNameValuePair("user_type", ProcessUtil.getUser(context).getType()), new BasicNameValuePair("school_id", school_id));
        // All three group-list variants share FriendGroupListParser, so they return the same
        // FriendGroup shape.
        return (Group<FriendGroup>) mHttpApi.doHttpRequest(httpPost, new FriendGroupListParser());
    }

    /**
     * 学生家长获取群列表
     */
    public Group<FriendGroup> fetchGroupListForParent(Context context, String user_name, String user_password, String device_identifier, String only_new, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // Identical to fetchGroupList apart from the endpoint path, including the parent_name copy
        // of user_name.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GFORPARENT_LIST), new BasicNameValuePair("user_name", user_name)
                , new BasicNameValuePair("parent_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair(
                        "only_new", only_new), new BasicNameValuePair("user_type", ProcessUtil.getUser(context).getType()), new BasicNameValuePair("school_id", school_id));
        return (Group<FriendGroup>) mHttpApi.doHttpRequest(httpPost, new FriendGroupListParser());
    }

    /**
     * 老师获取群列表
     */
    public Group<FriendGroup> fetchGroupListForTeacher(Context context, String user_name, String user_password, String device_identifier, String only_new, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The teacher variant drops parent_name but keeps user_type and school_id; it has the same
        // dependence on ProcessUtil.getUser.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_GFROTEACHER_ALL_LIST)
                , new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("only_new",
                only_new), new BasicNameValuePair("user_type", ProcessUtil.getUser(context).getType()), new BasicNameValuePair("school_id", school_id));
        // The parser matches the other group lists, so callers can treat the teacher and parent
        // results the same way.
        return (Group<FriendGroup>) mHttpApi.doHttpRequest(httpPost, new FriendGroupListParser());
    }

    /**
     * 获取公共群组信息
     * 
     * @param only_new
     *            不传，获取全部群；ONLY_NEW_FALSE，获取全部群；ONLY_NEW_TURE，只获取新加入的群
     */
    public Group<FriendGroup> fetchGroupPubAllList(String user_name, String user_password, String device_identifier, String only_new) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // only_new is passed through untouched; the javadoc's three cases are all decided by the
        // server, not here.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_ALL_LIST), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("only_new", only_new));
        // GroupPubAllListParser is specific to public groups; swapping it for
        // FriendGroupListParser would change how the reply is read.
        return (Group<FriendGroup>) mHttpApi.doHttpRequest(httpPost, new GroupPubAllListParser());
    }

    /**
     * 公共群组退出
     */
    public CodeMessage invokerUnSaveGroup(String user_id, String group_id) throws ParseException, BaseException, IOException {
        // The call is unsigned: no time, security_sign, password or device identifier is sent,
        // only user_id and group_id.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_EXIT), new BasicNameValuePair("user_id", user_id)
                , new BasicNameValuePair("group_id", group_id));
        // The CodeMessage reports whether leaving succeeded; nothing local is changed by this
        // method.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 公共群组保存
     */
    public CodeMessage invokerSaveGroup(String user_id, String group_id) throws ParseException, BaseException, IOException {
        // Mirror of invokerUnSaveGroup against the save endpoint, with the same two unsigned
        // parameters.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_SAVE), new BasicNameValuePair("user_id", user_id)
                , new BasicNameValuePair("group_id", group_id));
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 检测新的版本和是否存在
     */
    public Version invokerCheckVersion(String packageName) throws ParseException, BaseException, IOException {
        // Posts to a fixed absolute address instead of fullUrl, so changing Init.SERVICEIP does
        // not move this call. identifier carries the package name, and platform is the constant
        // "3".
        final HttpPost httpPost = mHttpApi.createHttpPost("http://203.0.113.20:9100", new BasicNameValuePair("identifier", packageName), new BasicNameValuePair("platform", "3"));
        // VersionParser turns the reply into a Version; the method itself makes no comparison with
        // the installed version.
        return (Version) mHttpApi.doHttpRequest(httpPost, new VersionParser());
    }

    /**
     * 注册推送消息
     * 
     * @param user_name
     *            登录名
     * @param user_password
     *            密码
     * @param device_identifier
     *            唯一识标，如android的设备编号,ios的广告标识(用于广告跟踪与流量统计，而不能用它跟踪用户)等
     * @param device_token
     *            设备token, 唯一识标，如android的设备编号,ios的广告标识(用于广告跟踪与流量统计，而不能用它跟踪用户)等
     */
    public CodeMessage invokerRegisterPush(String user_name, String user_password, String device_identifier, String device_token) throws ParseException, BaseException, IOException {
        // invokerRegisterPush signs with the user's credentials exactly like the other signed
        // calls, then adds device_token.
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // device_token and device_identifier are separate pairs even though both may hold device
        // identifiers; each is passed as given.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_REGISTER_PUSH), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"),
                new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("device_token", device_token));
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 客户端向个推注册设备接口
     * 
     * @param app_identifier
     *            包名（如:com.renlavik.eduxin）
     * @param device_identifier
     *            客户端设备唯一识标,如android客户端的device_id
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public CodeMessage invokerPushDeviceRegister(String app_identifier, String device_identifier) throws ParseException, BaseException, IOException {
        // This sign covers only the app identifier, the device identifier and the time; no user
        // name or password is involved. For example, app "a", device "d" and time 1000 give the
        // SHA-1 of "a_d_1000_".
        long time = System.currentTimeMillis();
        String joinString = app_identifier + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // This local hides the field, so the request uses a fresh client created with 30 and an
        // HttpApi given null instead of clientVersion; the shared client is not used or changed.
        HttpApiWithBasicAuthHaveTimeOut mHttpApi = new HttpApiWithBasicAuthHaveTimeOut(AbstractHttpApiHaveTimeOut.createHttpClient(30), null);
        // Posts to the same path as invokerRegisterPush, but with app_identifier in place of any
        // user fields.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_PUSH_REGISTER), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("app_identifier", app_identifier), new BasicNameValuePair("device_identifier",
                device_identifier));
        // PushRegisterParser is used instead of CodeMsgParser, though the result is still cast to
        // CodeMessage.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new PushRegisterParser());
    }

    /**
     * 群组 -重命名
     */
    public CodeMessage invokerGroupRename(String user_name, String user_password, String device_identifier, String group_id, String new_name) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The new name goes out under the key group_name, with group_id selecting which group to
        // rename.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_RENAME), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("group_id", group_id), new BasicNameValuePair("group_name", new_name));
        // Only a CodeMessage comes back; the caller keeps any locally shown group name in step.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 群组 -删除成员
     */
    public CodeMessage invokerGroupDeleteMumbers(String user_id, String group_id, String member_ids) throws ParseException, BaseException, IOException {

        // member_ids is sent under the singular key member_id, unlike invokerGroupJoin; the string
        // is passed through without being split.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_DELETE), new BasicNameValuePair("user_id", user_id), new BasicNameValuePair("group_id", group_id), new BasicNameValuePair("member_id", member_ids));
        // The call is unsigned and authorised only by user_id and group_id as the server sees
        // them.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 群组 -申请加入群组
     * 
     * @param user_id
     *            用户id
     * @param group_id
     *            群id
     * @param member_ids
     *            成员id
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public CodeMessage invokerGroupJoin(String user_id, String group_id, String member_ids) throws ParseException, BaseException, IOException {
        // Here the ids go under member_ids; the caller supplies whatever separator the server
        // expects, since nothing is joined here.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_JOIN), new BasicNameValuePair("user_id", user_id), new BasicNameValuePair("group_id", group_id), new BasicNameValuePair("member_ids", member_ids));
        // The join request returns only a CodeMessage, not the updated group.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 群组 -退出群组
     * 
     */
    public CodeMessage invokerGroupMemberExit(String group_id, String user_id) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();

        // Parameters arrive in group_id, user_id order, the reverse of invokerGroupJoin and
        // invokerSaveGroup, so callers must not swap them. No signature is sent.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_QUIT), new BasicNameValuePair("user_id", user_id),
                new BasicNameValuePair("group_id", group_id));
        // The CodeMessage is the only report of whether the user left the group.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 解散群组
     * 
     */
    public CodeMessage invokerGroupDelete(String group_id, String user_id) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();

        // Dissolving a group takes the same two unsigned parameters, also in group_id, user_id
        // order.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_DELETEGROUP)
                , new BasicNameValuePair("user_id", user_id), new BasicNameValuePair("group_id", group_id));
        // As with quitting, the outcome is read from the CodeMessage.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 创建群组
     * 
     */
    public FriendGroup invokerGroupCreate(String user_name, String user_password, String device_identifier, String member_ids, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        // Signing matches the other signed calls; school_id and member_ids are added after it.
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");

        // member_ids is forwarded as one string, while school_id ties the new group to a school.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_CREATE)
                , new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair(
                        "school_id", school_id), new BasicNameValuePair("member_ids", member_ids));
        // FriendGroupParser returns the created group itself, so the caller gets its server-side
        // fields from this result.
        return (FriendGroup) mHttpApi.doHttpRequest(httpPost, new FriendGroupParser());
    }

    /**
     * 创建优信群
     * 
     * @param user_name
     * @param user_password
     * @param device_identifier
     * @param group_ids
     *            班级群id，多个用，隔开
     * @param member_ids
     *            单个好友id，多个用，隔开
     * @param school_id
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public FriendGroup invokerGroupCreateForUxin(String user_name, String user_password, String device_identifier, String group_ids, String member_ids, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");

        // member_ids goes out under the key user_ids, and group_ids under group_ids; both strings
        // are passed unchanged.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_FOR_UXIN_CREATE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"),
                new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("school_id", school_id), new BasicNameValuePair("group_ids", group_ids), new BasicNameValuePair("user_ids", member_ids));
        // Shares FriendGroupParser with invokerGroupCreate, so both creation paths return the same
        // FriendGroup shape.
        return (FriendGroup) mHttpApi.doHttpRequest(httpPost, new FriendGroupParser());
    }

    /**
     * 上传通讯录
     * 
     */
    public CodeMessage invokerContactsMatch(String user_name, String user_password, String device_identifier, String address_book) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // address_book is sent as one pre-built string; any encoding of the contact list is done
        // by the caller.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CONTACTSMATCH), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"),
                new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("address_book", address_book));
        // Only a CodeMessage comes back; the matched contacts are fetched separately, for example
        // by invokerListContacts.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 退出用户
     */
    public CodeMessage invokerLogUtilOut(String user_name, String user_password, String device_identifier) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // A local client created with 5 hides the field for this call, so the logout request does
        // not go through the shared client.
        HttpApiWithBasicAuthHaveTimeOut mHttpApi = new HttpApiWithBasicAuthHaveTimeOut(AbstractHttpApiHaveTimeOut.createHttpClient(5), null);
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SIGNOUT), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier));
        // The method returns whatever the server reports and clears no local state; session
        // cleanup is up to the caller.
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 更改信息
     * 
     * @param real_name
     *            真实姓名：X X（如不变，则传空字符串）
     * @param nick_name
     *            短昵称：（如不变，则传空字符串）
     * @param sex
     *            性别，男或女
     * @param verify_when_follow
     *            跟随时验证（即新增好友是否需要验证）(1是，0否)
     */
    public User invokerChangerPro(String user_name, String user_password, String device_identifier, String real_name, String nick_name, String verify_when_follow, String emotion, String sex) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // The password digest is computed inline but follows the same layout as in fetchMessage.
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + SHAUtil.encrypt(user_password, "sha-1") + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");

        // emotion is sent under the key sign, which is unrelated to security_sign. real_name,
        // nick_name, verify_when_follow and sex are passed unchanged.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_MODIFYPRO), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("real_name", real_name), new BasicNameValuePair("nick_name", nick_name), new BasicNameValuePair("sign", emotion), new BasicNameValuePair("verify_when_follow", verify_when_follow), new BasicNameValuePair("sex", sex));
        // UserParser returns the User as the server stores it after the change.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());
    }

    /**
     * 更改密码
     * 
     */
    public CodeMessage invokerChangerPwd(String user_name, String user_password, String device_identifier, String old_password, String new_password) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // The signature proves the current credentials from user_password, separately from the old
        // and new passwords below.
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + SHAUtil.encrypt(user_password, "sha-1") + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");

        // old_password and new_password are sent as Md5Util digests, so the form never holds
        // either of them in plain text.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CHANGEPWD), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("old_password", Md5Util.getMD5(old_password)), new BasicNameValuePair("new_password", Md5Util.getMD5(new_password)));
        return (CodeMessage) mHttpApi.doHttpRequest(httpPost, new CodeMsgParser());
    }

    /**
     * 获取用户详细信息
     */
    public User invokerProfile(String user_name, String user_password, String device_identifier) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // No security_sign and no password are sent, only user_name, time, device_type and
        // device_identifier.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_PROFILE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier));
        // UserParser builds the full User profile from the reply.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());

    }

    /**
     * 注册用户
     * 
     */
    public User invokerSignUp(String device_identifier, String user_name, String user_password, String mobile) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // Registration SHA-1 hashes the MD5 of the password, one step more than the other signed
        // calls, which SHA-1 user_password directly.
        String user_passwordEncrypt = SHAUtil.encrypt(Md5Util.getMD5(user_password), "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The user_password pair carries MD5(password), the same value that was SHA-1 hashed into
        // the sign; mobile is sent unchanged.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SIGNUP), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("security_sign", security_sign),
                new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("user_password", Md5Util.getMD5(user_password)));
        // A successful registration returns the new User parsed by UserParser.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());

    }

    /**
     * 登录用户
     */
    public User invokerSignIn(String device_identifier, String user_name, String user_password) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // Login signs MD5-then-SHA-1 of the password, exactly as registration does, so both must
        // change together.
        String user_passwordEncrypt = SHAUtil.encrypt(Md5Util.getMD5(user_password), "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The form carries MD5(password) as user_password alongside the signature.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SIGNIN), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""),
                new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("user_password", Md5Util.getMD5(user_password)));
        // The logged-in User is returned; nothing is cached by this method.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());
    }

    /**
     * 登录用户 优信登录
     * 
     * @param device_identifier
     * @param user_name
     * @param user_password
     * @param context
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public User invokerSignInForUxin(String device_identifier, String user_name, String user_password, Context context) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        // Signing is identical to invokerSignIn; only the endpoint path and the client differ.
        String user_passwordEncrypt = SHAUtil.encrypt(Md5Util.getMD5(user_password), "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // A local client created with 15 hides the field for this call, separately from the shared
        // client.
        HttpApiWithBasicAuthHaveTimeOut mHttpApi = new HttpApiWithBasicAuthHaveTimeOut(AbstractHttpApiHaveTimeOut.createHttpClient(15), null);
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_SIGNIN_FOR_UXIN), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""),
                new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("user_password", Md5Util.getMD5(user_password)));
        // Parsed by UserParser like an ordinary login, so both login paths return the same User
        // shape.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());
    }

    /**
     * 验证角色，联业界面显示
     * 
     * @param mobile
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public User invokerRoleCheck(String mobile) throws ParseException, BaseException, IOException {
        // A separate client created with 15 is used, as in the Uxin login; the request is
        // unsigned.
        HttpApiWithBasicAuthHaveTimeOut mHttpApi = new HttpApiWithBasicAuthHaveTimeOut(AbstractHttpApiHaveTimeOut.createHttpClient(15), null);
        // mobile is the only parameter; no user name, time or device data is sent.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_ROLE_CHECK), new BasicNameValuePair("mobile", mobile));
        // The reply is read as a User through UserParser, although it answers a role check.
        return (User) mHttpApi.doHttpRequest(httpPost, new UserParser());
    }

    /**
     * 获取通讯录列表
     * 
     */
    public Group<ApplicationEntity> invokerListContacts(String user_name, String user_password, String device_identifier, String only_new) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        // The same joined-string layout as elsewhere is computed inline, with the password digest
        // embedded directly.
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + SHAUtil.encrypt(user_password, "sha-1") + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // only_new is forwarded exactly as given, alongside the signed base parameters.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_CONTACTSLIST)
                , new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("only_new",
                        only_new));
        // ContactListParser produces ApplicationEntity items, a different type from the Friend
        // lists.
        return (Group<ApplicationEntity>) mHttpApi.doHttpRequest(httpPost, new ContactListParser());
    }

    /**
     * 获取所有老师的信息
     * 
     */
    public Group<Friend> invokerAllUserProfile(String user_id, String user_password, String user_type, String device_identifier, String school_id, String grouop_id, String class_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        // The user_id takes the user-name slot of the signed string and is lower-cased like a
        // name. For example, id "U1", digest D, device "d" and time 1000 give "u1_D_2_d_1000_".
        String joinString = user_id.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // The group id goes out under the key grouop_id as spelled; changing the key changes what
        // the server receives.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_All_USER_PROFILE)
                , new BasicNameValuePair("user_id", user_id), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("user_type", user_type), new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair(
                        "school_id", school_id), new BasicNameValuePair("grouop_id", grouop_id), new BasicNameValuePair("class_id", class_id), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair("only_new", "0"));
        // only_new is fixed to "0" in the form, and TeacherListParser reads the reply into Friend
        // items.
        return (Group<Friend>) mHttpApi.doHttpRequest(httpPost, new TeacherListParser());
    }

    /**
     * 回得详情
     * 
     * @param user_name
     * @param user_password
     * @param device_identifier
     * @param groupId
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public FriendGroup fetchGroupProfileForUxin(String user_name, String user_password, String device_identifier, String groupId, String school_id) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // school_id and group_id are added to the signed base parameters; groupId is sent under
        // the key group_id.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_G_PROFILE_FOR_UXIN), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"),
                new BasicNameValuePair("device_identifier", device_identifier), new BasicNameValuePair("school_id", school_id), new BasicNameValuePair("group_id", groupId));
        // FriendGroupForUxinParser returns a single FriendGroup with its details, not a list.
        return (FriendGroup) mHttpApi.doHttpRequest(httpPost, new FriendGroupForUxinParser());
    }

    /**
     * 搜索好友
     * 
     */
    public Group<Friend> invokerSearchFriend(String user_name, String user_password, String device_identifier, String keywords) throws ParseException, BaseException, IOException {
        // <当前用户登录名>;_< 当前时间秒数>_< 客户端类型>;_<设备身份识>_<密码_当前时间秒数
        // _>（sha1加密)
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // keywords is forwarded unchanged; no trimming or lower-casing is applied here.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_SEARCH), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("keywords", keywords));
        // Search results share FriendListParser with fetchFriendList, so they come back as the
        // same Friend items.
        return (Group<Friend>) mHttpApi.doHttpRequest(httpPost, new FriendListParser());
    }

    /**
     * 学生详细信息
     * 
     * @throws JSONException
     */
    public StudentInfo invokerStudentDetailInfo(String domain, String user_name) throws BaseException, IOException, JSONException {
        // The URL is the caller's domain used verbatim plus the fixed path, not fullUrl, so domain
        // must supply its own scheme and host.
        String url = domain + URL_API_STUDENT_DETAIL_INFO;
        final JSONObject jsonObj = new JSONObject();
        // The payload has two keys: parentAccount holds user_name and queryType is the constant
        // "detailByParent"; put can throw JSONException, which the method declares.
        jsonObj.put("parentAccount", user_name);
        jsonObj.put("queryType", "detailByParent");
        // The full URL is logged before the request, so the domain appears in the logs.
        LogUtil.i("url: " + url);
        // This is the class's only GET: the JSON text is sent as a single query parameter named
        // data.
        final HttpGet httpGet = mHttpApi.createHttpGet(url, new BasicNameValuePair("data", jsonObj.toString()));
        // StudentDetailInfoParser returns one StudentInfo for the parent account.
        return (StudentInfo) mHttpApi.doHttpRequest(httpGet, new StudentDetailInfoParser());
    }

    /** 获取某好友的简单资料 */
    public Friend invokerFriendProfile(String user_name, String user_password, String device_identifier, String friendId) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // This request is identical to the one in fetchFriendProfile, with friendId sent as
        // friend_id.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_F_PROFILE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("friend_id", friendId));
        // FriendParser returns the friend's profile as one Friend.
        return (Friend) mHttpApi.doHttpRequest(httpPost, new FriendParser());
    }

    /**
     * 获取好友简单信息
     * 
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public Friend fetchPersonProfile(String user_name, String user_password, String device_identifier, String other_user_id) throws ParseException, BaseException, IOException {
        // Delegates to the five-argument overload with "" for other_user_name, so
        // student_real_name is sent empty.
        return fetchPersonProfile(user_name, user_password, device_identifier, other_user_id, "");
    }

    /**
     * 获取好友简单信息
     * 
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    public Friend fetchPersonProfile(String user_name, String user_password, String device_identifier, String other_user_id, String other_user_name) throws ParseException, BaseException, IOException {
        long time = System.currentTimeMillis();
        String user_passwordEncrypt = SHAUtil.encrypt(user_password, "sha-1");
        String joinString = user_name.toLowerCase(Locale.getDefault()) + "_" + user_passwordEncrypt + "_" + "2" + "_" + device_identifier + "_" + time + "_";
        String security_sign = SHAUtil.encrypt(joinString, "sha-1");
        // other_user_name is sent as student_real_name, and other_user_id as other_user_id.
        final HttpPost httpPost = mHttpApi.createHttpPost(fullUrl(URL_API_P_PROFILE), new BasicNameValuePair("user_name", user_name), new BasicNameValuePair("time", time + ""), new BasicNameValuePair("security_sign", security_sign), new BasicNameValuePair("device_type", "2"), new BasicNameValuePair(
                "device_identifier", device_identifier), new BasicNameValuePair("student_real_name", other_user_name), new BasicNameValuePair("other_user_id", other_user_id));
        // The result is a Friend from FriendParser, the same type the friend-profile calls return.
        return (Friend) mHttpApi.doHttpRequest(httpPost, new FriendParser());
    }

    /**
     * 获取地址簿的地域code
     * 
     * @param context
     * @param code
     *            地域的code，若为全国则赋值为空
     * @throws ParseException
     * @throws BaseException
     * @throws IOException
     */
    protected Group<TownInfo> fetchAreaList(Context context, String code) throws ParseException, BaseException, IOException {
        // This starts as null and is returned as null whenever the guard below fails.
        Group group = null;
        TimAuthInfo utInfo = CacheManager.getTimAuthorInfo();
        // Without cached auth info or with an empty ut token, no request is made and the method
        // returns null.
        if (utInfo != null && !TextUtils.isEmpty(utInfo.getUt())) {
            final String ut = CacheManager.getTimAuthorInfo().getUt();

            // The URL comes from the string resource url_tim_useraction, not fullUrl; at is the
            // constant "12", ut carries the cached token and ac carries code.
            final HttpPost httpPost = mHttpApi.createHttpPost(context.getResources().getString(R.string.url_tim_useraction), new BasicNameValuePair("at", "12"), // 请求地址簿
                    new BasicNameValuePair("ut", ut), new BasicNameValuePair("ac", code));
            // The raw Group cast is unchecked; AreaListParser decides what element type the list
            // really holds.
            group = (Group) mHttpApi.doHttpRequest(httpPost, new AreaListParser());

        }
        // Callers must handle null here, which means the request was skipped because no ut token
        // was cached.
        return group;
    }
}
