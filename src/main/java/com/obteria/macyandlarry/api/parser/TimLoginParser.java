/*
 * Reads a login response into a TimAuthInfo, marking it successful only when "result" is the
 * string "1".
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class TimLoginParser implements Parser<TimAuthInfo> {

    @Override
    public TimAuthInfo parse(String data) throws DataParseError {
        LogUtil.i("tim authinfo received");
        TimAuthInfo returnStr = new TimAuthInfo();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(data);
            // A missing "result" key makes getString throw, which surfaces as DataParseError; any
            // value other than "1" takes the failure branch.
            if ("1".equals(jsonObj.getString("result"))) { // 成功
                returnStr.setSuccess(true);
                // The optional fields ut, isjump and jumpurl are copied only when present, so
                // absent ones keep TimAuthInfo's defaults.
                if(jsonObj.has("ut")){
                    returnStr.setUt(jsonObj.getString("ut"));
                }
                if(jsonObj.has("isjump")){
                    // Only the exact string "1" counts as true; "0", "true" or any other value
                    // gives false.
                    returnStr.setIsjump("1".equals(jsonObj.getString("isjump"))?true:false);
                }
                if (jsonObj.has("jumpurl")){
                    returnStr.setJumpUrl(jsonObj.getString("jumpurl"));
                }
            } else {
                returnStr.setSuccess(false);
                if (jsonObj.has("msg")){
                    returnStr.setMsg(jsonObj.getString("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
        return returnStr;
    }

}
