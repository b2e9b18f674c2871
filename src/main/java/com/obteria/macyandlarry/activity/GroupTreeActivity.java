/*
 * Lets the user pick recipients from a tree of classes and their members, then acts on the choice
 * according to the message_type extra. The tree comes from GroupTreeDao's cache or, failing that,
 * from LoadGroupTreeTask, which also stores it in the application's global map. Either path ends
 * in setPreson, which installs the GroupTreeAdapter that search, the side bar, select-all and
 * confirmation all work through. Confirming, by the OK button or by going back with something
 * chosen, returns the selection to the caller, opens or forwards a chat to one person or to a
 * newly created group, or adds members to an existing group.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.GroupTreeAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.group.GroupApi;
import com.obteria.macyandlarry.api.message.MessageApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.GroupFriendDao;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 选择联系人的通讯录Activity
 *
 */
public class GroupTreeActivity extends BaseActivity implements AdapterView.OnItemClickListener,SideBar.OnTouchingLetterChangedListener,View.OnClickListener {
	ListView code_list;
	protected GroupTreeActivity oThis = this;
	private Button btn_select_all;
	private String title = "选择联系人";

	/**
	 * 当前显示的班级节点
	 */
	private Node curNode;
	
	/**
	 * 当前选中的班级节点
	 */
	private Node curGroup;
	
	/**
	 * 当前选中的班级位于列表中的位置;
	 */
	private int curPos;
	/**
	 * 当前用户
	 */
	private User user;
	/**
	 * 顶部搜索条
	 */
	private EditText mEditSearch;
	/**
	 * Clears the search box; the resulting empty text restores the hint and re-runs the filter
	 * with nothing typed.
	 */
	private Button mBtnClrSearch;

	/**
	 * Singleton DAO that supplies the cached tree or loads it fresh for the current message_type.
	 */
	private GroupTreeDao groupTreeDao;
	/**
	 * 字母索引条
	 */
	private SideBar mSelBar;
	/**
	 * 是否全选
	 */
	private boolean isAllChecked = true;
	
	/**
	 * Null until setPreson runs; the search watcher, scroll and checkAllSelect test it before use.
	 */
	private GroupTreeAdapter treeAdapter;
	private HeaderViewListAdapter mHAdp;

	/**
	 * 转发的消息
	 */
	private Message forwardMsg;
	/**
	 * 传递班级圈图片相关内容
	 */
	private Message photoShareMsg;

	/**
	 * 指示字母的Toast
	 */
	private Toast mIndicator;
	/**
	 * Large black label shown as the Toast's own view, so the indicator shows just the letter.
	 */
	private TextView mTVIndicator;

	/**
	 * Taken from the adapter by confirmSelect or confrimReturn right before dispatch;
	 * prepareMessage and prepareNotice read it afterwards.
	 */
	protected SelectInfo select_info;
	protected String receiver_user_ids = "";
	protected String receiver_group_ids = "";
	/**
	 * Read from the launching intent. It picks the data LoadGroupTreeTask loads, the key saveData
	 * caches under, and the action on confirm: 6, 7 and 19 return the selection, 9 starts or
	 * forwards a chat, and 10 adds members to groupId.
	 */
	protected int message_type;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_tree_main);
		// loadIntent must run first because the background load reads message_type, and initView
		// must run before loadData because a cache hit calls setPreson at once and needs
		// code_list.
		loadIntent();
		initView();
		loadData();
	}


	private void loadData() {
		// Current user; prepareSend takes the sender id from here.
		user = ProcessUtil.getUser(getContext());
		groupTreeDao = GroupTreeDao.getInstance();
		// A non-null cached tree is shown at once with no loading dialog and is not saved again.
		Node node =groupTreeDao.getGrouptreeDataFromCache(getContext());
		if(node != null){
			curNode = node;
			setPreson();
		}else{
			groupTreeDao = GroupTreeDao.getInstance();
			new LoadGroupTreeTask().execute();
		}
	}


	/**
	 * Only message_type, forward_msg, groupId and photo_share_data are read; with no extras all
	 * stay at their defaults (0 and null).
	 */
	private void loadIntent(){
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			message_type = bundle.getInt("message_type");
			forwardMsg = (Message) bundle.get("forward_msg");
			groupId = bundle.getString("groupId");
			photoShareMsg = (Message) bundle.getSerializable("photo_share_data");

		}
	}


	private void initView() {
		RelativeLayout backRl = (RelativeLayout) findViewById(R.id.rl_left_back);
		backRl.setVisibility(View.VISIBLE);
		//触发返回按钮
		ImageView returnButton = (ImageView)backRl.findViewById(R.id.iv_left_back);
		returnButton.setOnClickListener(this);
		TextView titleTv = (TextView)backRl.findViewById(R.id.tv_name);
		titleTv.setText(title);




		//初始化指示Toast
		mIndicator = new Toast(this);
		// Centred so the letter appears mid-screen while the side bar is dragged.
		mIndicator.setGravity(Gravity.CENTER, 0, 0);
		mTVIndicator = new TextView(this);
		mTVIndicator.setTextSize(58);
		mTVIndicator.setTextColor(Color.BLACK);
		mIndicator.setView(mTVIndicator);

		code_list = (ListView) findViewById(R.id.code_list);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// With both flags false, image loading carries on during scrolls and flings instead of
		// pausing.
		code_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
		code_list.setOnItemClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		btn_select_all = (Button)findViewById(R.id.btn_select_all);
		btn_select_all.setOnClickListener(this);

		mSelBar = (SideBar)findViewById(R.id.lettersIndexSelectionBar);
		mSelBar.setOnTouchingLetterChangedListener(this);

		mEditSearch = (EditText)findViewById(R.id.editTextSearch);
		final String searchHint = mEditSearch.getHint().toString();

		mEditSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Puts the hint back whenever the box becomes empty, for example after the clear
				// button.
				if(TextUtils.isEmpty(s)){
					mEditSearch.setHint(searchHint);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A non-null curNode and treeAdapter mark that the tree has been loaded and shown;
				// before that, typed text filters nothing.
				if(curNode != null && treeAdapter != null){//有数据了才去过滤
					treeAdapter.getFilter().filter(s);
				}
			}
		});
		mBtnClrSearch = (Button)findViewById(R.id.btnClrSearch);
		mBtnClrSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mEditSearch.setText("");
			}
		});

		code_list.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the keyboard; returning false lets the list still
				// scroll and handle clicks.
				UIHelper.hideKeyBoard(getContext(), mEditSearch);
				return false;
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Leaf rows (single contacts) and null items are ignored here, so only group rows expand
		// or collapse.
		Node node = (Node)treeAdapter.getItem(position);
		if(node == null || node.isLeaf())
			return;

		// Remembered so the side bar's "↑" and "#" entries can jump relative to this group.
		curGroup = node;
		curPos = position;
		((GroupTreeAdapter)parent.getAdapter()).ExpandOrCollapse(mSelBar,position);
	}

	private void setPreson() {
		treeAdapter = new GroupTreeAdapter(oThis,curNode);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.arrow_down, R.drawable.arrow_right);
		// Level 0 starts with every group collapsed under the root.
		treeAdapter.setExpandLevel(0);
		ArrayList<ListView.FixedViewInfo> lstH = new ArrayList<ListView.FixedViewInfo>();
		mHAdp = new HeaderViewListAdapter(lstH,null,treeAdapter);
		// The list gets treeAdapter itself, not the header wrapper, which is what lets
		// confrimReturn and confirmSelect cast code_list.getAdapter() to GroupTreeAdapter.
		code_list.setAdapter(treeAdapter);
	}

	/**
	 * 联系人选择完成后，准备发送会话消息
	 */
	protected void prepareMessage(){
		// One person goes through ChatOnePersonTask; a group selection first creates a chat group
		// on the server from the chosen group and user ids.
		if (!select_info.isGroup()) {
			new ChatOnePersonTask(select_info.buildUserIds()).execute();
		}
		else {
			createGruop(select_info.buildGroupIds(),select_info.buildUserIds());
		}
	}

	/**
	 * 创建群组
	 * @param group_ids
	 * @param user_ids
	 */
	private void createGruop(String group_ids,String user_ids) {
		Response.Listener<FriendGroup> createGroupListener = new Response.Listener<FriendGroup>() {

			@Override
			public void onResponse(FriendGroup response) {
				// Runs once the server has created the group; response.getGroupId() is the chat
				// target for everything below.
				dismissPD();
				if (forwardMsg!=null) {
					int type = StringUtil.parseInt(forwardMsg.message_type);

					// Types 5, 11 and 19 are marked with audio_path "5" and sent as text, like
					// type 12; any other type is forwarded through the group-forward API.
					switch (type) {
						case 5:
						case 11:
						case 19:
							forwardMsg.audio_path = "5";
							sendTextChatMsg(null, response.getGroupId());
							break;
						case 12:
							sendTextChatMsg(null,response.getGroupId());
							break;
						default:
							forwardMessageToGroup(response.getGroupId());
							break;
					}
				}else if(photoShareMsg != null){
					Intent intent = new Intent(GroupTreeActivity.this, ChatDetailActivity.class);
					intent.putExtra("group_id",response.getGroupId());
					intent.putExtra("photo_share_msg",photoShareMsg);
					startActivity(intent);
				}else {
					startActivity(new Intent(GroupTreeActivity.this,ChatDetailActivity.class).putExtra("group_id", response.getGroupId()));
				}
				// Finishes after any of the three branches, so the screen closes once a group
				// exists.
				oThis.finish();
			}

		};


		LocalProcessor<FriendGroup> cgProcessor = new LocalProcessor<FriendGroup>() {

			@Override
			public void save2Local(Context ctx, FriendGroup response) throws DBError {
				try {
					GroupDao groupDao = new GroupDao();
					// Stores the new group locally only when the server returned a non-empty id;
					// any failure is printed and not rethrown, so the reply listener still runs.
					if(!TextUtils.isEmpty(response.getGroupId())){
						groupDao.insertSGGroup(ctx,response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		// 存本地
		GroupApi.createGroup(getContext(),group_ids, user_ids, createGroupListener, getDefaultErrorListener(),cgProcessor);
	}
	/**
	 * Rewrites forwardMsg for a fresh send. A non-empty groupId wins as receiver with
	 * receiver_type 2; otherwise receiverId is used with type 1. For example, a type 19 message
	 * sent to group "g1" gets receiver_id "g1", type 2 and message_type 1.
	 */
	private void prepareSend(String receiverId,String groupId){
		forwardMsg.sender_id = user.getUserId();
		forwardMsg.setSend_state(1);
		forwardMsg.receiver_id = !TextUtils.isEmpty(groupId)?groupId:receiverId;
		forwardMsg.receiver_type = TextUtils.isEmpty(groupId)?1:2;
		if (forwardMsg.message_type==5||forwardMsg.message_type==19) {
			forwardMsg.message_type = 1;
		}

		forwardMsg.group_id = groupId;
		forwardMsg.is_come = 0;
		forwardMsg.send_state = 0;
		forwardMsg.is_read = 1;
		// Local creation time in the same "yyyy-MM-dd HH:mm:ss" text form, fixed to the Chinese
		// locale so digits and format don't vary with the device.
		String createAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
		forwardMsg.created_at = createAt;
	}
	private void sendChatMsg(String receiverId,String groupId){
		prepareSend(receiverId,groupId);
		Response.Listener<Message> msgListener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				showToast(R.string.forward_success);
			}
		};
		MessageApi.sendMultiyMessage(getContext(), forwardMsg, msgListener, getDefaultErrorListener());
	}
	private void sendTextChatMsg(String receiverId,String groupId){
		prepareSend(receiverId,groupId);
		Response.Listener<Message> msgListener = new Response.Listener<Message>() {

			@Override
			public void onResponse(Message response) {
				showToast(R.string.forward_success);
			}
		};
		MessageApi.sendText(getContext(), forwardMsg, msgListener, getDefaultErrorListener());
	}


	/**
	 * Unlike prepareSend, this changes only receiver_id and keeps the rest of the forwarded
	 * message as received.
	 */
	private void forwardMessageToFriend(String friend_id) {
		forwardMsg.receiver_id = friend_id;
		Response.Listener<Message> listener = new Response.Listener<Message>() {
			@Override
			public void onResponse(Message msg) {
				LogUtil.d(msg);
				showToast(R.string.forward_success);
			}
		};
		MessageApi.forwardMessageToFriend(getContext(), forwardMsg, listener, getDefaultErrorListener());
	}

	private void forwardMessageToGroup(String group_id) {
		// Sets only group_id before handing the message to the group-forward API.
		forwardMsg.group_id = group_id;
		Response.Listener<Message> listener = new Response.Listener<Message>() {
			@Override
			public void onResponse(Message msg) {
				LogUtil.d(msg);
				showToast(R.string.forward_success);
			}
		};
		MessageApi.forwardMessageToGroup(getContext(), forwardMsg, listener, getDefaultErrorListener());
	}


	@Override
	public synchronized void onTouchingLetterChanged(String label,int pos) {
		String key = String.valueOf(label);
		// "↑" jumps back to the last expanded group row.
		if("↑".equals(key)){
			code_list.setSelection(curPos);
		}else if("#".equals(key)){
			// "#" jumps just past that group's children: with curPos 3 and 4 children the list
			// goes to row 8, the first row after the group. This depends on curGroup having been
			// set by a click on a group row.
			code_list.setSelection(curPos + curGroup.getChildren().size() + 1);
		}else{
			showIndicator(key);
			scroll(key);
		}
	}
	private void scroll(String key) {
		if(treeAdapter == null){
			return;
		}
		// -1 means the adapter has no row for this letter, so the list stays where it is.
		int section = treeAdapter.getPositionForSection(key);
		if(section != -1){
			code_list.setSelection(section);
		}
	}
	private void showIndicator(String key){
		mTVIndicator.setText(key);
		// Duration is reset on each call so repeated letters keep re-showing the same Toast.
		mIndicator.setDuration(Toast.LENGTH_SHORT);
		mIndicator.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_left_back: // 返回
				confrimReturn();
				break;
			case R.id.btn_ok: // 确认所选
				confirmSelect();
				break;
			case R.id.btn_select_all: // 全选或取消全选
				checkAllSelect();
				break;
		}
	}


	@SuppressWarnings("unused")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		//判断是否点击了返回键
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confrimReturn();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}


		return ret;
	}

	private void confrimReturn() {
		// 数据尚未加载完成时直接退出
		if (code_list.getAdapter() == null) {
			finish();
			return;
		}
		select_info = ((GroupTreeAdapter)code_list.getAdapter()).getSelectInfo();
		if (select_info == null || select_info.isNoSelected()) {
			finish();
			return;
		}

		// Same dispatch as confirmSelect: 6, 7 and 19 return the selection, 9 starts a chat, 10
		// adds group members.
		DialogInterface.OnClickListener pOkClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showPD(R.string.waiting);
				int type = StringUtil.parseInt(message_type);
				switch (type) {
					case 7:
					case 19:
					case 6:
						prepareNotice();
						break;
					case 9:
						prepareMessage();
						break;
					case 10:
						prepareAddGroupMembers(groupId,select_info);
						break;
				}
			}


		};
		DialogInterface.OnClickListener pCancelClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		// No dismiss listener: OK keeps the screen open until the chosen action (server call or
		// result) finishes it; only 取消 closes it at once.
		showAlertDialog("提示", "是否确认选择?", "确认", "取消", pOkClickListener, pCancelClickListener, null);
	}

	private void checkAllSelect() {
		if(treeAdapter == null){
			return;
		}
		// The flag flips before it is tested. Starting from true, the first press sets false,
		// checks every node ON and shows the cancel label; the second press sets true and clears
		// them all.
		isAllChecked = !isAllChecked;
		if(isAllChecked){
			btn_select_all.setText(R.string.select_all);
			treeAdapter.checkAll(Node.CheckState.OFF);
		}else{
			btn_select_all.setText(R.string.cancle_select_all);
			treeAdapter.checkAll(Node.CheckState.ON);
		}
		// checkAll changes node states only, so the list needs a redraw to show them.
		treeAdapter.notifyDataSetChanged();
	}

	private void confirmSelect() {
		if (code_list.getAdapter()==null) {
			// Adapter not installed yet, meaning the tree is still loading.
			Toast.makeText(oThis, "正在准备数据，请稍候...", Toast.LENGTH_SHORT).show();
		}else {
			select_info = ((GroupTreeAdapter)code_list.getAdapter()).getSelectInfo();
			if (select_info.isNoSelected()) {
				Toast.makeText(oThis, "请选择收信人", Toast.LENGTH_SHORT).show();
			}
			else {
				// The progress dialog is closed by whichever handler the chosen action ends in.
				showPD(R.string.waiting);
				int type = StringUtil.parseInt(message_type);
				switch (type) {
					case 6:
					case 7:
						prepareNotice();
						break;
					case 9:
						prepareMessage();
						break;
					case 10:
						prepareAddGroupMembers(groupId,select_info);
						break;
					case 19:
						prepareNotice();
						break;
				}
			}
		}
	}

	/**
	 * Adds the chosen users to an existing group on the server and, on success, mirrors them into
	 * the local group-member table before returning to the caller.
	 */
	private void prepareAddGroupMembers(final String group_id, final SelectInfo selectedInfo) {

		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			// Closes the progress dialog and shows the error text ErrorHelper builds from the
			// response.
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				ErrorHelper pErrorHelper =  new ErrorHelper();
				String errorMsg = pErrorHelper.getMessage(getContext(), error);
				showToast(errorMsg);
			}
		};



		Response.Listener<CodeMessage> createGroupListener = new Response.Listener<CodeMessage>() {

			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				// A null result only closes the dialog, leaving the screen open.
				if (result!=null) {
					try {
						GroupFriendDao gfDao = new GroupFriendDao();
						// The local store gets selectedInfo.user_set, while the server call below
						// sends buildallUserIds().
						gfDao.addGroupMembers(getContext(), group_id, selectedInfo.user_set);
						Intent requestIntent = getIntent();
						requestIntent.putExtra("group_id", group_id);
						requestIntent.putExtra("state", "true");
						// Result code 1 together with group_id and state "true" tells the caller
						// the members were added.
						setResult(1, requestIntent);
						finish();
					} catch (DBError e) {
						e.printStackTrace();
						// A local write failure is reported like a network error, and the screen
						// stays open.
						errorListener.onErrorResponse(e);
					}
				}

			}


		};

		GroupApi.addGroupTask(this,group_id, selectedInfo.buildallUserIds(), createGroupListener,errorListener);
	}



	private void prepareNotice() {
		dismissPD();
		// Hands the selection back on the launching intent with RESULT_OK for the caller to use.
		Intent requestIntent = getIntent();
		requestIntent.putExtra("select_info", select_info);
		setResult(RESULT_OK, requestIntent);
		finish();
	}

	/**
	 * Looks up the single chosen user in the local friend table off the main thread, then forwards
	 * to that person or opens a chat with them.
	 */
	protected class ChatOnePersonTask extends FixedAsyncTask<Void, Void, Friend> {
		private String receiveUserId;
		/**
		 * Holds a lookup failure; onPostExecute then sees a null friend.
		 */
		private Exception ex = null;

		public ChatOnePersonTask(String userId) {
			receiveUserId = userId;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Friend doInBackground(Void... params) {
			Friend friend = null;
			try {
				FriendDao freindDao = new FriendDao();
				// receiveUserId comes from buildUserIds(), which for a one-person selection is
				// expected to hold one id.
				friend = freindDao.findFriendById(GroupTreeActivity.this,receiveUserId);
			} catch (Exception e) {
				ex = e;
				e.printStackTrace();
			}
			return friend;
		}

		@Override
		protected void onPostExecute(Friend friends) {
			try {
				dismissPD();
				// When no friend is found, the dialog closes and the screen stays open with
				// nothing sent.
				if (friends!=null) {
					if (forwardMsg!=null) {
						int type = StringUtil.parseInt(forwardMsg.message_type);
						// Types 5 and 19 are marked with audio_path "5" and sent as text, like
						// type 12; other types use the friend-forward API.
						switch (type) {
							case 5:
							case 19:
								forwardMsg.audio_path = "5";
								sendTextChatMsg(friends.getUserId(),null);
								break;
							case 12:
								sendTextChatMsg(friends.getUserId(),null);
								break;
							default:
								forwardMessageToFriend(friends.getUserId());
								break;
						}
					}else if(photoShareMsg != null){
						Intent intent = new Intent(GroupTreeActivity.this, ChatDetailActivity.class);
						intent.putExtra("receiver_id", friends.getUserId());
						intent.putExtra("photo_share_msg",photoShareMsg);
						startActivity(intent);
					}else {
						startActivity(new Intent(GroupTreeActivity.this,ChatDetailActivity.class).putExtra("receiver_id", friends.getUserId()));
					}
					GroupTreeActivity.this.finish();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}



	/**
	 * 加载通信录
	 */
	private class LoadGroupTreeTask extends FixedAsyncTask<String, Void, Node> {
		public LoadGroupTreeTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示一个加载对话框
			DialogUtil.getInstance().showProgressDialog(GroupTreeActivity.this, "正在加载通讯录,请稍后...");

		}

		@Override
		protected Node doInBackground(String... params) {
			// Runs off the main thread; the tree depends on message_type, so each type gets its
			// own tree.
			return groupTreeDao.getGroupData(getContext(), StringUtil.parseInt(message_type));
		}

		@Override
		protected void onPostExecute(Node node) {
			try{

				//cancel dialog
				DialogUtil.getInstance().dismissProgressDialog();
				curNode = node;
				// A root with no children means the user has no classes; the dialog's OK closes
				// the screen, and nothing is cached.
				if (node.getChildren().size() == 0) {// 没有班级
					new AlertDialog.Builder(GroupTreeActivity.this).setTitle("提示").setMessage(getContext().getResources().getString(R.string.no_class_tip))
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										dialog.dismiss();
										GroupTreeActivity.this.finish();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}).show();
				} else {
					// The tree is shown first and then cached, so later screens of the same type
					// take the cache path in loadData.
					setPreson();
					saveData(node);
				}
			}catch (Exception e){
				// Any failure here, including a null node, is only printed, leaving the list
				// without an adapter.
				e.printStackTrace();
			}

		}

		private void saveData(Node node) {
			UxinApplication applicationContext = (UxinApplication)getApplicationContext();
			Map<String, Object> globData = UxinApplication.getGlobData();
			// Keyed by message_type as text, so type 9 is stored under "9".
			globData.put(message_type+"", node);
			LogUtil.i("数据缓存成功："+"类型：" +message_type);
		}
	}

}
