/*
 * Turns a response whose result is "1" into a list of TownInfo entries, one per key/value pair in
 * each object of its data array.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.TownInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获得校园列表
 */

public class AreaListParser extends AbstractParser<Group<TownInfo>>
{
	private Group<TownInfo> TownInfos;
	@Override
	public Group<TownInfo> parse(JSONObject jsonObj) {
		try {
			// A new group per call; it comes back empty if result is missing or not "1" or data is
			// absent, and a parse error keeps the entries added so far.
			TownInfos = new Group<TownInfo>();
			if (jsonObj.has("result")&&"1".equals(jsonObj.getString("result"))&&jsonObj.has("data"))
			{
				JSONArray jsonArray=jsonObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject json = jsonArray.getJSONObject(i);
					Iterator<String> keyIter = json.keys();
					while (keyIter.hasNext()){
						TownInfo TownInfo=new TownInfo();
						// The key becomes school_id and its value town_name, so {"21":"North"}
						// gives school_id 21 and town_name North.
						TownInfo.school_id=keyIter.next();
						TownInfo.town_name=json.getString(TownInfo.school_id);
						TownInfos.add(TownInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TownInfos;
	}
}
