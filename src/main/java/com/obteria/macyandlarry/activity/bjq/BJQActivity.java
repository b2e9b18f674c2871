/*
 * Class-circle screen. It picks a class, first showing cached posts and then fetching newer and
 * older posts through BJQPresenter, which reports back through the BJQView callbacks. mInfo.items
 * is the one list shared with BJQAdapter: every callback changes it in place and then notifies the
 * adapter, so it must never be replaced. Likes, comments, replies and deletions go straight to
 * BJQApi; on success they update the topic objects and BjqTopicDao. Posting sends text and picked
 * images to the current class and then fetches new posts.
 */
package com.obteria.macyandlarry.activity.bjq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.BJQAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.bjq.BJQApi;
import com.obteria.macyandlarry.business.bjq.BJQModelImple;
import com.obteria.macyandlarry.business.bjq.BJQPresenter;
import com.obteria.macyandlarry.business.bjq.BJQView;
import com.obteria.macyandlarry.database.BjqTopicDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicLike;
import com.obteria.macyandlarry.exception.BJQException;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 班级圈：会话列表的班级圈一行单点登录后打开(extra "info" 为 SSOAuthInfo)。显示当前班级(上次选的，
 * 否则第一个班级)的动态：先缓存，打开和下拉时取新的，上拉取更早的。点赞、评论/回复、删除自己的动态和评论；
 * 标题栏“发表”发文字和相册图片，点标题切换班级或只看我的。
 */
public class BJQActivity extends BaseActivity implements BJQView,
        PullToRefreshBase.OnRefreshListener2<ExpandableListView>, BJQAdapter.TopicListener {

    /**
     * Request code that onActivityResult matches to recognise the image-picker result.
     */
    private static final int REQUEST_PHOTO = 1;

    private SSOAuthInfo info;
    private SSOClassInfo classInfo;
    /**
     * True while the 我的 entry is chosen. classInfo then keeps the last chosen class, and that
     * class stays the one posts are sent to.
     */
    private boolean isself;
    private BJQModelImple bjqModel;
    private BJQPresenter presenter;
    /** 界面上的动态，presenter 按它取新的和更早的 */
    private TopicInfo mInfo = new TopicInfo();
    private BJQAdapter adapter;
    private CommentExpandableListView ptrLv;
    private BjqTopicDao bjqTopicDao;
    private TextView tv_title;
    private View ll_send_topic;
    private EditText et_topic;
    private Button btn_photo;
    /** 要发表的图片 */
    private List<TopicAttach> cattList = new ArrayList<TopicAttach>();
    private ViewStub vb_edit;
    private View editView;
    private EditText et_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bjq);
        info = (SSOAuthInfo) getIntent().getSerializableExtra("info");
        // This model is built without a class id and is used only to read the class chosen on an
        // earlier visit. The model used for loading is built below once the class is known.
        classInfo = new BJQModelImple(this).getCacheClass();
        // The "info" extra must be present. Its first class is used when nothing is cached.
        if (classInfo == null && info.schoolClasses != null && info.schoolClasses.size() > 0) {
            classInfo = info.schoolClasses.get(0);
        }
        // With no class available, the screen shows a tip and closes before any view or presenter
        // is set up. The receiver registered by super.onCreate is still removed in onDestroy.
        if (classInfo == null) {
            showToast(R.string.tips_bjq);
            finish();
            return;
        }
        bjqModel = new BJQModelImple(this, classInfo.classId);
        presenter = new BJQPresenter(bjqModel, this);
        bjqTopicDao = new BjqTopicDao();
        // This same list instance is handed to BJQAdapter in initView, which is why all later
        // updates add to or clear it rather than assigning a new one.
        mInfo.items = new ArrayList<Topic>();
        initView();
        // This starts the load chain: the cache arrives in showCacheData, which then asks for new
        // posts.
        presenter.loadCacheData(mInfo);
        // 看过班级圈，会话列表的班级圈一行不再计未读(同其他类型的界面)
        new MessageDao().updateReadByMessageType(this, 16);
        UIHelper.showTab(this);
    }

    private void initView() {
        showReturn();
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassChoice();
            }
        });
        showTitle();
        ll_send_topic = findViewById(R.id.ll_send_topic);
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("发表");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 发表 button only toggles the posting panel; the actual send is btn_send_topic.
                ll_send_topic.setVisibility(ll_send_topic.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        et_topic = (EditText) findViewById(R.id.et_topic);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PHOTO);
            }
        });
        findViewById(R.id.btn_send_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTopic();
            }
        });
        vb_edit = (ViewStub) findViewById(R.id.vb_edit);
        ptrLv = (CommentExpandableListView) findViewById(R.id.msg_list);
        // Both directions are enabled: pulling down calls onPullDownToRefresh for newer posts, and
        // pulling up calls onPullUpToRefresh for older ones.
        ptrLv.setMode(PullToRefreshBase.Mode.BOTH);
        ptrLv.setOnRefreshListener(this);
        adapter = new BJQAdapter(this, ptrLv, mInfo.items);
        adapter.setTopicListener(this);
        ptrLv.setAdapter(adapter);
    }

    private void showTitle() {
        tv_title.setText(isself ? "我的" : classInfo.className);
    }

    /**
     * 标题的选择：各个班级和“我的”(只看自己的动态)
     */
    private void showClassChoice() {
        final List<SSOClassInfo> classes = info.schoolClasses != null ? info.schoolClasses : new ArrayList<SSOClassInfo>();
        // One extra slot holds 我的. For example, classes A and B give [A, B, 我的], and picking index
        // 2 selects 我的.
        String[] items = new String[classes.size() + 1];
        for (int i = 0; i < classes.size(); i++) {
            items[i] = classes.get(i).className;
        }
        items[classes.size()] = "我的";
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing 我的 changes only the presenter's mode. The class id and the saved class
                // stay as they were.
                isself = which == classes.size();
                presenter.setIsself(isself);
                if (!isself) {
                    classInfo = classes.get(which);
                    bjqModel.saveCacheClass(classInfo);
                    presenter.switchClassId(classInfo.classId);
                }
                showTitle();
                // The old class's posts are cleared before the cache reload, which in turn fetches
                // new posts through showCacheData.
                mInfo.items.clear();
                adapter.notifyDataSetChanged();
                presenter.loadCacheData(mInfo);
            }
        }).show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        presenter.loadNewData(mInfo);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        presenter.loadOldData(mInfo);
    }

    @Override
    public void showLoading() {
        showPD(R.string.waiting);
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        // Stops the pull indicator whichever load failed.
        ptrLv.onRefreshComplete();
        // 上拉失败时 presenter 把原错误包在 BJQException 里
        if (error instanceof BJQException && error.getCause() instanceof VolleyError) {
            error = (VolleyError) error.getCause();
        }
        showToast(new ErrorHelper().getMessage(getContext(), error));
    }

    @Override
    public void showNewData(TopicInfo data) {
        ptrLv.onRefreshComplete();
        // New posts go in at index 0, which keeps newest first when the list was already newest
        // first.
        if (data.hasContent()) {
            mInfo.items.addAll(0, data.items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMiddleData(TopicInfo data) {
        if (data.hasContent()) {
            // These posts are appended and then sorted by createtime, newest first. For example,
            // [t5, t3] plus [t4] becomes [t5, t4, t3].
            mInfo.items.addAll(data.items);
            // 按时间从新到旧
            Collections.sort(mInfo.items, new Comparator<Topic>() {
                @Override
                public int compare(Topic lhs, Topic rhs) {
                    return rhs.createtime.compareTo(lhs.createtime);
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 缓存显示后再取新动态
     */
    @Override
    public void showCacheData(TopicInfo cacheData) {
        if (cacheData.hasContent()) {
            mInfo.items.addAll(cacheData.items);
        }
        adapter.notifyDataSetChanged();
        // Calling loadNewData here after the cache is shown means fresh posts are always requested
        // after a cache load, including after a class switch.
        presenter.loadNewData(mInfo);
    }

    @Override
    public void showOldData(TopicInfo oldData) {
        ptrLv.onRefreshComplete();
        if (oldData.hasContent()) {
            // Older posts are appended at the end, below those already shown.
            mInfo.items.addAll(oldData.items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNewStatus() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteTopic(Topic topic) {
        // List.remove matches by Topic.equals, and the post is also deleted from BjqTopicDao.
        mInfo.items.remove(topic);
        bjqTopicDao.deleteTopic(topic);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteComment(TopicComment comment) {
        // Every post is searched because the comment's post is not passed in. replynum is
        // recomputed from the list size wherever the comment was removed.
        for (Topic topic : mInfo.items) {
            if (topic.getTotalComment() != null && topic.getTotalComment().remove(comment)) {
                topic.replynum = topic.getTotalComment().size();
            }
        }
        bjqTopicDao.deleteComment(comment);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClearCache() {
        // Only empties the shared list; the next show callback notifies the adapter.
        mInfo.items.clear();
    }

    @Override
    public void onLikeClick(final Topic topic) {
        BJQApi.likeTopic(this, String.valueOf(topic.id), new Response.Listener<TopicLike>() {
            @Override
            public void onResponse(TopicLike like) {
                // The returned like is linked to its post. likenum follows the list size, and the
                // like is also stored in BjqTopicDao. Failures show a toast through the default
                // error listener.
                like.topic = topic;
                if (topic.plList == null) {
                    topic.plList = new ArrayList<TopicLike>();
                }
                topic.plList.add(like);
                topic.likenum = topic.plList.size();
                bjqTopicDao.addTopicLike(like);
                adapter.notifyDataSetChanged();
            }
        }, getDefaultErrorListener());
    }

    /**
     * 点自己的评论删除，点别人的评论回复，comment 为 null 时评论动态
     */
    @Override
    public void onCommentClick(final Topic topic, final TopicComment comment) {
        // A comment whose username equals the current user's register name is one of the user's
        // own, and tapping it asks for confirmation and then deletes it. Any other tap opens the
        // input bar; a null comment comments on the post itself, and a non-null comment replies to
        // it.
        if (comment != null && ProcessUtil.getUser(this).getRegisterName().equals(comment.username)) {
            showAlertDialog(R.string.tip, "是否删除该条评论？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BJQApi.delComment(getContext(), String.valueOf(topic.id), comment, new Response.Listener<BJQCodeMsg>() {
                        @Override
                        public void onResponse(BJQCodeMsg response) {
                            onDeleteComment(comment);
                        }
                    }, getDefaultErrorListener());
                }
            });
            return;
        }
        // The ViewStub can be inflated only once, so the input bar is created on first use and
        // reused afterwards.
        if (editView == null) {
            editView = vb_edit.inflate();
            et_msg = (EditText) editView.findViewById(R.id.et_msg);
            editView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = et_msg.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast(R.string.tip_no_content);
                        return;
                    }
                    editView.setVisibility(View.GONE);
                    // The post and the reply target are read from the button tags. The tags are
                    // reset on every tap, so one listener serves all posts; a null reply means a
                    // plain comment.
                    sendComment((Topic) v.getTag(R.id.tag_bjq_comment), (TopicComment) v.getTag(R.id.tag_bjq_reply), content);
                }
            });
        }
        editView.setVisibility(View.VISIBLE);
        // Clears text left over from the previous comment before the new target is set.
        et_msg.setText("");
        et_msg.requestFocus();
        // 发送时读：评论的动态，回复的评论
        View btn_send = editView.findViewById(R.id.btn_send);
        btn_send.setTag(R.id.tag_bjq_comment, topic);
        btn_send.setTag(R.id.tag_bjq_reply, comment);
    }

    private void sendComment(final Topic topic, TopicComment reply, String content) {
        TopicComment comment = new TopicComment();
        comment.classid = topic.classid;
        comment.resourceid = String.valueOf(topic.id);
        comment.content = content;
        // For a reply, the comment stores the parent id, the parent's username and that user's
        // display name from the adapter.
        if (reply != null) {
            comment.pid = reply.id;
            comment.reusername = reply.username;
            comment.retruename = adapter.getName(reply.username);
        }
        BJQApi.sendComment(this, comment, new Response.Listener<TopicComment>() {
            @Override
            public void onResponse(TopicComment response) {
                // The server's copy of the comment is attached to the post, appended, counted into
                // replynum and cached in BjqTopicDao.
                response.topic = topic;
                if (topic.getTotalComment() == null) {
                    topic.setTotalComment(new ArrayList<TopicComment>());
                }
                topic.getTotalComment().add(response);
                topic.replynum = topic.getTotalComment().size();
                bjqTopicDao.addTopicComment(response);
                adapter.notifyDataSetChanged();
            }
        }, getDefaultErrorListener());
    }

    @Override
    public void onDeleteClick(final Topic topic) {
        showAlertDialog(R.string.tip, "是否删除该条动态？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The post is removed locally only after the server confirms the deletion.
                BJQApi.delTopic(getContext(), topic, new Response.Listener<BJQCodeMsg>() {
                    @Override
                    public void onResponse(BJQCodeMsg response) {
                        onDeleteTopic(topic);
                    }
                }, getDefaultErrorListener());
            }
        });
    }

    /**
     * 发表到当前班级：图片先上传(BJQApi.sendTopic)，发表后取新动态
     */
    private void sendTopic() {
        String text = et_topic.getText().toString().trim();
        // Text alone, images alone or both may be posted; only the case with neither is refused.
        if (TextUtils.isEmpty(text) && cattList.isEmpty()) {
            showToast(R.string.tip_no_content);
            return;
        }
        // The upload message is shown when images are attached, otherwise the plain waiting text.
        showPD(cattList.isEmpty() ? R.string.waiting : R.string.uploadtip);
        List<SSOClassInfo> classes = new ArrayList<SSOClassInfo>();
        classes.add(classInfo);
        // A copy of the image list is sent, so clearing cattList on success does not touch the
        // list the request was given. On failure the default listener closes the dialog and shows
        // a toast, and the form is kept.
        BJQApi.sendTopic(this, text, classes, new ArrayList<TopicAttach>(cattList), new Response.Listener<BJQCodeMsg>() {
            @Override
            public void onResponse(BJQCodeMsg response) {
                dismissPD();
                et_topic.setText("");
                cattList.clear();
                btn_photo.setText("图片");
                ll_send_topic.setVisibility(View.GONE);
                // Newer posts are fetched after the post succeeds, so the new post appears at the
                // top.
                presenter.loadNewData(mInfo);
            }
        }, getDefaultErrorListener());
    }

    /**
     * 相册选的图片：缩略图作为附件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and an empty result are all ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = ImageUtil.getPath(getContext(), data.getData());
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            showToast("图片读取失败");
            return;
        }
        TopicAttach attach = new TopicAttach();
        File thumb = PictureUtil.getThumbnail(path);
        // The thumbnail becomes the attachment when it is a non-empty file; otherwise the original
        // image path is used.
        attach.thumb = FileUtil.isEmptyFile(thumb) ? path : thumb.getAbsolutePath();
        cattList.add(attach);
        // The button shows the count of picked images, for example 图片(2) after two picks.
        btn_photo.setText("图片(" + cattList.size() + ")");
    }
}
