/*
 * Reads the statistical_info array of a JSON payload into MessageStaticBean objects, one per entry
 * in array order, copying each optional key through its setter; a JSONException anywhere is
 * rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgStaticParser implements Parser<List<MessageStaticBean>> {
    @Override
    public List<MessageStaticBean> parse(String data) throws DataParseError {
        try {
            List<MessageStaticBean> list = null;
            JSONObject json = new JSONObject(data);
            if (json.has("statistical_info"))
                list = new ArrayList<>();
            // getJSONArray throws when statistical_info is absent, so that key is in effect
            // required, and its absence ends in DataParseError rather than a null result.
            JSONArray infoArray = json.getJSONArray("statistical_info");
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject item = infoArray.getJSONObject(i);
                MessageStaticBean receiver = new MessageStaticBean();
                if (item.has("receiver_id")) {
                    receiver.setReceiver_id(item.getString("receiver_id"));
                }
                if (item.has("message_id")) {
                    receiver.setMessage_id(item.getString("message_id"));
                }
                if (item.has("message_source")) {
                    receiver.setMessage_source(item.getString("message_source"));
                }
                if (item.has("create_at")) {
                    receiver.setCreate_at(item.getString("create_at"));
                }
                if (item.has("is_read")) {
                    // is_read and is_sign are read with getBoolean, which accepts a JSON boolean
                    // or the strings true and false and throws on anything else, failing the whole
                    // parse.
                    receiver.setIs_read(item.getBoolean("is_read"));
                }
                if (item.has("is_sign")) {
                    receiver.setIs_signed(item.getBoolean("is_sign"));
                }
                list.add(receiver);
            }
            return list;
        } catch (JSONException e) {
            throw new DataParseError(e);
        }
    }
}
