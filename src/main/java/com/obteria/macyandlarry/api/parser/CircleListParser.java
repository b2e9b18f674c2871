/*
 * Parses the "hw_msgs" array of a response into a list of MessageTheme, delegating each element to
 * MessageThemeParser.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.MessageTheme;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleListParser implements Parser<List<MessageTheme>> {

    @Override
    public List<MessageTheme> parse(String data) throws DataParseError {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Stays null when "hw_msgs" is absent, so callers get null for a missing array and an
            // empty list for an empty one.
            List<MessageTheme> themeList = null;
            if (jsonObject.has("hw_msgs")) {
                JSONArray jsonArray = jsonObject.getJSONArray("hw_msgs");
                themeList = new ArrayList<MessageTheme>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Each element is turned back into text and parsed again by a new
                    // MessageThemeParser; a null result is dropped instead of added.
                    MessageTheme messageTheme = new MessageThemeParser().parse(json.toString());
                    if (messageTheme != null) {
                        themeList.add(messageTheme);
                    }
                }
            }
            return themeList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
