/*
 * Binds the conversation list, where each Message in mList is the latest message of one
 * conversation and is drawn either as a pinned section header or as a row with name, avatar,
 * summary, time and an unread badge. getItemViewType chooses between the two from mItemTypeList
 * when its size matches mList, and from message_id otherwise. For each row, getView gets the name
 * and avatar from FriendDao or GroupDao, the summary from parseNotifyContent or the raw content,
 * and the badge from a database count for that conversation, so every bind runs several queries on
 * the calling thread. showDynamic stores the latest class-circle topic and redraws, which changes
 * only rows of type 16.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.business.bjq.BJQDynamicBiz;
import com.obteria.macyandlarry.business.bjq.IBJQDynamic;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageLatestZhuliuItem;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：每个会话(单聊、群聊、每种提醒类型)的最后一条消息，显示会话名称、摘要、时间和未读数。
 * message_id 为 "-1" 的行是分组标题(行类型 1，可驻留)。班级圈(类型 16)的行显示 BJQDynamicBiz 取到的最新动态。
 */
public class ChatListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,
        IBJQDynamic {

    /**
     * TYPE_ROW and TYPE_SECTION are the view types given to the ListView; TYPE_BJQ is a message
     * type that getView compares against, not a view type, which is why getViewTypeCount stays at
     * 2.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_BJQ = 16;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Never null, because the constructor and setList both substitute an empty list.
     */
    private List<Message> mList;
    /**
     * Row types aligned by position with mList; getItemViewType uses them only while both lists
     * have the same size.
     */
    private List<MessageLatestZhuliuItem> mItemTypeList = new ArrayList<MessageLatestZhuliuItem>();
    /**
     * Latest class-circle topic from showDynamic; it stays null until the first callback, and
     * until then rows of type 16 fall back to the message summary.
     */
    private Topic mTopic;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
    private final FriendDao friendDao = new FriendDao();
    private final GroupDao groupDao = new GroupDao();

    public ChatListAdapter(Context context, List<Message> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list != null ? list : new ArrayList<Message>();
    }

    /**
     * 每行的类型(与数据列表按位置一一对应)
     */
    public void setItemTypeList(List<MessageLatestZhuliuItem> itemTypeList) {
        // Does not call notifyDataSetChanged, so it should be called before setList, whose refresh
        // then draws with the new types.
        mItemTypeList = itemTypeList != null ? itemTypeList : new ArrayList<MessageLatestZhuliuItem>();
    }

    /**
     * 换成新的会话列表并刷新
     */
    public void setList(List<Message> list) {
        mList = list != null ? list : new ArrayList<Message>();
        notifyDataSetChanged();
    }

    /**
     * 班级圈最新动态，显示在班级圈会话行上
     */
    @Override
    public void showDynamic(Topic topic) {
        mTopic = topic;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 类型表与数据表等长时按类型表，否则(类型表还没跟上这次的数据)按 message_id 判断
     */
    @Override
    public int getItemViewType(int position) {
        // Example: 5 messages and 5 types use the type list; 5 messages and 4 leftover types fall
        // back to message_id, and so does a null entry. Any type value other than 1 becomes a
        // normal row.
        if (mItemTypeList.size() == mList.size() && mItemTypeList.get(position) != null) {
            return mItemTypeList.get(position).getType() == TYPE_SECTION ? TYPE_SECTION : TYPE_ROW;
        }
        return "-1".equals(mList.get(position).message_id) ? TYPE_SECTION : TYPE_ROW;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = mList.get(position);
        if (getItemViewType(position) == TYPE_SECTION) {
            if (convertView == null) {
                // Section views are only recycled into section rows because the two view types are
                // kept apart, so no ViewHolder is needed here.
                convertView = mInflater.inflate(R.layout.pinned_section_layout, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.textViewSection)).setText(StringUtil.getNotNullStr(msg.content));
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chatlist, parent, false);
            holder = new ViewHolder();
            holder.header = (ImageView) convertView.findViewById(R.id.header);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.chat = (TextView) convertView.findViewById(R.id.chat);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.noticePop = (TextView) convertView.findViewById(R.id.notice_pop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null message_type becomes 0, which is not a chat type, so such a row gets the type
        // title and the notice icon.
        int type = msg.message_type != null ? msg.message_type : 0;
        holder.name.setText(getThreadName(msg, type));
        holder.time.setText(StringUtil.getNotNullStr(msg.created_at));
        bindHeader(holder.header, msg, type);

        long unread = countUnread(msg, type);
        // Tags mark the summary and badge views of the class-circle row; other rows clear them
        // because a recycled view may still carry them.
        if (type == TYPE_BJQ) {
            holder.chat.setTag(BJQDynamicBiz.VIEW_TAG_CONTENT);
            holder.noticePop.setTag(BJQDynamicBiz.VIEW_TAG_NUM);
            if (mTopic != null) {
                holder.chat.setText(StringUtil.getNotNullStr(mTopic.username) + " 发布了新动态");
                // When mTopic.isnet is set, the row shows a badge of at least 1 even if no stored
                // message is unread.
                if (mTopic.isnet && unread == 0) {
                    unread = 1;
                }
            } else {
                holder.chat.setText(getSummary(msg));
            }
        } else {
            holder.chat.setTag(null);
            holder.noticePop.setTag(null);
            holder.chat.setText(getSummary(msg));
        }
        if (unread > 0) {
            // Example: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
            holder.noticePop.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.noticePop.setVisibility(View.VISIBLE);
        } else {
            holder.noticePop.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** 单聊的对方：收到的消息是发送人，发出的消息是接收人 */
    private static String peerOf(Message msg) {
        // Only an is_come that parseInt reads as 1 counts as received; any other value, including
        // an unreadable one, is treated as sent.
        return StringUtil.parseInt(msg.is_come) == 1 ? msg.sender_id : msg.receiver_id;
    }

    private static boolean isGroup(Message msg) {
        return !TextUtils.isEmpty(msg.group_id);
    }

    /**
     * Chat types take the group name (or a generic group label) or the peer's friend name, and a
     * lookup failure is treated like a missing name; other types take their title from MsgTypeBiz,
     * or a generic system label if that throws.
     */
    private String getThreadName(Message msg, int type) {
        if (MsgTypeBiz.isChat(type)) {
            String name = null;
            try {
                if (isGroup(msg)) {
                    name = groupDao.findGroupNameById(mContext, msg.group_id);
                    if (TextUtils.isEmpty(name)) {
                        name = "群聊";
                    }
                } else {
                    name = friendDao.findFriendNameById(mContext, peerOf(msg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return TextUtils.isEmpty(name) ? "未知联系人" : name;
        }
        try {
            return MsgTypeBiz.getJiaXiaoTitle(type);
        } catch (Exception e) {
            return "系统消息";
        }
    }

    /**
     * Every branch sets an image because the ImageView may be recycled from another row; a
     * friend's picture is loaded from the API base URL joined with the stored header path.
     */
    private void bindHeader(ImageView header, Message msg, int type) {
        if (MsgTypeBiz.isChat(type)) {
            if (isGroup(msg)) {
                header.setImageResource(R.drawable.g_default_header);
                return;
            }
            Friend friend = null;
            try {
                friend = friendDao.findFriendById(mContext, peerOf(msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (friend != null && !TextUtils.isEmpty(friend.getHeader_image_url())) {
                imageLoader.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url(),
                        header, headerOptions);
            } else {
                header.setImageResource(R.drawable.f_default_header);
            }
        } else {
            header.setImageResource(R.drawable.ico_tongzhigonggao);
        }
    }

    /**
     * 摘要：同通知栏的文字(Message.parseNotifyContent)；它不认的类型取正文(正文是 JSON 时取其中的 content 或 title)
     */
    private String getSummary(Message msg) {
        // parseNotifyContent is only asked when a type is set; an empty result falls through to
        // the message content.
        String summary = msg.message_type != null ? msg.parseNotifyContent() : "";
        if (!TextUtils.isEmpty(summary)) {
            return summary;
        }
        String content = StringUtil.getNotNullStr(msg.content).trim();
        // Example: {"title":"A"} yields A; {"content":"B","title":"A"} yields B because content is
        // checked first; text that starts with { but does not parse is shown unchanged.
        if (content.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("content")) {
                    return json.optString("content");
                } else if (json.has("title")) {
                    return json.optString("title");
                }
            } catch (Exception e) {
                // 不是 JSON，按原文显示
            }
        }
        return content;
    }

    /**
     * 该会话中收到且未读的消息数；通知(10)取通知页未读的条数(同首页的通知数)，读通知页时清零
     */
    @SuppressWarnings("unchecked")
    private long countUnread(Message msg, int type) {
        try {
            // Type 10 reads its count from MessageThemeDBO instead of the message table.
            if (type == 10) {
                return new MessageThemeDBO().queryNoReadNum(10);
            }
            RuntimeExceptionDao<Message, Integer> dao = DBO.getInstance(mContext).getDao(Message.class);
            QueryBuilder<Message, Integer> builder = dao.queryBuilder();
            Where<Message, Integer> where = builder.where();
            // Chat rows count received unread messages of types 1-4 in that group, or from the
            // peer with no group; other types count received unread rows of that type alone. Any
            // failure returns 0, which hides the badge.
            if (MsgTypeBiz.isChat(type)) {
                if (isGroup(msg)) {
                    where.and(where.eq(Message.IS_READ, 0), where.eq(Message.IS_COME, 1),
                            where.in(Message.MESSAGE_TYPE, 1, 2, 3, 4), where.eq(Message.GROUP_ID, msg.group_id));
                } else {
                    // 收到的单聊消息：发送人就是对方
                    where.and(where.eq(Message.IS_READ, 0), where.eq(Message.IS_COME, 1),
                            where.in(Message.MESSAGE_TYPE, 1, 2, 3, 4), where.eq(Message.SENDER_ID, peerOf(msg)),
                            where.or(where.isNull(Message.GROUP_ID), where.eq(Message.GROUP_ID, "")));
                }
            } else {
                where.and(where.eq(Message.IS_READ, 0), where.eq(Message.IS_COME, 1),
                        where.eq(Message.MESSAGE_TYPE, type));
            }
            return builder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Child views cached as the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView header;
        TextView name;
        TextView chat;
        TextView time;
        TextView noticePop;
    }
}
