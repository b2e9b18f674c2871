/*
 * Reads the code and message strings from a response's status object into a CodeMessage.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.CodeMessage;

import org.json.JSONObject;

public class CodeMsgParser extends AbstractParser<CodeMessage>
{
	private CodeMessage cm;

	@Override
	public CodeMessage parse(JSONObject json)
	{
		try
		{
			if(json.has("status"))
			{
				// cm is replaced only when status exists; otherwise the method returns whatever cm
				// already held, null on a new parser, and a missing code or message leaves that
				// field unset.
				cm = new CodeMessage();
				JSONObject jsonObject = json.getJSONObject("status");
				if(jsonObject.has("code"))
				{
					cm.setCode(jsonObject.getString("code"));
				}
				if(jsonObject.has("message"))
				{
					cm.setMessage(jsonObject.getString("message"));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return cm;
	}
}
