/*
 * Reads a push-registration reply into a CodeMessage, putting the device token in the message
 * field and the app identifier in the code field; any exception yields null.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.CodeMessage;

import org.json.JSONObject;

public class PushRegisterParser extends AbstractParser<CodeMessage> {

	@Override
	public CodeMessage parse(JSONObject jsonObject) {
		try {
			CodeMessage codeMessage = new CodeMessage();
			
			if (jsonObject.has("device_token")) {
				codeMessage.setMessage(jsonObject.getString("device_token"));
			}
			
			if (jsonObject.has("app_identifier")) {
				codeMessage.setCode(jsonObject.getString("app_identifier"));
			}
			
			return codeMessage;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
