/*
 * Shows a course page in a web view, built from a course record passed in the "content" extra, and
 * adds praise, sharing and video playback around it. onCreate reads the intent and builds the
 * header. It then checks the TIM auth info before loading the page with freshly synced cookies,
 * and separately fetches the praise count. Links to office or media files are intercepted; media
 * opens VideoPlayerActivity with resume and seek settings parsed from the link's query. The
 * player's result then drives a course-completion update and a played-time report keyed by the
 * link's "ad" value.
 */
package com.obteria.macyandlarry.activity.course;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.GroupTreeActivity;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.api.bxk.PartyEduCourseApi;
import com.obteria.macyandlarry.api.tim.TimSystemApi;
import com.obteria.macyandlarry.api.weixin.VcomWeiXinApi;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ReCourseItem;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PopupWindowUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.valrivel.common.widget.webview.PBWebView;
import com.renlavik.eduxin.liaoning.R;

import io.vov.vitamio.activity.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情界面。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CourseDetailWebActivity extends BaseWebActivity {
    /**
     * Always this activity, assigned in onCreate before any helper receives it.
     */
    private Context mContext;

    /**
     * Default cookie list pushed by synCookies; fetched in onCreate and fetched again in
     * realLoadWeb so it carries the ut value obtained just before.
     */
    private List<String> cookies;

    /**
     * Reused unchanged as the body of a forwarded message, so forwarding produces a null message
     * when this is empty.
     */
    private String mContent;

    /**
     * Built once in loadIntent and stays null without intent extras, in which case loadWeb loads
     * nothing; also the host reference for cookie syncing in shouldOverrideUrlLoading.
     */
    private String mUrl;

    /**
     * Taken from the "ad" query value of the last media link opened; when empty, uploadPlayedTime
     * reports nothing.
     */
    private String mAd; //用于上报学时信息。

    private String mTitle;

    /**
     * Required by the praise and course-state requests, which show "缺少参数!" instead of calling the
     * server when it is empty.
     */
    private String mCourseId;

    private String userId;

    protected PBWebView mWebview;

    /**
     * Created in initAction; the order of tabs must match the positions 0 to 3 handled by its
     * click listener.
     */
    private PopupWindowUtil<String> popupWindowUtil;
    private List<String> tabs;

    /**
     * Starts as an empty record and is replaced by the parsed content only when the intent has
     * extras.
     */
    private ReCourseItem mData = new ReCourseItem();

    private TextView mPraiseTv;
    /**
     * Changed only through updatePraiseView, so it always matches the enabled state of mPraiseTv.
     */
    private boolean mbIsPraised = false; //是否点过赞
    private int mPraiseCount = 0;

    /**
     * Set by getCourseParams from the link's "xb", "pt" and "tz" values before each player launch.
     */
    private boolean mIsResumePlay = false; //是否从上次播放记录的位置开始。
    private long mSeekTime = 0L; //开始播放的位置。

    private boolean mSeekEnable = false; //视频可以快进快退。

    /**
     * Order matters: loadIntent sets mTitle before initView shows it, and sets mUrl and mCourseId
     * before loadWeb and loadData use them; loadWeb also needs mWebview from initWebViewListener,
     * otherwise nothing loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it appears, so page
        // inputs stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mContext = this;
        cookies = WebviewCookiesUtil.getInstance().getDefaultCookies(mContext);
        loadIntent();
        initView();
        loadWeb();
        loadData();
    }

    /**
     * 处理入参信息。
     */
    private void loadIntent() {
        // Without extras every course field stays null, so the page is not loaded and loadData
        // shows the missing-parameter toast.
        if (getIntent().getExtras() != null) {
            mContent = getIntent().getExtras().getString("content"); //消息格式或者courseobj格式。
            mData = ReqCourseUtils.parseCourseData(mContent);
            mCourseId = mData.getId();
            User user = ProcessUtil.getUser(mContext);
            userId = user.getUserId();
            mUrl = StringUtil.modifyEscapeUrl(mData.getUrl() + "&userid=" + userId + "&username=" + user.getRealName()
                    + "&start=" + mData.getStart() + "&end=" + mData.getEnd() + "&time=" + mData.getTime() + "&titledisplay=0");
            mTitle = mData.getTitle();
        }
    }

    /**
     * 加载WEB网页。
     */
    private void loadWeb() {
        // The page loads in both outcomes of the auth check, even when ut is missing, so a failed
        // check only loses the ut cookie.
        if (mWebview != null && !TextUtils.isEmpty(mUrl)) {
            WebBiz timWebBiz = new WebBiz(mContext);
            timWebBiz.checkTimAuthorInfo(new Response.Listener<TimAuthInfo>() {
                @Override
                public void onResponse(TimAuthInfo timAuthInfo) {
                    //获取ut_info信息
                    if (timAuthInfo == null || TextUtils.isEmpty(timAuthInfo.getUt())) {
                        LogUtil.e("获取ut信息失败！");
                    }
                    realLoadWeb();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //获取ut_info信息失败
                    LogUtil.e("获取ut信息失败！");
                    realLoadWeb();
                }
            }, false);
        }
    }

    /**
     * 真正加载网页。
     */
    private void realLoadWeb() {
        // Runs again from uploadPlayedTime after a finished course, so the page reloads with
        // current cookies and progress.
        cookies = WebviewCookiesUtil.getInstance().getDefaultCookies(mContext); //带上刚取得的ut
        synCookies(mContext, mUrl);
        mWebview.loadUrl(mUrl);
    }

    @Override
    protected int setViewLayout() {
        return R.layout.act_course_detail_web;
    }

    @Override
    protected PBWebView instanceWebView() {
        return ((PBWebView) findViewById(R.id.webview_layout));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        findViewById(R.id.rl_left_back).setVisibility(View.VISIBLE);

        // setMaxEms(8) keeps a long course title from pushing into the header buttons.
        TextView backTv = (TextView) findViewById(R.id.tv_name); //标题
        backTv.setMaxEms(8);
        if (!TextUtils.isEmpty(mTitle)) {
            backTv.setText(mTitle);
        }

        //返回
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.btn_right3);
        button.setVisibility(View.VISIBLE);
        // Must run before the click listener below uses popupWindowUtil and tabs.
        initAction();

        findViewById(R.id.btn_right).setVisibility(View.GONE);

        //更多操作
        findViewById(R.id.btn_right3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowUtil.showActionWindow(findViewById(R.id.header_layout),
                        getContext(), tabs);
            }
        });

        //点赞
        mPraiseTv = (TextView) findViewById(R.id.tv_praise);
        mPraiseTv.setVisibility(View.VISIBLE);
        mPraiseTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A second tap after praising only shows a toast, because praise cannot be
                // withdrawn.
                if (!mbIsPraised)
                    addPraiseAction();
                else {
                    showToast("已点赞");
                }
            }
        });
    }

    @Override
    protected void initWebViewListener(PBWebView pbWebView) {
        super.initWebViewListener(pbWebView);
        // Keeps the web view handed over by the base class; loadWeb and onDestroy test this field
        // for null.
        mWebview = pbWebView;
    }

    /**
     * 重写方法，用于处理本地文档预览。
     *
     * @param weview Webview
     * @param url    要加载的url。
     * @return 返回结果。true-不再处理，已经处理了，false-继续处理。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView weview, String url) {
        // Always returns true, so the WebView never navigates by itself; file links go to the
        // viewer or player, and all other links are loaded here. Cookies are synced only for links
        // on the same host as mUrl.
        if (!openNetFile(this, url)) {
            if (StringUtil.isSameHost(url, mUrl)) {
                synCookies(mContext, url);
            }
            weview.loadUrl(url);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // popupWindowUtil exists once initView has run in onCreate.
        popupWindowUtil.dismiss();
        if (mWebview !=null) {
            // true also removes disk-cached files, so a later visit fetches the course page again.
            mWebview.clearCache(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //网页选择照片、视频后的上传
        if (data == null) {
            LogUtil.e("no activity result!");
        } else {
            // 4096 is the request code used by startVideoPlayer. "ended" marks the course as
            // learned, and the time report is sent only when "playTime" is above 0; for example, a
            // player closed at once with playTime 0 reports nothing.
            switch (requestCode) { //播放结果处理，学习完成的标识和学习时长上报。
                case 4096:
                    boolean ended = data.getBooleanExtra("ended", false);
                    if (ended) {
                        updateCourseState();
                    } else {
                        LogUtil.i("player stoped!!!");
                    }

                    //上报学习时长。
                    long playtime = data.getLongExtra("playTime", 0L);
                    long duration = data.getLongExtra("duration", 0L);
                    long current = data.getLongExtra("currentTime", 0L);
                    if (playtime > 0) {
                        uploadPlayedTime(current, playtime, duration);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 分享数据
     */
    private void initAction() {
        popupWindowUtil = new PopupWindowUtil<String>();
        tabs = new ArrayList<String>();
        tabs.add("转发");
        tabs.add("复制链接");
        tabs.add("分享到微信好友");
        tabs.add("分享到朋友圈");
        popupWindowUtil.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mData.getTitle();
                String imageFileAllPath = mData.getLogo();
                // The tag must be an Integer holding the item position, matching the order of
                // tabs.
                int pos = (int) v.getTag();
                switch (pos) {
                    case 0:
                        Bundle bundle = new Bundle();
                        // prepareMessage returns null when mContent is empty, so the forward
                        // target then receives a null message.
                        bundle.putSerializable("forward_msg", prepareMessage());
                        bundle.putInt("message_type", 9); // 标识为资源共享转发
                        openActivity(GroupTreeActivity.class, bundle);
                        break;
                    case 1:
                        showToast("复制成功");
                        ClipboardManager cmb = (ClipboardManager) getContext()
                                .getSystemService(
                                        getContext().CLIPBOARD_SERVICE);
                        // Copies the plain course URL, not mUrl, so the user id and name added in
                        // loadIntent are not shared.
                        cmb.setText(mData.getUrl());
                        break;
                    case 2:
                        // The two WeChat cases differ only in the last argument, false for a
                        // friend and true for moments.
                        VcomWeiXinApi.getInstance(CourseDetailWebActivity.this).sendUrl(title,
                                mData.getTitletip(),
                                mData.getUrl(),
                                imageFileAllPath,
                                false);
                        break;
                    case 3:
                        VcomWeiXinApi.getInstance(CourseDetailWebActivity.this).sendUrl(title,
                                mData.getTitletip(),
                                mData.getUrl(),
                                imageFileAllPath,
                                true);
                        break;
                    default:
                        break;

                }
                // The popup closes after any item, including an unknown position.
                popupWindowUtil.dismiss();
            }
        });
    }

    /**
     * 打开网络文档。
     *
     * @param ctx Context
     * @param url 要加载的文档url。
     * @return 返回是否可以打开。
     */
    protected boolean openNetFile(Context ctx, String url) {
        // Any exception is logged and leaves ret false unless a handler had already succeeded, so
        // the caller then loads the link in the web view.
        boolean ret = false;
        try {
            // The type comes from the URL pattern; URLs that are neither office nor media types
            // return false.
            String type = StringUtil.patternType(url);
            if (UIHelper.isOffice(type)) { //office文件
                UIHelper.dealNetFile(ctx, url);
                ret = true;
            } else if (UIHelper.isMedia(type)) {
                startVideoPlayer(FileUtil.getFileNameByUrlNoSuffix(url), url);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 准备转发内容。
     *
     * @return 转发消息，缺少内容时为null。
     */
    private Message prepareMessage() {
        Message retMessage = null;
        if (!StringUtil.isEmpty(mContent)) {
            if (null != mData) {
                retMessage = new Message();
                retMessage.sender_id = userId;
                retMessage.message_type = 19; //学习资源转发
                // The id is the current time in milliseconds, so it is only unique per
                // millisecond.
                retMessage.message_id = "" + System.currentTimeMillis();
                retMessage.message_source = "1";
                retMessage.content = mContent;
            }
        }
        return retMessage;
    }

    /**
     * 获取课程数据。
     */
    private void loadData() {
        //获取点赞数。
        if (TextUtils.isEmpty(mCourseId)) {
            showToast("缺少参数!");
        } else {
            PartyEduCourseApi.getPraiseCount(mContext, mCourseId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        LogUtil.e("response is null.");
                    } else {
                        try {
                            // A "code" key means failure, and the view then shows 0 as not
                            // praised. Otherwise {"child":{"nums":"12","is":"1"}} shows "(12)" and
                            // disables the praise button.
                            if (response.has("code")) {
                                String errorcode = response.getString("code");
                                LogUtil.e("error code: " + errorcode);
                                updatePraiseView(0, false);
                            } else {
                                JSONObject child = response.getJSONObject("child");
                                String count = child.getString("nums");
                                String is = child.getString("is"); //"0"未点赞。
                                LogUtil.i("is: " + is);
                                boolean praiseStatus = false;
                                if ("1".equals(is)) {
                                    praiseStatus = true;
                                }
                                updatePraiseView(Integer.parseInt(count), praiseStatus);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * 点赞集合操作。仅仅增加，不能恢复！
     */
    private void addPraiseAction() {
        if (TextUtils.isEmpty(mCourseId)) {
            showToast("缺少参数!");
        } else {
            PartyEduCourseApi.commitPraise(mContext, mCourseId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        LogUtil.e("response is null.");
                    } else {
                        try {
                            if (response.has("code")) {
                                String errorcode = response.getString("code");
                                LogUtil.e("add praise fail. -> error code: " + errorcode);
                            } else {
                                showToast("点赞成功！");
                                LogUtil.i("add praise success!");
                                // The count is raised locally rather than fetched again, so praise
                                // from others since loadData is not shown.
                                updatePraiseView(mPraiseCount + 1, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * 从URL中获取课程参数。
     *
     * @param url  播放url。
     * @param type 0-微课方式。1-课程方式。
     */
    private void getCourseParams(String url, int type) {
        // Example: "...?ad=A&xb=1&pt=30&tz=0" with type 1 gives mAd "A", mIsResumePlay true,
        // mSeekTime 30 and mSeekEnable false. An empty or null map leaves the values from the
        // previous link in place.
        Map<String, String> params = StringUtil.URLRequest(url);
        if (params != null && params.size() > 0) {
            switch (type) {
                case 0: //微课参数获取。
                    mCourseId = params.get("mp4code");
                    break;
                case 1: //课程参数获取。
                    mAd = params.get("ad");

                    mIsResumePlay = "1".equals(params.get("xb"));
                    if (mIsResumePlay) {
                        // Only read when "xb" is "1"; otherwise mSeekTime keeps the 0 set by
                        // startVideoPlayer.
                        mSeekTime = Long.valueOf(params.get("pt")); //从指定位置开始播放。
                    }
                    mSeekEnable = "1".equals(params.get("tz")); //是否支持快进快退。
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 数据更新到界面。
     *
     * @param count 点赞数
     * @param is    是否已点赞。
     */
    private void updatePraiseView(int count, boolean is) {
        mbIsPraised = is;
        mPraiseCount = count;
        // Shown as "(12)" for a count of 12; the button is disabled once praised.
        mPraiseTv.setText("(" + count + ")");
        mPraiseTv.setEnabled(!mbIsPraised); //设置已点赞以后，不可以点赞。
    }

    /**
     * 打开视频播放。
     *
     * @param title 标题
     * @param url   播放url。
     */
    private void startVideoPlayer(String title, String url) {
        // Reset first so a link without "xb=1" starts from the beginning instead of a position
        // from an earlier link.
        mSeekTime = 0L;
        getCourseParams(url, 1); //获取播放信息。

        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("title", title);
        // The player receives the inverse of "tz": seeking is limited unless the link carries
        // "tz=1".
        intent.putExtra("seeklimit", !mSeekEnable); //限制不可快进快退。
        intent.putExtra("seekTo", mSeekTime); //从当前位置开始播放。

        // The request code 4096 sends the result to the case in onActivityResult.
        startActivityForResult(intent, 4096);
    }

    /**
     * 更新课程学习状态。
     */
    private void updateCourseState() {
        if (TextUtils.isEmpty(mCourseId)) {
            showToast("缺少参数!");
        } else {
            PartyEduCourseApi.updateCourseState(mContext, mCourseId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        LogUtil.e("response is null.");
                    } else {
                        try {
                            // As in the other course requests, a "code" key marks failure and is
                            // only logged.
                            if (response.has("code")) {
                                String errorcode = response.getString("code");
                                LogUtil.e("update course fail. -> error code: " + errorcode);
                            } else {
                                showToast("学习完成！");
                                LogUtil.i("update course success!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * 上报学习时长。
     *
     * @param time 本次需要更新的时长。
     */
    private void uploadPlayedTime(final long current, final long time, final long duration) {
        // Time is reported only for media links that carried an "ad" value.
        if (TextUtils.isEmpty(mAd)) {
            LogUtil.e("uploadPlayedTime->缺少参数");
        } else {
            TimSystemApi.uploadPlayTime(mContext, mAd, current, time, duration, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response == null) {
                        LogUtil.e("response is null.");
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only a "result" of "1" counts as saved; a missing "msg" on failure
                            // raises a JSONException that is caught below.
                            if (jsonObj.has("result") && "1".equals(jsonObj.getString("result"))) { //result=1:添加成功。
                                LogUtil.i("upload playtime success!->" + time);
                                // For example, current 600000 with duration 600000 reloads the
                                // page, while a duration of 0 never does.
                                if ((duration > 0) && (current >= duration)) { //说明已经播放完一个课程
                                    realLoadWeb(); //重新加载课程页面
                                }
                            } else {
                                LogUtil.e("upload playtime fail. -> error: " + jsonObj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * Pushes the cookies field as last fetched, so realLoadWeb refreshes it before its first sync.
     */
    protected void synCookies(Context context, String url) {
        WebviewCookiesUtil.getInstance().syncCookies(context, url, cookies);
    }

}
