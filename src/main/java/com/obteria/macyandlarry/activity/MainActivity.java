/*
 * Hosts four tab pages as child activities of an ActivityGroup and keeps three badges on the tab
 * bar current. Every tab change ends in showTab, which starts or resumes the page through the
 * local activity manager and moves its window into the content frame; selectTab is the entry point
 * for intents and broadcasts and leaves the work to the RadioGroup listener when the checked
 * button changes. Badges come from the unread loader, the showtabtip broadcast and EventBus
 * MainEvent; the receiver and EventBus are registered in onCreate and released in onDestroy.
 */
package com.obteria.macyandlarry.activity;

import android.app.ActivityGroup;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.UIManager;
import com.obteria.macyandlarry.business.event.MainEvent;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.loader.MainLoader;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 主界面：底部四个标签——主页(HomeActivity)、党群互动(ChatListActivity)、通讯录(FriendsActivity)、
 * 设置(SettingActivity)。每个标签页是一个 Activity，嵌在上方的内容区里，切换时保留各自的状态。
 * <p/>
 * 启动时(或再次启动时)的 checkedId 选中对应的标签；"showtabtip" 广播更新标签上的提示
 * (info=main_tab_chat 重新统计未读，info=main_tab_contacts_show 按 isshow 显示通讯录更新提示，
 * info=dinggou_tongzhi_tip 在主页标签上显示提示)，带 checkedId 时切换标签；EventBus 的 MainEvent 显示
 * 通讯录更新提示。聊天标签上显示未读消息数，主页标签在有未读通知或必修课时显示提示。
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener,
        LoaderManager.LoaderCallbacks<List<Long>> {

    /** 标签的广播 */
    public static final String ACTION_SHOW_TAB_TIP = "showtabtip";

    private static final int LOADER_UNREAD = 0;

    private RadioGroup mRadioGroup;
    private FrameLayout mTabContent;
    private TextView mHomeTip;
    private TextView mChatTip;
    private TextView mContactsTip;
    /**
     * -1 matches no tab id, so the first showTab never takes the early return.
     */
    private int mCurrentTabId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.getInstance().addActivity(this);
        setContentView(R.layout.main_tab);
        mTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
        mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        mHomeTip = (TextView) findViewById(R.id.main_tab_home_tip);
        mChatTip = (TextView) findViewById(R.id.main_tab_chat_tip);
        mContactsTip = (TextView) findViewById(R.id.main_tab_contacts_tip);
        mRadioGroup.setOnCheckedChangeListener(this);

        User user = ProcessUtil.getUser(this);
        // Only the exact string "true" in the saved user's update flag shows the contacts badge at
        // start.
        showContactsTip(user != null && "true".equals(user.getFlag_of_updating()));

        registerReceiver(mTabTipReceiver, new IntentFilter(ACTION_SHOW_TAB_TIP));
        EventBus.getDefault().register(this);
        // Results arrive in onLoadFinished; the receiver later asks this same loader to recount.
        getLoaderManager().initLoader(LOADER_UNREAD, null, this);

        selectTab(getIntent().getIntExtra("checkedId", R.id.main_edu));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("checkedId")) {
            selectTab(intent.getIntExtra("checkedId", R.id.main_edu));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mTabTipReceiver);
        EventBus.getDefault().unregister(this);
        UIManager.getInstance().removeAcvivity(this);
        super.onDestroy();
    }

    /**
     * 选中标签：已选中时只显示它的页面，否则选中单选按钮(由 onCheckedChanged 显示页面)
     */
    private void selectTab(int checkedId) {
        // Unknown ids are logged and replaced by the home tab, so there is always a page to show.
        if (classOfTab(checkedId) == null) {
            LogUtil.e("unknown tab: " + checkedId);
            checkedId = R.id.main_edu;
        }
        // RadioGroup.check does not call the listener again for the id that is already checked, so
        // that page is shown directly here; otherwise onCheckedChanged shows it.
        if (mRadioGroup.getCheckedRadioButtonId() == checkedId) {
            showTab(checkedId);
        } else {
            mRadioGroup.check(checkedId);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showTab(checkedId);
    }

    /**
     * null marks an id that is not a tab; selectTab and showTab both test for it.
     */
    private static Class<?> classOfTab(int tabId) {
        switch (tabId) {
            case R.id.main_edu:
                return HomeActivity.class;
            case R.id.main_tab_chat:
                return ChatListActivity.class;
            case R.id.main_tab_contacts:
                return FriendsActivity.class;
            case R.id.main_tab_settings:
                return SettingActivity.class;
            default:
                return null;
        }
    }

    /**
     * 启动(或恢复)标签对应的页面，把它的窗口放进内容区
     */
    private void showTab(int tabId) {
        Class<?> pageClass = classOfTab(tabId);
        if (pageClass == null) {
            return;
        }
        // Reselecting the tab already on screen keeps its view as it is instead of removing and
        // re-adding it.
        if (tabId == mCurrentTabId && mTabContent.getChildCount() > 0) {
            return;
        }
        // The page's simple class name is its id in the local activity manager, so each tab has a
        // single entry there and reselecting a tab reuses that running page rather than creating a
        // second one.
        Window window = getLocalActivityManager().startActivity(pageClass.getSimpleName(),
                new Intent(this, pageClass));
        View page = window != null ? window.getDecorView() : null;
        mTabContent.removeAllViews();
        if (page != null) {
            // A view that still has a parent cannot be added to another ViewGroup, so it is
            // detached first.
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            page.setVisibility(View.VISIBLE);
            mTabContent.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Recorded even when no window came back; the frame then stays empty, so the next call for
        // this tab tries again.
        mCurrentTabId = tabId;
    }

    /** 当前选中的标签 */
    public int getCurrentTabId() {
        return mCurrentTabId;
    }

    private void showContactsTip(boolean show) {
        mContactsTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private final BroadcastReceiver mTabTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A checkedId extra switches tabs before the info extra is read, so one broadcast can
            // do both.
            if (intent.hasExtra("checkedId")) {
                selectTab(intent.getIntExtra("checkedId", R.id.main_edu));
            }
            String info = intent.getStringExtra("info");
            if (info == null) {
                return;
            }
            if ("main_tab_chat".equals(info)) {
                // 未读数变了，重新统计
                Loader<List<Long>> loader = getLoaderManager().getLoader(LOADER_UNREAD);
                if (loader != null) {
                    loader.onContentChanged();
                }
            } else if ("main_tab_contacts_show".equals(info)) {
                // isshow equal to 1 shows the contacts badge; any other number hides it.
                showContactsTip(StringUtil.parseInt(intent.getStringExtra("isshow")) == 1);
            } else if ("dinggou_tongzhi_tip".equals(info)) {
                // This only shows the home badge; it hides again the next time onLoadFinished
                // counts zero notices and zero required courses.
                mHomeTip.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 通讯录检查更新的结果(ContactsBiz.notifyMainTab)
     */
    public void onEventMainThread(MainEvent event) {
        showContactsTip(event.showContactTip);
    }

    @Override
    public Loader<List<Long>> onCreateLoader(int id, Bundle args) {
        return new MainLoader(this);
    }

    /**
     * data：[未读通知数, 未读聊天消息数, 未读必修课数]
     */
    @Override
    public void onLoadFinished(Loader<List<Long>> loader, List<Long> data) {
        // A list of any other size is ignored and the badges keep their last state.
        if (data == null || data.size() != 3) {
            return;
        }
        long chat = data.get(1);
        if (chat > 0) {
            // Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
            mChatTip.setText(chat > 99 ? "99+" : String.valueOf(chat));
            mChatTip.setVisibility(View.VISIBLE);
        } else {
            mChatTip.setVisibility(View.GONE);
        }
        // Index 0 and index 2 are summed: 0 unread notices and 2 required courses give 2, so the
        // badge shows.
        mHomeTip.setVisibility(data.get(0) + data.get(2) > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Long>> loader) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键同 HOME，与各标签页一致
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Going to the home screen leaves this activity and its tab pages alive instead of
            // finishing them.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
