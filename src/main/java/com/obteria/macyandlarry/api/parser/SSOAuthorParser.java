/*
 * Builds an SSOAuthInfo from a single sign-on JSON response. The user object supplies the class
 * list and head photo, and the top-level ut value is stored as both cookie and ut. Any exception
 * is printed and rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOAuthorParser implements Parser<SSOAuthInfo> {
    @Override
    public SSOAuthInfo parse(String jsonStr)
            throws DataParseError {
        SSOAuthInfo authInfo = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A user key is needed: without it authInfo stays null, and the setters after this
            // block fail, which surfaces as DataParseError.
            if (jsonObj.has("user") && jsonObj.get("user") != null) {
                authInfo = new SSOAuthInfo();
                // optJSONObject gives null when user is not an object, leaving authInfo without
                // classes.
                JSONObject userJsonObj = jsonObj.optJSONObject("user");
                if (null != userJsonObj && userJsonObj.has("schoolClasses")) {
                    authInfo.schoolClasses = new ArrayList<>();
                    JSONArray classJsonArray = userJsonObj.getJSONArray("schoolClasses");
                    int length = classJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        SSOClassInfo classInfo = new SSOClassInfo();
                        JSONObject classJsonObject = classJsonArray.getJSONObject(i);
                        // Each class must carry all four keys; getString throws on a missing one
                        // and fails the whole parse.
                        classInfo.classId = classJsonObject.getString("classId");
                        classInfo.className = classJsonObject.getString("className");
                        classInfo.classCode = classJsonObject.getString("classCode");
                        classInfo.gradeCode = classJsonObject.getString("gradeCode");
                        authInfo.schoolClasses.add(classInfo);
                    }
                    // The head photo is read only when schoolClasses exists, and optString yields
                    // an empty string if the key is absent.
                    authInfo.headPhoto = userJsonObj.optString("headPhoto");
                }

            }
            // optString gives an empty string when ut is missing.
            authInfo.setCookie(jsonObj.optString("ut"));
            authInfo.setUt(jsonObj.optString("ut"));
            return authInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
