/*
 * Shows notice threads as groups (MessageTheme) with their comments as children (ThemeComment) in
 * a pull-to-refresh expandable list. Loading, read marking, commenting and deleting go through a
 * presenter, which calls back the view methods here; those callbacks redraw the adapter. mData is
 * the shared state: the presenter receives the wrapper and the adapter receives its items list.
 * The list is emptied and reloaded on every resume and on each new message. Tapping reply, or
 * someone else's comment, opens a lazily inflated input bar, while tapping your own comment offers
 * deletion.
 */
package com.obteria.macyandlarry.activity.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obteria.macyandlarry.activity.BigImageActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.listener.NoticeHistoryListener;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.business.notice.history.INoticeHistroyView;
import com.obteria.macyandlarry.business.notice.history.NoticeHistroyModeImple;
import com.obteria.macyandlarry.business.notice.history.NoticeHistroyPresenter;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.ResizeLinerLayout;
import com.obteria.macyandlarry.widget.comment.CommentEXListView;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.renlavik.eduxin.liaoning.R;

public class NoticeHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>,
        INoticeHistroyView
{

    /**
     * The same wrapper goes to the presenter in loadData, and its items list goes to the adapter,
     * so clearing items here empties what the adapter shows.
     */
    private CircleListWapper<MessageTheme> mData = new CircleListWapper<MessageTheme>();
    private NoticeHistoryAdapter textAdapter;
    private CommentExpandableListView ptrLv;
    private CommentEXListView refreshableView;
    private TextView emptyTv;
    private ListView msgLV;
    private int message_type;
    private String title;
    private boolean isTeacher = false;
    private View title_bar;

    private NoticeHistroyPresenter noticeHistroyPresenter;
    private AudioPlayUtil audioplayUtil;
    /**
     * Stub for the comment input bar; editView, et_msg, btn_send and resize_layout stay null until
     * the first reply inflates it in realComment.
     */
    private ViewStub vb_edit;
    private View editView;
    private EditText et_msg;
    private Button btn_send;
    private User user;
    private ResizeLinerLayout resize_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_history);
        // Makes the window shrink when the keyboard opens, which is the layout change
        // ContainerOnResizeListener reacts to.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // loadIntent must run before init because init puts title on the title bar. initRefresh
        // creates textAdapter, which clearAndRefresh in onResume needs.
        loadIntent();
        init();
        initRefresh();
    }

    @Override
    protected void onNewMsg()
    {
        super.onNewMsg();
        clearAndRefresh();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first load also happens here rather than in onCreate, so returning from the send
        // screen or the reminder screen reloads the list from scratch.
        clearAndRefresh();
    }

    private void clearAndRefresh()
    {
        // Items are cleared and the adapter told before loading, so the list shows empty while the
        // presenter fetches into the emptied wrapper.
        mData.items.clear();
        textAdapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData()
    {
        // A new presenter is built on every load. The listener callbacks and sendReply rely on
        // this field, which is set once onResume has run.
        noticeHistroyPresenter = new NoticeHistroyPresenter(new NoticeHistroyModeImple(), this);
        noticeHistroyPresenter.loadPageData(mData);
    }

    private void loadIntent()
    {
        if (getIntent().getExtras() != null)
        {
            message_type = getIntent().getExtras().getInt("message_type");
            title = getIntent().getExtras().getString("title");
            cancleNotice(10, "10");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        cancleNotice(10, "10");
    }

    private void initRefresh()
    {
        ptrLv = (CommentExpandableListView) findViewById(R.id.msg_list);
        // Only pulling up from the bottom triggers onRefresh, which calls loadData without
        // clearing mData, unlike clearAndRefresh.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        TextView headerView = (TextView) findViewById(R.id.tv_header);
        headerView.setVisibility(View.GONE);
        textAdapter = new NoticeHistoryAdapter(this, ptrLv, mData.items);
        ptrLv.setAdapter(textAdapter);
        textAdapter.setHistoryListener(mHistoryListener);
        refreshableView = (CommentEXListView) ptrLv.getRefreshableView();
        // Any touch on the list hides the input bar; returning false lets the list still scroll
        // and handle clicks.
        refreshableView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideInputView();
                return false;
            }
        });
        // Removes the default expand/collapse arrow from group rows.
        refreshableView.setGroupIndicator(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open input bar and consumes the key; only a back press with no bar
        // open reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (hideInputView())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init()
    {
        isTeacher = ProcessUtil.getUser(this).isTeacher();
        emptyTv = (TextView) findViewById(R.id.nothing);
        // Teachers and parents see different empty-list hints.
        if (isTeacher)
        {
            emptyTv.setText(R.string.notice_empty_hint_t);
        }
        else
        {
            emptyTv.setText(R.string.notice_empty_hint_p);
        }
        super.showBackWithTitle(title);
        // Only teachers get the right title-bar button, which opens NoticeSendActivity with
        // message type 10 and a fixed title.
        if (isTeacher)
        {
            Button rightButton = (Button) findViewById(R.id.btn_right);
            rightButton.setText(R.string.notice_send);
            rightButton.setBackgroundResource(R.drawable.selector_send);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(NoticeHistoryActivity.this, NoticeSendActivity.class).putExtra(
                            "message_type", 10).putExtra("title", "发通知"));
                }
            });
        }
        audioplayUtil = new AudioPlayUtil(this);
        vb_edit = (ViewStub) findViewById(R.id.vb_edit);
        user = ProcessUtil.getUser(this);
        title_bar = findViewById(R.id.header_layout);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops any attachment audio once the screen is no longer visible.
        if (audioplayUtil != null)
        {
            audioplayUtil.stopMusic();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void showLoading()
    {
        showPD(R.string.waiting);
    }

    @Override
    public void dismissLoading()
    {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error)
    {
        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
        showToast(errorMsg);
    }

    @Override
    public void onShowPageData(boolean isHasNext)
    {
        // Ends the pull indicator first, then toggles the empty hint and redraws with whatever the
        // presenter put in mData.
        ptrLv.onRefreshComplete();
        if (isHasNext && mData != null && mData.items.size() > 0)
        {
        }
        initEmptyView();
        textAdapter.notifyDataSetChanged();
    }

    private void initEmptyView()
    {
        // The hint shows only when the list exists and holds zero items; a null wrapper or list
        // hides it.
        if (mData != null && mData.items != null && mData.items.size() == 0)
        {
            emptyTv.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshStatus()
    {
        refreshList();
    }

    /**
     * Every presenter result callback (status, read, send, delete) ends here, which only redraws
     * from the current items.
     */
    private void refreshList()
    {
        textAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPostRead()
    {
        refreshList();
    }

    private NoticeHistoryListener mHistoryListener = new NoticeHistoryListener()
    {

        @Override
        public void onRemindClick(MessageTheme data)
        {
            jump2Remind(data);
        }

        @Override
        public void onReplyClick(View convertView, int groupPosition, MessageTheme data)
        {
            showCommentView(convertView, groupPosition, data);
        }

        @Override
        public void onReadClick(MessageTheme data)
        {
            noticeHistroyPresenter.postRead(data);
        }

        @Override
        public void OnInternalClick(View convertView, View view, Integer internalClickId, Object message)
        {
            // The attachment object is cast before the switch, and the clicked view's id picks the
            // action. The animated voice icon first sets its play drawables. The plain audio
            // button reuses whatever drawables were configured last.
            AttachDescription attach = (AttachDescription) message;
            switch (view.getId())
            {
            case R.id.iv_voice_anim:
                audioplayUtil.configResource(R.drawable.hw_play_audio_new_3, R.drawable.voice_play_hw);
                audioplayUtil.playMusic(attach.source_url, (ImageButton) view);
                break;
            case R.id.ib_send_notice_audio:
                audioplayUtil.playMusic(attach.source_url, (ImageButton) view);
                break;
            case R.id.iv_send_notice_img:
                // The image URL is wrapped in a Message because BigImageActivity reads it from the
                // "msg" extra.
                Message msg = new Message();
                msg.source_image_url = attach.getSourseImgUrl();
                startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
                break;
            }
        }

        @Override
        public boolean onChildClick(View convertView, int groupPosition, int childPosition)
        {
            boolean isCount = true;
            ExpandableListAdapter adapter = textAdapter;
            MessageTheme topic = (MessageTheme) adapter.getGroup(groupPosition);
            ThemeComment comment = (ThemeComment) adapter.getChild(groupPosition, childPosition);
            // A comment counts as your own when its true_name equals the user's real name, not by
            // user id. Own comments open the delete dialog and the click is reported handled
            // (true). Others open the reply bar and return false.
            if (user.getRealName().equals(comment.true_name))
            {
                delComment(topic, comment);
                isCount = true;
            }
            else
            {
                showReplyView(convertView, groupPosition, childPosition, topic, comment);
                isCount = false;
            }
            return isCount;
        }
    };

    /**
     * 删除自己评论的内容
     * 
     * @param topic
     * @param comment
     */
    private void delComment(final MessageTheme topic, final ThemeComment comment)
    {
        // Deletion is sent to the presenter only after the user confirms; cancelling does nothing.
        showAlertDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                noticeHistroyPresenter.deleteComment(topic, comment);
                dialog.dismiss();
            }
        });
    }

    // 跳到提醒页面
    private void jump2Remind(MessageTheme data)
    {
        // Only teachers open the reminder screen, and only while is_all_post_read is not 1. A
        // notice without contentStatus gets a toast instead.
        if (isTeacher && data.is_all_post_read != 1)
        {
            if (data == null || data.contentStatus == null)
            {
                showToast(getString(R.string.toast_no_notice_statu));
                return;
            }
            Intent intent = new Intent(getContext(), HWRemindActivity.class);
            intent.putExtra("title", getString(R.string.title_not_read_tips));
            intent.putExtra("notice", data);
            startActivity(intent);
        }
    }

    // 显示回复内容
    private void showCommentView(View convertView, int groupPosition, MessageTheme topic)
    {
        // childPosition -1 and a null comment mark a comment on the group itself; realComment uses
        // -1 to measure the group row instead of a child row.
        realComment(convertView, groupPosition, topic, null, -1);
    }

    // 显示评论回复框
    private void showReplyView(View convertView, int groupPosition, int childPosition, MessageTheme topic,
            ThemeComment comment)
    {
        realComment(convertView, groupPosition, topic, comment, childPosition);
    }

    // 回复/评论 组
    private void realComment(final View convertView, final int groupPosition, final MessageTheme topic,
            final ThemeComment comment, final int childPosition)
    {
        // A ViewStub can only be inflated once, so the bar and its views are cached on the first
        // call and reused afterwards.
        if (editView == null)
        {
            editView = vb_edit.inflate();
            et_msg = (EditText) editView.findViewById(R.id.et_msg);
            et_msg.addTextChangedListener(intpuTextWatcher);
            btn_send = (Button) editView.findViewById(R.id.btn_send);
            resize_layout = (ResizeLinerLayout) findViewById(R.id.resize_layout);
        }
        if (editView.getVisibility() == View.GONE)
        {
            editView.setVisibility(View.VISIBLE);
        }
        // Old text is cleared on each open. Focus and keyboard wait 200 ms, giving the bar time to
        // become visible first.
        et_msg.setText("");
        et_msg.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                et_msg.requestFocus();
                UIHelper.showKeyBoard(getContext(), et_msg);
            }
        }, 200);
        // The target theme and comment travel as tags on the send button and are reset on every
        // open, so a send always goes to the most recently tapped row.
        btn_send.setTag(R.id.tag_bjq_comment, topic);
        btn_send.setTag(R.id.tag_bjq_reply, comment);
        btn_send.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String content = et_msg.getText().toString().trim();
                // Blank or whitespace-only input is ignored and the bar stays open.
                if (!TextUtils.isEmpty(content))
                {
                    UIHelper.hideKeyBoard(getContext(), et_msg);
                    editView.setVisibility(View.GONE);
                    Object comment = v.getTag(R.id.tag_bjq_reply);
                    if (comment != null)
                    {
                        sendReply((MessageTheme) v.getTag(R.id.tag_bjq_comment), (ThemeComment) comment);
                    }
                    else
                    {
                        sendReply((MessageTheme) v.getTag(R.id.tag_bjq_comment), null);
                    }
                }
            }
        });
        // height is the bottom of the tapped child or group row. When it is 0 no new resize
        // listener is set, so the one from an earlier open, if any, stays.
        int height = 0;
        if (childPosition != -1)
        {
            height = refreshableView.getBottomByChildPosition(convertView, groupPosition, childPosition);
        }
        else
        {
            height = refreshableView.getBottomByGroupPosition(convertView, groupPosition);
        }
        if (height != 0)
        {
            resize_layout.setOnResizeListener(new ContainerOnResizeListener(height));
        }
    }

    /**
     * 隐藏编辑界面
     * 
     * @return 软件盘是否在显示状态
     */
    private boolean hideInputView()
    {
        // Returns true only when the bar was visible and has just been hidden, which lets
        // onKeyDown consume the back key.
        if (editView != null && editView.getVisibility() == View.VISIBLE)
        {
            editView.setVisibility(View.GONE);
            UIHelper.hideKeyBoard(getContext(), et_msg);
            return true;
        }
        else
        {
            return false;
        }
    }

    public class ContainerOnResizeListener implements ResizeLinerLayout.OnResizeListener
    {

        /**
         * Row bottom measured in realComment; the list scrolls from this point when the keyboard
         * opens.
         */
        private int scrollFrom;

        private ContainerOnResizeListener(int scrollFrom)
        {
            this.scrollFrom = scrollFrom;
        }

        @Override
        public void onLayout(int changed, final int t)
        {
            // Reacts only when t is below -200, i.e. a large shrink. scrollBy = scrollFrom + title
            // height - changed; with scrollFrom 900, title bar 100 and changed 600 the list
            // scrolls by 400 pixels over 500 ms.
            if (t < -200)
            {
                int titleHeight = title_bar.getHeight();
                final int scrollBy = scrollFrom + titleHeight - changed;
                // Posted instead of run directly, so the scroll starts after the current layout
                // callback returns.
                ptrLv.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ExpandableListView listView = (ExpandableListView) ptrLv.getRefreshableView();
                        listView.smoothScrollBy(scrollBy, 500);
                    }
                }, 0);
            }
        }
    }

    private void sendReply(MessageTheme messageTheme, ThemeComment releationComment)
    {
        ThemeComment tempComment = new ThemeComment();
        // Text is read again from the field; it is still there because the bar is only hidden on
        // send, and the text is cleared on the next open.
        tempComment.content = et_msg.getText().toString().trim();
        tempComment.theme_id = messageTheme.id;
        tempComment.user_id = user.getUserId();
        tempComment.true_name = user.getRealName();
        if (releationComment != null)
        {
            // Replies point at a thread root. Replying to a top comment (empty relation_id) uses
            // its comment_id, and replying to a reply copies that reply's relation_id. So replies
            // to comment 5 and to a reply under it both get relation_id 5.
            String pid = releationComment.relation_id;
            if (TextUtils.isEmpty(pid))
            {
                tempComment.relation_id = releationComment.comment_id;
            }
            else
            {
                tempComment.relation_id = releationComment.relation_id;
            }
            tempComment.relation_user_id = releationComment.user_id;
            tempComment.reply_true_name = releationComment.true_name;
        }
        noticeHistroyPresenter.sendComment(messageTheme, tempComment);
    }

    @Override
    public void onSendComment()
    {
        refreshList();
    }

    @Override
    public void onDelComment()
    {
        refreshList();
    }

    private TextWatcher intpuTextWatcher = new TextWatcher()
    {

        // Maximum characters allowed in the comment field.
        private static final int INPUT_NUM = 200;

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Keeps the sequence passed before the change; afterTextChanged checks its length.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Pasting to 230 characters shows a toast and deletes 200 through 230, leaving 200.
            // The delete causes another change pass where the length is no longer over the limit,
            // so it does not repeat.
            if (temp.length() > INPUT_NUM)
            {
                showToast("文本内容请勿超过" + INPUT_NUM + "个文字");
                s.delete(INPUT_NUM, temp.length());
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        // Pull-up loads again without clearing mData, unlike the resume path.
        loadData();
    }

}
