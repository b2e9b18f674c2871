/*
 * Builds and sends the account-related HTTP requests. Each static method puts together a VcomApi
 * (or an UploadRequest) from a URL string resource and form parameters. It wraps that in a
 * GsonRequest or a VCRequest whose parser turns the reply into an entity, then passes it to
 * RequestManager.doRequest with the context. Results reach the caller only through the supplied
 * listeners, and any LocalProcessor given is attached before dispatch. Many calls send user_name,
 * device_type, device_identifier and time from the BaseApi helpers, so those helpers must already
 * hold the current user and device. doLogin first clears the stored device id and signs its
 * request with SHAUtil.
 */
package com.obteria.macyandlarry.api.user;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.CodeParser;
import com.obteria.macyandlarry.api.parser.CommonParser;
import com.obteria.macyandlarry.api.parser.FriendParser;
import com.obteria.macyandlarry.api.parser.RelationInfoParser;
import com.obteria.macyandlarry.api.parser.UserParser;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.HomeInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.List;

public class UserApi extends BaseApi {

    /**
     * Reads the full address straight from resources instead of going through getApiUrl, and sends
     * it as GET. It is the only method here that returns the Request produced by
     * RequestManager.doRequest, so a caller can keep a handle to it.
     */
    public static Request<?> getDDNS(final Context ctx, Response.Listener<List<Domain>> listener, Response.ErrorListener errorListener){
        String ddnsUrl = ctx.getResources().getString(R.string.url_get_dns);
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET, ddnsUrl);

        // The empty braces make an anonymous subclass, so the type argument List<Domain> is
        // recorded in the subclass's generic superclass, where reflection can read it despite
        // erasure.
        GsonRequest<List<Domain>> request = new GsonRequest<List<Domain>>(ctx, api, listener, errorListener){
        };
        return RequestManager.doRequest(request, ctx);
    }

    public static void getAds(final Context ctx,
                              Response.Listener<HomeInfo> listener,
                              Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ctx.getResources().getString(R.string.url_get_ads));
        // The "version" parameter is always sent as the fixed value "0".
        api.addParams("version", "0");
        GsonRequest vcRequest = new GsonRequest<HomeInfo>(ctx, api, listener, errorListener){

        };
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void test(final Context ctx,
                            Response.Listener<BaseEntity> listener,
                            Response.ErrorListener errorListener){
        // Goes to a fixed address rather than a resource URL, raises time_out to 30*1000 = 30000
        // and adds keep-alive headers.
        VcomApi api = new VcomApi("http://192.168.141.141:8888/test");
        api.time_out = 30*1000;
        api.adRequestHeader("Connection", "Keep-Alive");
        api.adRequestHeader("Keep-Alive", "5000");
        GsonRequest vcRequest = new GsonRequest<BaseEntity>(ctx, api, listener, errorListener){

        };
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 判断手机号码是否存在
     * @param context      *
     * @param accountNo    *
     * @param listener      * success listner
     * @param errorListener * error listner
     */
    public static void checkRelationAccount(final Context context,
                                      String accountNo,
                                      Response.Listener<List<Friend>> listener,
                                      Response.ErrorListener errorListener,
                                      LocalProcessor<List<Friend>> localProccessor
            ){

        // The entered number is checked against url_check_account, and RelationInfoParser turns
        // the reply into a list of Friend.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_check_account));
        // 手机号码，查询是否有此用户
        api.addParams("mobile", accountNo);

        VCRequest vcRequest = new VCRequest<List<Friend>>(context, api, listener, errorListener, new RelationInfoParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, context);
    }

    /**
     * 老接口,新接口请使用{@link #checkRelationAccount}
     * @param ctx
     * @param accountNo
     * @param listener
     * @param errorListener
     */
    @Deprecated
    public static void checkAccount(final Context ctx, String accountNo,
                                    Response.Listener<User> listener,
                                    Response.ErrorListener errorListener){
        // Same URL and "mobile" parameter as checkRelationAccount, but UserParser reads the reply
        // as a single User, and no LocalProcessor can be attached.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_check_account));
        api.addParams("mobile", accountNo);
        VCRequest vcRequest = new VCRequest<User>(ctx, api, listener, errorListener, new UserParser());
        RequestManager.doRequest(vcRequest, ctx);
    }


    /**
     * 帐号、密码登录
     *
     * @param listener        * 认证通过后，对认证信息进行处理<br>
     * @param errorListener   * 错误信息提示<br>
     * @param localProccessor
     */
    public static void doLogin(Context ctx,
                               String accountNo,
                               String accountPwd,
                               Response.Listener<User> listener,
                               Response.ErrorListener errorListener,
                               LocalProcessor<User> localProccessor) {

        // The timestamp is taken once and used for both the signature and the "time" parameter, so
        // the two always match; two getTime calls could give different values.
        final long time = getTime();

        //首次登陆删除手机id，刷新identiy
        DeviceUtil.cleanDevId(ctx);
        // Read after cleanDevId, so the signature and the device_identifier parameter both carry
        // the refreshed value.
        String device_identifier = getDeviceIdentifier();

        //生成安全校验码
        String security_sign = SHAUtil.generateCode(accountNo, accountPwd, device_identifier, time);

        VcomApi api = new VcomApi(getApiUrl(R.string.url_login));
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", device_identifier);// 设备唯一标识ID
        api.addParams("user_name", accountNo);// 用户名
        api.addParams("time", time);// 时间戳
        api.addParams("security_sign", security_sign);// 安全校验
        api.addParams("user_password", accountPwd);// 用户密码
        VCRequest vcRequest = new VCRequest<User>(ctx, api, listener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 查看他人信息
     *
     * @param other_user_id
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    public static void getOtherProfie(final Context ctx, final String other_user_id, Response.Listener<Friend> listener, Response.ErrorListener errorListener, LocalProcessor<Friend> localProccessor){
        // Sends the caller's own identity fields together with other_user_id, and FriendParser
        // reads the reply as a Friend.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_get_other_profie));
        api.addParams("user_name", getUserName());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceIdentifier());
        api.addParams("time", getTime());
        api.addParams("other_user_id", other_user_id);

        VCRequest<Friend> vcRequest = new VCRequest<Friend>(ctx, api, listener, errorListener, new FriendParser()){
        };
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 修改头像
     * @param ctx
     * @param header_image
     * @param listener
     * @param errorListener
     */
    public static void setHeader(Context ctx, File header_image, Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Multipart upload: each parameter must be a String, which is why the time is turned into
        // text with +"" below. The listener receives the raw response String, with no parser.
        UploadRequest uploadRequest = new UploadRequest(getApiUrl(R.string.url_set_header), listener, errorListener);
        uploadRequest.addMultipartParam("user_name", getUserName());
        uploadRequest.addMultipartParam("device_type", getDeviceType());
        uploadRequest.addMultipartParam("device_identifier", getDeviceIdentifier());
        uploadRequest.addMultipartParam("time", getTime()+"");

        // The image is sent as the multipart file part named "header_image".
        uploadRequest.addFile("header_image", header_image);
        RequestManager.doRequest(uploadRequest, ctx);
    }

    public static void modifyProfile(final Context ctx, String sign,
                                     Response.Listener<User> listener,
                                     Response.ErrorListener errorListener,
                                     LocalProcessor<User> localProccessor){

        VcomApi api = new VcomApi(getApiUrl(R.string.url_modify_profile));
        api.addParams("user_name", getUserName());
        // The time is kept in a local variable, so the "time" parameter and getIdentifier(time)
        // use the same value.
        long time = getTime();
        api.addParams("time", time);
        api.addParams("security_sign", getIdentifier(time));
        api.addParams("device_type",getDeviceType());
        api.addParams("device_identifier",getDeviceIdentifier());
        // Every profile field except sign is read from getUser(), so the request resends whatever
        // the cached user holds. getUser() must not be null here or these calls throw.
        api.addParams("real_name",getUser().getRealName());
        api.addParams("nick_name",getUser().getNickName());
        api.addParams("verify_when_follow",getUser().getVerifyState());
        api.addParams("sex",getUser().getGender());
        api.addParams("sign", sign);

        VCRequest vcRequest = new VCRequest<User>(ctx, api, listener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 修改真实姓名
     * @param ctx
     * @param user_name
     * @param real_name
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    public static void modifyRealName(final Context ctx,String user_name, String real_name,
                                     Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     LocalProcessor<String> localProccessor){
        // Takes the full URL from resources rather than from getApiUrl and sends no device or time
        // fields. The user name goes in "ut", the new name in "tn", and CommonParser returns a
        // String.
        String url = ctx.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("ut", user_name);
        api.addParams("at", "9");
        api.addParams("tn", real_name);
        
        VCRequest vcRequest = new VCRequest<String>(ctx, api, listener, errorListener, new CommonParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }


    /**
     * 修改职务
     * @param ctx
     * @param ut
     * @param job 职务的key值
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    public static void modifyUserJob(final Context ctx,String ut, String job,
                                     Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     LocalProcessor<String> localProccessor){
        // Uses the same URL and "at" value as modifyRealName and differs only in sending the job
        // key as "job" instead of "tn".
        String url = ctx.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("ut", ut);
        api.addParams("at", "9");
        api.addParams("job", job);

        VCRequest vcRequest = new VCRequest<String>(ctx, api, listener, errorListener, new CommonParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void doLogOut(final Context ctx,
                                Response.Listener<CodeMessage> listener,
                                Response.ErrorListener errorListener) {
        // Unlike the other calls, this one sets POST explicitly and passes 3000 as a third
        // constructor argument.
        VcomApi api =
                new VcomApi(VcomApi.HttpMethod.POST,getApiUrl(R.string.url_logout), 3000);
        api.addParams("user_name", getUserName());
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", getDeviceIdentifier());
        api.addParams("time", getTime());

        // CodeParser reads the logout reply as a CodeMessage.
        VCRequest vcRequest = new VCRequest<CodeMessage>(ctx, api, listener, errorListener, new CodeParser());
        RequestManager.doRequest(vcRequest, ctx);
    }
}
