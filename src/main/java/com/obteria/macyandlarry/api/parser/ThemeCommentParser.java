/*
 * Builds a list of ThemeComment objects, one per element of the "msgs" array in a JSON response
 * and in the same order, using org.json.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeCommentParser implements Parser<List<ThemeComment>>
{

	@Override
	public List<ThemeComment> parse(String data) throws DataParseError
	{
		List<ThemeComment> list = new ArrayList<ThemeComment>();
		try
		{
			JSONObject json = new JSONObject(data);
			JSONArray array = (JSONArray) json.get("msgs");
			for (int i=0;i<array.length();i++)
			{
				JSONObject jo = array.getJSONObject(i);
				ThemeComment tc = new ThemeComment();
				// An element without "content" still adds an empty ThemeComment. When it is
				// present, the other four keys are required, because getString throws on a missing
				// key and the whole parse then fails.
				if(jo.has("content")){
					tc.content = jo.getString("content");
					tc.create_at = jo.getString("create_at");
					tc.theme_id = jo.getString("parent_id");
					tc.relation_id = jo.getString("relation_id");
					tc.relation_user_id = jo.getString("relation_user_id");
				}
				list.add(tc);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DataParseError(e);
		}
		return list;
	}

	
}
