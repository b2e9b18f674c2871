/*
 * Lists sent message log entries of one message_type, read from MessageDao in pages of 10 by a
 * background task. The list object is shared with SendLogAdapter and its size is the paging
 * offset: each pull from the bottom asks for the next 10 rows, and each onResume clears it and
 * reloads from offset 0. Tapping a row or the adapter's callback opens NoticeDetailXiActivity with
 * the Message. A long press offers to delete the entry from the database and from the list.
 * onCreate must run loadIntent before init, which sets the title, and initRefresh before onResume,
 * which needs the adapter.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.SendLogAdapter;
import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息
 * 
 */
public class SendNoticesLogActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private Message  curNotice;
    private SendLogAdapter textAdapter;

    private MessageDao logDao;
    private FriendDao friendDao = null;
    /**
     * Backing list handed to SendLogAdapter by reference; every change is followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    private List<Message> xitongtuijianList = new ArrayList<Message>();

    protected static final String Get_Message_Static = "Get_Message_Static";
    private PullToRefreshListView ptrLv;
    private ListView msgLV;
    private String title;

    /**
     * Stays 0 when the launching intent has no extras, and is passed as the first query argument.
     */
    int message_type;


    /**
     * Given to SendLogAdapter so a row's own view-details action opens the same detail screen as a
     * tap on the row.
     */
    private AdapterListenerImpl adapterListener = new AdapterListenerImpl() {
        public void liulanClickEvn(final Message curNotice) {
            Bundle pBundle = new Bundle();
            pBundle.putSerializable("notice", curNotice);
            openActivity(NoticeDetailXiActivity.class, pBundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_log);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadIntent();
        init();
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first makes the offset 0, so returning from the detail screen reloads the first
        // page. Without it the same rows would be appended again; for example, with 20 rows shown,
        // onResume queries (type, 10, 0) and shows 10 fresh rows.
        xitongtuijianList.clear();
        textAdapter.notifyDataSetChanged();
        loadData();
    }

    /*
     * 加载数据
     */
    private void loadData() {
        try {
            // Arguments are message type, page size 10 and offset. For example, with 10 rows
            // loaded, a pull queries (type, 10, 10).
            new MessageSendLogUtilLoadTask().execute(message_type, 10, xitongtuijianList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MessageSendLogUtilLoadTask extends FixedAsyncTask<Object, Void, List<Message>> {
        /**
         * Kept so onPostExecute can tell whether an empty result belongs to the first page or to a
         * later one.
         */
        private Integer curOffset;

        @Override
        protected List<Message> doInBackground(Object... params) {
            List<Message> newList = null;
            try {
                curOffset = (Integer) params[2];
                // Any exception from the casts or the query is caught, and null is returned, which
                // onPostExecute treats like an empty page.
                newList = logDao.querySendLog(SendNoticesLogActivity.this, (Integer) params[0], (Integer) params[1], (Integer) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newList;
        }

        @Override
        protected void onPostExecute(List<Message> groupxttj) {
            // Called before the result checks, so the pull indicator stops on success, on an empty
            // page and on failure alike.
            ptrLv.onRefreshComplete();
            if (null != groupxttj && groupxttj.size() != 0) {
                loadCompete(groupxttj);
            } else {
                // Only an empty first page swaps the list for the "nothing" view; an empty later
                // page leaves the rows already shown in place.
                if (curOffset == 0) {
                    findViewById(R.id.nothing).setVisibility(View.VISIBLE);
                    msgLV.setVisibility(View.GONE);
                }
            }
        }

        private void loadCompete(List<Message> groupxttj) {
            // The old size is the index of the first new row. For example, with 10 rows and 10 new
            // ones, setSelection(10) scrolls to the 11th row.
            int lastPos = xitongtuijianList.size();
            findViewById(R.id.nothing).setVisibility(View.GONE);
            msgLV.setVisibility(View.VISIBLE);
            xitongtuijianList.addAll(groupxttj);
            textAdapter.notifyDataSetChanged();
            msgLV.setSelection(lastPos);
        }
    }


    /*
     * 读取Intent中的参数
     */
    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            // getInt yields 0 and getString null when the key is absent.
            message_type = getIntent().getExtras().getInt("message_type");
            title = getIntent().getExtras().getString("title");
        }


    }

    /*
     * 初始化下拉刷新组件
     */
    private void initRefresh() {
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        // Only pulling up from the end triggers onRefresh, which appends the next page; there is
        // no pull-down reload.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        textAdapter = new SendLogAdapter(this, xitongtuijianList, adapterListener);
        msgLV.setAdapter(textAdapter);
        // 系统通知查看落实情况
        msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            	Message xttj = (Message) parent.getItemAtPosition(i);
                Bundle pBundle = new Bundle();
                pBundle.putSerializable("notice", xttj);
                openActivity(NoticeDetailXiActivity.class, pBundle);
            }
        });
        //长按弹出是否删除该记录对话框
        msgLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
           	 	final Message xttj = (Message) adapterView.getItemAtPosition(i);
                new AlertDialog.Builder(SendNoticesLogActivity.this).setTitle("是否删除该记录？")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
							// The database row is deleted before the list item is removed, so if
							// the delete throws, the list keeps the entry. remove(Object) drops
							// the first element equal to xttj.
							logDao.deleteMsgById(getContext(), xttj.message_id);
							xitongtuijianList.remove(xttj);
							textAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }

                }).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    }
                }).create().show();
                // Returning true consumes the long press, so the item's click listener does not
                // also fire.
                return true;
            }
        });
    }


    private void init() {
        // The DAOs are created here, in onCreate, before onResume first calls loadData.
        logDao = new MessageDao();
        friendDao = new FriendDao();
        ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();
    }
}
