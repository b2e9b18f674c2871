package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores type 6 messages whose content wraps message_text in JSON with subtype "501".
 */
public class PathBiz extends NotifyBiz {

    public PathBiz(Context context, JSONObject valueJson) {
        super(context, valueJson);
        msgType = 6;
    }

    @Override
    public boolean route() throws Exception {
        JSONArray detailJsonArray = new JSONArray(mnotifyJson.getString("value"));
        for (int i = 0; i < detailJsonArray.length(); i++) {
            JSONObject detail = detailJsonArray.getJSONObject(i);
            Message xttj = new Message();
            JSONObject tempJson = new JSONObject();
            tempJson.put("content", detail.getString("message_text"));
            tempJson.put("subtype", "501");
            xttj.content = tempJson.toString();
            xttj.created_at = detail.optString("created_at");
            xttj.sender_id = detail.optString("sender_id");
            xttj.message_type = msgType;
            xttj.is_read = 0;
            xttj.is_come = 1;
            // The negated time plus index keeps ids distinct within one batch, e.g. time 1000 and
            // i = 2 gives "-1002".
            xttj.message_id = -(System.currentTimeMillis()+i) + "";
            xttjs.add(xttj);
        }
        return true;
    }


}
