/*
 * Maps the reply to approving or ignoring a leave into a list of LeaveStatus. The JSON text of the
 * "hw_msgs" array is handed to GsonUtil with a TypeToken for the element type. Without "hw_msgs"
 * the result is null rather than an empty list.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：批准请假、忽略请假 接口返回 "hw_msgs" 数组，
 * 每项含 leave_id、receiver_id、leave_state、receiver_name
 */
public class LeaveStatuParser implements Parser<List<LeaveStatus>> {
    @Override
    public List<LeaveStatus> parse(String data) throws DataParseError {
        try {
            List<LeaveStatus> list = null;
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("hw_msgs")) {
                TypeToken<List<LeaveStatus>> typeToken = new TypeToken<List<LeaveStatus>>() {
                };
                // getString yields the array's JSON text, which is what GsonUtil.fromJson parses.
                list = GsonUtil.fromJson(jsonObject.getString("hw_msgs"), typeToken);
            }

            return list;

        } catch (JSONException e) {
            // Only JSONException is converted into DataParseError here; any runtime exception
            // thrown out of GsonUtil passes to the caller unchanged.
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
