/*
 * Prepares access to the portal's web pages and opens them. jumptoWebApp picks a path from the web
 * type and the user's role, makes sure an SSO cookie (and, for parents, student info) is cached,
 * then posts a WebEvent on the default EventBus whose bundle carries the page URL and flags. Every
 * failure on that path becomes a WebEvent with isSuccess false and a message, so a registered
 * subscriber is needed to see any outcome. Other public methods open pages directly with Intents,
 * one of them after a TIM login that supplies a ut cookie.
 */
package com.obteria.macyandlarry.business.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.PaiKeWebActivity;
import com.obteria.macyandlarry.activity.ZiYuanWebViewActivity;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.tim.TimSystemApi;
import com.obteria.macyandlarry.api.web.WebApi;
import com.obteria.macyandlarry.business.event.WebEvent;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Web业务逻辑
 */
public class WebBiz {

    /**
     * Selects the page that is built and the flags set in openWeb; the one-argument constructor
     * leaves it 0, so isOtherApp and userJs are both false.
     */
    private int webType;

    private Context context;

    /**
     * Prefixed to relative paths in openCommonHTml and openHTMLWithTimUt; it is public and not
     * final, so any code can change it for later calls.
     */
    public static String WEB_HOST = "http://portal.example";

    /**
     * Read once at construction; several paths dereference it without a check, and
     * checkStudentInfo4App and checkAuthorInfo4App are the only methods that test it for null.
     */
    private User user;

    public WebBiz(Context context){
        this.user = ProcessUtil.getUser(context);
        this.context = context;
    }

    public WebBiz(Context context, int webType) {
        this.user = ProcessUtil.getUser(context);
        this.webType = webType;
        this.context = context;
    }

    /**
     * Type 4114 opens the page without any login check; otherwise teachers need only a cached or
     * fresh SSO cookie, while parents also need student info before openWeb runs.
     */
    public void jumptoWebApp() {
        if (isOtherApp()) {
            openWeb();
        } else if (user.isTeacher()) {
            handleTeacherWeb();
        } else {
            handleParentWeb();
        }
    }

    /**
     * 需要脚本支持的web类型
     */
    private boolean userJs() {
        // The result is passed to the page as the userJs flag, and only these four type values set
        // it.
        return (webType == 4098
                || webType == 4101
                || webType == 4099
                || webType == 4096);
    }

    /**
     * 是否其他APP跳转WEB
     */
    private boolean isOtherApp() {
        return 4114 == webType;
    }

    private void handleParentWeb() {
        Response.Listener<SSOAuthInfo> ssoListener = new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo authorInfo) {
                // A missing response or an empty cookie stops the chain with the generic
                // load-failure error instead of fetching student info.
                if(authorInfo !=null && !TextUtils.isEmpty(authorInfo.getCookie())) {

                    Response.Listener<StudentInfo> successListener = new Response.Listener<StudentInfo>() {
                        @Override
                        public void onResponse(StudentInfo studentDetailInfo) {
                            openWeb();
                        }
                    };

                    // Here errorListener is the field, so a failed student query is posted as a
                    // failure WebEvent.
                    fetchStudentInfo(successListener, errorListener);

                }else {
                    handleBizzError();
                }
            }
        };

        checkAuthorInfo(ssoListener,errorListener);
    }

    public void checkStudentInfo4App() {
        // Clearing first forces a fresh query. Both listeners are null, so a result below 1
        // reports nothing, while empty student lists still post a failure event through
        // handleBizzError.
        clearCacheStudengInfo();
        if (user != null && !user.isTeacher()) {
            fetchStudentInfo(null, null);
        }
    }

    public void fetchStudentInfo(Response.Listener<StudentInfo> listener, Response.ErrorListener errorListener) {
        // A cached value goes to listener synchronously with no request; a miss queries by the
        // user's register name and answers asynchronously.
        StudentInfo studentInfo = getCacheStudentInfo();
        if (studentInfo != null) {
            LogUtil.d("检查到学生信息缓存");
            if (listener != null) {
                listener.onResponse(studentInfo);
            }
        } else {
            LogUtil.d("未检查到学生信息缓存,重新获取学生信息");
            Response.Listener<StudentInfo> successListener = new Response.Listener<StudentInfo>() {
                @Override
                public void onResponse(StudentInfo studentDetailInfo) {
                    // A null response or a result under 1, such as 0, goes to errorListener with
                    // the load-failure message and is not cached.
                    if (studentDetailInfo == null || studentDetailInfo.getResult() < 1) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(new VolleyError(context.getString(R.string.load_res_faiulre_tip)));
                        }
                        return;
                    }
                    if (studentDetailInfo != null){
                        // When the result is below 1, the error listener is called instead.
                        if(studentDetailInfo.getResult() >= 1){
                            List<String> stdNumList = studentDetailInfo.getStudentNumbers();
                            List<String> stdCodeList = studentDetailInfo.getStudyStageCode();
                            // Caching needs both the student-number list and the study-stage list
                            // non-empty; otherwise a failure event is posted, and in both cases
                            // listener is then called with the info.
                            if (stdNumList != null && !stdNumList.isEmpty() &&
                                    stdCodeList != null && !stdCodeList.isEmpty()) {
                                saveCacheStudentInfo(studentDetailInfo);
                            }else {
                                handleBizzError();
                            }

                            if (listener != null) {
                                listener.onResponse(studentDetailInfo);
                            }
                        }
                    }
                }
            };
            // errorListener here is the parameter, not the field, so the null passed by
            // checkStudentInfo4App is what the API call receives.
            WebApi.queryStudentInfo(context, user.getRegisterName(), successListener, errorListener);
        }
    }

    private void saveCacheStudentInfo(StudentInfo studentDetailInfo) {
        CacheManager.setStuInfo(studentDetailInfo);
    }

    private StudentInfo getCacheStudentInfo() {
        return CacheManager.getStuInfo();
    }

    public void checkAuthorInfo4App() {
        // Clearing first makes checkAuthorInfo always log in again; with no listeners, the new
        // cookie is only cached.
        clearCacheAuthorInfo();
        if (user != null) {
            checkAuthorInfo(null, null);
        }
    }

    public void checkAuthorInfo(Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {
        // Same cache-or-request shape as fetchStudentInfo, using the SSO auth cache.
        SSOAuthInfo authorInfo = getCacheAuthorInfo();
        if (authorInfo != null) {
            LogUtil.d("检查到cookie缓存");
            if (listener != null) {
                listener.onResponse(authorInfo);
            }
        } else {
            LogUtil.d("未检查到cookie缓存,重新获取cookie信息");
            Response.Listener<SSOAuthInfo> ssoListener = new Response.Listener<SSOAuthInfo>() {
                @Override
                public void onResponse(SSOAuthInfo ssoAuthInfo) {
                    // Only a non-empty cookie is cached, yet listener receives every response,
                    // including null, so callers check the cookie themselves, as handleParentWeb
                    // and checkAuthor4Web do.
                    if(ssoAuthInfo !=null && !TextUtils.isEmpty(ssoAuthInfo.getCookie())) {
                        saveCacheAuthorInfo(ssoAuthInfo);
                    }
                    if (listener != null) {
                        listener.onResponse(ssoAuthInfo);
                    }
                }
            };
            WebApi.loginSSO(ssoListener, errorListener);
        }
    }

    public SSOAuthInfo getCacheAuthorInfo() {
        return CacheManager.getAuthorInfo();
    }

    public void saveCacheAuthorInfo(SSOAuthInfo authorInfo) {
        CacheManager.setAuthorInfo(authorInfo);
    }

    public void clearCacheAuthorInfo() {
        CacheManager.clearAuthorInfo();
    }

    public void clearCacheStudengInfo() {
        CacheManager.clearStuInfo();
    }

    private void checkAuthor4Web() {
        Response.Listener<SSOAuthInfo> ssoListener = new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo authorInfo) {
                // A usable cookie goes straight to openWeb; teachers need no student info.
                if(authorInfo !=null && !TextUtils.isEmpty(authorInfo.getCookie())) {
                    openWeb();
                }else {
                    handleBizzError();
                }
            }
        };

        checkAuthorInfo(ssoListener,errorListener);
    }

    /**
     * Shared failure path: it turns a VolleyError into a user message with ErrorHelper and the
     * application context, then posts a WebEvent with isSuccess false; handleBizzError also routes
     * here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ErrorHelper errorHelper = new ErrorHelper();
            String msg = errorHelper.getMessage(UxinApplication.getContext(), error);
            WebEvent webEvent = new WebEvent();
            webEvent.isSuccess = false;
            webEvent.errorMsg = msg;
            EventBus.getDefault().post(webEvent);
        }
    };

    private void openWeb() {
        // The bundle keys url, mType, title and userJs form the contract with the WebEvent
        // subscriber; title is added only for type 4114.
        String url = buildUri();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putInt("mType",webType);
        if(isOtherApp()){
            bundle.putString("title","教育部信息化杂志社");
        }
        bundle.putBoolean("userJs",userJs());
        WebEvent webEvent = new WebEvent(bundle);
        webEvent.isSuccess = true;
        EventBus.getDefault().post(webEvent);
    }

    private String buildUri() {
        WebUrlBuilder webUrlBuilder = new WebUrlBuilder();
        // The URL depends only on the context and webType.
        String url = webUrlBuilder.createWebUri(context, webType);
        return url;
    }

    public String getUtServices() {
        // Returns the whole stored string, prefix included: after saveUtServices("abc") this gives
        // "ut_services=abc".
        return PreferencesUtils.getString(context, "ut_services");
    }

    private void saveUtServices(String info) {
        String utServiceStr = "ut_services" + "=" + info;
        PreferencesUtils.putString(context, "ut_services",
                utServiceStr);
    }

    private void handleBizzError() {
        // Uses the field errorListener, so business failures reach the subscriber the same way
        // request errors do.
        errorListener.onErrorResponse(new VolleyError(context.getString(R.string.load_res_faiulre_tip)));
    }

    private void handleTeacherWeb() {
        checkAuthor4Web();
    }


    public void openHelpHTml(Context context, String username) {
        // The path is relative, so openCommonHTml prefixes WEB_HOST; username is appended to the
        // query as given.
        openCommonHTml(context,"/epg/template/template614/help/index.php?username="+username,"");

    }

    public void openCommonHTml(Context context, String url,String title){
        Intent intent=new Intent(context, ZiYuanWebViewActivity.class);
        // Two page names, pailist.php and gqxx.php, switch to PaiKeWebActivity; every other URL
        // uses ZiYuanWebViewActivity.
        if(url.endsWith("pailist.php")||url.endsWith("gqxx.php")){
            intent.setClass(context, PaiKeWebActivity.class);
        }
        // Any URL not starting with "http", a test that https also passes, is treated as a path:
        // "/x.php" becomes WEB_HOST + "/x.php".
        if (!url.startsWith("http")){
            intent.putExtra("url",WEB_HOST+url);
        }else {
            intent.putExtra("url",url);
        }
        if(!StringUtil.isEmpty(title)){
            intent.putExtra("title",title);
        }
        context.startActivity(intent);
    }

    public void openHTMLWithTimUt(Context context, String url, final String title) {
        // The progress dialog is dismissed on each outcome: success, a request error, or an empty
        // ut inside checkTimAuthorInfo.
        DialogUtil.getInstance().showProgressDialog(context, "请稍后...");
        final Intent intent=new Intent(context, ZiYuanWebViewActivity.class);
        if (!url.startsWith("http")) {
            intent.putExtra("url", WEB_HOST + url);
        } else {
            intent.putExtra("url", url);
        }
        if (!StringUtil.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        checkTimAuthorInfo(new Response.Listener<TimAuthInfo>() {
            @Override
            public void onResponse(TimAuthInfo timAuthInfo) {
                DialogUtil.getInstance().dismissProgressDialog();
                // Three name=value cookie strings go to the page: the TIM ut, the user's mobile as
                // user_name, and the real name.
                String[] cookies = {"ut" + "=" + timAuthInfo.getUt(),
                        "user_name" + "=" + user.getMobile(),
                        "real_name" + "=" + user.getRealName(),
                };
                intent.putExtra("cookie", cookies);
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "用户信息缺少，请重新登陆！", Toast.LENGTH_SHORT).show();
            }
        },false);
    }


    public void checkTimAuthorInfo(Response.Listener<TimAuthInfo> listener, Response.ErrorListener errorListener, boolean forceUpdate) {
        TimAuthInfo authorInfo = CacheManager.getTimAuthorInfo();
        // A fresh login runs when forced, when nothing is cached, when the cached ut is empty, or
        // when it has expired; any one of these is enough.
        if (forceUpdate || authorInfo == null || TextUtils.isEmpty(authorInfo.getUt()) || authorInfo.isExpired()) {
            Log.d("checkTimAuthorInfo","未检查到Tim登陆信息缓存或信息已过期,重新获取Tim登陆信息");
            String username = user.getMobile();
            String pwd = user.getPassword();
            TimSystemApi.login(context, username, pwd, new Response.Listener<TimAuthInfo>() {
                @Override
                public void onResponse(TimAuthInfo response) {
                    // Only a response with a non-empty ut is cached and passed on; otherwise
                    // listener is never called and the user sees an error toast.
                    if (response != null && (!TextUtils.isEmpty(response.getUt()))){
                        CacheManager.setTimAuthorInfo(response);
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }else {
                        DialogUtil.getInstance().dismissProgressDialog();
                        Toast.makeText(context, "用户信息缺少，请重新登陆！", Toast.LENGTH_SHORT).show();
                    }
                }
            },errorListener);

        } else {
            Log.d("checkTimAuthorInfo","检查到Tim登陆信息缓存");
            // On a cache hit, listener is called synchronously on the caller's thread, before this
            // method returns.
            if (listener != null) {
                listener.onResponse(authorInfo);
            }
        }
    }
}
