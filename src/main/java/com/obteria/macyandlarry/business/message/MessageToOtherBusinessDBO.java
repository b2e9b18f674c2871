package com.obteria.macyandlarry.business.message;

import android.content.Intent;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.HWContentReceiverParser;
import com.obteria.macyandlarry.database.HWContentDBO;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits received messages by message_type into leave (8), notice (10) and homework (9) batches
 * and stores each batch in its own table. Other types are ignored.
 */
public class MessageToOtherBusinessDBO {

    /**
     * Returns true once all three saves have run without throwing. A save that returns false only
     * skips its broadcast and does not change the result.
     */
    public boolean saveMessageToOtherBusiness(List<Message> messages) {
        boolean reb = false;
        try {
            // A message whose content can't be parsed is left out of the lists; the others are saved.
            OtherBusiness ob = messageToOtherBusiness(messages);
            // Leave records are MessageTheme rows like notices and go through MessageThemeDBO.
            // Only homework uses HWContentDBO. The broadcast type equals the batch's message_type,
            // and num is the batch size.
            if (new MessageThemeDBO().save(ob.gethWContentQingJiaList())) {
                sendBroadCast(8, ob.gethWContentQingJiaList().size());
            }
            if (new MessageThemeDBO().save(ob.getMessageThemeList())) {
                sendBroadCast(10, ob.getMessageThemeList().size());
            }
            if (new HWContentDBO().save(ob.gethWContentZuoYeList())) {
                sendBroadCast(9, ob.gethWContentZuoYeList().size());
            }
            reb = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 收到其他业务消息，需要发消息更新Tab新消息红点数
     *
     * @param type 被更新的业务类型
     * @param num  被更新的业务消息数量
     */
    public void sendBroadCast(int type, int num) {
        // Errors are printed and swallowed, so a failed broadcast never makes
        // saveMessageToOtherBusiness return false.
        try {
            // Receivers match on the action "show_chat_business_tabtip" and read the "type" and
            // "num" extras. Renaming any of them breaks the tab badge update.
            Intent countBusinessNumIntent = new Intent("show_chat_business_tabtip");
            countBusinessNumIntent.putExtra("type", type);
            countBusinessNumIntent.putExtra("num", num);
            UxinApplication.getContext().sendBroadcast(countBusinessNumIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息转其他业务对象
     */
    private OtherBusiness messageToOtherBusiness(List<Message> messages) {
        // A message whose content fails to parse is left out; the others are still converted.
        OtherBusiness ob = new OtherBusiness();
        List<HWContent> hWContentZuoYeList = new ArrayList<>();
        List<MessageTheme> hWContentQingJiaList = new ArrayList<>();
        List<MessageTheme> messageThemeList = new ArrayList<>();
        for (Message msg : messages) {
            try {
                if (msg.getMessage_type() == 8) {
                    // 请假业务消息，处理数据
                    System.out.println("需要根据返回信息组装通知");
                    // Only text and attachments come from the parsed content. Id, time, sender,
                    // subject and receivers are copied from the message itself.
                    HWContent hwc = new HWContentReceiverParser().parse(msg.getContent());
                    MessageTheme theme = new MessageTheme();
                    theme.message_type = 8;
                    theme.id = msg.message_id;
                    theme.text = hwc.text;
                    theme.setAttach_list(hwc.getAttach_list());
                    theme.create_at = msg.created_at;
                    theme.sender_id = msg.sender_id;
                    theme.subject = msg.subject;
                    theme.receivers = msg.receivers;
                    theme.receiver_id = msg.receiver_id;
                    hWContentQingJiaList.add(theme);
                } else if (msg.getMessage_type() == 10) {
                    // 家校通知消息，处理数据
                    System.out.println("需要根据返回信息组装通知");
                    HWContent hwc = new HWContentReceiverParser().parse(msg.getContent());
                    MessageTheme theme = new MessageTheme();
                    theme.message_type = 10;
                    theme.id = msg.message_id;
                    theme.text = hwc.text;
                    theme.setAttach_list(hwc.getAttach_list());
                    theme.create_at = msg.created_at;
                    theme.sender_id = msg.sender_id;
                    theme.subject = msg.subject;
                    theme.receivers = msg.receivers;
                    theme.receiver_id = msg.receiver_id;
                    messageThemeList.add(theme);
                } else if (msg.getMessage_type() == 9) {
                    // 作业消息，处理数据
                    System.out.println("需要根据返回信息组装HWContent");
                    // Homework keeps the parsed HWContent object itself, with the message metadata
                    // copied onto it.
                    HWContent hwc = new HWContentReceiverParser().parse(msg.getContent());
                    hwc.message_type = 9;
                    hwc.setMessage_id(msg.getMessage_id());
                    hwc.setCreate_at(msg.getCreated_at());
                    hwc.setSender_id(msg.getSender_id());
                    hwc.receiver_id = msg.receiver_id;
                    hwc.subject = msg.subject;
                    hwc.receivers = msg.receivers;
                    hWContentZuoYeList.add(hwc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ob.sethWContentQingJiaList(hWContentQingJiaList);
        ob.setMessageThemeList(messageThemeList);
        ob.sethWContentZuoYeList(hWContentZuoYeList);
        return ob;
    }

    /**
     * Lists start empty so callers can call size() even when conversion failed.
     */
    class OtherBusiness {

        List<HWContent> hWContentZuoYeList = new ArrayList<>();
        List<MessageTheme> hWContentQingJiaList = new ArrayList<>();
        List<MessageTheme> messageThemeList = new ArrayList<>();

        public List<HWContent> gethWContentZuoYeList() {
            return hWContentZuoYeList;
        }

        public void sethWContentZuoYeList(List<HWContent> hWContentZuoYeList) {
            this.hWContentZuoYeList = hWContentZuoYeList;
        }

        public List<MessageTheme> gethWContentQingJiaList() {
            return hWContentQingJiaList;
        }

        public void sethWContentQingJiaList(List<MessageTheme> hWContentQingJiaList) {
            this.hWContentQingJiaList = hWContentQingJiaList;
        }

        public List<MessageTheme> getMessageThemeList() {
            return messageThemeList;
        }

        public void setMessageThemeList(List<MessageTheme> messageThemeList) {
            this.messageThemeList = messageThemeList;
        }

    }


}
