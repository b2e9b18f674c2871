/*
 * Provides the expandable list for the class circle: each group is a Topic, and its children are
 * the comments returned by getTotalComment. Group views show the author's resolved name, content,
 * time, a nine-grid of thumbnail images, and like, reply and delete buttons. Child views build a
 * single coloured "name reply name: text" line. Every user action is forwarded to a TopicListener
 * set by the screen, and the adapter reads the screen's list directly.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.NineGridlayout;
import com.obteria.macyandlarry.widget.comment.CommentExpandAdapter;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈列表：每组是一条动态(Topic)，子项是它的评论(getTotalComment)。列表由界面持有，刷新时重读。
 */
public class BJQAdapter extends CommentExpandAdapter {

    /**
     * 动态上的操作，由界面实现
     */
    public interface TopicListener {
        void onLikeClick(Topic topic);

        /** comment 为 null 时是评论动态，否则点的是这条评论 */
        void onCommentClick(Topic topic, TopicComment comment);

        void onDeleteClick(Topic topic);
    }

    private final Context mcontext;
    private final List<Topic> mdata;
    private final LayoutInflater mInflater;
    private final FriendDao friendDao;
    /**
     * The logged-in user is read once at construction, so name resolution and delete-button
     * visibility use that snapshot.
     */
    private final User user;
    private TopicListener topicListener;

    public BJQAdapter(Context context, CommentExpandableListView exListView, List<Topic> items) {
        super(exListView);
        mcontext = context;
        mdata = items;
        mInflater = LayoutInflater.from(context);
        friendDao = new FriendDao();
        user = ProcessUtil.getUser(context);
    }

    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }

    /**
     * 用户名(登录名)对应的姓名：自己、联系人，都不是时就显示用户名
     */
    public String getName(String username) {
        // Name resolution tries the current user, then a FriendDao lookup by registration name,
        // then falls back to the raw username; for example, "abc" with no matching friend or a
        // blank real name shows "abc". The lookup runs on every bind of every row and comment.
        if (user.getRegisterName().equals(username)) {
            return user.getRealName();
        }
        Friend friend = friendDao.findFriendsByRegistName(mcontext, username);
        return friend == null || TextUtils.isEmpty(friend.getRealName()) ? username : friend.getRealName();
    }

    @Override
    public int getGroupCount() {
        return mdata.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TopicComment> comments = mdata.get(groupPosition).getTotalComment();
        // A topic with no comment list has 0 children.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the comment list is non-null, which holds for any position below
        // getChildrenCount.
        return mdata.get(groupPosition).getTotalComment().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bjq_topic, null);
        }
        final Topic topic = mdata.get(groupPosition);
        ((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(getName(topic.username));
        ((TextView) ViewHolder.get(convertView, R.id.tv_content)).setText(topic.content);
        ((TextView) ViewHolder.get(convertView, R.id.tv_time)).setText(topic.createtime);
        loadAttach((NineGridlayout) ViewHolder.get(convertView, R.id.gv_catlist), topic);
        Button btn_like = ViewHolder.get(convertView, R.id.btn_like);
        // The label shows the count as "赞(n)", for example "赞(3)".
        btn_like.setText("赞(" + topic.likenum + ")");
        // Listeners are reattached on every bind, so a recycled row always acts on the topic it
        // currently shows.
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onLikeClick(topic);
                }
            }
        });
        // A null comment tells the listener that the topic itself is being replied to.
        ViewHolder.get(convertView, R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onCommentClick(topic, null);
                }
            }
        });
        // 只能删除自己的动态
        View btn_delete = ViewHolder.get(convertView, R.id.btn_delete);
        // Visibility is set in both directions because recycled rows may carry the previous
        // topic's state.
        btn_delete.setVisibility(user.getRegisterName().equals(topic.username) ? View.VISIBLE : View.GONE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onDeleteClick(topic);
                }
            }
        });
        return convertView;
    }

    /**
     * 图片附件放进九宫格，没有时隐藏
     */
    private void loadAttach(NineGridlayout gv_catlist, Topic topic) {
        List<AttachDescription> picList = new ArrayList<AttachDescription>();
        if (topic.cattList != null) {
            // Each attachment becomes an AttachDescription with the fixed type "1001" and only its
            // thumbnail URL set.
            for (TopicAttach attach : topic.cattList) {
                AttachDescription item = new AttachDescription();
                item.type = "1001";
                item.setThumbImgUrl(attach.thumb);
                picList.add(item);
            }
        }
        // The grid is hidden when there are no pictures, but it still receives the empty list.
        gv_catlist.setVisibility(picList.isEmpty() ? View.GONE : View.VISIBLE);
        gv_catlist.setImagesData(picList);
    }

    /**
     * 评论：“姓名 回复 姓名：内容”，姓名用 bjq_comment_user 色
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bjq_comment, null);
        }
        final Topic topic = mdata.get(groupPosition);
        final TopicComment comment = (TopicComment) getChild(groupPosition, childPosition);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The commenter's name always comes first; a reply target adds " 回复 " and a second name,
        // for example "Ann 回复 Bob：hi".
        appendName(ssb, getName(comment.username));
        if (!TextUtils.isEmpty(comment.reusername)) {
            ssb.append(" 回复 ");
            // A non-empty retruename on the comment is used as is; otherwise the target's name is
            // resolved through getName.
            appendName(ssb, TextUtils.isEmpty(comment.retruename) ? getName(comment.reusername) : comment.retruename);
        }
        ssb.append("：").append(comment.content);
        TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
        tv_comment.setText(ssb);
        // Tapping a comment passes the comment itself, so the listener can reply to that person.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onCommentClick(topic, comment);
                }
            }
        });
        return convertView;
    }

    private void appendName(SpannableStringBuilder ssb, String name) {
        // The span covers only the text just appended, from the old length to the new one, and
        // EXCLUSIVE_EXCLUSIVE keeps the text appended later uncoloured.
        int start = ssb.length();
        ssb.append(name);
        ssb.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.bjq_comment_user)), start,
                ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for taps on comment rows to register.
        return true;
    }
}
