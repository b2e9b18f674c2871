/*
 * Parses course JSON strings into ReCourseItem objects and extracts single fields, returning
 * defaults instead of throwing.
 */
package com.obteria.macyandlarry.activity.course;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.ReCourseItem;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqCourseUtils
{

	public static ReCourseItem parseCourseData(String jsontext)
	{
		ReCourseItem data = new ReCourseItem();
		// Empty input yields a blank item; a missing key stops parsing there, so fields set before
		// it stay filled and the rest stay unset.
		if (!StringUtil.isEmpty(jsontext))
		{
			try
			{
				JSONObject contentObj = new JSONObject(jsontext);
				data.setId(contentObj.getString("id"));
			    data.setUrl(contentObj.getString("courseUrl"));
			    data.setLogo(contentObj.getString("page"));
			    data.setTitle(getTitle(contentObj.getString("content"), "title"));
			    data.setTitletip(getTitle(contentObj.getString("content"), "titletip"));
			    data.setTime(contentObj.getString("time"));
			    data.setStart(contentObj.getString("start"));
			    data.setEnd(contentObj.getString("end"));
			}
			catch (Exception e)
			{
			    LogUtil.e(e);
			}
		}
		return data;
	}

	public static String getContentByJson(String jsontext)
	{
		// Returns an empty string when the text is not JSON or has no content key.
		String retStr = "";
		try
		{
			retStr = new JSONObject(jsontext).getString("content");
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		return retStr;
	}
	public static  String getTitle(String json, String title) {
		String ret = json;
		// The content is parsed as JSON only when it contains both "title" and "titletip";
		// otherwise the raw text is returned, so plain content becomes both the title and the tip.
		if (TextUtils.isEmpty(json) || !json.contains("title") || !json.contains("titletip")) {
			return ret;
		}
		try {
			JSONObject job = new JSONObject(json);
			ret = job.getString(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
