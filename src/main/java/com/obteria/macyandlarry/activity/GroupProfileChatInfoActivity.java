/*
 * Shows a group chat's members, name and settings, and lets the user rename the group, add or
 * remove members, toggle notifications and the save flag, or delete or leave the group. onCreate
 * reads the group id and name from the extras, builds the views in init, and loadGroup then reads
 * the group and its member rows from the local database. While friendGroup is still null after
 * that read, loadGroupFromNet fetches the group from the server and stores it locally. The grid
 * shows the real members with the creator first, followed by "add" and "del" entries that the
 * click handler treats as commands. A "broadcastgroupnotify" broadcast triggers loadGroup again
 * for as long as the activity is alive.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.business.GroupProfileChatInfoService;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendGroupGridViewAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.group.GroupApi;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.GroupFriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 群聊信息页：群成员、群名称及群设置
 */

public class GroupProfileChatInfoActivity extends BaseActivity {
	/**
	 * Created on the first showProgressDialog call and reused on every later call.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Request code passed to startActivityForResult; onActivityResult branches on the result code
	 * the child returns, not on this value.
	 */
	public static final int REQUEST_MODIFY_GROUP_NAME = 0;
	public static final int REQUEST_ADD_GROUP_MEMBERS = 1;
	/**
	 * May be replaced in onActivityResult by a group_id returned from a membership change; every
	 * query and API call here reads it.
	 */
	private String groupId; // 从消息入口的群id
	/**
	 * Set from the current user after init has run; the member click handler compares it to the
	 * tapped user's id.
	 */
	private String userid;
	/**
	 * The list the adapter displays. loadGroup refills it in place, while loadGroupFromNet
	 * replaces the reference and hands the new list to the adapter.
	 */
	private Group<Friend> friends = new Group<Friend>();
	private FriendGroupGridViewAdapter adapter;
	private GridView mGVMember;
	/**
	 * Non-null once either load path has succeeded; it supplies the creator id and save flag that
	 * the delete, exit and save flows read.
	 */
	private FriendGroup friendGroup;
	private Switch switch_new_msg;
	private Switch switch_save;
	private FriendDao friendDao;
	private MessageDao msgDao;
	/**
	 * A second MessageDao, used only to delete the conversation-thread entry while msgDao deletes
	 * the group's messages.
	 */
	private MessageDao msgListDao;
	private GroupDao friendGroupDao;
	/**
	 * When false, the next onCheckedChanged of switch_save only sets this back to true and sends
	 * nothing. The error handlers set it false before reverting the switch, so the revert is not
	 * sent as a new request.
	 */
	private boolean switch_save_process_clickevn = true;
	private Context pubcontext;
	/**
	 * Passed to RenameGroupActivity and replaced by the new name that activity returns.
	 */
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_profile_chatinfo);
		pubcontext = this;
		// Without extras, the DAOs, views and adapter are never set up and no load runs.
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getString("group_id");
			groupName = getIntent().getExtras().getString("group_name");
			LogUtil.i("groupId=" + groupId + ";groupName=" + groupName);
			msgDao = new MessageDao();
			friendGroupDao = new GroupDao();
			msgListDao = new MessageDao();
			friendDao = new FriendDao();
			init();
		}
		// Read after init, so the first loadGroup runs before userid is set; loadGroup itself does
		// not read it.
		User user = ProcessUtil.getUser(getContext());
		if (user != null) {
			userid = user.getUserId();
		}

		// 收到群通知广播时重新加载群信息
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		intentFilter.addAction("broadcastgroupnotify"); // 群通知
		this.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Must pair with the registerReceiver call in onCreate.
		this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the local database; loadGroup falls back to the network if friendGroup
			// is still null.
			loadGroup();
		}
	};

	/**
	 * Wires the switches, buttons and member grid to their handlers, then calls loadGroup once
	 * everything they touch exists.
	 */
	private void init() {
		super.showReturn();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.group_member);

		switch_new_msg = (Switch) findViewById(R.id.switch_new_msg);
		switch_save = (Switch) findViewById(R.id.switch_save);
		// Defaults to on when no preference is stored for this group's key. The listener only
		// writes the preference; no server call is made.
		switch_new_msg.setChecked(PreferencesUtils.getBoolean(this, GroupProfileChatInfoService.getXinxiaoxitongzhiKey(groupId), true));
		switch_new_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.putBoolean(GroupProfileChatInfoActivity.this.getContext(),
						GroupProfileChatInfoService.getXinxiaoxitongzhiKey(groupId), isChecked);
			}
		});
		// The button does nothing until friendGroup has been loaded.
		findViewById(R.id.delete_and_exit_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (friendGroup != null) {
					String tipinfo = "";
					// The creator sees the delete-group prompt and everyone else sees the
					// quit-group prompt. Both confirm into DeleteAndExitGroup, which picks the
					// matching API call.
					if (ProcessUtil.getUser(GroupProfileChatInfoActivity.this).getUserId().equals(friendGroup.getCreatorId())) {
						tipinfo = GroupProfileChatInfoActivity.this.getResources().getString(R.string.qunzudeletegrouptip);
					} else {
						// 成员
						tipinfo = GroupProfileChatInfoActivity.this.getResources().getString(R.string.qunzuquitgrouptip);
					}
					new AlertDialog.Builder(GroupProfileChatInfoActivity.this).setTitle(tipinfo)
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									DeleteAndExitGroup();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create().show();
				}
			}
		});

		findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult((new Intent(GroupProfileChatInfoActivity.this,
										RenameGroupActivity.class)).putExtra("group_id", groupId)
										.putExtra("group_name", groupName),
								REQUEST_MODIFY_GROUP_NAME);
					}
				});
		findViewById(R.id.group_set_layout).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		// 添加群组的好友
		adapter = new FriendGroupGridViewAdapter(GroupProfileChatInfoActivity.this);

		mGVMember = (GridView) findViewById(R.id.gridViewMember);
		mGVMember.setAdapter(adapter);
		// The adapter holds the same friends instance, so the in-place refill in loadGroup appears
		// after notifyDataSetChanged.
		adapter.setGroup(friends);
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final boolean pauseOnScroll = false;
		final boolean pauseOnFling = false;
		// Both pause flags are false, so images keep loading while the grid scrolls or flings.
		final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
		mGVMember.setOnScrollListener(listener);

		mGVMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (friends == null) {
					LogUtil.e("数据未加载完毕，无效的点击事件");
					return;
				}
				Friend friend = (Friend) parent.getItemAtPosition(position);
				// The "add" entry leaves remove mode and opens GroupTreeActivity with message_type
				// 10 and this groupId, so the user can choose contacts.
				if ("add".equals(friend.getUserId())) {
					adapter.setShowJianHao(false);
					adapter.notifyDataSetChanged();
					Bundle bundle = new Bundle();
					bundle.putString("title", "选择联系人");
					bundle.putInt("message_type", 10);
					bundle.putString("groupId", groupId);
					Intent intent = new Intent(GroupProfileChatInfoActivity.this, GroupTreeActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_MODIFY_GROUP_NAME);
				} else if ("del".equals(friend.getUserId())) {
					if (adapter.isShowJianHao()) {
						adapter.setShowJianHao(false);
					} else {
						adapter.setShowJianHao(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					// In remove mode, tapping a member removes that member through
					// DeleteGroupItem. Position 0 is skipped; after qunZhuAtFirst that position
					// holds the creator whenever the creator is in the list.
					if (adapter.isShowJianHao()) {// 显示了减号，正在删除成员
						if (position > 0) {
							DeleteGroupItem(friend.getUserId());
						}
					} else {
						// Outside remove mode, tapping anyone but the current user opens that
						// person's profile, flagged as opened from a group.
						if (!userid.equals(friend.getUserId())) {
							Intent intent = new Intent(GroupProfileChatInfoActivity.this, FriendProfileActivity.class);
							if (friend != null) {
								intent.putExtra("isFromGroup", true);
								intent.putExtra("person_id", friend.getUserId());
								startActivity(intent);
							} else {
								Toast.makeText(GroupProfileChatInfoActivity.this, "获取用户信息出错", Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			}
		});

		// 长按事件
		mGVMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});
		loadGroup();
	}

	/**
	 * Makes two passes over the list: first it copies the entries whose id equals creatorId, then
	 * all the others, keeping their relative order. Example: [B, A, C] with creator A gives [A, B,
	 * C], and a creator missing from the list leaves the order unchanged. Any exception, such as
	 * an entry with a null id, is swallowed and the partly built list is returned.
	 */
	private Group<Friend> qunZhuAtFirst(Group<Friend> friends, String creatorId) {
		Group<Friend> reGroup = new Group<Friend>();
		try {
			for (Friend f : friends) {
				if (f.getUserId().equals(creatorId)) {
					reGroup.add(f);
				}
			}
			for (Friend f : friends) {
				if (!f.getUserId().equals(creatorId)) {
					reGroup.add(f);
				}
			}
		} catch (Exception e) {

		}
		return reGroup;
	}

	private void loadGroup() {
		try {
			dismissPD();
			// Restricts the read to this group id and to type "CG"; the id is quoted through
			// sqlLiteral.
			Group<Group> g = new GroupDao().getMyGroup(this, " where g_id=" + sqlLiteral(groupId) + " and group_type='" + "CG" + "'");
			if (g != null && g.size() > 0) {
				Group curGroup = g.get(0);
				GroupFriendDao groupFriendDao = new GroupFriendDao();
				// The first member row becomes friendGroup. The group row's name, save flag and
				// creator id are then copied onto it.
				List<FriendGroup> list = groupFriendDao.readFriendGroups(DBO.getInstance(this).sqlQueryObjectList("select * from t_groupFriend where g_id=" + sqlLiteral(groupId)));
				if (list.size() > 0) {
					friendGroup = list.get(0);
					friendGroup.setGroupName(curGroup.getGROUPNAME());
					friendGroup.setSave(curGroup.getSave());
					friendGroup.setCreatorId(curGroup.getCREATEID());
					friendGroup.setUserType("CG");
				}
				((TextView) findViewById(R.id.group_name)).setText(curGroup.getGROUPNAME());
				// 本地获取群成员
				Group<Friend> tempfriends = new Group<Friend>();
				// Each member row is looked up in the friends table, and the result is added as
				// is.
				for (FriendGroup fg : list) {
					Friend f = friendDao.findFriendById(this, fg.getUserId());
					tempfriends.add(f);
				}
				tempfriends = qunZhuAtFirst(tempfriends, curGroup.getCREATEID());
				// The creator gets trailing "add" and "del" entries, other users only "add".
				// Example: three members viewed by the creator fill five grid cells.
				if (ProcessUtil.getUser(this).getUserId().equals(curGroup.getCREATEID())) {
					// 群主
					Friend f1 = new Friend();
					f1.setUserId("add");
					Friend f2 = new Friend();
					f2.setUserId("del");
					tempfriends.add(f1);
					tempfriends.add(f2);
				} else {
					// 成员
					Friend f = new Friend();
					f.setUserId("add");
					tempfriends.add(f);
				}
				// Refilled in place rather than reassigned, so the adapter keeps the list it was
				// given in init.
				friends.clear();
				friends.addAll(tempfriends);
				adapter.notifyDataSetChanged();
			}
			// Only when no local member row has ever been read does this go to the network. The
			// fetched group is stored locally by the processor, so later reloads can find it
			// there.
			if (null == friendGroup) {
				loadGroupFromNet();
			} else {
				String save = friendGroup.getSave();
				// Only the exact string "1" counts as saved; null, empty or "0" leaves the switch
				// off.
				boolean z = !TextUtils.isEmpty(save) && "1".equals(save);
				// The listener is removed before setChecked so that showing the stored state sends
				// no request, and the flag is reset so the next user toggle is handled.
				switch_save.setOnCheckedChangeListener(null);
				switch_save.setChecked(z);
				switch_save_process_clickevn = true;
				// 保存到通讯录
				switch_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(switch_save_process_clickevn){
							changeWoDeQunZuSaveState(isChecked);
						}else{
							//互斥状态
							switch_save_process_clickevn = true;
						}
					}

				});
			}
		} catch (Exception e) {
			// Any failure is only logged; the screen keeps whatever it showed before.
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so ab'c becomes 'ab''c'.
	 * String.valueOf turns a null id into the text null before quoting.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * On a failed save, it shows the error, clears the flag and turns the switch back off. That
	 * setChecked fires the listener, which only restores the flag.
	 */
	protected Response.ErrorListener processSaveGroupError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				ErrorHelper errorHelper = new ErrorHelper();
				String errMsg = errorHelper.getMessage(getContext(), error);
				showToast(errMsg);
				switch_save_process_clickevn = false;
				switch_save.setChecked(false);
			}
		};
	}

	/**
	 * Parses the error message as JSON and reads error.code. Code "100" is handled as success and
	 * the local save flag is set to "0". Any other code, including a null code left by a parse
	 * failure, shows the error and turns the switch back on without a new request.
	 */
	protected Response.ErrorListener processUnSaveGroupError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				String code = null;
				try {
					JSONObject js = new JSONObject(error.getMessage());
					JSONObject jserrormessage = js.getJSONObject("error");
					code = jserrormessage.getString("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if ("100".equals(code)) {
						// item 取消保存到群组
						String errMsg = "操作成功";
						showToast(errMsg);
						changeGroupState(false);
					} else {
						ErrorHelper errorHelper = new ErrorHelper();
						String errMsg = errorHelper.getMessage(getContext(), error);
						showToast(errMsg);
						switch_save_process_clickevn = false;
						switch_save.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Shows the waiting dialog and calls the save or unsave API according to the new switch state.
	 * A non-null response writes the matching flag locally through changeGroupState; a null
	 * response only dismisses the dialog.
	 */
	private void changeWoDeQunZuSaveState(boolean isSaved ){
		super.showPD(getResources().getString(R.string.waiting));
		Response.Listener<CodeMessage> saveGroup = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				if (result != null) {
					try {
						changeGroupState(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.Listener<CodeMessage> unSaveGroup = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				if (result != null) {
					try {
						changeGroupState(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		if (!isSaved){
			GroupApi.invokerUnSaveGroup(this, groupId, unSaveGroup,processUnSaveGroupError());
		} else {
			GroupApi.invokerSaveGroup(this, groupId, saveGroup,processSaveGroupError());
		}
	}

	/**
	 * Fetches the group from the server. The listener replaces friendGroup and rebuilds the grid
	 * and switch much as loadGroup does, and the processor persists the response through
	 * insertSGGroup.
	 */
	private void loadGroupFromNet() {
		Response.Listener<FriendGroup> getGroupListener = new Response.Listener<FriendGroup>() {
			@Override
			public void onResponse(FriendGroup response) {
				dismissPD();
				friendGroup = response;
				// The server's group name is shown only when setName is "1"; otherwise the fixed
				// label 群聊 is shown.
				if ("1".equals(response.getSetName())) {// 已更改群名称
					((TextView) findViewById(R.id.group_name)).setText(response.getGroupName());
				} else {
					((TextView) findViewById(R.id.group_name)).setText("群聊");
				}
				// Replaces the friends reference itself, so the adapter.setGroup call below is
				// needed before the new list is displayed.
				friends = response.getFriends();
				friends = qunZhuAtFirst(friends, friendGroup.getCreatorId());
				if (ProcessUtil.getUser(GroupProfileChatInfoActivity.this).getUserId().equals(friendGroup.getCreatorId())) {
					// 群主
					Friend f1 = new Friend();
					f1.setUserId("add");
					Friend f2 = new Friend();
					f2.setUserId("del");
					friends.add(f1);
					friends.add(f2);
				} else {
					// 成员
					Friend f = new Friend();
					f.setUserId("add");
					friends.add(f);
				}
				adapter.setGroup(friends);
				adapter.notifyDataSetChanged();
				// For users who are not the creator, the long-press listener is removed.
				if (!response.getCreatorId().equals(ProcessUtil.getUser(getContext()).getUserId())) {
					mGVMember.setOnItemLongClickListener(null);
				}
				String save = friendGroup.getSave();
				
				final boolean z;
				// Same rule as loadGroup: only "1" means saved.
				if (TextUtils.isEmpty(save) || !"1".equals(save)) {
					z = false;
				} else {// "1" 这项键值等于1
					z = true;
				}
				switch_save.setOnCheckedChangeListener(null);
				switch_save.setChecked(z);
				switch_save_process_clickevn = true;
				// 保存到通讯录
				switch_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(switch_save_process_clickevn){
							changeWoDeQunZuSaveState(isChecked);
						}else{
							//互斥状态
							switch_save_process_clickevn = true;
						}
					}
				});
			}
		};
		// Writes the fetched group to the local database through insertSGGroup.
		LocalProcessor<FriendGroup> getGroupProcessor = new LocalProcessor<FriendGroup>() {
			public void save2Local(Context ctx, FriendGroup response) throws DBError {
				friendGroupDao.insertSGGroup(ctx, response);
			}
		};

		showPD(R.string.waiting);
		GroupApi.getGroup(getContext(), groupId, getGroupListener, getDefaultErrorListener(), getGroupProcessor);
	}

	/**
	 * Inserts the local group row from friendGroup if none exists, otherwise changes only its save
	 * column: friendGroup is what was loaded at open (stale after a rename here, and without some
	 * columns), so writing it back would bring the old name back and blank the rest. Either way
	 * save is stored as "1" or "0".
	 */
	private void changeGroupState(boolean keystate) throws Exception{
		GroupDao group = new GroupDao();
		ArrayMap<String, String> fg = group.findGroupById(this, groupId);
		// The insert branch reads friendGroup. It is non-null here, because both load paths attach
		// the save-switch listener only after setting it.
		if (fg == null) {
			if(keystate){
				friendGroup.setSave("1");
			}else{
				friendGroup.setSave("0");
			}
			group.insert(this, friendGroup);
		} else {
			ContentValues values = new ContentValues();
			values.put(GroupDao.COLUMN_SAVE, keystate ? "1" : "0");
			// Binds groupId as a parameter, so no quoting is needed here.
			DBO.getInstance(this).sqlUpdate(GroupDao.TABLE_GROUPS, values, GroupDao.COLUMN_G_ID + "=?",
					new String[]{groupId});
		}
	}
	
	/**
	 * Asks the server to remove the member first. On a non-null response the local t_groupFriend
	 * row is deleted, and only if that delete returns true does the result message show and
	 * loadGroup refresh the grid. Failures go to the default error listener.
	 */
	private void DeleteGroupItem(final String member_id) {
		super.showPD(getResources().getString(R.string.waiting));

		Response.Listener<CodeMessage> saveGroup = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				if (result != null) {
					try {
						GroupFriendDao group = new GroupFriendDao();
						boolean reb = group.deleteFriendFromGroupFriend(GroupProfileChatInfoActivity.this, groupId, member_id);
						if (reb) {
							Toast.makeText(GroupProfileChatInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
							loadGroup();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		GroupApi.deleteGroupItem(this, groupId, member_id, saveGroup, getDefaultErrorListener());

	}

	/**
	 * Handles an error response whose error.code is "100" as success: it clears the group's local
	 * data, sets the result and finishes. Any other code only shows the error, and the user stays
	 * on the screen.
	 */
	protected Response.ErrorListener processInvokerGroupExitErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissPD();
				String code = null;
				try {
					JSONObject js = new JSONObject(error.getMessage());
					JSONObject jserrormessage = js.getJSONObject("error");
					code = jserrormessage.getString("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if ("100".equals(code)) {
						String errMsg = "操作成功";
						showToast(errMsg);
						// 本地删除群聊 信息
						exitGroupDeleteAllRecord();
						setResult(ChatDetailActivity.existChatDetailActivity);
						finish();
					} else {
						ErrorHelper errorHelper = new ErrorHelper();
						String errMsg = errorHelper.getMessage(getContext(), error);
						showToast(errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Deletes, in order, the thread entry (message_type 1 for this group), the group's messages,
	 * and the local group row. The first failure is logged and skips the remaining steps.
	 */
	private void exitGroupDeleteAllRecord() {
		try {
			Message message = new Message();
			message.group_id = groupId;
			message.message_type = 1;
			msgListDao.deleteThreadMsg(message);
			msgDao.deleteChatGroupMsg(this, groupId);
			// 群聊基本信息删除
			friendGroupDao.deleteById(this, groupId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached only from the confirmation dialog, which requires a loaded friendGroup. The creator
	 * calls invokerGroupDelete, anyone else invokerGroupExit; both share the same success and
	 * error listeners.
	 */
	private void DeleteAndExitGroup() {
		super.showPD(getResources().getString(R.string.waiting));

		Response.Listener<CodeMessage> groupDelteListener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage result) {
				dismissPD();
				if (result != null) {
					Toast.makeText(GroupProfileChatInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					// 本地删除群聊 信息
					exitGroupDeleteAllRecord();
					// Both branches set the same result code before finishing.
					if (ProcessUtil.getUser(GroupProfileChatInfoActivity.this).getUserId().equals(friendGroup.getCreatorId())) {
						setResult(ChatDetailActivity.existChatDetailActivity);
					} else {
						// 非群主，自己退出的群
						setResult(ChatDetailActivity.existChatDetailActivity);
					}
					finish();
				}
			}
		};

		if (ProcessUtil.getUser(this).getUserId().equals(friendGroup.getCreatorId())) {
			// 群主 删除
			GroupApi.invokerGroupDelete(this, groupId, groupDelteListener, processInvokerGroupExitErrorListener());
		} else {
			GroupApi.invokerGroupExit(this, groupId, groupDelteListener, processInvokerGroupExitErrorListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 carries a new group name and code 1 a membership change. Code 0 is also
		// Activity.RESULT_CANCELED, so a child that finishes without data is ignored by the null
		// check.
		switch (resultCode) {
		case 0:
			if(data!=null){
				String newName = data.getStringExtra("new_name");
				groupName = newName;
				((TextView) findViewById(R.id.group_name)).setText(newName);

				// 更新下数据库群组的姓名
				try {
					// Stores the new name locally and passes it back to this activity's caller
					// with RESULT_OK.
					friendGroupDao.update(this, groupId, newName);
					Intent intent = new Intent(this, GroupProfileChatInfoActivity.class);
					intent.putExtra("new_name", newName);
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
	
				}
			}
			
			break;
		case 1:
			if (data != null) {
				String tempState = data.getStringExtra("state");
				String tempGroupId = data.getStringExtra("group_id");
				// Reloads only when state is exactly "true" and a non-empty group_id came back,
				// and adopts that id first.
				if (!TextUtils.isEmpty(tempState) && "true".equals(tempState) && !TextUtils.isEmpty(tempGroupId)) {
					groupId = tempGroupId;
					loadGroup();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Can be cancelled with the back key but not by a touch outside it.
	 */
	protected ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.waiting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Expects showProgressDialog to have created the dialog; an IllegalArgumentException from
	 * dismiss is ignored.
	 */
	protected void dismissProgressDialog() {
		try {
			this.mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

}
