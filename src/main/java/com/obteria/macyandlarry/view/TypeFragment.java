/*
 * Recommendation list for one category. It uses the same pull-to-load flow as the newest page, but
 * rows come from RecommandTypeDao filtered by the category's item type, and the fragment itself
 * handles taps and long presses. A tap opens the message through UIHelper.showWeb, and a long
 * press asks to delete it, then removes it from the database and the shared list. When the list
 * runs empty, after a delete or an empty first load, UIHelper.notifyNewMsg gets the page number.
 */
package com.obteria.macyandlarry.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.TypetemAdapter;
import com.obteria.macyandlarry.database.RecommandTypeDao;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class TypeFragment extends BaseListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private RecommandTypeDao dao;

    /**
     * Shared with the creator, not copied; LoadTask appends to it and deletes shrink it.
     */
    private List<Message> group;

    private int pageNum;

    private TypetemAdapter adapter;

    /** For the pager's restore: an empty page (no item type) until ExpertRecommend's reload replaces it. */
    public TypeFragment() {
        this(Categorys.NEWEST, new java.util.ArrayList<Message>(), 0);
    }

    public TypeFragment(Categorys categorys, List<Message> group, int pageNum)
    {
        this.category = categorys;
        this.group = group;
        this.pageNum = pageNum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i("TypeFragment 初始化");
        return view;
    }

    @Override
    void initListView()
    {
        view = mInflater.inflate(R.layout.common_ptr_list_view, null);
        lv_ptr = (PullToRefreshListView) view.findViewById(R.id.lv_ptr);
        msgLV = lv_ptr.getRefreshableView();
        // The fragment is both listeners; the handlers are onItemClick and onItemLongClick below.
        msgLV.setOnItemClickListener(this);
        msgLV.setOnItemLongClickListener(this);
        adapter = new TypetemAdapter(act, group);
        msgLV.setAdapter(adapter);
        adapter.setList(group);
        dao = new RecommandTypeDao();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taken from the AdapterView by position, unlike onItemClick, which indexes the adapter
        // one lower.
        final Message xttj = (Message) parent.getItemAtPosition(position);
        new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT).setTitle("是否删除该记录？").setNegativeButton("取消", null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The id is passed as a string; for example, id 42 becomes "42".
                        dao.deleteOneNotice(act, "" + xttj.getId());
                        group.remove(xttj);
                        // An emptied list goes back to UIHelper with pageNum; otherwise only the
                        // adapter redraws.
                        if (group.size() == 0)
                        {
                            UIHelper.notifyNewMsg(act, pageNum);
                        }
                        else
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).create().show();
        // Returning true marks the long press handled, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if ((position != 0) || (position != (adapter.getCount() - 1)))
        {
            // List position p opens adapter item p - 1.
            UIHelper.showWeb(act, (Message) adapter.getItem(position - 1));
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        new LoadTask().execute();
    }

    protected class LoadTask extends FixedAsyncTask<Void, Void, Group<Message>>
    {
        @Override
        protected Group<Message> doInBackground(Void... params)
        {
            return readMore();
        }

        private Group<Message> readMore()
        {
            // Passes the category's item type and the number already shown; with 8 rows loaded,
            // the third argument is 8.
            return dao.readRecommands(act, category.getItem_type(), group.size());
        }

        @Override
        protected void onPostExecute(Group<Message> mChatLists)
        {
            // Stops the pull animation before any branch, so the list is released even on an empty
            // or null result.
            lv_ptr.onRefreshComplete();
            if ((mChatLists != null) && mChatLists.size() > 0)
            {
                loadComplete(mChatLists);
            }
            else
            {
                // An empty first load hands the page to UIHelper; a later empty load means nothing
                // more, shown as a toast.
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

        private void loadComplete(Group<Message> mChatLists)
        {
            // Appends in place, so the next readMore passes the larger count.
            group.addAll(mChatLists);
            adapter.notifyDataSetChanged();
        }
    }
}
