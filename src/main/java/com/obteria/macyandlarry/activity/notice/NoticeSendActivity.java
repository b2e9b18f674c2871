/*
 * Provides a send screen for type-10 notices that keeps the parent send screen's UI and routes
 * publishing and drafts through a NoticePulishPresenter. When the screen loads, loadContent fixes
 * the message type and, if the presenter holds a draft, restores its recipients, text and
 * attachments. doSend and saveDraft both turn the screen's state into a MessageTheme with
 * buildTheme and pass it to the presenter. The presenter reports back through the
 * INoticePublishView callbacks, which map onto the parent's progress dialog and its send success
 * and error handling.
 */
package com.obteria.macyandlarry.activity.notice;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.SendNoticeActivity;
import com.obteria.macyandlarry.business.notice.publish.INoticePublishView;
import com.obteria.macyandlarry.business.notice.publish.NoticePublishModelImple;
import com.obteria.macyandlarry.business.notice.publish.NoticePulishPresenter;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发通知(类型10)：与 SendNoticeActivity 同一个界面，发送时按通知主题发布(附件先上传)，
 * 发布结果存入通知列表；草稿只保留一份，打开时自动填入。
 * <p>
 * extras：message_type(10)、title(“发通知”)。
 */
public class NoticeSendActivity extends SendNoticeActivity implements INoticePublishView {

    private static final int NOTICE_TYPE = 10;

    private NoticePulishPresenter presenter;

    /**
     * Created on first use, so loadContent, doSend and saveDraft all talk to the same presenter,
     * which is bound to this activity as its view.
     */
    private NoticePulishPresenter getPresenter() {
        if (presenter == null) {
            presenter = new NoticePulishPresenter(new NoticePublishModelImple(), this);
        }
        return presenter;
    }

    @Override
    protected boolean showSendHistory() {
        // 已发的通知在通知列表里
        return false;
    }

    /**
     * 通讯录树按“提醒”选人(类型10在通讯录树里是加群成员)
     */
    @Override
    protected int getContactPickerType() {
        return Constants.GroupTreeType.NOTECTS;
    }

    /**
     * 有草稿时填入草稿
     */
    @Override
    protected void loadContent() {
        // Set before the draft lookup, so the type is 10 even when there is no draft and the
        // method returns early.
        message_type = NOTICE_TYPE;
        MessageTheme draft = getPresenter().getDraft();
        if (draft == null) {
            return;
        }
        // The draft replaces the current selection, and showSelectInfo redraws the recipients from
        // it.
        select_info = draft.getSelect_info();
        showSelectInfo();
        if (!TextUtils.isEmpty(draft.text)) {
            // Moving the selection to the text length puts the cursor after the restored text.
            et_edit_message.setText(draft.text);
            et_edit_message.setSelection(draft.text.length());
        }
        List<AttachDescription> list = draft.getAttach_list();
        if (list != null) {
            // Cleared first so the draft's attachments replace the list rather than being appended
            // to it; the adapter must then be told to redraw.
            attachList.clear();
            attachList.addAll(list);
            attachAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void doSend(SelectInfo info, String text, List<AttachDescription> attaches) {
        getPresenter().publish(buildTheme(info, text, attaches));
    }

    @Override
    protected void saveDraft() {
        // A missing selection becomes an empty SelectInfo because buildTheme serializes it and
        // calls buildallUserIds on it; the attachment list is passed as a new ArrayList, so later
        // changes to attachList don't change the draft's list.
        MessageTheme draft = buildTheme(select_info != null ? select_info : new SelectInfo(),
                et_edit_message.getText().toString().trim(), new ArrayList<AttachDescription>(attachList));
        // The draft id is a minus sign followed by the current epoch milliseconds.
        draft.id = "-" + System.currentTimeMillis();
        getPresenter().saveDraft(draft);
    }

    private MessageTheme buildTheme(SelectInfo info, String text, List<AttachDescription> attaches) {
        MessageTheme theme = new MessageTheme();
        // The sender is the logged-in user's id, and the same SelectInfo is stored twice: as JSON
        // in select_info and as the receiver ids built from it.
        theme.sender_id = ProcessUtil.getUser(getContext()).getUserId();
        theme.message_type = NOTICE_TYPE;
        theme.text = text;
        theme.select_info = GsonUtil.toJson(info);
        theme.receivers = info.buildallUserIds();
        // The timestamp uses the local clock, formatted like "2024-05-01 08:30:00".
        theme.create_at = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // Every theme, whether published or saved as a draft, gets is_come 0 and is_read 1.
        theme.is_come = 0;
        theme.is_read = 1;
        theme.setAttach_list(attaches);
        return theme;
    }

    @Override
    public void showLoading() {
        showPD(getString(R.string.perform_send_hint));
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        // Presenter errors reuse the parent's send-failure handling unchanged.
        onSendError(error);
    }

    @Override
    public void onPublishSuccess() {
        onSendSuccess();
    }
}
