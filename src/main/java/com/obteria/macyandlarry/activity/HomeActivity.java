package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.adapter.AdsAdpater;
import com.obteria.macyandlarry.adapter.HotNewsAdapter;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.HomeInfo;
import com.obteria.macyandlarry.entity.HomeInfo.HotNewsChannel;
import com.obteria.macyandlarry.entity.HomeInfo.HotNewsChannel.HotNewsSubChannel;
import com.obteria.macyandlarry.entity.PartyEduItem;
import com.obteria.macyandlarry.loader.MainLoader;
import com.obteria.macyandlarry.receiver.NetStateReceiver;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.Utils;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.downloadmanager.DownloadRequest;
import com.valrivel.common.downloadmanager.DownloadUtils;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 */

public class HomeActivity extends BaseActivity implements OnItemClickListener, OnClickListener, LoaderManager.LoaderCallbacks<List<Long>> {

    /**
     * 图片轮播
     */
    private com.valrivel.common.widget.adverts.AdsView adsView;
    private AdsAdpater adapter;
    private ListView hotNewsListView;
    private HotNewsAdapter hotNewsAdapter;
    private boolean mVisitorMode = false;
    private WebBiz webBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // act_home is set before anything else, because init() looks up every view from it.
        setContentView(R.layout.act_home);
        super.onCreate(savedInstanceState);
        // mVisitorMode must be read before init(), which chooses between the return button and the
        // popup menu.
        loadIntent();
        // webBiz has to exist before any click can reach openWeb or onItemClick.
        webBiz = new WebBiz(this);
        registerReceiver(mDataChangedReceiver, new IntentFilter("com.obteria.macyandlarry.activity.CHATLIST"));
        init();
        initLoader();
    }

    private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    protected void onResume() {
        // Runs on every resume, not only on first creation.
        MsgPushServiceServiceBusiness.getInstance().startMsgPushService(HomeActivity.this, "收信页面");
        super.onResume();

    }

    private void initLoader() {
        // Loader id 0 with no arguments. initLoader reuses an existing loader across configuration
        // changes, and its result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Registered in onStart and removed in onStop, so the offline banner is only updated while
        // the page is visible. The two calls must stay paired, because unregistering a receiver
        // that was never registered throws. CONNECTIVITY_ACTION is sticky, so the current state is
        // delivered right after registration.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));// 监听网络变化
    }

    @Override
    protected void onStop() {

        super.onStop();
        unregisterReceiver(netReceiver);
    }

    @Override
    public void onDestroy() {
        if (hotNewsTimer != null) {
            hotNewsTimer.cancel();
            hotNewsTimer = null;
        }
        super.onDestroy();
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            mVisitorMode = getIntent().getExtras().getBoolean("visitor", false);
        }
    }

    private void init() {
        // In visitor mode the menu button is never set up, so addMenuWindow stays null.
        // onActivityResult checks for that.
        if (mVisitorMode) {
            super.showReturn();
        } else {
            initPopMenu();
        }
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        ll_net_tip = (LinearLayout) findViewById(R.id.ll_net_tip);
        ll_net_tip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                // When Utils.hasGINGERBREAD_MR1() is false, the settings screen is opened by
                // explicit component name instead of the ACTION_WIRELESS_SETTINGS action.
                if (!Utils.hasGINGERBREAD_MR1()) {
                    intent = new Intent();
                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                } else {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

                }
                startActivity(intent);
            }
        });
        adsView = (com.valrivel.common.widget.adverts.AdsView) findViewById(R.id.adsView);
        viewLine1 = (TextView) findViewById(R.id.view_line1);
        tvDangyuan = (TextView) findViewById(R.id.tv_dangyuan);
        initAds();
        initFixChanels();
        initDangYuan();
        initHotNews();
        initDangWu();
        initLiaoNing();
        initEasyApp();
    }

    private void initHotNews() {
        hotNewsListView = (ListView) findViewById(R.id.lv_hotnews);
        RelativeLayout rl_hotnews = (RelativeLayout) findViewById(R.id.rl_hotnews);
        rl_hotnews.setOnClickListener(this);

    }

    private void initEasyApp() {
        findViewById(R.id.rl_fupin).setOnClickListener(this);
        findViewById(R.id.rl_yaowen).setOnClickListener(this);
        findViewById(R.id.rl_gongqiu_msg).setOnClickListener(this);
        findViewById(R.id.rl_price).setOnClickListener(this);
        findViewById(R.id.rl_zhibo).setOnClickListener(this);
        findViewById(R.id.rl_health_knowledge).setOnClickListener(this);
        findViewById(R.id.tv_bianminapp_more).setOnClickListener(this);
    }

    private void initDangWu() {
        findViewById(R.id.rl_liangxue).setOnClickListener(this);
        findViewById(R.id.rl_zhizheng).setOnClickListener(this);
        findViewById(R.id.rl_paike).setOnClickListener(this);
        findViewById(R.id.rl_dianjiao).setOnClickListener(this);
        findViewById(R.id.tv_zhuantijiaoyu_more).setOnClickListener(this);

    }

    private void initDangYuan() {
        findViewById(R.id.rl_bixiuke).setOnClickListener(this);
        findViewById(R.id.rl_quanguo_yuanjiao).setOnClickListener(this);
        findViewById(R.id.rl_liaoning).setOnClickListener(this);
        findViewById(R.id.rl_geshi).setOnClickListener(this);
        findViewById(R.id.tv_yuancheng_more).setOnClickListener(this);

        tv_news_bixiuke = (TextView) findViewById(R.id.tv_news_bixiuke);
    }

    private void initLiaoNing() {
    }

    /**
     * 惠农网
     */
    private void initHuiNong() {
        findViewById(R.id.rl_gongqiu).setOnClickListener(this);
        findViewById(R.id.rl_huinong).setOnClickListener(this);
        findViewById(R.id.rl_jiage).setOnClickListener(this);
        findViewById(R.id.rl_zhuanjia).setOnClickListener(this);
    }

    private void initFixChanels() {
        findViewById(R.id.rl_notice).setOnClickListener(this);
        tv_news = (TextView) findViewById(R.id.tv_news);
        findViewById(R.id.rl_dangjiao_media).setOnClickListener(this);
        findViewById(R.id.rl_xuexi).setOnClickListener(this);
        findViewById(R.id.rl_dang_knowledge).setOnClickListener(this);
        findViewById(R.id.rl_phone_news).setOnClickListener(this);
        findViewById(R.id.rl_weiyixin).setOnClickListener(this);
        findViewById(R.id.rl_TVColumn).setOnClickListener(this);
        findViewById(R.id.rl_dangyuanwang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(DangYuanWangActivity.class);
            }
        });
    }

    private void initAds() {
        adsView = (com.valrivel.common.widget.adverts.AdsView) findViewById(R.id.adsView);
        // A single empty item gives the banner one page before getAds answers. The adapter must
        // exist before the request, because the response callback fills this same adapter.
        ArrayList<HomeInfo.AdertisingItem> imgBeans = new ArrayList<>();
        HomeInfo.AdertisingItem imgBean = new HomeInfo.AdertisingItem();
        imgBeans.add(imgBean);
        adapter = new AdsAdpater(this, imgBeans);
        adsView.update(this, adapter);


        UserApi.getAds(this, new Response.Listener<HomeInfo>() {
            @Override
            public void onResponse(HomeInfo homeInfo) {
                adapter.setData(homeInfo.ads_info);
                adsView.update(getContext(), adapter);
                if (homeInfo.channels2 != null && homeInfo.channels2.size() > 0) {
                    // Only the first channel of channels2 is used. Its url backs the rl_hotnews
                    // tile; until this arrives hotNewsUrl is null and that tile shows the
                    // developing toast.
                    HotNewsChannel hotNewsChannel = homeInfo.channels2.get(0);
                    hotNewsUrl = hotNewsChannel.url;
                    Log.e("hotNewsUrl>>", String.valueOf(hotNewsUrl));
                    if (hotNewsChannel.sub_channels != null && hotNewsChannel.sub_channels.size() > 0) {
                        hotNewsSubChannels = hotNewsChannel.sub_channels;
                        if (hotNewsSubChannels != null && hotNewsSubChannels.size() > 0) {
                            // Sub-channels that are null or have an empty title are dropped for
                            // the adapter. The timer task is still handed the unfiltered list.
                            List<HotNewsSubChannel> channelsList = new ArrayList<>();
                            for (HomeInfo.HotNewsChannel.HotNewsSubChannel item : hotNewsSubChannels) {
                                if (item != null && !TextUtils.isEmpty(item.title)) {
                                    channelsList.add(item);
                                }
                            }
                            hotNewsAdapter = new HotNewsAdapter(getContext(), channelsList);
                            hotNewsListView.setAdapter(hotNewsAdapter);
                            hotNewsListView.setEnabled(true);
                            // Timer schedules run() every 100 ms, but run() sleeps 3000 ms on the
                            // single timer thread, so the list pages forward about once every 3.1
                            // s. Lowering the sleep speeds up the scroll; the period alone barely
                            // changes it.
                            if (hotNewsTimer != null) {
                                hotNewsTimer.cancel();
                            }
                            hotNewsTimer = new Timer();
                            hotNewsTimer.schedule(new TimeTaskScroll(HomeActivity.this, hotNewsListView, hotNewsSubChannels), 100, 100);
                        }
                    }

                }

            }
        }, getDefaultErrorListener());
        // Registered after the request is sent but before any response can be delivered on the
        // main thread. Clicking the placeholder page passes its content_url to openWeb, which only
        // opens a page when the URL is non-empty.
        adapter.setOnPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeInfo.AdertisingItem bean = (HomeInfo.AdertisingItem) view.getTag();
                openWeb(bean.content_url);
            }
        });
    }

    /**
     * An empty or null URL, including the "" left by unmatched ids in onClick, shows the
     * developing toast instead of opening a page.
     */
    private void openWeb(String content_url) {
        if (TextUtils.isEmpty(content_url)) {
            showToast(R.string.toast_devloping);
        } else {
            webBiz.openHTMLWithTimUt(getContext(), content_url, "");
        }
    }

    private void initPopMenu() {
        ImageButton buttonMore = (ImageButton) findViewById(R.id.image_btn_right);
        buttonMore.setVisibility(View.VISIBLE);
        buttonMore.setBackgroundResource(R.drawable.btn_chatbottom_more_pressed);
        buttonMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                uploadAddMenu(HomeActivity.this);
            }
        });

    }

    private SelectAddPopupWindow addMenuWindow;

    /**
     * 添加popup 弹出窗口
     *
     * @param context
     */
    public void uploadAddMenu(Activity context) {
        addMenuWindow = new SelectAddPopupWindow(context, null);
        addMenuWindow.setPositonDownTitle(context.findViewById(com.valrivel.common.R.id.title_bar));
        addMenuWindow.setType(9);
        addMenuWindow.setType(6);
    }

    private String hotNewsUrl;
    private List <HotNewsSubChannel> hotNewsSubChannels;
    private Timer hotNewsTimer;

    @Override
    public void onClick(View v) {
        // Notices and required courses open native screens. Every other tile resolves to a web
        // page in the switch below.
        if (v.getId() == R.id.rl_notice) {
            Intent intent = new Intent(getContext(), NoticeHistoryActivity.class);
            intent.putExtra("title", "通知");
            startActivity(intent);
        } else if (v.getId() == R.id.rl_bixiuke) {
            // Restricted users get a toast and never reach the course screen.
            if (onLimitAction()) {
                return;
            }
            openActivity(RequiredCourseActivity.class);
        } else {
            // Most entries are relative paths and a few are full URLs. Both kinds go to openWeb
            // unchanged. Ids with no case keep the empty string.
            String webUrl = "";
            switch (v.getId()) {
                case R.id.tv_zhuantijiaoyu_more:

                    webUrl = "/epg/template/template614/symore.php";
                    break;
                case R.id.tv_yuancheng_more:

                    webUrl = "http://media.example/epg/template/template614/ycjymore.php";
                    break;
                case R.id.tv_bianminapp_more:

                    webUrl = "/epg/template/template614/bianmin/bmyy.php";
                    break;
                case R.id.rl_zhibo:

                    webUrl = "/epg/template/template614/zhibo/index.php";
                    break;
                case R.id.rl_hotnews:
                    webUrl = hotNewsUrl;
                    break;
                case R.id.rl_fupin:
                    //扶贫
                    webUrl = "/epg/template/template614/topic/fupin.php";
                    break;
                case R.id.rl_yaowen:
                    //要闻策析
                    webUrl = "/epg/template/template614/topic/yaowen.php";
                    break;
                case R.id.rl_gongqiu_msg:
                    //供求信息
                    webUrl = "/epg/template/template614/newszx/gqxx.php";
                    break;
                case R.id.rl_price:
                    //价格
                    webUrl = "http://media.example/epg/template/template614/price/index.php";
                    break;
                case R.id.rl_health_knowledge:
                    //健康知识
                    webUrl = "/epg/template/template614/bianmin/health.php";
                    break;
                case R.id.rl_liangxue:
                    //两学一做
                    webUrl = "/epg/template/template614/topic/study.php";
                    break;
                case R.id.rl_zhizheng:
                    //治政
                    webUrl = "/epg/template/template614/topic/xi.php";
                    break;
                case R.id.rl_paike:
                    //拍客
                    webUrl = "http://media.example/epg/template/template614/topic/model/index.php";
                    break;
                case R.id.rl_dianjiao:
                    //电教
                    webUrl = "http://media.example/epg/template/template614/topic/186.php";
                    break;
                case R.id.rl_quanguo_yuanjiao:
                    //国线
                    webUrl = "/epg/template/template614/quanguo.php";
                    break;
                case R.id.rl_liaoning:
                    //省线
                    webUrl = "/epg/template/template614/sheng.php";
                    break;
                case R.id.rl_geshi:
                    //市线
                    webUrl = "/epg/template/template614/shi.php";
                    break;
                case R.id.rl_xuexi:
                    //学习记录
                    if (onLimitAction()) {
                        return;
                    }
                    // type is the field that onLimitAction() just refreshed from the current user.
                    // The call above must stay before this check, or the value may be stale or
                    // null.
                    if ("9".equals(type)) {
                        //党员记录
                        webUrl = "/epg/template/template614/record.php";
                        Log.e("UserType.PARTYMEMBER", "普通党员");
                    } else {
                        //必修课记录
                        webUrl = "/epg/template/template614/bixiu/tongj.php";
                        Log.e("UserType", "非普通党员");
                    }
                    break;
                case R.id.rl_dangjiao_media:

                    webUrl = "/epg/template/template614/flow.php";
                    break;
                case R.id.rl_dang_knowledge:

                    webUrl = "/epg/template/template614/dwu/index.php";
                    break;
                case R.id.rl_phone_news:

                    webUrl = "/epg/template/template614/shouji/index.php";
                    break;
                case R.id.rl_weiyixin:

                    webUrl = "/epg/template/template614/wxin/index.php";
                    break;
                case R.id.rl_TVColumn:
                    webUrl = "/epg/template/template614/list5.php?id=0";
                    break;
                // This entry prefixes WebBiz.WEB_HOST itself and opens PaiKeWebActivity directly.
                // It returns before openWeb, unlike the other cases.
                case R.id.rl_gongqiu:
                    webUrl = "/epg/template/template614/newszx/gqxx.php";
                    Intent newIntent = new Intent(getContext(), PaiKeWebActivity.class);
                    newIntent.putExtra("url", WebBiz.WEB_HOST + webUrl);
                    newIntent.putExtra("title", getContext().getResources().getString(R.string.paikedasai));
                    startActivity(newIntent);
                    return;

                case R.id.rl_huinong:
                    webUrl = "/epg/template/template614/news/index.php?id=0";
                    break;
                case R.id.rl_jiage:
                    webUrl = "/epg/template/template614/newszx/price.php";
                    break;
                case R.id.rl_zhuanjia:
                    webUrl = "/epg/template/template614/zjia/index.php";
                    break;
                default:
                    break;
            }
            openWeb(webUrl);
        }
    }

    private TextView tvHuinong, viewLine1, tvDangyuan;
    private TextView tv_news, tv_news_bixiuke;
    private ScrollView sv_content;
    private LinearLayout ll_net_tip;
    private RelativeLayout btn_notice;
    private FixedGridView lv_channels;

    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
        PartyEduItem itemData = (PartyEduItem) parent.getItemAtPosition(position);
        int type = itemData.type;
        if (type == 0) {
            webBiz.openHTMLWithTimUt(this, itemData.getUrl(), "");
        } else if (type == 1) {
            startActivity(new Intent(this, NoticeHistoryActivity.class).putExtra("message_type", 6).putExtra("title", "通知"));
        } else if (type == 2) {
            Intent intent_rc = new Intent(this, RequiredCourseActivity.class);
            startActivity(intent_rc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results are passed on only if the popup menu has been opened at least once.
        if (addMenuWindow != null) {
            addMenuWindow.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    @Override
    public Loader <List <Long>> onCreateLoader(int id, Bundle args) {
        MainLoader loader = new MainLoader(getContext());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader <List <Long>> loader, List <Long> data) {
        // The loader is expected to return exactly three counts: index 0 is unread notices and
        // index 2 is required courses. Index 1 is not read here. Any other size leaves both badges
        // as they were.
        if (data != null && data.size() == 3) {
            Long notice_num = data.get(0);
            Long bixiuKe_num = data.get(2);
            // Badges are only toggled once both TextViews have been found in init().
            if (tv_news != null && tv_news_bixiuke != null) {
                if (notice_num > 0) {
                    tv_news.setVisibility(View.VISIBLE);
                } else {
                    tv_news.setVisibility(View.GONE);
                }
                if (bixiuKe_num > 0) {
                    tv_news_bixiuke.setVisibility(View.VISIBLE);
                } else {
                    tv_news_bixiuke.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader <List <Long>> loader) {

    }

    public class TimeTaskScroll extends TimerTask {

        private ListView hotNewsListView;

        public TimeTaskScroll(Context context, ListView hotNewsListView, List <HotNewsSubChannel> hotNewsSubChannels) {
            this.hotNewsListView = hotNewsListView;
            hotNewsListView.setAdapter(hotNewsAdapter);
        }

        @Override
        public void run() {
            // The timer thread must not touch views, so it only posts a message and the scroll
            // happens in handleMessage.
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
            SystemClock.sleep(3000);
        }

        /**
         * A Handler built with no Looper argument binds to the thread that constructs the task.
         * That is the main thread inside the Volley response, so handleMessage may touch the
         * ListView. Constructing TimeTaskScroll on another thread would move the scroll off the UI
         * thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("hotNewsListView.getHeight()", "" + hotNewsListView.getHeight());
                // Scrolls by one full visible height with zero duration, so each tick replaces the
                // whole visible page of headlines.
                hotNewsListView.smoothScrollBy(hotNewsListView.getHeight(), 0);

            }
        };

    }

    private String type;

    /**
     * 群众用户受限操作检查
     *
     * @return 受限时返回 true
     */
    private boolean onLimitAction() {
        boolean ret = false;
        type = ProcessUtil.getUser(getApplicationContext()).getType();
        if ("10".equals(type)) {
            ret = true;
            showToast(getResources().getString(R.string.limit_hint_qunzhong));
        }
        return ret;
    }

    private long downloadId = -1;
    private DownloadUtils.DLRequestListener mDlReqListener = new DownloadUtils.DLRequestListener() {

        @Override
        public void onSuccess(File file) {

        }

        @Override
        public void onProcess(int process) {

        }

        @Override
        public void onPaused(int pausedReason) {

        }

        @Override
        public void onFailure(int errorCode) {

        }

        @Override
        public void onStart(int fileSize) {

        }

    };

    private void startDownloadWithParams(String url, String dir, String newName) {
        // DownloadUtils is initialised before the request is built. The request is for an APK
        // shown in the notification and downloads UI, and its id is kept in downloadId.
        DownloadUtils.init(getContext());
        DownloadRequest request = new DownloadRequest(url, mDlReqListener);
        request.setDestinationDir(dir, newName);
        request.setAllowedNetworkTypes(2);
        request.setAllowedOverRoaming(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setShowRunningNotification(true);
        request.setDescription(getString(com.valrivel.common.widget.R.string.app_name));
        request.setVisibleInDownloadsUi(true);

        downloadId = DownloadUtils.doRequest(request);

    }


    private BroadcastReceiver netReceiver = new NetStateReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 监听网络连接
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d("网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A missing or unavailable active network shows the tip bar; any available network
                // hides it.
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    LogUtil.d("当前网络名称：" + name);
                    if (ll_net_tip != null) {
                        ll_net_tip.setVisibility(View.GONE);
                    }
                } else {
                    LogUtil.d("没有可用网络");
                    if (ll_net_tip != null) {
                        ll_net_tip.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
}
