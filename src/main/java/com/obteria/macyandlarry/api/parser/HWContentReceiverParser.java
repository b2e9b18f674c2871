/*
 * Turns a pushed homework payload into an incoming, unread HWContent. The text comes from the
 * top-level "content" key, and attachments come from the "url" array, which Gson maps into
 * AttachDescription objects. A payload that is not a JSON object raises DataParseError. A bad
 * attachment array is only logged and leaves the attachments unset.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWContentReceiverParser implements Parser<HWContent> {
    @Override
    public HWContent parse(String data) throws DataParseError {

        try {
            JSONObject json = new JSONObject(data);
            HWContent msg = new HWContent();
            // Flags start as unread (0) and incoming (1); the publish and receive parsers set
            // is_come to 0 instead.
            msg.is_read = 0;
            msg.is_come = 1;
            if (json.has("content")) {
                msg.text = json.getString("content");
            }
            if (json.has("url")) {
                try {
                    JsonParser parser = new JsonParser();
                    // The org.json object is serialised again so Gson can walk the same tree. The
                    // array is then mapped through a TypeToken, because a generic List type cannot
                    // be passed as a plain Class.
                    JsonObject jsonObj = (JsonObject) parser.parse(json.toString());
                    ArrayList<AttachDescription> jsonToList = new ArrayList<>();
                    JsonElement jsonElement = jsonObj.get("url");
                    JsonArray array = jsonElement.getAsJsonArray();
                    TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {
                    };
                    jsonToList = new Gson().fromJson(array, typeToken.getType());
                    msg.setAttach_list(jsonToList);
                } catch (Exception e) {
                    // Attachment failures are caught here, so a message whose "url" is not an
                    // array still comes back with its text.
                    e.printStackTrace();
                }
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
