/*
 * Static helpers that build request URLs from the logged-in user's domain settings plus a
 * string-resource path, and that add the signed credential parameters requests carry. The current
 * user is read fresh from ProcessUtil through the shared application context on every call. Most
 * getters dereference that user without a null check, so they need someone to be logged in.
 * getApiDomain and getApiUrlForSchoolNoHost fill the global Init.SERVICEIP from the user's api_url
 * the first time it is found empty. loginSSO and syncLoginSSO build the same SSO login payload:
 * the first queues it through RequestManager with callbacks, and the second returns the parsed
 * result directly.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.SSOAuthorParser;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Des3Util;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */
public class BaseApi {
    protected static final String DEVICE_TYPE="2";
    /**
     * Application context captured when the class is initialised; every helper here and in
     * subclasses uses it for resources and user lookup unless a context is passed in.
     */
    protected static Context mctx = UxinApplication.getContext();

    /**
     * URL 的编码方式
     */
    private static String ENCODING = "UTF-8";

    //生成请求的安全签名
    protected static String getIdentifier(long time) {
        // The signature covers the user name, the MD5 of the stored password, the device id and
        // the given time, combined by SHAUtil; the caller must send the same time value alongside
        // it.
        String user_name = getUserName();
        String user_password = Md5Util.getMD5(getPwd());
        String devideId = getDeviceIdentifier();
        String security_sign = SHAUtil.generateCode(user_name, user_password, devideId, time);
        return security_sign;
    }

    /**
     * 获得基于YjtUrl地址
     */
    protected static String getYjtUrl(int methodId) {
        // Joins the user's pls_url with the resource string, so the resource holds only the path
        // part.
        String domain = getUser().getDomain().getPls_url();
        String urlString= mctx.getResources().getString(methodId);
        return domain+urlString;
    }


    protected static void initBasicParams(VcomApi api) {
        // The raw stored password goes out as user_password, while the signature is computed over
        // its MD5.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", getUserName());
        params.put("user_password", getPwd());
        params.put("device_type", DEVICE_TYPE);
        params.put("device_identifier", getDeviceIdentifier());
        long time = getTime(); // the sign must be made over the same time that is sent
        params.put("time",time+"");
        params.put("security_sign",getIdentifier(time));
        // putAll overwrites any same-named keys already placed on api.
        api.getParams().putAll(params);
    }

    /**
     * 获取设备标识
     */
    protected static String getDeviceIdentifier() {
        return DeviceUtil.getId(mctx);
    }

    /**
     * 获得基于ApiUrl地址
     */
    public static String getApiUrl(int methodId ) {
        String domain = getApiDomain();
        String urlString= mctx.getResources().getString(methodId);
        return domain+urlString;
    }

    @NonNull
    public static String getApiDomain() {
        // When Init.SERVICEIP is empty, it is filled from the logged-in user's api_url and kept
        // for later calls; with no user it is left as it was.
        if(StringUtil.getNotNullStr(Init.SERVICEIP).equals("")){
            User user  = ProcessUtil.getUser(mctx);
            if(user!=null){
                Init.SERVICEIP = user.getDomain().getApi_url();
            }
        }

        // Port 80 is appended directly, e.g. a SERVICEIP of "host" gives "host:80".
        String domain = Init.SERVICEIP +":80";
        return domain;
    }

    /**
     * 获得带"/publish"的ApiUrl地址
     */
    public static String getApiUrlForSchoolNoHost() {
        if(StringUtil.getNotNullStr(Init.SERVICEIP).equals("")){
            User user  = ProcessUtil.getUser(mctx);
            if(user!=null){
                Init.SERVICEIP = user.getDomain().getApi_url();
            }
        }
        String domain = Init.SERVICEIP +":80/publish";
        return domain;
    }
    /**
     * Cuts the base at its last "/", which drops "/publish", and then appends path. For example
     * "host:80/publish" becomes "host:80", and the result is "host:80" followed by path.
     */
    public static String getApiPicUrlForSchoolNo(Context mctx,String path) {
        String substring = getApiUrlForSchoolNoHost();
        int i = substring.lastIndexOf("/");
        String domain = substring.substring(0, i);
        domain=domain+path;
        return domain;
    }

    public static String getApiUrlForSchoolNo(Context mctx,int methodId ) {
        String domain = getApiUrlForSchoolNoHost();
        // Uses the passed context for the resource lookup, not the shared mctx.
        String urlString= mctx.getResources().getString(methodId);
        return domain+urlString;
    }

    /**
     * 获得基于SSOUrl地址
     */
    protected static String getSSOUrl(int methodId) {
        // Joins the user's sso_url with the resource path; both SSO login calls use this.
        String domain = getUser().getDomain().getSso_url();
        String urlString= mctx.getResources().getString(methodId);
        return domain+urlString;
    }
    /**
     * 获取当前系统时间
     */
    protected static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前用户密码
     */
    protected static String getPwd() {
        return getUser().getPassword();
    }

    /**
     * 获取当前用户的userType
     */
    protected static String getUserType() {
        String userType = getUser().getType();
        return userType;
    }

    /**
     * 获取当前用户名
     */
    protected static String getUserName() {
        return getUser().getRegisterName();
    }

    /**
     * 获取平台类别 为android
     */
    protected static String getDeviceType() {
        return DEVICE_TYPE;
    }

    /**
     * 获取当前登录的user
     */
    protected static User getUser() {
       return  ProcessUtil.getUser(mctx);
    }

    /**
     * 获取基于用户当前SchoolId/学校ID
     */
    protected static String getSchoolId() {
        return getUser().getSchool_id();
    }

    /**
     * 获取当前用户的ID
     */
    protected static String getUserId() {
        return getUser().getUserId();
    }

    /**
     * 获取基于当前AreaId/地区ID
     */
    protected static String getAreaId() {
        return getUser().getArea_id();
    }
////////////////////////////////////////////////////////////////////////////////////////////////////

    protected static String getUT() {
        return "";
    }



    /**
     * 基于SSO登录
     *
     * @param listener
     * @param errorListener
     */
    public static void loginSSO(Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {
        String userName = getUserName();

        // The cipher is given the key, flag 1 and the user name as its message; Vcom3DESChiper
        // then produces the value sent as "username".
        Des3Util vcom3DES = new Des3Util();
        vcom3DES.setKeyStr("YOUR_3DES_KEY_PLACEHOLDER");//秘钥
        vcom3DES.setIsEncrypt(1);
        vcom3DES.setMessage(userName);

        String username_des = vcom3DES.Vcom3DESChiper();
        String pwd_md5 = Md5Util.getMD5(getUser().getPassword());
        String appFlag = "uxin";
        VcomApi api = new VcomApi(getSSOUrl(R.string.url_sso_login));
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put("appFlg",appFlag);
            jsonObj.put("inputname",userName);//用户名
            jsonObj.put("username",username_des);//用户名加密
            jsonObj.put("pwd",pwd_md5);//用户密码加密
            jsonObj.put("isPortal", "1");
        }catch(JSONException e){
            e.printStackTrace();
        }
        api.addParams("data",jsonObj.toString());

        // The empty anonymous subclass body overrides nothing; parsing is done by SSOAuthorParser.
        VCRequest<SSOAuthInfo> textRequest = new VCRequest<SSOAuthInfo>(mctx,api,listener,errorListener,new SSOAuthorParser()){

        };
        RequestManager.doRequest(textRequest,mctx);
    }



    /**
     * 同步请求单点登录
     */
    public static SSOAuthInfo syncLoginSSO(  ) throws VolleyError {

        String userName = getUserName();

        Des3Util vcom3DES = new Des3Util();
        vcom3DES.setKeyStr("YOUR_3DES_KEY_PLACEHOLDER");//秘钥
        vcom3DES.setIsEncrypt(1);
        vcom3DES.setMessage(userName);

        String username_des = vcom3DES.Vcom3DESChiper();
        String pwd_md5 = Md5Util.getMD5(getUser().getPassword());
        String appFlag = "uxin";
        VcomApi api = new VcomApi(getSSOUrl(R.string.url_sso_login));
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put("appFlg",appFlag);//应用标识
            jsonObj.put("inputname",userName);//用户名
            jsonObj.put("username",username_des);//用户名加密
            jsonObj.put("pwd",pwd_md5);//用户密码加密
            jsonObj.put("isPortal", "1");
        }catch(JSONException e){
            e.printStackTrace();
        }
        api.addParams("data",jsonObj.toString());

        SynRequest<SSOAuthInfo> ssoRequest = SynRequest.instance(mctx,api,new SSOAuthorParser());
       return ssoRequest.getResult();
    }

    /**
     * 获得班级圈URl地址
     *
     * @param ctx
     * @param methodId
     * @return
     */
    public static String getBJQUrl(Context ctx , int methodId) {
        // Joins the user's hdxx_url with the resource path, read through the given context; BJQApi
        // builds all its URLs this way.
        String domain = getUser().getDomain().getHdxx_url();
        String urlString= ctx.getResources().getString(methodId);
        return domain+urlString;
    }
}
