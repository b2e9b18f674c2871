/*
 * Shows a list of app entries from four parallel string and icon resource arrays, and opens the
 * tapped entry's URL in a web page. Each resume starts the message push service and rebuilds the
 * list on a background task, whose result fills the adapter on the UI thread. Between start and
 * stop, a connectivity broadcast receiver shows or hides a network warning bar, and tapping that
 * bar opens the system network settings. A tap on the list checks the entry's URL and the user's
 * type before the page is opened.
 */
package com.obteria.macyandlarry.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.ParytiEduListAdapter;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.PartyEduItem;
import com.obteria.macyandlarry.receiver.NetStateReceiver;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.Utils;
import com.renlavik.eduxin.liaoning.R;

public class EduAppMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView infolist;
    private LinearLayout ll_net_tip; // 网络异常提示
    private ParytiEduListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already inflated when
        // the base class's onCreate runs.
        setContentView(R.layout.act_edu_history);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this, "收信页面");
        super.onResume();
        // The list is rebuilt from resources on every resume, not only on first creation.
        new LoadDataTask(this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 注册网络状态监听
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver is only live while the
        // activity is visible and each register has a matching unregister.
        registerReceiver(netReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 反注册网络状态监听
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(netReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 网络状态监听
     */
    private BroadcastReceiver netReceiver = new NetStateReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null checks on ll_net_tip below cover a broadcast that arrives before init has
            // found the view.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获取联网状态的NetworkInfo对象
                LogUtil.d("网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A null NetworkInfo means no active network, so it takes the same branch as an
                // unavailable one and shows the warning bar.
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

    private void init() {
        findViewById(R.id.rl_left_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_name)).setText(R.string.more);
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initListView();

        /** 网络异常时提示 */
        ll_net_tip = (LinearLayout) findViewById(R.id.ll_net_tip);
        ll_net_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到系统的网络设置界面
                Intent intent = null;
                // 先判断当前系统版本
                if (Utils.hasGINGERBREAD_MR1()) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
    }

    private void initListView() {
        infolist = (ListView) findViewById(R.id.list_view);
        infolist.setOnItemClickListener(this);
        mAdapter = new ParytiEduListAdapter(this);
        infolist.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        PartyEduItem itemData = (PartyEduItem) parent.getItemAtPosition(position);
        int type = itemData.type;
        if (type == 0) {
            if (TextUtils.isEmpty(itemData.getUrl()))
                showToast(R.string.toast_devloping);
            else {
                // The entry at position 0 is opened without calling onLimitAction, so it never
                // shows the limit toast; for example, at position 2 with a user of type "10", a
                // toast is shown and no page opens.
                if (position == 0 || !onLimitAction())
                    new WebBiz(this).openHTMLWithTimUt(this, itemData.getUrl(), "");
            }
        }
    }

    /**
     * Returns true, and shows a toast, only when the current user's type string equals "10"; every
     * other type returns false.
     */
    private boolean onLimitAction() {//返回值为true，表示受限
        boolean ret = false;
        if(ProcessUtil.getUser(this.getApplicationContext()).getType().equals("10")){
            ret = true;
            this.showToast(this.getResources().getString(R.string.limit_hint_qunzhong));
        }
        return ret;
    }

    /**
     * Builds every item with type 0, so onItemClick handles each one; the context it holds is the
     * activity that created it.
     */
    private class LoadDataTask extends AsyncTask<String, Void, Group<PartyEduItem>> {

        private Context context;

        public LoadDataTask(Context rcontext) {
            this.context = rcontext;
        }

        @Override
        protected Group<PartyEduItem> doInBackground(String... params) {
            Group<PartyEduItem> gm = new Group<PartyEduItem>();

            Resources res = context.getResources();
            TypedArray icons = res.obtainTypedArray(R.array.appicons);
            TypedArray names = res.obtainTypedArray(R.array.appnames);
            TypedArray urls = res.obtainTypedArray(R.array.appurls);
            TypedArray descs = res.obtainTypedArray(R.array.appdesc);

            PartyEduItem item;
            // The loop runs over the length of the icons array, so the names, URLs and
            // descriptions arrays must hold at least as many entries, matched by index.
            for (int i = 0; i < icons.length(); i++){
                item = new PartyEduItem(0, names.getString(i), icons.getDrawable(i));
                item.setUrl(urls.getString(i));
                item.setDesc(descs.getString(i));
                gm.add(item);
            }

            return gm;
        }

        @Override
        protected void onPostExecute(Group<PartyEduItem> data) {
            // With an empty group the progress bar stays visible and the adapter keeps its
            // previous data.
            if (data != null && data.size() > 0) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                mAdapter.setGroup(data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
