/*
 * Newest-messages page over a message list that grows on each pull. A pull at the bottom runs
 * LoadTask, which queries MessageDao off the UI thread. It then appends the results and redraws,
 * asks UIHelper to refresh the page when nothing is loaded at all, or reports that there is no
 * more. A tap opens a message through UIHelper.showWeb, and a long press deletes it after
 * confirmation.
 */
package com.obteria.macyandlarry.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.ExpertRecommandAdapter;
import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新
 *
 * 
 */
@SuppressLint("ValidFragment")
public class NewestFragment extends BaseListFragment
{

    private MessageDao dao;

    private List<Message> group;

    /**
     * Index passed to UIHelper.notifyNewMsg whenever the list is empty after a load, and after
     * each delete.
     */
    private int pageNum;

    private ExpertRecommandAdapter adapter;

    /** For the pager's restore: an empty page until ExpertRecommend's reload replaces it. */
    public NewestFragment() {
        this(Categorys.NEWEST, new ArrayList<Message>(), 0);
    }

    public NewestFragment(Categorys categorys, List<Message> group, int pageNum)
    {
        this.category = categorys;
        // The caller's list is kept, not copied, so loads and deletes here also change the
        // caller's list.
        this.group = group;
        this.pageNum = pageNum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i("NewestFragment 初始化");
        // view was filled in by initListView during the super call.
        return view;
    }

    @Override
    void initListView()
    {
        view = mInflater.inflate(R.layout.common_ptr_list_view, null);
        lv_ptr = (PullToRefreshListView) view.findViewById(R.id.lv_ptr);
        msgLV = lv_ptr.getRefreshableView();
        adapter = new ExpertRecommandAdapter(act, new ArrayList<Message>(), mButtonClickHandler);
        msgLV.setAdapter(adapter);
        adapter.setList(group);
        dao = new MessageDao();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        new LoadTask().execute();
    }

    protected class LoadTask extends FixedAsyncTask<Void, Void, List<Message>>
    {
        @Override
        protected List<Message> doInBackground(Void... params)
        {
            return readMore();
        }

        private List<Message> readMore()
        {
            // Passes msgType, the number already loaded and 6; with 12 messages shown the call is
            // (5, 12, 6), so the second argument grows with each successful load.
            return dao.readByMessageType(msgType, group.size(), 6);
        }

        @Override
        protected void onPostExecute(List<Message> mChatLists)
        {
            // Ends the pull animation first, whatever the result, so the list never stays in the
            // refreshing state.
            lv_ptr.onRefreshComplete();
            if ((mChatLists != null) && mChatLists.size() > 0)
            {
                loadComplete(mChatLists);
            }
            else
            {
                // Nothing loaded at all: UIHelper refreshes the page instead of a toast; otherwise
                // the end has been reached.
                if (group.size() == 0)
                {
                    UIHelper.notifyNewMsg(act, pageNum);
                }
                else
                {

                    showToast("没有了");
                }
            }
        }

        private void loadComplete(List<Message> mChatLists)
        {
            // Appended in place, which keeps group.size() right for the next readMore.
            group.addAll(mChatLists);
            adapter.notifyDataSetChanged();
        }
    }

    /** 适配器的回调监听 */
    AdapterListenerImpl mButtonClickHandler = new AdapterListenerImpl()
    {

        @Override
        public void subjectClickEvn(Message xttj)
        {
            UIHelper.showWeb(act, xttj);
        }

        @Override
        public void subjectLongClickEvn(Message msg)
        {
            LongClickEnv(msg);
        }

        /**
         * 长按事件: the long press on one of a row's items asks at once whether to delete the row's message
         */
        private boolean LongClickEnv(final Message xttj)
        {
            // Runs on each long press and shows the dialog at once; the message is deleted only
            // through the positive button.
            new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT).setTitle("是否删除该记录？")
                    .setNegativeButton("取消", null).setTitle("是否删除该记录？")
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            try
                            {
                                // Database first, then memory, then UIHelper redraws the page with
                                // pageNum; if the delete throws, the trace is printed, the row
                                // stays and the dialog still closes.
                                dao.deleteMsgById(act, xttj.message_id);
                                group.remove(xttj);
                                UIHelper.notifyNewMsg(act, pageNum);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
            return true;
        }
    };
}
