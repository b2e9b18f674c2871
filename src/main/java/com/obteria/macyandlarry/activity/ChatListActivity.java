/*
 * Shows the conversation list: a loader delivers message rows, refrshList builds a parallel list
 * of row kinds where rows with message_id "-1" become pinned section headers, and the adapter
 * receives both lists. Tapping a row routes by message type to a notice, recommendation, course,
 * circle or chat screen, and a long press may offer to delete the thread. A connectivity receiver
 * is registered in onCreate and unregistered in onDestroy, and toggles the no-network banner.
 * After each load, bjqDynamicBiz, which shares the adapter, is asked to load new dynamics.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.bjq.BJQActivity;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.adapter.ChatListAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.business.bjq.BJQDynamicBiz;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.loader.ChatListLoader;
import com.obteria.macyandlarry.receiver.NetStateReceiver;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utils;
import com.valrivel.common.http.RequestManager;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话ACTIVITY
 */
@SuppressLint("NewApi")
public class ChatListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<List<Message>> {

    private ListView infolist;

    private TextView noContentTV;

    private LinearLayout ll_net_tip;

    private MessageDao messageDao;

    private ChatListAdapter chatListAdapter;
    /**
     * Left public and reset to true in onStop.
     */
    public boolean isCallGetMsg = true;
    /**
     * Built in initListView around the same adapter the list shows, so it must be created after
     * chatListAdapter.
     */
    private BJQDynamicBiz bjqDynamicBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_chat_history);
        super.onCreate(savedInstanceState);

        // init runs first because the loader callback uses noContentTV, the adapter and
        // bjqDynamicBiz, which init and initListView create.
        init();

        initLoader();
    }

    private void initLoader() {

        // Loader id 0 with no arguments; if a loader with this id already exists, initLoader
        // reuses it and redelivers its last result.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Null or empty data only makes the empty-text view visible and leaves the adapter's current
     * lists untouched.
     */
    private void refrshList(List<Message> data) {

        if (data != null && !data.isEmpty()) {
            noContentTV.setVisibility(View.GONE);
            // Rebuilt from scratch each time so that entry i of itemTypeList describes entry i of
            // data, for example data ids [-1, 7, 9] give types [1, 0, 0].
            itemTypeList.clear();
            for (int i = 0; i < data.size(); i++) {
                // A message_id of "-1" marks a header row; its content becomes the header text and
                // it gets type 1.
                if("-1".equals(data.get(i).message_id)) {
                    MessageLatestZhuliuItem itemSection = new MessageLatestZhuliuItem();
                    itemSection.setSectionPosition(0);
                    itemSection.setType(1);
                    itemSection.setText(data.get(i).content);
                    itemTypeList.add(itemSection);
                } else {
                    MessageLatestZhuliuItem item = new MessageLatestZhuliuItem();
                    item.setSectionPosition(0);
                    item.setType(0);
                    item.setText(data.get(i).content);
                    itemTypeList.add(item);
                }
            }
            // The row kinds are set before the rows themselves, so the adapter already has the
            // matching kinds when the new data arrives.
            chatListAdapter.setItemTypeList(itemTypeList);
            chatListAdapter.setList(data);

        } else {
            noContentTV.setVisibility(View.VISIBLE);
        }

    }

    private void init() {
        // 添加按钮
        ImageButton imageButton = (ImageButton) findViewById(R.id.image_btn_right);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setBackgroundResource(R.drawable.btn_chatbottom_more_pressed);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAddMenu(ChatListActivity.this);
            }
        });

        Button rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setText(R.string.pop_msg_sended);
        rightButton.setBackgroundResource(R.drawable.selector_send);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No bundle is passed, so FriendsActivity starts without extras.
                openActivity(FriendsActivity.class, null);
            }
        });

        ((TextView) findViewById(R.id.title)).setText("党群互动");

        noContentTV = (TextView) findViewById(R.id.tv_message);
        initListView();

        ll_net_tip = (LinearLayout) findViewById(R.id.ll_net_tip);
        ll_net_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // When Utils.hasGINGERBREAD_MR1() is false, the wireless settings screen is opened
                // by an explicit settings component; otherwise the public ACTION_WIRELESS_SETTINGS
                // action is used.
                if (!Utils.hasGINGERBREAD_MR1()) {
                    intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                }
                ChatListActivity.this.startActivity(intent);
            }
        });
        // 注册网络变化监听
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 创建 数据工具类
        messageDao = new MessageDao();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts the home screen instead of finishing this activity, and super is not
        // called, so the default back handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // 返回键作用，同HOME
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initListView() {
        // The adapter is cleared before the list view is set up and is attached again at the end
        // of this method.
        setListAdapter(null);

        infolist = getListView();
        infolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View arg1, int pPosition, long pL) {
                // Header rows ("-1") and null items are ignored, so tapping a section header does
                // nothing.
                Message msg = (Message) pAdapterView.getItemAtPosition(pPosition);
                if (msg == null || "-1".equals(msg.message_id)) {
                    return;
                }
                int msgType = StringUtil.parseInt(msg.message_type);
                // Types 6, 12 and 13 open NoticesActivity, type 16 triggers loginBjq, 5 and 11
                // open the recommendation lists, 19 the required courses, 10 the notice board.
                // Every other type opens a chat detail.
                if(msgType == 6 ||
                        msgType == 12 ||
                        msgType == 13){
                    Intent intent = new Intent(ChatListActivity.this,NoticesActivity.class);
                    intent.putExtra("message_type",msg.message_type);
                    startActivity(intent);
                }else if(msgType == 10){
                    // as a type-10 notification opens it (NotifiyHelper)
                    startActivity(new Intent(ChatListActivity.this, NoticeHistoryActivity.class).putExtra("message_type",
                            msg.message_type).putExtra("title", MsgTypeBiz.getJiaXiaoTitle(msgType)));
                }else if(msgType == 16){
                    loginBjq();
                }else if(msgType == 5 || msgType == 11 || msgType == 19){
                    // 每日推荐, 学习任务 and 必修课 open their lists, as their notifications do
                    Intent intent = new Intent(ChatListActivity.this, msgType == 5 ? ExpertRecommend.class
                            : msgType == 11 ? TeacherRecommand.class : RequiredCourseActivity.class);
                    intent.putExtra("message_type", msg.message_type);
                    intent.putExtra("checkedId", R.id.main_tab_chat);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ChatListActivity.this, ChatDetailActivity.class);
                    // 修改的会话 群组ID
                    String group_id = msg.group_id;
                    // 消息类型
                    intent.putExtra("message_type", msg.message_type);
                    // Group chats are identified by group_id alone; a one-to-one chat needs the
                    // other party's id instead.
                    if (group_id != null && !"".equals(group_id)) {
                        intent.putExtra("group_id", group_id);
                    } else {
                        // is_come of 1 marks an incoming message, so the other party is its
                        // sender; otherwise it is the receiver. For example, is_come "1" with
                        // sender_id A passes receiver_id A.
                        if (StringUtil.parseInt(msg.is_come) == 1) {
                            intent.putExtra("receiver_id", msg.sender_id);
                        } else {
                            intent.putExtra("receiver_id", msg.receiver_id);
                        }
                    }

                    startActivity(intent);
                }
            }
            // Fetches SSO auth info with a progress dialog showing; both the error and the success
            // callback dismiss it, and on success the info is passed to BJQActivity as the "info"
            // extra.
            private void loginBjq(){
                final DialogUtil dialogUtil = DialogUtil.getInstance();
                dialogUtil.showProgressDialog(ChatListActivity.this, getResources().getString(R.string.loadingtip));
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialogUtil.dismissProgressDialog();
                        String message = new ErrorHelper().getMessage(ChatListActivity.this,volleyError);
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    }
                };

                Response.Listener<SSOAuthInfo> stringListener = new Response.Listener<SSOAuthInfo>() {
                    @Override
                    public void onResponse(SSOAuthInfo info) {
                        dialogUtil.dismissProgressDialog();
                        startActivity(new Intent(ChatListActivity.this, BJQActivity.class).putExtra("info", info));
                    }
                };

                WebBiz webBiz = new WebBiz(ChatListActivity.this);
                webBiz.checkAuthorInfo(stringListener,errorListener);
            }
        });
        infolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Message msg = (Message) parent.getItemAtPosition(position);
                int message_type = msg.message_type;
                MsgTypeBiz msgTypeBiz = new MsgTypeBiz();
                // The delete dialog is shown only when canDelete returns false for this type;
                // otherwise the long press does nothing visible.
                boolean isBanned = msgTypeBiz.canDelete(message_type);
                if(!isBanned){
                    AlertDialog alertDialog = new AlertDialog.Builder(ChatListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("是否删除该记录？").setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The row count from the DAO decides whether a success toast
                                    // appears; nothing is shown when zero rows were deleted.
                                    int count = messageDao.deleteThreadMsg(msg);
                                    if(count>0) {
                                        Toast.makeText(ChatListActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();

                    alertDialog.show();
                }
                // Always returns true so the long press is consumed and does not also fire the
                // item click handler.
                return true;
            }
        });
        chatListAdapter = new ChatListAdapter(this, new ArrayList<Message>());
        bjqDynamicBiz = new BJQDynamicBiz(chatListAdapter);
        getListView().setFastScrollEnabled(false);
        ((PinnedSectionListView)getListView()).setShadowVisible(false);
        setListAdapter(chatListAdapter);
    }


    @Override
    protected void onResume() {
        // 启动短信推送
        MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this, "收信页面");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isCallGetMsg = true;
        // Volley requests tied to this activity are cancelled so their callbacks do not run after
        // the screen is hidden.
        RequestManager.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        // 注销网络状态监听
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /**
     * Created as the instance is built, so it is non-null when init registers it during onCreate.
     */
    private BroadcastReceiver netReceiver = new NetStateReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            String action = pIntent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d("网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // The banner is hidden only when an active network exists and reports itself
                // available; a null active network counts as offline.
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

    @Override
    public Loader<List<Message>> onCreateLoader(int arg0, Bundle arg1) {


        // Loader id and arguments are ignored because only one loader is used.
        return new ChatListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> arg1) {
        com.valrivel.common.utils.LogUtil.d("loader返回数据:" + arg1);

        refrshList(arg1);
        // Runs after each delivery, so the adapter has the fresh rows before the dynamics update.
        bjqDynamicBiz.loadNewDynamic();

    }

    @Override
    public void onLoaderReset(Loader<List<Message>> arg0) {

        com.valrivel.common.utils.LogUtil.d("loader重置");
    }

    /**
     * Kept in a field so onActivityResult can forward results to the most recently opened popup.
     */
    SelectAddPopupWindow addMenuWindow;
    List<MessageLatestZhuliuItem> itemTypeList = new ArrayList<MessageLatestZhuliuItem>();

    public void uploadAddMenu(Activity context) {


        // A new popup is built on every tap and replaces the previous reference.
        addMenuWindow = new SelectAddPopupWindow(context, null);


        // 设置popupWindow显示的位置：标题栏下方
        addMenuWindow.setPositonDownTitle(context.findViewById(com.valrivel.common.R.id.title_bar));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addMenuWindow != null) {
            // Results go to the popup only if the add menu was opened at least once.
            addMenuWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 注意，Bundle参数如果不需要传递数据可以赋值为null
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
