/*
 * Shows recommended messages in a tabbed pager with one page per category. The first load starts
 * when the activity is created, and a load runs again when a broadcast marked as a recommendation
 * arrives or a new message intent is delivered. Each load reads every category's list off the main
 * thread and marks the message type as read. It then hands the whole category map to the pager
 * adapter and selects the page number the trigger carried. initControl must run before
 * initViewPager, because the load reads message_type and fills the tab strip that initControl sets
 * up.
 */
package com.obteria.macyandlarry.activity.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.RecommendPageAdapter;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.RecommandTypeDao;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.indicator.PagerSlidingTabStrip;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists recommended messages for one message type, one pager tab per category.
 */
public class ExpertRecommend extends BaseFragmentActivity {

    private PagerSlidingTabStrip tab_indicator;
    private ViewPager mViewPager;
    private RecommendPageAdapter mBasePageAdapter;
    @SuppressWarnings("rawtypes")
    private Map<Categorys, List<Message>> dataMap = new LinkedHashMap<>();
    private RecommandTypeDao recommandTypeDao;
    private MessageDao recommandDao;

    private Button btn_right;
    /**
     * Categories are read in this order, and the LinkedHashMap keeps insertion order, so the map
     * given to the adapter iterates in this order.
     */
    public static Categorys[] tabs = {Categorys.NEWEST, Categorys.LEARNING_METHOD, Categorys.CELEBRITY, Categorys.START_TEACHER,Categorys.PARENT_CHILD, Categorys.HEALTH, Categorys.BEFORE_TEST};

    private TextView title;
    /**
     * Comes from the "message_type" intent extra and stays 0 when the intent has no extras; the
     * NEWEST query and the read-state update both use it.
     */
    private int message_type;

    /**
     * Page to select after the next load finishes; set from the "pageNum" extra, which defaults to
     * 0, so the first load shows the first page.
     */
    private int curPageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expert_recommend);
        initControl();
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBasePageAdapter = new RecommendPageAdapter(this);
        // The support ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept
        // alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mBasePageAdapter);

        recommandDao = new MessageDao();
        recommandTypeDao = new RecommandTypeDao();

        //加载数据
        reload();

        // Registered here and unregistered in onDestroy; each matching broadcast can trigger a
        // reload.
        registerReceiver(mDataChangedReceiver, new IntentFilter("com.obteria.macyandlarry.activity.CHATLIST"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDataChangedReceiver );
    }

    private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored; getBoolean returns false when "isRecommend"
            // is missing, so only an explicit true reloads.
            if(intent.getExtras()!=null)
            {
                boolean recommend = intent.getExtras().getBoolean("isRecommend");
                if(recommend) {
                    curPageNum = intent.getExtras().getInt("pageNum",0);
                    reload();
                }
            }
        }
    };

    /**
     * Runs inside doInBackground, so it is on the worker thread; any exception is only logged, so
     * the load still reaches onPostExecute.
     */
    private void updateReadState() {
        try {
            new MessageDao().updateReadByMessageType(getContext(), message_type);
            UIHelper.showTab(getContext());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void initControl() {
        try {
            ImageButton return_btn = (ImageButton) findViewById(R.id.image_btn_left);
            return_btn.setVisibility(View.VISIBLE);
            return_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            title = (TextView) findViewById(R.id.title);
            // Without extras the title is left unset and message_type keeps its default of 0.
            if (getIntent().getExtras() != null) {
                message_type = getIntent().getExtras().getInt("message_type");
                // Teachers see a title chosen by message type; every other role sees the fixed
                // daily-recommendation string.
                if(ProcessUtil.getUser(this).getType().equals(Init.getInstance().getRoleTeacher())){
                    title.setText(MsgTypeBiz.getJiaXiaoTitle(message_type));
                }else{
                    title.setText(R.string.ta_meirituijian);
                }
                UIHelper.cancleNotify(this, StringUtil.parseInt(message_type));
                ProcessUtil.updateSessionId(this, message_type + "");
                int checkedId = getIntent().getExtras().getInt("checkedId");
                UIHelper.toggleTab(getContext(), checkedId);
            }
            tab_indicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewMsg(Intent intent) {
        super.onNewMsg(intent);
        // Stores the requested page before reloading so that onPostExecute can select it.
        curPageNum = intent.getExtras().getInt("pageNum",0);
        reload();
    }

    private void reload() {
        LoadTask task = new LoadTask();
        task.execute();
    }

    /**
     * Shows a progress dialog, reads every tab's list in the background, then rebuilds the pager
     * on the main thread.
     */
    protected class LoadTask extends FixedAsyncTask<Void, Void, Void> {

        private List<Message> recommandList;
        // Each load fills its own map: a reload may start while another one is still reading.
        private final Map<Categorys, List<Message>> loaded = new LinkedHashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showPD(null,"正在加载中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 1、从数据库中查询数据
            for (int i = 0; i < tabs.length; i++) {
                // This field is overwritten on each pass and ends up holding only the last
                // category's list.
                recommandList = readData(tabs[i]);
                loaded.put(tabs[i], recommandList);
            }
            // 标记数据为已读
            updateReadState();
            return null;
        }

        private List<Message> readData(Categorys category) {
            List<Message> randomList;
            // NEWEST is queried by the activity's message type with the arguments 0 and 6; every
            // other category is queried by its item type.
            if (Categorys.NEWEST.equals(category)) {
                randomList = recommandDao.readByMessageType(message_type, 0, 6);
            } else {
                randomList = recommandTypeDao.readRecommands(getContext(), category.getItem_type(), 0);
            }
            return randomList;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Void result) {
            // 数据转换完成之后，通知列表更新
            dismissPD();
            // Replacing the whole map means a load that finishes later simply overwrites the
            // result of an earlier one.
            dataMap = loaded;

            // The adapter is emptied and refilled from the full map on every load, including
            // reloads.
            mBasePageAdapter.Clear();
            mBasePageAdapter.addFragment(dataMap);

            // 配置指示器
            tab_indicator.setViewPager(mViewPager);
            mViewPager.setCurrentItem(curPageNum);
        }

    }


}
