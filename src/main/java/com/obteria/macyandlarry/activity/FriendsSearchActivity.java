/*
 * Searches contacts or groups as the user types and falls back to the initial tree list when the
 * box is empty. onCreate sets up the search bar, reads an optional "type" extra into searchType,
 * and installs a FriendsLianXirenAdapter. Each non-empty edit runs GroupTreeDao.searchFriend
 * synchronously and shows the children of the returned node through a freshly built
 * FriendsSearchInFriendsAdapter, or a no-result tip if there are none.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.FriendsLianXirenAdapter;
import com.obteria.macyandlarry.adapter.FriendsSearchInFriendsAdapter;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

// 搜索联系人或群组
public class FriendsSearchActivity extends FriendsAbstractActivity implements
		View.OnClickListener {

	/**
	 * Stays null when the intent has no "type" extra, and is passed unchanged to searchFriend.
	 */
	private String searchType;

	protected FriendsSearchInFriendsAdapter friendsSearchAdapter;
	protected FriendsLianXirenAdapter mainAdapter;
	protected PinnedSectionListView listView;
	private TextView tipTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends_search);

		initSearchbar();
		listView = (PinnedSectionListView) getListView();
		tipTextView = (TextView) findViewById(R.id.tip);
		super.showFanhui(getResources().getString(R.string.friendsearchtip));
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("type") != null) {
				searchType = getIntent().getExtras().getString("type");
			}
		}
		initializeMainAdapter();

	}

	private void initSearchbar() {

		final EditText mEditSearch = (EditText) findViewById(R.id.editTextSearch);
		mEditSearch.setFocusable(true);
		final String searchHint = mEditSearch.getHint().toString();
		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					mEditSearch.setHint(searchHint);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					// A new adapter is built on every keystroke, so results never carry over from
					// the previous query.
					friendsSearchAdapter = new FriendsSearchInFriendsAdapter(
							FriendsSearchActivity.this);
					Node n = GroupTreeDao.getInstance().searchFriend(
							FriendsSearchActivity.this,
							mEditSearch.getText().toString(), searchType);
					List<Node> list = n.getChildren();
					if (list.size() > 0) {
						tipTextView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						friendsSearchAdapter.setPublist(list);
						setListAdapter(friendsSearchAdapter);
					} else {
						// The empty adapter is still installed so results from the previous query
						// disappear while the tip is shown.
						setListAdapter(friendsSearchAdapter);
						tipTextView.setVisibility(View.VISIBLE);
						tipTextView.setText(R.string.friendsearchnoresulttip);
					}
				} else {
					// Clearing the text goes back to the screen's empty start list.
					tipTextView.setVisibility(View.GONE);
					initializeMainAdapter();
				}

			}
		});

		Button mBtnClrSearch = (Button) findViewById(R.id.btnClrSearch);
		mBtnClrSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipTextView.setVisibility(View.GONE);
				// Setting empty text also fires the watcher's empty branch, which resets the tip
				// and adapter too.
				mEditSearch.setText("");
				initializeMainAdapter();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	// 设置初始树适配器
	@SuppressLint("NewApi")
	protected void initializeMainAdapter() {
		// Builds a new adapter on each call instead of reusing mainAdapter.
		mainAdapter = new FriendsLianXirenAdapter(this);
		setListAdapter(mainAdapter);
	}

}
