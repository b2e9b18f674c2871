/*
 * Parses the users_profile array of a JSON payload into Friend objects by handing each element to
 * TeacherParser, and returns null when the key is missing; any error is printed and rethrown as
 * DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.parser.TeacherParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationInfoParser implements Parser<List<Friend>> {
    @Override
    public List<Friend> parse(String data) throws DataParseError {
        try {
            JSONObject json = new JSONObject(data);
            List<Friend> list = null;
            if (json.has("users_profile")) {
                list = new ArrayList<>();
                TeacherParser parser = new TeacherParser();
                JSONArray profileArray = json.getJSONArray("users_profile");
                for (int i = 0; i < profileArray.length(); i++) {
                    // Array order is kept, with one Friend per element, so an empty array yields
                    // an empty list rather than null.
                    list.add(parser.parse(profileArray.getJSONObject(i)));
                }
                return list;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
