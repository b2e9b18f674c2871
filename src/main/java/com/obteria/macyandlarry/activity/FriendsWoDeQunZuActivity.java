/*
 * Lists the saved groups from the local t_group table in a pull-to-refresh list; tapping a row
 * opens that group's chat. Every onResume and every pull runs LoadWoDeQunZuTask, which queries the
 * database off the UI thread. It stores the rows in listNode, then either hands them to
 * loadComplete or, when none exist, hides the list and shows a tip. The right title button opens
 * GroupTreeActivity for composing a group message.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendWoDeQunZuAdapter;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.task.FixedAsyncTask;
import com.obteria.macyandlarry.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class FriendsWoDeQunZuActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {



	PullToRefreshListView prtLV;
	ListView msgLV;
	private FriendWoDeQunZuAdapter adapter;
	/**
	 * Shared with the background task; when a query throws, the rows from the previous load are
	 * returned again, or null on the first load.
	 */
	List<ArrayMap<String, String>> listNode = null;// 分组数据集

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the screen is caught and printed, so onCreate still
		// completes.
		try {
			setContentView(R.layout.act_friendswodequnzu);
			super.showBackWithTitle(getResources().getString(R.string.title_mygroup));
			((ImageButton) findViewById(R.id.image_btn_right))
					.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.image_btn_right))
					.setImageResource(R.drawable.btn_chatbottom_more_pressed);
			((ImageButton) findViewById(R.id.image_btn_right))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LogUtil.i("group chat...");
							Bundle bundle = new Bundle();
							bundle.putString("title", "发消息");
							// Passed to GroupTreeActivity together with the title "发消息".
							bundle.putInt("message_type", 9);
							Intent intentGroupMsg = new Intent(FriendsWoDeQunZuActivity.this,
									GroupTreeActivity.class);
							intentGroupMsg.putExtras(bundle);
							FriendsWoDeQunZuActivity.this.startActivity(intentGroupMsg);
						}
					});
			initRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadWoDeQunZuTask().execute();
	}

	private void initRefresh() {
		prtLV = (PullToRefreshListView) findViewById(R.id.msg_list); // Get
																				// the
																				// ListView
																				// reference
		prtLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		prtLV.setOnRefreshListener(this);
		msgLV = prtLV.getRefreshableView();
		msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 设置listview在添加数据后自动向下滚动
		AbsListView.OnScrollListener transcriptModeListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While a refresh is in progress auto-scrolling is turned off, so new rows do not
				// pull the list away from the refresh header; it is turned back on afterwards.
				if (prtLV.isRefreshing()) {
					msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				} else {
					msgLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		};
		ImageLoader imageLoader = ImageLoader.getInstance();
		// With both flags false, image loading continues during scrolling and flinging, and scroll
		// events are forwarded to transcriptModeListener.
		msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				false, transcriptModeListener));
		msgLV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is one database row as a column-to-value map, and its "g_id" column is
				// sent as group_id to the chat screen.
				ArrayMap<String, String> hm = (ArrayMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(FriendsWoDeQunZuActivity.this,ChatDetailActivity.class);
				intent.putExtra("group_id", hm.get("g_id"));
				startActivity(intent);
			}

		});

		adapter = new FriendWoDeQunZuAdapter(this);
		msgLV.setAdapter(adapter);

	}

	private void loadComplete(List<ArrayMap<String, String>> newsList) {
		try {
			// The refresh indicator is stopped first, even when newsList is null and the adapter
			// keeps its old data.
			prtLV.onRefreshComplete();
			prtLV.setVisibility(View.VISIBLE);
			findViewById(R.id.tip).setVisibility(View.GONE);
			if (newsList != null) {
				adapter.setListdate(newsList);
				adapter.notifyDataSetChanged();
				// Selecting index size() moves the list to its last row.
				msgLV.setSelection(newsList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new LoadWoDeQunZuTask().execute();
	}


	protected class LoadWoDeQunZuTask extends
			FixedAsyncTask<String, Void, List<ArrayMap<String, String>>> {

		public LoadWoDeQunZuTask() {

		}

		@Override
		protected List<ArrayMap<String, String>> doInBackground(String... params) {
			try {
				listNode = DBO
						.getInstance(FriendsWoDeQunZuActivity.this)
						.sqlQueryObjectList(
								"select * from t_group where save='1'");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return listNode;
		}

		@Override
		protected void onPostExecute(List<ArrayMap<String, String>> newsList) {
			

			// A null list goes to loadComplete, which leaves the adapter unchanged; only an empty
			// list switches to the no-record tip.
			if (newsList == null || newsList.size() > 0) {
				loadComplete(newsList);
			} else {
				prtLV.setVisibility(View.GONE);
				TextView tv = (TextView) findViewById(R.id.tip);
				if (tv != null) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(getString(R.string.wodequnzuwujilutip));
				}
			}
		}

	}

}
