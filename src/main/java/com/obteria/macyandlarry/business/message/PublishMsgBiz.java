package com.obteria.macyandlarry.business.message;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.RecommandTypeDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishMsgBiz extends SingleChatBiz {

    public PublishMsgBiz(Context context, JSONObject valueJson) {
        super(context, valueJson);
    }

    @Override
    public boolean route() throws Exception {
        messageGroupInfo = PushApi.getPublishMessages(mcontext, msgType);
        beanDao = new MessageDao();
        return messageGroupInfo != null;
    }

    @Override
    public boolean save() throws Exception {
        // The parent save runs first, and its return value is ignored.
        super.save();
        boolean result = false;
        if (messageGroupInfo != null && messageGroupInfo.getMsgList() != null) {
            // Messages without created_at get the current time in "yyyy-MM-dd HH:mm:ss".
            String tuijianshijian = StringUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            RecommandTypeDao typeDao = new RecommandTypeDao();

            for (Message message : messageGroupInfo.getMsgList()) {
                if (TextUtils.isEmpty(message.getCreated_at())) {
                    message.setCreated_at(tuijianshijian);
                }
                if (StringUtil.parseInt(message.getMessage_type()) == 5) {

                    String content = message.getContent();
                    // 内容须为JSON数组，否则抛出异常
                    new JSONArray(content);
                    List<Message.Detail> details = message.parseDetailList();
                    if (details == null || details.size() == 0) {
                        return false;
                    }
                    // The same message object is reused with each detail. result only reflects the
                    // last detail's insert.
                    for (int i = 0; i < details.size(); i++) {
                        message.setDetail(details.get(i));
                        if (typeDao.insert(mcontext, message) > 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    // A failed insert ends the batch; otherwise the later messages are stored too.
                    if (!result) {
                        return false;
                    }
                }
            }
            // Every type 5 message was stored (or there was none).
            result = messageGroupInfo != null;
        } else {
            result = messageGroupInfo != null;
        }

        return result;
    }


}
