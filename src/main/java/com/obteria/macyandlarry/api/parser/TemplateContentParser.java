/*
 * Maps the msg_tpls array of a JSON payload to a list of TemplateContent through GsonUtil,
 * returning null when the key is missing. Any error is rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

public class TemplateContentParser implements Parser<List<TemplateContent>> {

    @Override
    public List<TemplateContent> parse(String str) throws DataParseError {
    	try{
		    List<TemplateContent> templates = null;
		    JsonParser jsonParser = new JsonParser();
		    // getAsJsonObject throws if the payload is not a JSON object, which ends in
		    // DataParseError.
		    JsonObject obj = jsonParser.parse(str).getAsJsonObject();
		    if (obj.has("msg_tpls")) {
			    JsonElement groupJSON = obj.get("msg_tpls");
			    TypeToken<List<TemplateContent>> token = new TypeToken<List<TemplateContent>>() {};
			    // The anonymous TypeToken subclass keeps the generic element type, so each entry
			    // maps to a TemplateContent.
			    templates = GsonUtil.fromJson(groupJSON, token);
		    }
		    return templates;
	    }catch (Exception e){
		    throw new DataParseError(e);
	    }

    }
    
}
