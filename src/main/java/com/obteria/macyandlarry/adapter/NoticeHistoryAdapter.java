/*
 * Renders a history of notice threads as an expandable list: each group is one notice and its
 * children are that notice's comments. getGroupView fills a group row in several steps: the sender
 * from the local friend table, the text, the pictures and voice clips, the time, the read counters
 * and the action button. Which widgets appear depends on whether the current user is a teacher and
 * also the notice's sender. The user is read once in the constructor. Each button and media click
 * is passed to the optional NoticeHistoryListener, which is checked for null when the click
 * happens, so it can be set after construction.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.listener.NoticeHistoryListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedListView;
import com.obteria.macyandlarry.widget.NineGridlayout;
import com.obteria.macyandlarry.widget.comment.CommentExpandAdapter;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeHistoryAdapter extends CommentExpandAdapter {
    private final Context mcontext;
    private final List<MessageTheme> mdata;
    private final ImageLoader instance;
    private final DisplayImageOptions headerOptions;
    private final DisplayImageOptions thumbImgOptions;
    private LayoutInflater mInflater;
    private final FriendDao friendDao;
    /**
     * Fixed when the adapter is built, together with user. A change of login needs a new adapter.
     */
    private boolean isTeacher = false;
    private final User user;
    private NoticeHistoryListener historyListener;

    public NoticeHistoryAdapter(Context context, CommentExpandableListView exListView, List<MessageTheme> items) {
        super(exListView);
        mcontext = context;
        mdata = items;
        instance = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.mInflater = LayoutInflater.from(this.mcontext);
        friendDao = new FriendDao();
        user = ProcessUtil.getUser(mcontext);
        isTeacher = user.isTeacher();
    }

    public void setHistoryListener(NoticeHistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * Builds the text "<prefix><no_read_num>/<total>", with only the first number in blue. For
     * example, with no_read_num "3" and total "10", the 3-character prefix sets start=3 and end=4.
     * The text is then 7 characters long: black over 0..3, blue over 3..4, black over 4..7. Null
     * values become strings through getNotNullStr, so the span offsets stay inside the text.
     */
    private SpannableString getReadInfo(MessageTheme data) {
        String retStr = "已阅:";
        int start = retStr.length();
        String notStr = StringUtil.getNotNullStr(data.no_read_num);
        int end = start + notStr.length();
        String totalStr = StringUtil.getNotNullStr(data.getTotal_num());
        retStr = retStr + notStr + "/" + totalStr;
        SpannableString ret = new SpannableString(retStr);
        ret.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new ForegroundColorSpan(Color.BLACK), end, retStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Parses create_at and formats it again with the same pattern, which evens out how it is
     * written. If parsing or formatting throws, the row shows an empty time instead of failing.
     */
    private String getTimeStr(MessageTheme data) {
        String ret = "";
        try {
            ret = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(data.create_at, "yyyy-MM-dd HH:mm"),
                    "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getGroupCount() {
        return mdata != null ? mdata.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ThemeComment> commentList = mdata.get(groupPosition).commentList;
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mdata.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mdata.get(groupPosition).commentList.get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MessageTheme itemData = (MessageTheme) getGroup(groupPosition);
        View groupView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice_history_group, null);
        }
        groupView = convertView;

        // The row is inflated without a parent. loadUserInfo clears the name before the lookup, so
        // a sender missing from the local table leaves the name blank instead of showing the old
        // one.
        loadUserInfo(groupView, itemData.sender_id);
        TextView tv_content = ViewHolder.get(groupView, R.id.tv_content);
        tv_content.setText(itemData.text);
        loadAttach(groupView, itemData);
        TextView tv_time = ViewHolder.get(groupView, R.id.tv_time);
        tv_time.setText(getTimeStr(itemData));

        loadReadStatic(groupView, itemData);
        loadRemindInfo(groupView, itemData);
        // convertView and groupView are the same object here, so the reply button is looked up in
        // the row being returned.
        loadReply(convertView, groupPosition, itemData);
        loadReadDetail(groupView, itemData);

        return groupView;

    }

    /**
     * Hidden when the notice has no read detail, so a recycled row does not show text left over
     * from another notice.
     */
    private void loadReadDetail(View groupView, MessageTheme itemData) {
        TextView tv_read_detail = ViewHolder.get(groupView, R.id.tv_realse_detail);
        SpannableStringBuilder readDetail = itemData.getReadDetail();
        if (readDetail != null) {
            tv_read_detail.setVisibility(View.VISIBLE);
            tv_read_detail.setText(readDetail);
        } else {
            tv_read_detail.setVisibility(View.GONE);
        }
    }

    private void loadReply(final View convertView, final int groupPosition, final MessageTheme itemData) {
        Button btn_reply = ViewHolder.get(convertView, R.id.btn_reply);
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListener != null) {
                    // The callback receives the row view, the group position and the notice, so
                    // the listener can place a reply box against that row.
                    historyListener.onReplyClick(convertView, groupPosition, itemData);
                }
            }
        });
    }

    /**
     * The sender, when a teacher, sees "remind", or "all read" and disabled once is_all_post_read
     * is 1. Anyone else sees a "has read" button that is disabled once is_post_read is 1. A
     * disabled button delivers no clicks, so a listener left from an earlier bind does not fire.
     */
    private void loadRemindInfo(View groupView, final MessageTheme itemData) {
        final Button btn_remind = ViewHolder.get(groupView, R.id.btn_accept);
        boolean isSelf = isSelf(itemData);
        if (isTeacher && isSelf) {
            // Only the value 1 counts as all read. Any other value keeps the remind action live.
            if (itemData.is_all_post_read == 1) {
                btn_remind.setText(R.string.all_read);
                btn_remind.setEnabled(false);
            } else {
                btn_remind.setEnabled(true);
                btn_remind.setText(R.string.btn_remind);
                btn_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (historyListener != null) {
                            historyListener.onRemindClick(itemData);
                        }
                    }
                });
            }
        } else {
            btn_remind.setText(R.string.btn_has_read);
            if (itemData.is_post_read == 1) {
                btn_remind.setEnabled(false);
            } else {
                btn_remind.setEnabled(true);
                btn_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (historyListener != null) {
                            historyListener.onReadClick(itemData);
                        }
                    }
                });
            }
        }
    }

    private boolean isSelf(MessageTheme itemData) {
        String sender_id = itemData.sender_id;
        String userId = user.getUserId();
        // An empty or null sender_id is never treated as the current user, so such a notice takes
        // the reader branch.
        return !TextUtils.isEmpty(sender_id) && sender_id.equals(userId);
    }

    private void loadReadStatic(View groupView, MessageTheme itemData) {
        boolean isSelf = isSelf(itemData);
        TextView tv_statu = ViewHolder.get(groupView, R.id.tv_statu);
        // The read counter uses the same teacher-and-sender test as the remind button, so the two
        // stay consistent.
        if (isTeacher && isSelf) {
            tv_statu.setVisibility(View.VISIBLE);
            tv_statu.setText(getReadInfo(itemData));
        } else {
            tv_statu.setVisibility(View.GONE);
        }
    }

    private void loadAttach(View groupView, MessageTheme itemData) {
        NineGridlayout gv_catlist = ViewHolder.get(groupView, R.id.gv_catlist);
        FixedListView lv_voice_list = ViewHolder.get(groupView, R.id.lv_voice_list);
        List<AttachDescription> attachList = itemData.getAttach_list();
        // Attachments are split by type code. Types other than the two listed are skipped without
        // any notice, and each kind of widget is shown only when its list is non-empty.
        if (attachList != null && attachList.size() > 0) {
            List<AttachDescription> voiceList = new ArrayList<>();
            List<AttachDescription> picList = new ArrayList<>();
            // "1001" marks pictures, "1002" marks voice clips
            for (AttachDescription item : attachList) {
                if ("1001".equals(item.type)) {
                    picList.add(item);
                } else if ("1002".equals(item.type)) {
                    voiceList.add(item);
                }
            }
            if (picList.size() > 0) {
                gv_catlist.setVisibility(View.VISIBLE);
                // Picture taps are forwarded with the same callback signature as the voice list,
                // so one listener method handles both.
                gv_catlist.setInternalClickLisener(new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                        if (historyListener != null) {
                            historyListener.OnInternalClick(convertView, itemView, position, item);
                        }
                    }
                });
                gv_catlist.setImagesData(picList);
            } else {
                gv_catlist.setVisibility(View.GONE);
            }
            if (voiceList.size() > 0) {
                lv_voice_list.setVisibility(View.VISIBLE);
                // A new voice adapter is built on every bind. This is what replaces the previous
                // notice's clips on a recycled row.
                AudioAttachAdapter voiceAdapter = new AudioAttachAdapter(mcontext, voiceList);
                voiceAdapter.setOnInViewClickListener(R.id.iv_voice_anim, new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
                        if (historyListener != null) {
                            historyListener.OnInternalClick(convertView, itemView, position, item);
                        }
                    }
                });
                lv_voice_list.setAdapter(voiceAdapter);
            } else {
                lv_voice_list.setVisibility(View.GONE);
            }
        } else {
            gv_catlist.setVisibility(View.GONE);
            lv_voice_list.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo(View groupView, String sender_id) {
        try {
            ImageView iv_header = ViewHolder.get(groupView, R.id.iv_header);
            TextView tv_name = ViewHolder.get(groupView, R.id.tv_name);
            tv_name.setText("");
            // Looks up the sender only in the local friend table. When there is no entry, the name
            // stays cleared and the header image keeps whatever it showed last.
            Friend senderinfo = friendDao.findFriendById(mcontext, sender_id);
            if (senderinfo != null) {
                if (!TextUtils.isEmpty(senderinfo.getRealName())) {
                    tv_name.setText(senderinfo.getRealName());
                }
                String headerImageUrl = senderinfo.getHeader_image_url();
                tv_name.setText(senderinfo.getRealName());
                // The stored header path is joined to the configured base URL. The default header
                // drawable in headerOptions covers loading and failure.
                instance.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + headerImageUrl, iv_header, headerOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice_comment, null);
        }
        View view_line = com.valrivel.common.adapter.ViewHolder.get(convertView, R.id.view_line);
        // The divider shows only above the first comment, separating the comment block from its
        // notice.
        if (childPosition == 0) {
            view_line.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
        }

        ThemeComment comment = (ThemeComment) getChild(groupPosition, childPosition);
        TextView tv_comment = (TextView) com.valrivel.common.adapter.ViewHolder.get(convertView, R.id.tv_comment);
        final View finalConvertView = convertView;
        // Positions are captured for each bind, so a recycled child view reports the comment it
        // currently shows.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListener != null) {
                    historyListener.onChildClick(finalConvertView,groupPosition,childPosition);
                }
            }
        });
        // The comment entity writes its own formatted text into the TextView.
        comment.buildComment(mcontext, tv_comment);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
