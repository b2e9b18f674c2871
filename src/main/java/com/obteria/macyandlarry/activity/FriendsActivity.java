/*
 * Shows the contact directory as a flat list of group nodes under a header row holding a search
 * bar and a link to the user's groups. Tapping a group either collapses it in place or rebuilds
 * the whole list in the background with the tapped group's branch expanded. While rebuilding, the
 * expansion also fills the adapter's `indexArrayMap` with the list positions of letters, first and
 * end, which the side letter bar uses to scroll. The title-bar button first checks authorization
 * info, then syncs the address book, refreshes the cached group tree and reloads the list. The
 * "updating" marker follows the user's saved flag, a "showtabtip" broadcast and
 * `ContactUpdateEvent` posts.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.adapter.ContactsAdapter;
import com.obteria.macyandlarry.adapter.FriendsLianXirenAdapter;
import com.obteria.macyandlarry.api.contact.ContactApi;
import com.obteria.macyandlarry.business.ContactsBiz;
import com.obteria.macyandlarry.business.event.ContactUpdateEvent;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.database.SynDataDao;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.task.FixedAsyncTask;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.LettersIndexSelectionBar;
import com.obteria.macyandlarry.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renlavik.eduxin.liaoning.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsActivity extends FriendsAbstractActivity implements LettersIndexSelectionBar.OnLetterSelectedListener,
        SideBar.OnTouchingLetterChangedListener {
    /**
     * Side letter bar; kept hidden until a non-virtual group is expanded, since only then does
     * `indexArrayMap` hold letter positions.
     */
    private SideBar mSelBar;
    private HeaderViewListAdapter mHAdp;
    private TextView mTVIndicator;
    private PinnedSectionListView mListView;
    private List<ContactsAdapter.ContactItem> mListData = new ArrayList<ContactsAdapter.ContactItem>();

    private FriendsLianXirenAdapter mainAdapter;
    /**
     * Child count of the most recently expanded leaf group, set by `loadLeafNode` and reset to 0
     * on collapse; its previous value is handed to `dingWei` when the next expansion finishes.
     */
    private int mLastexpandLeafSize = 0;
    /**
     * The flat node list the adapter shows; the collapse path removes rows from this same list
     * object rather than copying it.
     */
    private List<Node> mMainListData = null;
    private Context mContext;
    /**
     * Passed to `dingWei` as the previous node when a load finishes.
     */
    private Node lastClickNode;//储存上一次点击的节点
    /**
     * The "updating" marker view, toggled by the saved user flag, the broadcast receiver,
     * `ContactUpdateEvent` and a successful sync.
     */
    private View updateView;
    private ContactsBiz contactsBiz;
    /**
     * Toast whose custom view is a large letter, shown centered while the user drags over the
     * letter bar.
     */
    private Toast mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friends);
        mContext = this;
        contactsBiz = new ContactsBiz();
        init();
        // 注册接收主Activity标签显示广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("showtabtip");
        registerReceiver(broadcastReceiver, filter);
        new LoadDataTask(true, null).execute();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // `checkUpdate` runs on every resume, so the update marker can change whenever the screen
        // returns to the foreground.
        super.onResume();
        MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this, "通讯录");
        //更新字母索引条子
        if(mSelBar != null){
            mSelBar.InitAllLetters();
        }
        contactsBiz.checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and EventBus subscription made in `onCreate`; both must be
        // paired, or the receiver and this activity stay registered after destruction.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The header is added in this method before `initTitleBar` sets the list adapter; older
     * `ListView` versions reject headers added after an adapter is set.
     */
    private void init() {
        super.showFanhui("联系人");
        Button rightButton = (Button) findViewById(R.id.btn_right2);
        rightButton.setVisibility(View.VISIBLE);
        User user = ProcessUtil.getUser(mContext);
        updateView = findViewById(R.id.flag_of_updating);
        // Only the exact string "true" shows the marker; any other value hides it.
        if(StringUtil.getNotNullStr(user.getFlag_of_updating()).equals("true")){
            findViewById(R.id.flag_of_updating).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.flag_of_updating).setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This dialog stays open until the authorization check fails or
                // `SynAddressBookTask` finishes and dismisses it.
                DialogUtil.getInstance().showProgressDialog(FriendsActivity.this, "正在更新通讯录,请稍候...");
                fetchUtAndSyncContacts();
            }
        });
        mSelBar = (SideBar)findViewById(R.id.lettersIndexSelectionBar);
        mSelBar.setOnTouchingLetterChangedListener(this);
        showIndexBar(mSelBar, false);
        ProcessUtil.getUser(mContext).getType();
        mListView = (PinnedSectionListView)getListView();
        mListView.addHeaderView(initBusinessList());
        initTitleBar();
    }

    // 联系人列表头：搜索，我的群组
    private View initBusinessList() {
        View header = View.inflate(this,R.layout.friend_link, null);
        searchInit(header.findViewById(R.id.search_bar), "");
        linkClick(header);
        return header;
    }

    private void linkClick(View view){
        try {
            view.findViewById(R.id.ll_mygroup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(FriendsActivity.this, FriendsWoDeQunZuActivity.class));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLetterSelected(char paramChar) {
        int i;
        final String str = String.valueOf(paramChar);
        i = 0;
        while (i < mListData.size()) {
            if (str.equals(mListData.get(i).getLabel())) {
                mTVIndicator.setText(str);
                mIndicator.setDuration(0);
                mIndicator.show();
                mListView.setSelection(mHAdp.getHeadersCount() + i);
                break;
            }
            i++;
        }
    }

    @Override
    public void onSearchSelected() {
        mListView.setSelection(0);
    }
    private void initTitleBar(){
        // The toast gets a 58sp black `TextView` as its view, and callers change only its text; a
        // duration of 0 is `Toast.LENGTH_SHORT`.
        mIndicator = new Toast(FriendsActivity.this);
        mIndicator.setGravity(Gravity.CENTER, 0, 0);
        mTVIndicator = new TextView(this);
        mTVIndicator.setTextSize(58);
        mTVIndicator.setTextColor(Color.BLACK);
        mIndicator.setView(mTVIndicator);
        initializeMainAdapter();
    }
    @SuppressLint("NewApi")
    private void initializeMainAdapter() {
        mainAdapter = new FriendsLianXirenAdapter(this);
        // With both flags false, image loading is not paused during scrolling or flinging.
        getListView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, null));
        setListAdapter(mainAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position counts the header, and the wrapping adapter returns null for the header
        // row, so tapping the header does nothing here.
        Node node = (Node) this.getListView().getAdapter().getItem(position);
        if (node == null) {
            return;
        }
        FriendsZhuLiuItem item = node.getFriendsZhuLiuItem();
        ClassClickEvent(item);
    }

    /**
     * Type 1 is a group, which toggles between expanded and collapsed; type 0 is a person, which
     * opens the profile with the node value as `person_id`; other types and a null item are
     * ignored.
     */
    private void ClassClickEvent(FriendsZhuLiuItem item){
        if(item != null){
            if (item.getType() == 1) {
                // Cleared first so letter positions from a previously expanded group cannot be
                // used after this toggle.
                mainAdapter.indexArrayMap.clear();
                // The previous leaf size and scroll position are captured now, before the rebuilt
                // list replaces the current rows.
                int tempLastexpandLeafSize = mLastexpandLeafSize;
                int tempLastFirstVisPos = mListView.getFirstVisiblePosition();
                if (item.getNode().isHidden()) {
                    mListView.setUseZhuLiu(true);
                    item.getNode().setHidden(false);
                    // Expansion rebuilds the whole list off the main thread instead of inserting
                    // the children in place.
                    new LoadLeafDataTask(item, tempLastexpandLeafSize, tempLastFirstVisPos).execute();
                } else {
                    mListView.setUseZhuLiu(false);
                    // Collapsing hides the letter bar because `indexArrayMap` was just cleared.
                    showIndexBar(mSelBar, false);
                    item.getNode().setHidden(true);
                    mLastexpandLeafSize = 0;
                    expandLeafAction(item.getNode(), false);
                }
                // On the expand path this runs before the task's `onPostExecute`, since both run
                // on the main thread, so `dingWei` receives this node as the last clicked one.
                lastClickNode = item.getNode();
            } else if (item.getType() == 0) {
                Intent intent = new Intent(this, FriendProfileActivity.class);
                intent.putExtra("person_id", item.getNode().getValue());
                startActivity(intent);
            }
        }
    }

    /**
     * When expanding, the node's children are inserted right after the row at its section
     * position, and each later row's section position is shifted by the child count. For rows
     * A(0), B(1), C(2) and B with two children, the result is A, B, b0(2), b1(3), C(4). When
     * collapsing, the descendants are removed from `mMainListData` itself.
     */
    private void expandLeafAction(Node node, boolean expand) {
        List<Node> retList = mMainListData;
        List<Node> newList = new ArrayList<Node>();
        if (expand) {
            node.setHidden(false);
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                int nodeSelection = node.getSectionPosition();
                int nodeChildSize = node.getChildren().size();
                for (int i = 0; i < retList.size(); i++) {
                    Node itemNode = retList.get(i);
                    if (i == nodeSelection) {
                        newList.add(itemNode);
                        for (int j = 0; j < nodeChildSize; j++) {
                            Node sonNode = node.getChildren().get(j);
                            sonNode.setSectionPosition(i + j + 1);
                            newList.add(sonNode);
                        }
                    } else if (i > nodeSelection) {
                        itemNode.setSectionPosition(itemNode.getSectionPosition() + nodeChildSize);
                        newList.add(itemNode);
                    } else {
                        newList.add(itemNode);
                    }
                }
            }
        } else {
            // Collapse leaves `newList` empty, so the edited `mMainListData` is what the adapter
            // receives below.
            node.setHidden(true);
            removeChildNode(retList, node);
        }
        // An expansion of a node with no children also leaves `newList` empty and falls back to
        // the current list.
        if (newList.size() > 0) {
            mainAdapter.setPublist(newList);
        } else {
            mainAdapter.setPublist(mMainListData);
        }
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * For a virtual node, every child is removed, and the descendants of each visible child are
     * removed first by recursion; for any other node, only the direct children are removed. The
     * passed list is modified and returned.
     */
    private List<Node> removeChildNode(List<Node> oldList, Node curNode) {
        List<Node> ret = oldList;
        if (curNode.isIs_virtual()) {
            List<Node> childList = curNode.getChildren();
            for (int i = 0; i < childList.size(); i++) {
                if(childList.get(i).isHidden() == false){
                    removeChildNode(ret, childList.get(i));
                }
                ret.remove(childList.get(i));
            }
        } else {
            for (Node item : curNode.getChildren()) {
                ret.remove(item);
            }
        }
        return ret;
    }

    /**
     * Rebuilds the full flat list from the root group tree, with root children getting path prefix
     * "0", so only the branch leading to the clicked node is expanded.
     */
    private List<Node> loadingLeaf(Node clickNode) {
        List<Node> relist = new ArrayList<Node>();
        Node rootNode = GroupTreeDao.getInstance().getGroupData(this, 0);
        loadLeafNode(relist, rootNode, clickNode, 0, "0");
        return relist;
    }

    /**
     * Virtual nodes add every child as a row and descend only into the child whose path is on the
     * way to the clicked node. The non-virtual node matching the clicked node by value and type
     * then adds its children and records their positions. `pindex` accumulates the child indices
     * along the path: for a clicked path "0-1-2" it is 1 at "0-1" and 3 at "0-1-2".
     */
    private void loadLeafNode(List<Node> rlist, Node dnode, Node cnode, int pindex, String pcpos) {
        if (dnode == null) {
            return;
        }
        if (dnode.isIs_virtual()) {
            List<Node> slist = dnode.getChildren();
            if (slist != null && slist.size() > 0) {
                String cpos;
                String opos;
                for (int i = 0; i < slist.size(); i++) {
                    rlist.add(slist.get(i));
                    // A child's path is its parent's path plus "-" and its index, such as "0-1"
                    // for the second root child; it is compared with the path stored on the
                    // clicked node.
                    cpos = pcpos + "-" + String.valueOf(i);
                    opos = cnode.getClickPos();
                    // Children off the clicked path are marked hidden, which collapses any branch
                    // that was open before.
                    if (isAncestorNode(cpos, opos)) {
                        slist.get(i).setHidden(false);
                        loadLeafNode(rlist, slist.get(i), cnode, i + pindex, cpos);
                    } else {
                        slist.get(i).setHidden(true);
                    }
                }
            }
        } else {
            // Only the node equal in both value and type to the clicked one expands; its children
            // get fresh click paths and section positions `pindex`, `pindex`+1 and so on.
            if (dnode.getValue().equals(cnode.getValue()) && dnode.getType().equals(cnode.getType())) {
                dnode.setHidden(false);
                // "first" is the target for the "↑" key on the letter bar.
                mainAdapter.indexArrayMap.put("first", pindex);
                Node snode;
                int ci = 0;
                List<Node> childrenList = dnode.getChildren();
                // Recorded here so the next toggle can pass it to `dingWei` as the previous leaf
                // size.
                mLastexpandLeafSize = childrenList.size();
                for (ci = 0; ci < childrenList.size(); ci++) {
                    snode = childrenList.get(ci);
                    snode.setClickPos(pcpos + "-" + String.valueOf(ci));
                    snode.setSectionPosition(pindex + ci);
                    snode.setHidden(false);
                    rlist.add(snode);
                    if(snode.isIskeyindex()){
                        // The letter's list position: after the list header and every row
                        // before it, the group's own row included.
                        mainAdapter.indexArrayMap.put(snode.getText(),
                                mListView.getHeaderViewsCount() + rlist.size() - 1);
                    }
                }
                // "end", used by the "#" key, is `pindex` plus the child count; 3 with five
                // children gives 8.
                mainAdapter.indexArrayMap.put("end", childrenList.size() + pindex);
            }
        }
    }

    /**
     * True when `sPos` equals `pPos` or is a whole-segment prefix of it: "0-1" against "0-1-2" is
     * true, but "0-1" against "0-12" is false because the remainder "2" does not start with "-".
     */
    private boolean isAncestorNode(String sPos, String pPos) {
        boolean ret = false;
        if (sPos.length() <= pPos.length() && pPos.startsWith(sPos)) {
            if (sPos.length() == pPos.length()) {
                ret = true;
            } else if (pPos.substring(sPos.length()).startsWith("-")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Loads the top-level groups; with `isInit` set, it also resets each group's chosen count,
     * check state and hidden flag before the list is shown.
     */
    private class LoadDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
        boolean isInit = false;
        Node curClickNode;
        int lastexpandLeafSize;
        int lastFirstVisPos;

        public LoadDataTask(boolean risInit, Node rcurClickNode) {
            isInit = risInit;
            curClickNode = rcurClickNode;
        }

        public LoadDataTask(boolean risInit, Node rcurClickNode, int tempLastexpandLeafSize, int tempLastFirstVisPos) {
            isInit = risInit;
            curClickNode = rcurClickNode;
            lastexpandLeafSize = tempLastexpandLeafSize;
            lastFirstVisPos = tempLastFirstVisPos;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog appears only when there is no cached group tree, which is when
            // loading is expected to be slow.
            Node rNode = GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsActivity.this);
            if (rNode == null) {
                DialogUtil.getInstance().showProgressDialog(
                        FriendsActivity.this, getResources().getString(R.string.loadingtip));
            }
        }

        @Override
        protected List<Node> doInBackground(Void... arg0) {
            List<Node> list;
            try {
                list = new ArrayList<Node>();
                Node rootNode = GroupTreeDao.getInstance().getGroupData(FriendsActivity.this, 0);
                List<Node> list1 = rootNode.getChildren();
                for (int i = 0; i < list1.size(); i++) {
                    Node node = list1.get(i);
                    if (isInit) {
                        node.setChoseRenShu(0);
                        node.setHidden(true);
                        node.setCheck_state(Node.CheckState.OFF);
                    }
                    // Section positions are simply the top-level indices, which `expandLeafAction`
                    // relies on when inserting children.
                    node.setSectionPosition(i);
                    list.add(node);
                }
            } catch (Exception e) {
                // Any failure, including a missing root, yields null, which `onPostExecute`
                // reports with an error toast.
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Node> result) {
            try {
                DialogUtil.getInstance().dismissProgressDialog();
                if (result != null) {
                    if (isInit) {
                        // A single top-level group is expanded at once. Because it was just marked
                        // hidden, `ClassClickEvent` takes the expand path, and `LoadLeafDataTask`
                        // then sets `mMainListData`.
                        if (result.size() == 1) {
                            ClassClickEvent(result.get(0).getFriendsZhuLiuItem());
                        } else {
                            mMainListData = result;
                            mainAdapter.setPublist(result);
                            mainAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mMainListData = result;
                        mainAdapter.setPublist(result);
                        mainAdapter.notifyDataSetChanged();
                        // When not initializing, the list is re-positioned relative to the last
                        // clicked node using the saved leaf size and scroll position.
                        dingWei(mListView, lastClickNode, curClickNode, lastexpandLeafSize, lastFirstVisPos);
                    }
                } else {
                    Toast.makeText(FriendsActivity.this, getResources().getString(R.string.loadingerrortip), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the expanded list for one clicked group and carries the previous leaf size and first
     * visible position so `dingWei` can place the view afterwards.
     */
    private class LoadLeafDataTask extends FixedAsyncTask<Void, Void, List<Node>> {
        private FriendsZhuLiuItem mData;
        private int lastLeafSize = 0;
        private int lastFirstPos = 0;

        public LoadLeafDataTask(FriendsZhuLiuItem data, int size, int pos) {
            mData = data;
            lastLeafSize = size;
            lastFirstPos = pos;
        }

        @Override
        protected void onPreExecute() {
            Node rNode = GroupTreeDao.getInstance().getGrouptreeDataFromCache(FriendsActivity.this);
            if (rNode == null) {
                DialogUtil.getInstance().showProgressDialog(FriendsActivity.this, getResources().getString(R.string.loadingtip));
            }
        }

        @Override
        protected List<Node> doInBackground(Void... params) {
            // `loadingLeaf` also fills `indexArrayMap` and `mLastexpandLeafSize` while it builds
            // the list.
            List<Node> list = loadingLeaf(mData.getNode());
            return list;
        }

        @Override
        protected void onPostExecute(List<Node> result) {
            DialogUtil.getInstance().dismissProgressDialog();
            // The rebuilt list replaces `mMainListData` entirely, so a later collapse edits this
            // list.
            mMainListData = result;
            mainAdapter.setPublist(result);
            mainAdapter.notifyDataSetChanged();
            // The letter bar appears only for a non-virtual group, the only kind whose expansion
            // records letter positions.
            if (!mData.getNode().isIs_virtual()) {
                showIndexBar(mSelBar, true);
            }
            dingWei(mListView, lastClickNode, mData.getNode(), lastLeafSize, lastFirstPos);
        }
    }

    private void showIndicator(String label) {
        mTVIndicator.setText(label);
        mIndicator.setDuration(0);
        mIndicator.show();
    }

    @Override
    public synchronized void onTouchingLetterChanged(String key, int pos) {
        try {
            showIndicator(key);
            int position = 0;
            if (key.equals("↑")) {
                position = mainAdapter.indexArrayMap.get("first");
            } else if (key.equals("#")) {
                position = mainAdapter.indexArrayMap.get("end");
            } else {
                position = mainAdapter.indexArrayMap.get(key);
            }
            if (position >= 0) {
                mListView.setSelection(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles "showtabtip" broadcasts carrying `info` "main_tab_contacts_show"; an `isshow` of 1
     * shows the update marker and any other value hides it. The broadcast this activity sends
     * after a successful sync reaches this receiver too.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String info = intent.getExtras().getString("info");
            if (TextUtils.isEmpty(info)) {
                LogUtil.e("This is invalide message.");
                return;
            }
            if (info.equals("main_tab_contacts_show")) {
                if (StringUtil.parseInt(intent.getExtras().getString("isshow")) == 1) {
                    findViewById(R.id.flag_of_updating).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.flag_of_updating).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Syncs the address book off the main thread, then refreshes the cached group tree. It returns
     * true even when the refreshed tree is empty, and false only when an exception is thrown,
     * keeping that exception for the failure message.
     */
    private class SynAddressBookTask extends FixedAsyncTask<Void, Void, Boolean> {
        private Exception mReason;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SynDataDao dataBiz = new SynDataDao();
                dataBiz.syncContractsData(MacyAndLarry.getInstance(FriendsActivity.this), FriendsActivity.this, ProcessUtil.getUser(mContext), DeviceUtil.getId(mContext));
                GroupTreeDao gtDao = new GroupTreeDao();
                // The cache is cleared before the tree is re-read, and only a tree with at least
                // one child is saved back.
                gtDao.clearGrouptreeDataCache();
                //缓存通讯录
                Node rNode = gtDao.getData(getApplicationContext(), "");
                if (rNode != null && rNode.getChildren() != null && rNode.getChildren().size() > 0) {
                    gtDao.saveGrouptreeDataToCache(getApplicationContext(), rNode);
                } else {
                    LogUtil.e("获取通讯录为空！");
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                mReason = e;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            String preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("开始更新通讯录，开始时间:" + preTime);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String norTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("更新通讯录完毕，结束时间:" + norTime);
            DialogUtil.getInstance().dismissProgressDialog();
            // On failure, a missing network is reported in preference to the exception's message;
            // if neither applies, only the base failure text is shown.
            if (!result) {
                String tips = mContext.getString(R.string.update_contacts_failure_tip);
                if (!NetState.getInstance().existCanUseNet(mContext)) {
                    tips += ":" + mContext.getResources().getString(R.string.neterror);
                } else if(mReason != null && mReason.getMessage() != null){
                    tips += ":" + mReason.getMessage();
                }
                DialogUtil.showDialog(FriendsActivity.this, tips);
            } else {
                Toast.makeText(mContext, R.string.update_contacts_success_tip, Toast.LENGTH_SHORT).show();
                // On success, the list is reloaded as on first open, the marker is hidden, the
                // main tab is told to hide its tip, and the saved user flag is set to "false" so
                // `init` hides the marker next time.
                new LoadDataTask(true, null).execute();
                findViewById(R.id.flag_of_updating).setVisibility(View.GONE);
                Intent mIntent = new Intent("showtabtip");
                mIntent.putExtra("info", "main_tab_contacts_show");
                mIntent.putExtra("isshow", "0");
                sendBroadcast(mIntent);
                ContactApi.updateFlag2False(FriendsActivity.this,null,null);
                User user = ProcessUtil.getUser(mContext);
                user.setFlag_of_updating("false");
                ProcessUtil.updateUser(mContext,user);
            }
        }
    }

    /**
     * The sync starts only after authorization info comes back with success; a null or
     * unsuccessful reply and a network error both close the progress dialog opened by the button
     * and show the same toast.
     */
    private void fetchUtAndSyncContacts() {
        new WebBiz(mContext).checkTimAuthorInfo(new Response.Listener<TimAuthInfo>() {
                    @Override
                    public void onResponse(TimAuthInfo timAuthInfo) {
                        if (timAuthInfo != null && timAuthInfo.isSuccess()) {
                            new SynAddressBookTask().execute();
                        } else {
                            DialogUtil.getInstance().dismissProgressDialog();
                            showToast("获取参数信息失败!");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.getInstance().dismissProgressDialog();
                        showToast("获取参数信息失败!");
                    }
                },
                false);
    }

    private void showToast(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * EventBus delivers `ContactUpdateEvent` here by the `onEvent` method-name convention, once
     * the activity registers in `onCreate`.
     */
    public void onEvent(ContactUpdateEvent event){
        refreshView(event.need_update);
    }

    /**
     * Visibility changes only when it differs from the requested state: a needed update shows a
     * hidden marker and no needed update hides a visible one.
     */
    private void refreshView(boolean need_update){
        if(need_update && View.GONE == updateView.getVisibility()){
            updateView.setVisibility(View.VISIBLE);
        }else if(!need_update && updateView.getVisibility() == View.VISIBLE){
            updateView.setVisibility(View.GONE);
        }
    }
}
