/*
 * Builds the main list screen, placing up to two summary rows, for the newest notice and the
 * newest required-course message, above a fixed set of app entries read from resource arrays.
 * Visitor mode, set by the "visitor" extra, leaves out the summary rows and the popup menu and
 * shows a return button instead. LoadDataTask rebuilds the list on every onResume and whenever the
 * CHATLIST broadcast arrives. A connectivity receiver, registered only between onStart and onStop,
 * shows or hides a no-network banner that opens the wireless settings. Tapping a row opens
 * EduActivity with the entry's URL, the notice history, or the required-course screen, chosen by
 * the row's type code.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.adapter.ParytiEduListAdapter;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.PartyEduItem;
import com.obteria.macyandlarry.receiver.NetStateReceiver;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.Utils;
import com.valrivel.common.R;

import java.util.List;

public class EduAppListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Read once in onCreate from the "visitor" extra and defaults to false when the extra or the
	 * bundle is missing.
	 */
	private boolean mVisitorMode = false;

	private ListView infolist;
	private ParytiEduListAdapter mAdapter;
	private SelectAddPopupWindow addMenuWindow;
	private LinearLayout ll_net_tip;
	private MessageDao msgListDao;

	/**
	 * Builds a fresh popup each time the more button is pressed, placed under the title bar;
	 * onActivityResult forwards results to the most recent one.
	 */
	public void uploadAddMenu(Activity context) {
		addMenuWindow = new SelectAddPopupWindow(context, null);
		addMenuWindow.setPositonDownTitle((View) context
				.findViewById(R.id.title_bar));
		addMenuWindow.setType(9);
		addMenuWindow.setType(6);
	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			this.mVisitorMode = bundle.getBoolean("visitor", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(com.renlavik.eduxin.liaoning.R.layout.act_edu_history);
		super.onCreate(savedInstanceState);
		loadIntent();
		this.msgListDao = new MessageDao();
		// Registered for the activity's whole life and unregistered in onDestroy, so a CHATLIST
		// broadcast reloads the list even while the screen is stopped.
		this.registerReceiver(mDataChangedReceiver,
				new IntentFilter("com.obteria.macyandlarry.activity.CHATLIST"));
		init();
	}

	@Override
	protected void onResume() {
		// The push service is started on every resume, before the list is reloaded.
		MsgPushServiceServiceBusiness.getInstance().startMsgPushService(this,
				"收信页面");
		super.onResume();
		new LoadDataTask(this).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 要注册网络状态监听函数
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the banner only follows
		// connectivity changes while the screen is visible; the pair must stay balanced or
		// unregisterReceiver throws.
		registerReceiver(netReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(netReceiver);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mDataChangedReceiver);
		super.onDestroy();
	}

	private void init() {
		if (this.mVisitorMode) {
			super.showReturn();
		} else {
			TextView titleView = (TextView) findViewById(com.renlavik.eduxin.liaoning.R.id.title);
			titleView.setText(getResources().getString(
					com.renlavik.eduxin.liaoning.R.string.bottom_tab_1));
			initPopMenu();
		}
		initListView();
		ll_net_tip = (LinearLayout) findViewById(com.renlavik.eduxin.liaoning.R.id.ll_net_tip);

		ll_net_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// When Utils.hasGINGERBREAD_MR1() is false, the settings screen is reached through
				// an explicit component name; otherwise the public wireless settings action is
				// used.
				if (!Utils.hasGINGERBREAD_MR1()) {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				} else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
			}
		});

	}

	private void initPopMenu() {
		ImageButton buttonMore = (ImageButton) findViewById(com.renlavik.eduxin.liaoning.R.id.image_btn_right);
		buttonMore.setVisibility(View.VISIBLE);
		buttonMore
				.setBackgroundResource(com.renlavik.eduxin.liaoning.R.drawable.btn_chatbottom_more_pressed);
		buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uploadAddMenu(EduAppListActivity.this);
			}
		});
	}

	private void initListView() {
		infolist = (ListView) findViewById(com.renlavik.eduxin.liaoning.R.id.list_view);
		infolist.setOnItemClickListener(this);
		this.mAdapter = new ParytiEduListAdapter(this);
		infolist.setAdapter(mAdapter);
	}

	private class LoadDataTask extends
			AsyncTask<String, Void, Group<PartyEduItem>> {
		private Context context;

		public LoadDataTask(Context ctx) {
			this.context = ctx;
		}

		/**
		 * Type codes set here drive onItemClick: 1 is the notice row, 2 the required-course row
		 * and 0 an app entry. Each database read has its own try block, so a failure in one still
		 * lets the other row and the app entries appear. Only the first item of a ten-item first
		 * page is shown; an empty or null page adds no row.
		 */
		@Override
		protected Group<PartyEduItem> doInBackground(String... params) {
			Group<PartyEduItem> gm = new Group<PartyEduItem>();

			if (!EduAppListActivity.this.mVisitorMode) {
				try {
					MessageThemeDBO treader = new MessageThemeDBO();
					List<MessageTheme> noticelist = treader.getPageData(0, 10);
					if (noticelist != null && noticelist.size() > 0) {
						MessageTheme noticeNew = noticelist.get(0);
						PartyEduItem itemNotice = new PartyEduItem(1, context
								.getResources().getString(com.renlavik.eduxin.liaoning.R.string.title_notice),
								context.getResources().getDrawable(
										com.renlavik.eduxin.liaoning.R.drawable.ico_tongzhigonggao));
						itemNotice.setData(noticeNew);
						gm.add(itemNotice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					List<Message> recourselist = msgListDao.readBxkMsgList(0, 10);
					if (recourselist != null && recourselist.size() > 0) {
						Message courseNew = recourselist.get(0);
						PartyEduItem itemCourse = new PartyEduItem(2, context
								.getResources().getString(com.renlavik.eduxin.liaoning.R.string.rc_title),
								context.getResources().getDrawable(
										com.renlavik.eduxin.liaoning.R.drawable.chengji));
						itemCourse.setData(courseNew);
						gm.add(itemCourse);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			Resources res = context.getResources();
			TypedArray icons = res.obtainTypedArray(com.renlavik.eduxin.liaoning.R.array.appicons);
			TypedArray names = res.obtainTypedArray(com.renlavik.eduxin.liaoning.R.array.appnames);
			TypedArray urls = res.obtainTypedArray(com.renlavik.eduxin.liaoning.R.array.appurls);
			TypedArray descs = res.obtainTypedArray(com.renlavik.eduxin.liaoning.R.array.appdesc);
			// The four resource arrays are read in parallel by index and sized by the icon array,
			// so names, urls and descs need at least as many entries as appicons. Example: with
			// three icons, items 0 to 2 each take the name, URL and description at the same index.
			for (int i = 0; i < icons.length(); i++) {
				PartyEduItem item = new PartyEduItem(0, names.getString(i),
						icons.getDrawable(i));
				item.setUrl(urls.getString(i));
				item.setDesc(descs.getString(i));
				gm.add(item);
			}
			return gm;
		}

		@Override
		protected void onPostExecute(Group<PartyEduItem> data) {
			// An empty result leaves the progress bar showing and the adapter unchanged, such as
			// in visitor mode with empty app arrays.
			if (data != null && data.size() > 0) {
				ProgressBar bar = (ProgressBar) findViewById(com.renlavik.eduxin.liaoning.R.id.progress_bar);
				bar.setVisibility(View.GONE);
				mAdapter.setGroup(data);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The type field decides the target screen; types other than 0, 1 and 2 do nothing.
		PartyEduItem itemData = (PartyEduItem) parent
				.getItemAtPosition(position);
		int type = itemData.type;
		if (type == 0) {
			Intent intent = new Intent(this, EduActivity.class);
			intent.putExtra("url", itemData.getUrl());
			startActivity(intent);
		} else if (type == 1) {
			startActivity((new Intent(this, NoticeHistoryActivity.class))
					.putExtra("message_type", 6).putExtra("title", "通知"));
		} else if (type == 2) {
			Intent intentRC = new Intent(this, RequiredCourseActivity.class);
			startActivity(intentRC);
		}
	}

	private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadDataTask(context).execute();
		}
	};

	private BroadcastReceiver netReceiver = new NetStateReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the connectivity action is acted on. The banner is hidden when an active
			// network reports itself available and shown otherwise, including when there is no
			// active network.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtil.d("网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) EduAppListActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					LogUtil.d("当前网络名称：" + name);
					if (ll_net_tip != null)
						ll_net_tip.setVisibility(View.GONE);
				} else {
					LogUtil.d("没有可用网络");
					if (ll_net_tip != null)
						ll_net_tip.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the popup only if the more button has been pressed since the
		// activity was created.
		if (addMenuWindow != null) {
			addMenuWindow.onActivityResult(requestCode, resultCode, data);
		}
	}

}
