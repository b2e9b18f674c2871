/*
 * Shows the locally stored messages of one message type as a paged list that loads more when
 * pulled up, and opens a tapped message's resource. onCreate reads the type from the intent,
 * clears its notification and selects a tab. MessageLoadTask then reads pages of ten from
 * MessageDao, starting at the list's current size, and loadComplete appends each page and marks
 * the type read. A tap resolves the message's student to a Friend, locally or through ContactApi,
 * fetches the resource description with ResourseApi, stores it globally and hands the message to
 * showDetail, which picks a viewer by format. A long press offers to delete the message from the
 * database and from the list.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.TeacherRecommandAdapter;
import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.api.contact.ContactApi;
import com.obteria.macyandlarry.api.resourse.ResourseApi;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

/**
 * 系统推荐
 */
public class TeacherRecommand extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private Button btn_right;
    private TextView nothing;
    private ListView msgLV;
    
    private TeacherRecommandAdapter adapter;
    private MessageDao msgdao;
    /**
     * Backing list shared by the adapter, the loader and the delete handler; its size is the
     * offset of the next page to read.
     */
    private Group<Message> xitongtuijianList = new Group<Message>();
    private PullToRefreshListView ptrLv;

	/**
	 * Message most recently tapped; it is set as soon as its resource request is sent, before the
	 * response arrives.
	 */
	protected Message curNotice;
	/**
	 * Type read from the intent extras; it stays 0 when there are none, and then no adapter is
	 * built and loaded pages are dropped.
	 */
	int message_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);
        msgdao = new MessageDao();
        init();
    }

    private void init() {
        if (getIntent().getExtras() != null) {
        	message_type = getIntent().getExtras().getInt("message_type");
        	String title = MsgTypeBiz.getJiaXiaoTitle(message_type);
            ((TextView) findViewById(R.id.title)).setText(title);
            // The type doubles as the session id: its string form is passed to ProcessUtil, and it
            // is parsed back to an int to cancel the matching notification, so type 5 cancels
            // notification 5.
            String sessionId = message_type+"";
            UIHelper.cancleNotify(this,StringUtil.parseInt(sessionId));
            ProcessUtil.updateSessionId(this, sessionId);
            int checkedId = getIntent().getExtras().getInt("checkedId");
            UIHelper.toggleTab(getContext(),checkedId);
        }
        // initRefresh must follow the extras read, because it builds the adapter only when
        // message_type is non-zero.
        initRefresh();
        // The list is still empty here, so this first load asks for offset 0 and up to 10 rows.
        new MessageLoadTask().execute(message_type, xitongtuijianList.size(), 10);

        ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nothing = (TextView) findViewById(R.id.nothing);
    }

    private void initRefresh() {
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        // Only pulling from the bottom triggers onRefresh, which loads the next page rather than
        // reloading the top.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);

        msgLV = ptrLv.getRefreshableView();
        // 滚动时不暂停图片加载
        ImageLoader imageLoader = ImageLoader.getInstance();
        msgLV.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
                false));
        if (message_type != 0) {
            adapter = new TeacherRecommandAdapter(this, mButtonClickHandler);
            msgLV.setAdapter(adapter);
            adapter.setGroup(xitongtuijianList);
        }
    }

    AdapterListenerImpl mButtonClickHandler = new AdapterListenerImpl() {
        // A long press on one of a row's items asks at once whether to delete that row's message.
        private boolean LongClickEnv(final Message xttj) {
            new AlertDialog.Builder(TeacherRecommand.this)
                    .setTitle("是否删除该记录？")
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // 删除相关纪录
                                    try {
                                        // The row is deleted from the database first; if that
                                        // throws, the list keeps the item and the error is only
                                        // printed.
                                        msgdao.deleteMsgById(
                                                TeacherRecommand.this,
                                                xttj.message_id);
                                        xitongtuijianList.remove(xttj);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).create().show();
            return true;
        }

        // Handles a tap on a row, and messages without a Detail are ignored. The resource request
        // needs the student's register name, so a local Friend lookup by student id comes first.
        public void subjectClickEvn(final Message xttj) {
			Message.Detail detail = xttj.getDetail();
			if(detail != null){
				showPD( R.string.waiting);
				Response.Listener<ResDescription> resListener = new Response.Listener<ResDescription>(){

					@Override
					public void onResponse(ResDescription response) {
						dismissPD();
						// Only the first entry of res_list is used: its path becomes the detail's
						// content URL before showDetail opens it. A null or empty description
						// gives a load-failure alert instead.
						if(response!=null&&response.hasContent()){
							VcomResourse vcomResourse = response.res_list.get(0);
							detail.setContent_url(vcomResourse.path);
							//保存资源
							saveResourse(response);
							showDetail(xttj);
						}else{
							showAlertDialog(R.string.tip, getString(R.string.load_res_faiulre_tip), null);
						}
					}};
					Friend friend = new FriendDao().findFriendsByRegistName(getContext(), detail.getStudentId());
					// With no local Friend, the profile is fetched. The LocalProcessor inserts it
					// into FriendDao so the next tap finds it locally, and the response listener
					// then makes the same resource request.
					if(friend==null){
						LocalProcessor<Friend> localProccessor = new LocalProcessor<Friend>(){
							@Override
							public void save2Local(Context ctx, Friend response)
									throws DBError {
								try {
									new FriendDao().insert(getContext(), response);
								} catch (Exception e) {
									// Insert failures are rethrown as DBError, the exception type
									// save2Local declares.
									throw new DBError(e);
								}
								
							}};
						Response.Listener<Friend> listener = new Response.Listener<Friend>(){

							@Override
							public void onResponse(Friend response) {
								ResourseApi.readResourse(getContext(), detail.getSourcetype(), detail.getRcode(), 
										response.getRegisterName(), resListener,getDefaultErrorListener());
							}};
						ContactApi.getUserProfile(getContext(), detail.getStudentId(),listener,getDefaultErrorListener(), localProccessor);
					}else{
						ResourseApi.readResourse(getContext(), detail.getSourcetype(), detail.getRcode(), 
								friend.getRegisterName(), resListener,getDefaultErrorListener());
					}
				
				curNotice = xttj;
			}
		}

        @Override
        public void subjectLongClickEvn(Message msg) {
            LongClickEnv(msg);
        }

    };

    

	/**
	 * Puts the whole description into the application's global data under the key "resourses"; any
	 * reader must use that exact key.
	 */
	private void saveResourse(ResDescription res) {
		UxinApplication application = (UxinApplication) getApplicationContext();
		UxinApplication.getGlobData().put("resourses", res);
	}
	
	 private void showDetail(Message notice) {
        Message.Detail detail = notice.getDetail();
		if(detail!=null){
			try {
				String type = detail.getFormat();
		        // Format checks run in this order. Office and media files open from the content
		        // URL set in subjectClickEvn, web content receives the whole message, and any
		        // other format shows an unsupported-format toast.
		        if(UIHelper.isOffice(type)||UIHelper.isMedia(type)){
		        	UIHelper.openNetFile(TeacherRecommand.this, detail.getContent_url());
				}else if(UIHelper.isPicture(type)){
					UIHelper.showPictures(TeacherRecommand.this);
				}else if(UIHelper.isGif(type)){
					UIHelper.showGifs(TeacherRecommand.this);
				}else if(UIHelper.isWeb(type)){
					UIHelper.showWeb(TeacherRecommand.this,notice);
				}else{
					showToast("暂不支持的格式");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
	}


    /**
     * 获取更新消息标识变更
     */
    private void updateReadState() {
        try {
            // Every message of this type is marked read after each loaded page, then the tab
            // display is refreshed.
            msgdao.updateReadByMessageType(getContext(), message_type);
            UIHelper.showTab(getContext());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void loadComplete(List<Message> historyList) {
        try {
            if (message_type != 0) {

                // Appends the page and scrolls to its first row: with 20 rows shown and 10 more
                // loaded, lastPos is 20, so the first new row is selected.
                int lastPos = xitongtuijianList.size();
                xitongtuijianList.addAll(historyList);
                adapter.notifyDataSetChanged();
                msgLV.setSelection(lastPos);
                updateReadState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewMsg() {
        // A new message restarts paging: once the list is emptied, the reload below asks for
        // offset 0 again.
        xitongtuijianList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
            new MessageLoadTask().execute(message_type,
                    xitongtuijianList.size(), 10);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The offset is the current list size: after two full pages of 10, the next request
            // reads from row 20 onward.
            new MessageLoadTask().execute(message_type,
                    xitongtuijianList.size(), 10);
    }

    /**
     * Params are message type, offset and page size, in that order, all passed as Integers.
     */
    private class MessageLoadTask extends
            FixedAsyncTask<Object, Void, List<Message>> {
        public Integer curOffset;

        public MessageLoadTask() {

        }

        @Override
        protected List<Message> doInBackground(Object... params) {
            curOffset = (Integer) params[1];
            List<Message> historyList = null;
            try {
                // Read errors are swallowed and yield null, which onPostExecute treats the same as
                // an empty page.
                historyList = msgdao.readByMessageType((Integer) params[0],
                        (Integer) params[1], (Integer) params[2]);
            } catch (Exception e) {
            }
            return historyList;
        }

        @Override
        protected void onPostExecute(List<Message> historyList) {
            // The pull indicator is stopped before any early return, so it does not keep spinning
            // after an empty page.
            ptrLv.onRefreshComplete();
            if (historyList == null || historyList.size() == 0) {
                // An empty first page shows the placeholder. An empty later page means there are
                // no further messages, and the list is left as it is.
                if (curOffset == 0) {
                    nothing.setVisibility(View.VISIBLE);
                    msgLV.setVisibility(View.GONE);
                }
                return;
            }
            if (curOffset == 0) {// a first page replaces the list (onNewMsg may reload while the first load runs)
                xitongtuijianList.clear();
                nothing.setVisibility(View.GONE);
                msgLV.setVisibility(View.VISIBLE);
            }
            loadComplete(historyList);

        }

    }

}
