/*
 * Shows the required-course messages in a pull-to-refresh list and reads them from the local
 * database ten at a time on a background task. The first load clears the list and starts from the
 * newest page. Each pull from the top uses the current list size as the offset, loads the next ten
 * older messages and prepends them. The adapter shares mData, so every change must be followed by
 * notifyDataSetChanged, and the adapter's refresh callback triggers a full reload. After each
 * read, all such messages are marked read.
 */
package com.obteria.macyandlarry.activity.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.MyCourseMessageListAdapter;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ReCourseMessage;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <必修课首页>
 */
public class MyCourseFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	
	private PullToRefreshListView ptlCourseList;
	private ListView lvCourseList;
	private Activity mActivity;
	private TextView tvNoContent;
	/**
	 * Set while the user drags or flings with the last row visible, cleared when scrolling goes
	 * idle, and also set when a load returns fewer than ten items.
	 */
	protected boolean isBottom;
	private MessageDao messageDao;
	/**
	 * Backing list owned by this fragment and handed to the adapter by reference; the oldest
	 * loaded messages sit at index 0.
	 */
	private List<ReCourseMessage> mData = new ArrayList<ReCourseMessage>();

    private MyCourseMessageListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contextView = inflater.inflate(R.layout.act_required_course_list, container, false);
		tvNoContent = (TextView) contextView.findViewById(R.id.tip);
		ptlCourseList = (PullToRefreshListView) contextView.findViewById(R.id.msg_list);
		lvCourseList = ptlCourseList.getRefreshableView();
		mActivity = this.getActivity();
		// initRefresh must run before loadData, because it creates messageDao and the adapter that
		// the load task uses.
		initRefresh();
		loadData(false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mActivity = (RequiredCourseActivity) this.getActivity();
	}

	public void onResume()
	{
		super.onResume();
	}


	/**
	 * <初始化刷新控件>
	 *          
	 */
	private void initRefresh()
	{
		ptlCourseList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptlCourseList.setOnRefreshListener(this);
		// Always-scroll keeps the newest message at the bottom in view whenever the data changes.
		lvCourseList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		AbsListView.OnScrollListener transcriptModeListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// While a pull refresh is running, transcript mode is switched off so that
				// prepending older rows does not snap the list to the bottom, which lets
				// setSelection in onPostExecute hold the position.
				if (ptlCourseList.isRefreshing())
				{
					lvCourseList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}
				else
				{
					lvCourseList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				LogUtil.d("onScrollStateChanged scrollState =" + scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						isBottom = true;
					}
				}
				else
				{
					isBottom = false;
				}
			}
		};

		ImageLoader imageLoader = ImageLoader.getInstance();
		// PauseOnScrollListener pauses image loading during both touch scrolling and flinging, and
		// forwards every scroll event to transcriptModeListener.
		lvCourseList.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, transcriptModeListener));
		lvCourseList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves every touch unconsumed, so the list scrolls normally.
				return false;
			}
		});

		mAdapter = new MyCourseMessageListAdapter(mActivity);
		mAdapter.setRefreshListener(new RefreshListener() {
			
			@Override
			public void refresh() {
				// A refresh request from the adapter discards the loaded rows and reloads from the
				// newest page.
				loadData(false);
			}
		});
		mAdapter.setListdate(mData);
		lvCourseList.setAdapter(mAdapter);
		messageDao = new MessageDao();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadData(true);
	}

	private void loadData(boolean next)
	{
		// A false argument means a full reload: clearing first makes the offset zero, so the query
		// starts from the newest messages.
		if (!next)
			mData.clear();
		LoadSchoolNoMessageFromDB task = new LoadSchoolNoMessageFromDB(next);
		task.execute();
	}

	protected class LoadSchoolNoMessageFromDB extends FixedAsyncTask<String, Void, List<ReCourseMessage>>
	{
		boolean isInit = false;

		public LoadSchoolNoMessageFromDB(boolean rIsInit)
		{
			isInit = rIsInit;
		}

		@Override
		protected List<ReCourseMessage> doInBackground(String... params)
		{
			List<ReCourseMessage> retList = new ArrayList<ReCourseMessage>();
			try
			{
				// The offset is the number of rows already loaded and the page size is ten; with
				// 20 rows shown, this asks for the ten after those 20. Reversing puts the page
				// oldest first to match mData.
				List<Message> newsList = messageDao.readBxkMsgList(mData.size(), 10);
			    Collections.reverse(newsList);
				for (Message item : newsList)
				{
					ReCourseMessage newItem = new ReCourseMessage();
				    newItem.setId(item.id);	
				    newItem.setIsRead(item.getIs_read());
					// A message_id that is not a number throws here; the catch then returns only
					// the items converted so far and skips updateReadState.
					newItem.setMessageId(Integer.parseInt(item.getMessage_id()));
					newItem.setContent(StringUtil.convertMessageContent(item.getContent()));
					newItem.setCreateTime(modifyTimeStr(item.getCreated_at()));
					retList.add(newItem);
				}
				updateReadState();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return retList;
		}

		@Override
		protected void onPostExecute(List<ReCourseMessage> newsList)
		{
			ptlCourseList.onRefreshComplete();
			if (newsList != null && newsList.size() > 0)
			{
				// Prepending keeps older pages above newer ones, and selecting index
				// newsList.size() keeps the previous top row in view: after ten rows are added,
				// the old first row is at index 10.
				mData.addAll(0, newsList);
				mAdapter.notifyDataSetChanged();
				lvCourseList.setSelection(newsList.size());
			}
			// An empty list hides the list view and shows the no-content tip instead.
			if (mData == null || mData.size() <= 0)
			{
				ptlCourseList.setVisibility(View.GONE);
				if (tvNoContent != null)
				{
					tvNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(mActivity.getString(R.string.school_no_messagetip));
				}
			}
			else
			{
				if (ptlCourseList.getVisibility() != View.VISIBLE)
					ptlCourseList.setVisibility(View.VISIBLE);
				tvNoContent.setVisibility(View.GONE);
			}

			// Fewer than ten rows means the database had no full page left.
			if (newsList == null || newsList.size() < 10)
				isBottom = true;
		}
	}
	private String modifyTimeStr(String createTimeStr)
	{
		String destStr = createTimeStr;
		if (!StringUtil.isEmpty(createTimeStr))
		{
			// Cuts everything from the first dot, so "12:30:45.0" becomes "12:30:45"; with no dot,
			// or a dot at index 0, the text stays unchanged.
			int endPos = createTimeStr.indexOf(".");
			if (endPos > 0)
				destStr = createTimeStr.substring(0, endPos);
		}
		return destStr;

	}
	
	private void updateReadState(){
		try {
			// Runs inside doInBackground after every read, so all required-course messages get
			// marked read; then UIHelper.showTab is called with the activity, and any error is
			// only logged.
			messageDao.updateAllBiXiuKeRead();
			UIHelper.showTab(mActivity);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
