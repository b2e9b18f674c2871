/*
 * Reports whether a response has a "child" key by returning an empty Child, or null when the key
 * is missing.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.Child;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class CourseResultParser implements Parser<Child> {
    @Override
    public Child parse(String data) throws DataParseError {
        try {
            JSONObject json = new JSONObject(data);
            Child result = null;
            // Only the presence of "child" is checked; none of its content is copied into the
            // returned object.
            if (json.has("child")) {
                result = new Child();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
