/*
 * Shows the members of one contact group as a lettered list with a side index bar and a search
 * box. onCreate reads group_id, group_name, group_type and class_id from the intent extras. init
 * and initTitleBar then wire the views and create the adapter over mListData. Each onResume runs
 * LoadContactTask, which reads the friends off the UI thread and then rebuilds mListData and the
 * letters index on it. Touching the side bar scrolls to the first row with that label, and typing
 * in the search box filters the adapter.
 */
package com.obteria.macyandlarry.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.ContactsAdapter;
import com.obteria.macyandlarry.adapter.ContactsDetailAdapter;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.widget.SideBar;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 通讯录分组
 */
public class FriendsDetailActivity extends BaseActivity implements
		SideBar.OnTouchingLetterChangedListener {

	private ListView mListView;
	private SideBar mSelBar;
	private Toast mIndicator;
	private TextView mTVIndicator;
	private EditText mEditSearch;
	private Button mBtnClrSearch;
	private HeaderViewListAdapter mHAdp;
	private ContactsAdapter mAdp;
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced on each successful load; if the read throws, it keeps the friends from the previous
	 * load.
	 */
	private Group<Friend> mNormalFriends = new Group<Friend>();
	/**
	 * mAdp holds this list, so it is only cleared and refilled in place, never reassigned; a new
	 * list object would not reach the adapter.
	 */
	private List<ContactsAdapter.ContactItem> mListData = new ArrayList<ContactsAdapter.ContactItem>();
	/**
	 * Section labels in the order they first appear in the friend list, rebuilt by prepareListData
	 * and handed to the side bar.
	 */
	private LinkedList<String> letters = new LinkedList<String>();
	private FriendDao friendsDao;

	private String group_id;
	private String group_name;
	private String class_id;
	private String group_type;
	private RelativeLayout search_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friendsdetail);
		friendsDao = new FriendDao();
		if (getIntent().getExtras() != null) {
			group_id = getIntent().getExtras().getString("group_id");
			group_name = getIntent().getExtras().getString("group_name");
			group_type = getIntent().getExtras().getString("group_type");
			class_id = getIntent().getExtras().getString("class_id");
		}

		init();
	}

	@Override
	public void onResume() {
		// The group is reloaded on every resume, so the list is refreshed after returning from a
		// profile screen.
		super.onResume();
		// 加载通讯录
		new LoadContactTask().execute();
	}

	private InputMethodManager imm;

	@SuppressWarnings("deprecation")
	private void init() {

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		String i = "";
		i += group_name;
		this.setTitle(i);

		mListView = (ListView) findViewById(R.id.list_view);
		mSelBar = (SideBar) findViewById(R.id.sideBar);
		mSelBar.setOnTouchingLetterChangedListener(this);
		initTitleBar();
		search_bar = (RelativeLayout) findViewById(R.id.search_bar);

		// Returning false leaves the touch event to the list, so scrolling still works while the
		// keyboard is hidden.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 在屏幕滚动时候隐藏键盘
				UIHelper.hideKeyBoard(getContext(), mEditSearch);
				return false;
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		// A bare Toast holding a large black TextView serves as the centred letter popup shown
		// while the side bar is touched.
		mIndicator = new Toast(this);
		mIndicator.setGravity(Gravity.CENTER, 0, 0);
		mTVIndicator = new TextView(this);
		mTVIndicator.setTextSize(58);
		mTVIndicator.setTextColor(Color.BLACK);
		mIndicator.setView(mTVIndicator);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The wrapping HeaderViewListAdapter has no headers or footers, so a list position
				// maps directly to an entry of mListData.
				ContactsAdapter.ContactItem ci = (ContactsAdapter.ContactItem) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(FriendsDetailActivity.this,
						FriendProfileActivity.class);
				Friend f = (Friend) ci.getData();
				// A row without Friend data shows an error toast instead of opening the profile.
				if (f != null) {
					intent.putExtra("person_id", f.getUserId());
					startActivity(intent);
				} else {
					Toast.makeText(FriendsDetailActivity.this, "获取用户信息出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mEditSearch = (EditText) findViewById(R.id.editTextSearch);
		final String searchHint = mEditSearch.getHint().toString();
		// This watcher is registered before mAdp is created at the end of this method, but it only
		// fires when text changes, by which time mAdp is set.
		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The side bar indexes the unfiltered list, so it is hidden while a query is typed
				// and shown again once the box is empty.
				if (TextUtils.isEmpty(s)) {
					mSelBar.setVisibility(View.VISIBLE);
					mEditSearch.setHint(searchHint);
				} else {
					mSelBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mAdp.getFilter().filter(s);
			}
		});

		mBtnClrSearch = (Button) findViewById(R.id.btnClrSearch);
		mBtnClrSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which restores the hint and filters
				// with an empty query.
				mEditSearch.setText("");
				mSelBar.setVisibility(View.VISIBLE);
			}
		});

		ArrayList<ListView.FixedViewInfo> lstH = new ArrayList<ListView.FixedViewInfo>();
		mAdp = new ContactsDetailAdapter(this, mListData);
		mHAdp = new HeaderViewListAdapter(lstH, null, mAdp);
		mListView.setAdapter(mHAdp);
	}

	private class LoadContactTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			try {
				// Runs on the background thread and overwrites the shared field that onPostExecute
				// then reads on the UI thread.
				mNormalFriends = friendsDao.readFriendsByGroupId(
						FriendsDetailActivity.this, group_id, class_id,
						group_type, "");
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is not checked; what is shown depends only on whether
			// mNormalFriends holds any friends.
			if (mNormalFriends != null && mNormalFriends.size() > 0) {
				findViewById(R.id.nothing).setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				search_bar.setVisibility(View.VISIBLE);
				mSelBar.setVisibility(View.VISIBLE);
				fillContactView();
			} else {

				findViewById(R.id.nothing).setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				showToast("当前组无联系人");
				search_bar.setVisibility(View.GONE);
				mSelBar.setVisibility(View.GONE);

			}
			super.onPostExecute(result);
		}

		/**
		 * Runs on the UI thread; prepareListData must come before drawSideBar because it is what
		 * refills letters.
		 */
		private void fillContactView() {
			mListData.clear();
			List<ContactsAdapter.ContactItem> data = prepareListData();
			mListData.addAll(data);
			drawSideBar(data);
			mAdp.notifyDataSetChanged();

		}

		private void drawSideBar(List<ContactsAdapter.ContactItem> data) {
			// Draws from the letters field that prepareListData just rebuilt, not from the data
			// argument.
			mSelBar.drawLetters(letters);
		}

	}

	private List<ContactsAdapter.ContactItem> prepareListData() {
		List<ContactsAdapter.ContactItem> data = new ArrayList<ContactsAdapter.ContactItem>();
		letters.clear();
		// Starting at Character.MIN_VALUE makes the first non-empty sort key always start a new
		// section.
		char pre = Character.MIN_VALUE;
		for (int i = 0, len = mNormalFriends.size(); i < len; i++) {
			Friend u = mNormalFriends.get(i);
			String label = null;
			String sort = u.getSort();
			if (!TextUtils.isEmpty(sort)) {
				char cur = sort.charAt(0);
				// A label is set only when the first character differs from the previous keyed
				// friend, e.g. sorts "A1", "A2", "B1" give labels "A", null, "B" and letters [A,
				// B]. An empty sort gives no label and leaves pre unchanged.
				if (cur != pre) {
					pre = cur;
					label = String.valueOf(pre);
					letters.add(label);
				}
			}
			data.add(new ContactsAdapter.ContactItem(u, mDefaultActor, label, sort));
		}
		return data;
	}

	/**
	 * Given to every ContactItem; it opens a profile for a Friend and a group chat for a
	 * FriendGroup, and ignores any other first argument.
	 */
	private ContactsAdapter.ItemActor mDefaultActor = new ContactsAdapter.ItemActor() {
		@Override
		public void act(Object... datas) {
			Object data = datas[0];
			if (data instanceof Friend) {
				Intent i = new Intent(FriendsDetailActivity.this,
						FriendProfileActivity.class);
				i.putExtra("person_id", ((Friend) data).getUserId());
				i.putExtra("user_name", ((Friend) data).getRegisterName());
				startActivity(i);
			} else if (data instanceof FriendGroup) {
				Intent intent = new Intent(FriendsDetailActivity.this,
						ChatDetailActivity.class);
				intent.putExtra("group_id", ((FriendGroup) data).getGroupId());
				intent.putExtra("group_name", ((FriendGroup) data).getGroupName());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Any exception is caught and printed, including the one raised when no view has focus
			// and getCurrentFocus() returns null.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ProgressDialog showProgressDialog(int resource_id) {
		// The dialog is built once, so its message stays the one from the first call's resource
		// id.
		if (mProgressDialog == null) {
			ProgressDialog diag = new ProgressDialog(this);
			diag.setMessage(getString(resource_id));
			diag.setIndeterminate(true);
			diag.setCancelable(true);
			mProgressDialog = diag;
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	protected void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onTouchingLetterChanged(String s, int position) {
		String letter = String.valueOf(s);
		// "↑" jumps to the top; "#" selects mListData.size(), one past the last row, which brings
		// the list to its end.
		if ("↑".equals(letter)) {
			mListView.setSelection(0);
		} else if ("#".equals(letter)) {
			mListView.setSelection(mListData.size());
		} else {
			showIndicator(letter);
			scrollTo(letter);
		}
	}

	private void scrollTo(String label) {
		// Linear search for the first row carrying the label; only section starts have labels, and
		// if none matches the list does not move.
		for (int i = 0, len = mListData.size(); i < len; i++) {
			String l = mListData.get(i).getLabel();
			if (label.equals(l)) {
				mListView.setSelection(i);
				return;
			}
		}

	}

	private void showIndicator(String s) {
		mTVIndicator.setText(s);
		mIndicator.setDuration(Toast.LENGTH_SHORT);
		mIndicator.show();

	}

}
