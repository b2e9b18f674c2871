/*
 * Fetches one-to-one messages from the server after a push and stores them. route fetches the
 * batch through PushApi for msgType and creates the DAO. save relies on both fields, so route must
 * run first. It fills voice lengths, refreshes friend and group data for each message, inserts the
 * batch, hands it to other business handling and stores the new sync times. sendNotify shows a
 * notification for the first message of the batch.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.MediaUtil;
import com.obteria.macyandlarry.util.NotifiyHelper;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.json.JSONObject;

public class SingleChatBiz extends BaseMsgBiz {
    /**
     * Set by route; when it is null, route and save both report false.
     */
    protected MessageGroupInfo messageGroupInfo;
    protected MessageDao beanDao;

    public SingleChatBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        super.route();
        /*******
         * 一对一聊天记录入库还执行相关业务，首先取聊天记录
         * 先获取聊天记录
         */
        messageGroupInfo = PushApi.getP2pMessages(mcontext, msgType);
        beanDao = new MessageDao();
        return messageGroupInfo != null;
    }

    @Override
    public boolean save() throws Exception {
        super.save();
        // Only a null batch gives false; a batch with a null list, or a failed insert, still
        // returns true.
        boolean result = true;
        if (messageGroupInfo != null && messageGroupInfo.getMsgList() != null) {
            prepareSave();
            if (beanDao.insert(messageGroupInfo.getMsgList())) {
                /*****
                 * 消息入库完后，交给其它业务处理
                 */
                new MessageToOtherBusinessDBO().saveMessageToOtherBusiness(messageGroupInfo.getMsgList());
                // Sync times move forward only after a successful insert, so a failed insert
                // leaves them unchanged.
                restTimeStamp(mcontext, messageGroupInfo);
                return result;
            }
        }
        if (messageGroupInfo == null) {
            result = false;
        }
        return result;
    }

    /**
     * Each of the three sync times is stored only when it is non-empty; an exception from one
     * update is printed and skips the ones after it.
     */
    protected void restTimeStamp(Context context, MessageGroupInfo msgs) {
        try {
            if (!TextUtils.isEmpty(msgs.public_message_sync_at))
                ProcessUtil.updatePublicTime(context, msgs.public_message_sync_at);

            if (!TextUtils.isEmpty(msgs.p2p_message_sync_at))
                ProcessUtil.updateP2PTime(context, msgs.p2p_message_sync_at);

            if (!TextUtils.isEmpty(msgs.group_message_sync_at))
                ProcessUtil.updateGroupTime(context, msgs.group_message_sync_at);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void prepareSave() {
        String vocielen;
        for (Message tablebean : messageGroupInfo.getMsgList()) {
            /*****
             * 如果是语音，需要计算语音时长然后再入库
             */
            if (!TextUtils.isEmpty(tablebean.audio_path) && !tablebean.audio_path.equals("5")) {
                try {
                    // The length is read from the base URL plus audio_path; a failure is printed
                    // and leaves audio_length as it was.
                    vocielen = MediaUtil.getVoiceLength(mcontext, Init.getInstance().getJIEKOU_BASE_URL() + tablebean.audio_path);
                    tablebean.audio_length = vocielen;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(tablebean.sender_id)) {
                //处理好友
                PushApi.processFriend(mcontext, tablebean.sender_id);
            }

            if (!TextUtils.isEmpty(tablebean.group_id)) {
                //处理群
                PushApi.processGroup(mcontext, tablebean.group_id);
            }
        }
    }

    @Override
    public void sendNotify() {
        super.sendNotify();
        try {
            if (messageGroupInfo != null && messageGroupInfo.getMsgList() != null && messageGroupInfo.getMsgList().size() > 0) {
                // Only the first message of the batch is shown, and any exception is discarded.
                Message message = messageGroupInfo.getMsgList().get(0);
                NotifiyHelper notifiyHelper = new NotifiyHelper();
                notifiyHelper.showNotification(mcontext, message);
            }
        } catch (Exception e) {
        }
    }


}
