/*
 * Shows the locally stored friend groups in a list so the user can pick one. Tapping a row opens
 * ChatDetailActivity for that group with its id and name. If this screen was started with a
 * "forword_msg" Message, that message is passed on under the same key. The screen then finishes,
 * so Back does not return to the picker.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendGroupAdapter;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.renlavik.eduxin.liaoning.R;

/**
 * 转发分享
 * 
 */
public class SelectGroupActivity extends BaseActivity {
	private GroupDao friendGroupDao;

	protected ListView mListView;

	protected FriendGroupAdapter mFriendGroupAdapter;

	// 待转发信息
	protected Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_group);
		friendGroupDao = new GroupDao();
		if (getIntent().getExtras() != null) {
			// The extra is read once here and stored in msg, so it must be set before the list can
			// be tapped; without extras msg stays null.
			msg = (Message) getIntent().getExtras().getSerializable("forword_msg");
		}
		init();
	}

	protected void init() {
		((TextView) findViewById(R.id.title)).setText("选择群组");
		mListView = (ListView) findViewById(R.id.list_view);
		mFriendGroupAdapter = new FriendGroupAdapter(this);
		// loadGroups returns null when readFriends throws, so the adapter may receive null instead
		// of a group.
		mFriendGroupAdapter.setGroup(loadGroups());
		mListView.setAdapter(mFriendGroupAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendGroup group = (FriendGroup) parent.getItemAtPosition(position);
				Intent intent = new Intent(SelectGroupActivity.this, ChatDetailActivity.class);
				intent.putExtra("group_id", group.getGroupId());
				intent.putExtra("group_name", group.getGroupName());
				// The message is only forwarded when one arrived; otherwise the chat is opened
				// with just the group id and name.
				if (null != msg) {
					intent.putExtra("forword_msg", msg);
				}
				startActivity(intent);
				// Finishing here removes the picker from the back stack once a group is chosen.
				finish();
			}
		});
	}

	/**
	 * 从本地获取群组信息
	 */
	protected Group<FriendGroup> loadGroups() {
		// Starts as null so any exception from readFriends yields a null result rather than
		// propagating.
		Group<FriendGroup> group = null;
		try {
			group = friendGroupDao.readFriends(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}
}
