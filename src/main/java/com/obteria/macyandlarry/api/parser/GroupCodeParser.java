/*
 * Reads the "status" object of a response into a CodeMessage with its code and message strings,
 * using the same steps as CodeParser.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.CodeMessage;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class GroupCodeParser implements Parser<CodeMessage> {
    @Override
    public CodeMessage parse(String data) throws DataParseError {
        // Returned as null when the response has no "status" key.
        CodeMessage codeMsg = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("status")) {
                jsonObj = jsonObj.getJSONObject("status");
                codeMsg = new CodeMessage();
                // A missing "code" or "message" inside status makes getString throw, and the
                // failure is reported as DataParseError.
                codeMsg.setCode(jsonObj.getString("code"));
                codeMsg.setMessage(jsonObj.getString("message"));
            }
            return codeMsg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
