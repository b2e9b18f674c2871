/*
 * Composes an outgoing message, sends it through NoticeApi and records it locally as sent, or
 * keeps it as a draft. onCreate reads the type and title, wires the views, then either restores
 * the recipient selection from saved state or fills the screen from a forwarded message; the
 * recipient, template, camera and gallery pickers all report back through onActivityResult.
 * Sending builds one Message whose content is JSON, and on success saves a sent record and deletes
 * the draft being edited. select_info, the inherited attachList, draftMessageId and the sent flag
 * together decide whether leaving offers a draft.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.base.BaseMsgActivity;
import com.obteria.macyandlarry.adapter.AttachAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发通知/提醒/作业：选择收信人(通讯录树)、选择模版、输入内容、添加图片附件后发送。
 * <p>
 * extras：message_type(消息类型)、title(标题，如“发提醒”)、forward_message(重新编辑的消息或草稿)。
 * 发送成功的消息存入本地消息表(is_come=0)，在发送记录里可以看到；未发送的内容可存为草稿
 * (message_id 为负数)。
 * <p>
 * 通知(类型10)的发送界面 notice.NoticeSendActivity 与本界面相同，只是换成按主题发布。
 */
public class SendNoticeActivity extends BaseMsgActivity implements View.OnClickListener,
        BaseListAdapter.OnInternalClickListener {

    /** 选择收信人 */
    protected static final int REQUEST_CONTACTS = 1;
    /** 选择模版 */
    protected static final int REQUEST_TEMPLATE = 2;
    /** 拍照 */
    protected static final int REQUEST_CAMERA = 3;
    /** 相册选图 */
    protected static final int REQUEST_PHOTO = 4;

    /** 附件最多张数 */
    protected static final int MAX_ATTACH = 9;

    /**
     * Taken from the message_type extra, or NOTECTS when absent; it decides the title, the picker
     * type and the subject.
     */
    protected int message_type;
    protected String title;
    /**
     * Current recipients; null or an empty selection blocks sending and shows the prompt text. It
     * survives recreation through onSaveInstanceState.
     */
    protected SelectInfo select_info;

    protected EditText et_edit_message;
    protected TextView tv_select_contacts_name;
    protected TextView tv_select_contacts_num;
    protected TextView tv_select_template_info;
    protected FixedGridView lv_media;
    /**
     * Wraps the inherited attachList itself, so direct changes to that list need
     * notifyDataSetChanged before they show.
     */
    protected AttachAdapter attachAdapter;

    /** 正在编辑的草稿的 message_id，发送或重新存草稿时删除 */
    private String draftMessageId;
    /** 已发送，退出时不再提示存草稿 */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_notice);
        loadIntent();
        initView();
        // On recreation only the saved selection is shown and forward_message is not loaded again,
        // so the original extras do not overwrite the user's edits.
        if (savedInstanceState != null) {
            select_info = (SelectInfo) savedInstanceState.getSerializable("select_info");
            showSelectInfo();
        } else {
            loadContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for a null selection, so the restore reads null and showSelectInfo
        // shows the prompt.
        if (select_info != null) {
            outState.putSerializable("select_info", select_info);
        }
    }

    private void loadIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message_type = bundle.getInt("message_type", Constants.GroupTreeType.NOTECTS);
            title = bundle.getString("title");
        } else {
            message_type = Constants.GroupTreeType.NOTECTS;
        }
        // An empty or missing title becomes "发" followed by the type's title.
        if (TextUtils.isEmpty(title)) {
            title = "发" + MsgTypeBiz.getJiaXiaoTitle(message_type);
        }
    }

    private void initView() {
        showBackWithTitle(title);
        // 返回时先问是否保存草稿
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // Both back views go through onBackPressed, so the draft prompt covers the toolbar as well
        // as the hardware key.
        findViewById(R.id.iv_left_back).setOnClickListener(backListener);
        findViewById(R.id.rl_left_back).setOnClickListener(backListener);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("发送");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);

        Button btn_right2 = (Button) findViewById(R.id.btn_right2);
        // Subclasses turn the send-history button off by overriding showSendHistory.
        if (showSendHistory()) {
            btn_right2.setText(R.string.send_history);
            btn_right2.setVisibility(View.VISIBLE);
            btn_right2.setOnClickListener(this);
        } else {
            btn_right2.setVisibility(View.GONE);
        }

        tv_select_contacts_name = (TextView) findViewById(R.id.tv_select_contacts_name);
        tv_select_contacts_num = (TextView) findViewById(R.id.tv_select_contacts_num);
        tv_select_template_info = (TextView) findViewById(R.id.tv_select_template_info);
        et_edit_message = (EditText) findViewById(R.id.et_edit_message);
        findViewById(R.id.ll_select).setOnClickListener(this);
        findViewById(R.id.btn_select_contacts).setOnClickListener(this);
        findViewById(R.id.ll_select_template).setOnClickListener(this);
        findViewById(R.id.btn_select_template).setOnClickListener(this);
        findViewById(R.id.ib_camera).setOnClickListener(this);
        findViewById(R.id.ib_photo).setOnClickListener(this);

        lv_media = (FixedGridView) findViewById(R.id.lv_media);
        attachAdapter = new AttachAdapter(getContext(), attachList, (ScrollView) findViewById(R.id.sv_edit));
        // Taps on an attachment image reach OnInternalClick with that attachment as the item.
        attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
        lv_media.setAdapter(attachAdapter);
    }

    /**
     * 是否显示“发送记录”按钮
     */
    protected boolean showSendHistory() {
        return true;
    }

    /**
     * 通讯录树的类型：只有提醒(6)、作业(7)、19 会把选中的收信人返回，其余按提醒选人
     */
    protected int getContactPickerType() {
        if (message_type == Constants.GroupTreeType.NOTECTS || message_type == Constants.GroupTreeType.HOMEWORK
                || message_type == Constants.GroupTreeType.QINGJIA) {
            // These three types keep their own picker type; every other type opens the picker as
            // NOTECTS.
            return message_type;
        }
        return Constants.GroupTreeType.NOTECTS;
    }

    /**
     * 重新编辑的消息(或草稿)填入界面
     */
    protected void loadContent() {
        Bundle bundle = getIntent().getExtras();
        Message forward = bundle == null ? null : (Message) bundle.getSerializable("forward_message");
        if (forward == null) {
            return;
        }
        // A negative id marks a draft: "-123" is remembered so it is deleted after a send or a new
        // save, while a positive id is only copied into a new message.
        if (StringUtil.parseLong(forward.message_id) < 0) {
            draftMessageId = forward.message_id;
        }
        select_info = forward.getSelect_info();
        showSelectInfo();
        // Content built by buildMessage is JSON, so only its text goes into the editor; getText
        // handles plain text too.
        String text = getText(forward.getContent());
        if (!TextUtils.isEmpty(text)) {
            et_edit_message.setText(text);
            et_edit_message.setSelection(text.length());
        }
        List<AttachDescription> list = forward.getAttach_list();
        // The forwarded attachments replace the current list instead of being added to it.
        if (list != null) {
            attachList.clear();
            attachList.addAll(list);
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 内容 JSON 的 content，不是 JSON 时原样返回
     */
    private String getText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(content);
            // optString gives an empty string when the object has no content key, which leaves the
            // editor empty.
            return json.optString("content");
        } catch (Exception e) {
            // Plain text makes the JSON parse throw, so it is shown whole.
            return content;
        }
    }

    /**
     * 显示选中的收信人名字和人数(“共N个”，数字红色)
     */
    protected void showSelectInfo() {
        if (select_info == null || select_info.isNoSelected()) {
            tv_select_contacts_name.setText(R.string.click_to_select_contacts);
            tv_select_contacts_num.setText("");
            return;
        }
        String names = select_info.getSelectedName();
        // A selection without names still gets a generic label.
        tv_select_contacts_name.setText(TextUtils.isEmpty(names) ? "已选择联系人" : names);
        int num = select_info.getReceiverNum();
        if (num > 0) {
            String str = "共" + num + "个";
            SpannableString ss = new SpannableString(str);
            // Colours only the digits: for 12 the text "共12个" has length 4, and the span covers
            // positions 1 to 3, which is "12".
            ss.setSpan(new ForegroundColorSpan(Color.RED), 1, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_select_contacts_num.setText(ss);
        } else {
            tv_select_contacts_num.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                send();
                break;
            case R.id.btn_right2:
                Bundle bundle = new Bundle();
                bundle.putInt("message_type", message_type);
                bundle.putString("title", getString(R.string.send_history));
                openActivity(SendNoticesLogActivity.class, bundle);
                break;
            case R.id.ll_select:
            case R.id.btn_select_contacts:
                Intent contacts = new Intent(getContext(), GroupTreeActivity.class);
                // The picker gets the mapped type rather than message_type itself; see
                // getContactPickerType.
                contacts.putExtra("message_type", getContactPickerType());
                startActivityForResult(contacts, REQUEST_CONTACTS);
                break;
            case R.id.ll_select_template:
            case R.id.btn_select_template:
                startActivityForResult(new Intent(getContext(), TemplateGroupActivity.class), REQUEST_TEMPLATE);
                break;
            case R.id.ib_camera:
                // The count is checked before the camera or gallery opens, not when the picture
                // comes back.
                if (checkAttachCount()) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
                break;
            case R.id.ib_photo:
                if (checkAttachCount()) {
                    Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pick.setType("image/*");
                    startActivityForResult(pick, REQUEST_PHOTO);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkAttachCount() {
        // With nine attachments already in the list, the tenth pick is refused with a toast.
        if (attachList.size() >= MAX_ATTACH) {
            showToast(getString(R.string.select_max_tips));
            return false;
        }
        return true;
    }

    /**
     * 点附件图片：询问是否删除
     */
    @Override
    public void OnInternalClick(View convertView, View clickView, Integer position, Object item) {
        // The item is captured so the dialog's delete acts on the attachment that was tapped.
        final AttachDescription attach = (AttachDescription) item;
        showAlertDialog(getString(R.string.tip), "是否删除该附件？", "删除", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachList.remove(attach);
                        attachAdapter.notifyDataSetChanged();
                    }
                }, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CONTACTS:
                SelectInfo info = (SelectInfo) data.getSerializableExtra("select_info");
                if (info != null) {
                    // A result without select_info keeps the previous recipients.
                    select_info = info;
                    showSelectInfo();
                }
                break;
            case REQUEST_TEMPLATE:
                String template = data.getStringExtra("template_content");
                if (!TextUtils.isEmpty(template)) {
                    // A template replaces the whole text rather than being inserted into it, and
                    // the cursor moves to its end.
                    et_edit_message.setText(template);
                    et_edit_message.setSelection(template.length());
                    tv_select_template_info.setText("已使用模版");
                }
                break;
            case REQUEST_CAMERA:
                Bundle extras = data.getExtras();
                // A capture intent without an output location returns a small bitmap in the data
                // extra; it is written to a timestamped file so addPicture gets a path.
                Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
                if (bitmap != null) {
                    File file = FileUtil.createFile(Constants.IMAGE_PATH, "camera_" + System.currentTimeMillis() + ".jpg");
                    ImageUtil.saveImage(file.getAbsolutePath(), bitmap);
                    addPicture(file.getAbsolutePath());
                } else if (data.getData() != null) {
                    addPicture(ImageUtil.getPath(getContext(), data.getData()));
                }
                break;
            case REQUEST_PHOTO:
                addPicture(ImageUtil.getPath(getContext(), data.getData()));
                break;
            default:
                break;
        }
    }

    /**
     * 加一张图片附件：原图采样压缩后上传，另生成缩略图
     */
    protected void addPicture(String path) {
        // A missing path and a zero-length file get different toasts; neither adds an attachment.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            showToast("图片读取失败");
            return;
        }
        if (new File(path).length() == 0) {
            showToast(getString(R.string.maxsize_zero_tip));
            return;
        }
        AttachDescription attach = new AttachDescription();
        attach.type = "1001";
        File source = PictureUtil.getSampOriginalPic(path);
        // If the sampled copy is empty the original path is uploaded, and the thumbnail in turn
        // falls back to that source image.
        attach.setSourseImgUrl(FileUtil.isEmptyFile(source) ? path : source.getAbsolutePath());
        File thumb = PictureUtil.getThumbnail(path);
        attach.setThumbImgUrl(FileUtil.isEmptyFile(thumb) ? attach.getSourseImgUrl() : thumb.getAbsolutePath());
        attachAdapter.add(attach);
    }

    /**
     * 检查后发送
     */
    private void send() {
        // Recipients are checked first; after that, either text or at least one attachment is
        // enough to send.
        if (select_info == null || select_info.isNoSelected()) {
            showToast(getString(R.string.select_contacts));
            return;
        }
        String text = et_edit_message.getText().toString().trim();
        if (TextUtils.isEmpty(text) && attachList.isEmpty()) {
            showToast(getString(R.string.hint_notice_content));
            return;
        }
        // The progress text differs when attachments have to be uploaded.
        showPD(attachList.isEmpty() ? getString(R.string.perform_send_hint) : getString(R.string.uploadtip));
        // A copy of the list is passed so later edits in the grid do not change the message in
        // flight.
        doSend(select_info, text, new ArrayList<AttachDescription>(attachList));
    }

    /**
     * 发送：消息内容为 {"subject":类型名,"content":文字,"url":[附件]}，附件先上传再发文字
     */
    protected void doSend(SelectInfo info, String text, List<AttachDescription> attaches) {
        final Message notice = buildMessage(info, text, attaches);
        // Type 10 is the notice type named in the class comment; the flag is passed on to
        // NoticeApi.
        final boolean isNotice = message_type == 10;
        // The processor stores the sent record, and the listener then closes the screen; on error
        // the screen stays open with its content.
        LocalProcessor<Message> processor = new LocalProcessor<Message>() {
            @Override
            public void save2Local(Context ctx, Message response) throws DBError {
                saveSentMessage(ctx, notice, response);
            }
        };
        Response.Listener<Message> listener = new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                onSendSuccess();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSendError(error);
            }
        };
        NoticeApi.sendNotice(getContext(), isNotice, notice, listener, errorListener, processor);
    }

    /**
     * 服务器返回的消息(没有时用发出的消息)存入本地，作为发送记录；编辑的草稿随之删除
     */
    private void saveSentMessage(Context ctx, Message sent, Message response) {
        // Server values win; each empty field is filled from the message that was sent.
        Message log = response != null ? response : sent;
        if (TextUtils.isEmpty(log.message_id)) {
            // A fresh positive id keeps the record from being read as a draft later.
            log.message_id = "" + System.currentTimeMillis();
        }
        if (log.message_type == null) {
            log.message_type = message_type;
        }
        if (TextUtils.isEmpty(log.content)) {
            log.content = sent.content;
        }
        if (TextUtils.isEmpty(log.created_at)) {
            log.created_at = sent.created_at;
        }
        if (TextUtils.isEmpty(log.sender_id)) {
            log.sender_id = sent.sender_id;
        }
        if (TextUtils.isEmpty(log.message_source)) {
            log.message_source = "1";
        }
        // Recipients are always copied from the built message, replacing any value in the
        // response.
        log.select_info = sent.select_info;
        // is_come 0 marks the record as outgoing, which is how sent messages are kept for the send
        // history.
        log.is_come = 0;
        log.is_read = 1;
        MessageDao dao = new MessageDao();
        dao.insertMsg(ctx, log);
        // The edited draft is deleted only after the sent record has been inserted.
        if (draftMessageId != null) {
            dao.deleteMsgById(ctx, draftMessageId);
        }
    }

    protected void onSendSuccess() {
        dismissPD();
        // sent makes onBackPressed finish without the draft prompt.
        sent = true;
        showToast(getString(R.string.notice_send_ok));
        // RESULT_OK tells the caller that a message went out.
        setResult(RESULT_OK);
        finish();
    }

    protected void onSendError(VolleyError error) {
        dismissPD();
        // ErrorHelper turns the Volley error into text; the screen stays open so the user can
        // retry.
        String errorMsg = new ErrorHelper().getMessage(getContext(), error);
        showToast(getString(R.string.send_failure_tip) + ":" + errorMsg);
    }

    protected Message buildMessage(SelectInfo info, String text, List<AttachDescription> attaches) {
        Message notice = new Message();
        // The sender is the logged-in user's id.
        notice.sender_id = ProcessUtil.getUser(getContext()).getUserId();
        notice.message_type = message_type;
        notice.receiver_type = info.getReceiveType();
        // The selection is kept as a JSON string, which saveSentMessage copies into the sent
        // record.
        notice.select_info = GsonUtil.toJson(info);
        notice.is_come = 0;
        notice.is_read = 1;
        notice.send_state = 0;
        // The creation time comes from the device clock in the pattern shown.
        notice.created_at = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // LinkedHashMap keeps the keys in the order subject, content, url in the JSON.
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("subject", MsgTypeBiz.getJiaXiaoTitle(message_type));
        content.put("content", text);
        content.put("url", attaches);
        notice.content = GsonUtil.toJson(content);
        return notice;
    }

    /**
     * 界面上是否有未发送的内容
     */
    protected boolean hasContent() {
        // Text, an attachment or a recipient each count as content worth a draft.
        return !TextUtils.isEmpty(et_edit_message.getText().toString().trim()) || !attachList.isEmpty()
                || (select_info != null && !select_info.isNoSelected());
    }

    /**
     * 存草稿：message_id 为负数的发出消息
     */
    protected void saveDraft() {
        // An empty SelectInfo lets a draft be saved before any recipients are picked.
        SelectInfo info = select_info != null ? select_info : new SelectInfo();
        Message draft = buildMessage(info, et_edit_message.getText().toString().trim(),
                new ArrayList<AttachDescription>(attachList));
        // The leading minus makes loadContent treat the record as a draft: "-" followed by the
        // current millis.
        draft.message_id = "-" + System.currentTimeMillis();
        MessageDao dao = new MessageDao();
        if (draftMessageId != null) {
            // The old draft is removed first, so saving again replaces it rather than adding a
            // second copy.
            dao.deleteMsgById(getContext(), draftMessageId);
        }
        dao.insertMsg(getContext(), draft);
        // A later save or a send then deletes this new draft.
        draftMessageId = draft.message_id;
        LogUtil.d("草稿已保存：" + draft.message_id);
    }

    @Override
    public void onBackPressed() {
        // After a send, or with nothing entered, the screen closes without asking.
        if (sent || !hasContent()) {
            finish();
            return;
        }
        showAlertDialog(getString(R.string.tip), "是否保存为草稿？", "保存", "不保存",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDraft();
                        showToast("已保存草稿");
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }
}
