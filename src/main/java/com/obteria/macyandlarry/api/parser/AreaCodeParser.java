/*
 * Turns a response whose "result" is "1" into a list of AreaCodeItem, one per key of the "data"
 * object, with the key as the name and its string value as the code.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.AreaCodeItem;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AreaCodeParser implements Parser<List<AreaCodeItem>> {
    @Override
    public List<AreaCodeItem> parse(String data) throws DataParseError {
        List<AreaCodeItem> codeMsg = new ArrayList<AreaCodeItem>();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Any other result, or a response without "data", yields an empty list rather than
            // null.
            if ((jsonObj.has("result")) && ("1".equals(jsonObj.getString("result")))) {
                if (jsonObj.has("data")) {
                    String dataList = jsonObj.getString("data");
                    dataList.replace("[", "{");
                    dataList.replace("]", "}");
                    // The "data" value must itself be the text of a JSON object; its keys are
                    // walked one by one below.
                    JSONObject jsonObj1 = new JSONObject(dataList);
                    Iterator<String> keys = jsonObj1.keys();
                    while (keys.hasNext()) {
                        String name = keys.next().toString();
                        String code = jsonObj1.getString(name);
                        AreaCodeItem item = new AreaCodeItem();
                        item.setName(name);
                        item.setCode(code);
                        codeMsg.add(item);
                    }
                }
            }
            return codeMsg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }

}
