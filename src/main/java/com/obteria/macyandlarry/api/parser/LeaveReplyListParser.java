/*
 * Parses the "hw_msgs" array of leave replies into a list of ThemeComment. Each entry is passed as
 * a string to LeaveReplyParser in array order. A missing "hw_msgs" key throws and becomes
 * DataParseError, while an empty array gives an empty list.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：请假回复列表
 */
public class LeaveReplyListParser implements Parser<List<ThemeComment>> {
    @Override
    public List<ThemeComment> parse(String data) throws DataParseError {
        try {
            List<ThemeComment> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray array = jsonObject.getJSONArray("hw_msgs");
            // One LeaveReplyParser instance is reused for every entry.
            LeaveReplyParser leaveReplyParser = new LeaveReplyParser();
            for (int i = 0; i < array.length(); i++) {
                JSONObject tempJson = array.getJSONObject(i);
                ThemeComment comment = leaveReplyParser.parse(tempJson.toString());
                // Entries without "id" come back from LeaveReplyParser as null and are still
                // added, so the list may contain null items.
                list.add(comment);
            }

            return list;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
