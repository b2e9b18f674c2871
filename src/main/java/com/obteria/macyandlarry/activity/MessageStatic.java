/*
 * Shows the users counted for one sent message, either every receiver or only those who have not
 * read it, as a list with actions. onCreate builds the list and its adapter first, then reads the
 * message type and the user-ID set from the launching intent, then titles the screen with the
 * set's size and starts a background task. That task looks up each ID through FriendDao and hands
 * the friends it finds to the adapter. Tapping a row opens that friend's profile, and the row's
 * two icons open a chat or the phone dialer.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.MessageStaticAdapter;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息统计
 * 
 */
public class MessageStatic extends BaseActivity implements AdapterView.OnItemClickListener, BaseListAdapter.OnInternalClickListener {
	private ListView lv_Msg_Static;
	private MessageStaticAdapter staticAdapter;
	/**
	 * User IDs taken from the intent's read_info JSON; it stays empty when the intent has no
	 * extras or parsing throws DataParseError, which gives a title count of 0 and an empty list.
	 */
	private Set<String> userSet = new HashSet<String>();
	/**
	 * Backing list given to the adapter in initView; the task's results reach it through
	 * staticAdapter.addAll.
	 */
	private List<Friend> friendList = new ArrayList<Friend>();
	private boolean is_all;
	private FriendDao friendDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message_static);
		// initView must run before loadData, because the task's result goes into staticAdapter.
		initView();
		loadIntent();
		loadData();
	}

	// 获取通知跳转的intent包含数据，最终显示的数据
	private void loadIntent() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// Type 0 (also a missing key) counts all receivers; any other type counts unread users.
			is_all = bundle.getInt("type") == 0;// 是否是发送总人数
			String read_info = bundle.getString("read_info");
			try {
				// The JSON is parsed into a HashSet, so a user ID that appears twice is counted
				// once.
				userSet = GsonUtil.fromJson(read_info, userSet.getClass());
			} catch (DataParseError e) {
				e.printStackTrace();
			}
		}
	}

	private void loadData() {
		if (is_all) {
			// The count is the number of IDs, not of friends found: five IDs of which two are
			// unknown to FriendDao show "(5)" in the title but three rows.
			setTitle("发送总用户" + "(" + userSet.size() + ")");
		} else {
			setTitle("未读取用户" + "(" + userSet.size() + ")");
		}
		// Created before execute because doInBackground reads this field.
		friendDao = new FriendDao();
		new StaticInfoTask().execute(userSet);
	}

	private Map<String, Object> getGlobData() {
		UxinApplication application = (UxinApplication) getApplicationContext();
		Map<String, Object> map = UxinApplication.getGlobData();
		return map;
	}

	private void initView() {
		((Button) findViewById(R.id.btn_right2)).setVisibility(View.GONE);
		lv_Msg_Static = (ListView) findViewById(R.id.list_view);
		lv_Msg_Static.setOnItemClickListener(this);
		staticAdapter = new MessageStaticAdapter(this, friendList);
		staticAdapter.setOnInViewClickListener(R.id.iv_send_msg, this);
		staticAdapter.setOnInViewClickListener(R.id.iv_phone, this);
		lv_Msg_Static.setAdapter(staticAdapter);
	}

	/**
	 * 点击跳转到用户详细信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Friend friend = (Friend) staticAdapter.getItem(position);
		Intent intent = new Intent(this, FriendProfileActivity.class);
		intent.putExtra("person_id", friend.getUserId());
		startActivity(intent);
	}

	@Override
	public void OnInternalClick(View convertView, View clickView, Integer index, Object obj) {
		// Casts obj to Friend, so the adapter has to pass the row's item for the two icons
		// registered in initView.
		Friend friend = (Friend) obj;
		switch (clickView.getId()) {
		case R.id.iv_send_msg:
			Intent intent = new Intent(getContext(), ChatDetailActivity.class);
			intent.putExtra("receiver_id", friend.getUserId());
			startActivity(intent);
			break;

		case R.id.iv_phone:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_DIAL);
			intent2.setData(Uri.parse("tel:" + friend.getMobile()));
			startActivity(intent2);
			break;
		}
	}
	
	private class StaticInfoTask extends FixedAsyncTask<Object, Void, List<Friend>> {
		@Override
		protected List<Friend> doInBackground(Object... params) {
			List<Friend> friendList = new ArrayList<Friend>();
			// Each ID costs one DAO lookup, and IDs with no stored friend are left out of the
			// result.
			for (String user_id : (Set<String>)params[0]) {
				Friend friend = friendDao.findFriendById(getContext(), user_id);
				if (friend != null) {
					friendList.add(friend);
				}
			}
			return friendList;
		}
		
		@Override
		protected void onPostExecute(List<Friend> friendList) {
			super.onPostExecute(friendList);
			if (friendList != null) {
				staticAdapter.addAll(friendList);
			}
		}
	}

}
