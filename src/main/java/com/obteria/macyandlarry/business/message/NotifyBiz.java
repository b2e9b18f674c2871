package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.NotifiyHelper;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyBiz extends BaseMsgBiz {
    protected List<Message> xttjs = new Group<>();

    public NotifyBiz(Context context, JSONObject valueJson) {
        super(context, valueJson);
    }

    @Override
    public boolean route() throws Exception {
        // "value" must hold a JSON array as a string, otherwise route throws. Inside it,
        // message_text is required, while created_at and sender_id default to an empty string.
        JSONArray detailJsonArray = new JSONArray(mnotifyJson.getString("value"));
        for (int i = 0; i < detailJsonArray.length(); i++) {
            JSONObject detail = detailJsonArray.getJSONObject(i);
            Message xttj = new Message();
            xttj.setContent(detail.getString("message_text"));
            xttj.setCreated_at(detail.optString("created_at"));
            xttj.setSender_id(detail.optString("sender_id"));
            xttj.setMessage_type(msgType);
            // Each entry gets a new random id rather than one from the server.
            xttj.setMessage_id(UUID.randomUUID().toString());
            xttj.is_read = 0;
            xttj.is_come = 1;
            xttjs.add(xttj);
        }
        return true;
    }

    @Override
    public boolean save() throws Exception {
        // An empty list inserts nothing and returns false.
        return xttjs != null && xttjs.size() > 0 ? messageDao.insert(xttjs): false;
    }

    @Override
    public void sendNotify() {
        super.sendNotify();
        try {
            if (xttjs != null && xttjs.size() > 0) {
                // Only the first message is shown as a system notification, and any failure there
                // is ignored.
                Message tuiJian = xttjs.get(0);
                new NotifiyHelper().showNotification(mcontext, tuiJian);
            }
        } catch (Exception e) {
        }
    }
}
