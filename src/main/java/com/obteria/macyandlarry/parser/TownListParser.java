/*
 * Builds a Group of TownInfo entries, each holding a school id and a town name, from the
 * towns_profile array; a new group is made on every call.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.TownInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class TownListParser extends AbstractParser<Group<TownInfo>> {
	private Group<TownInfo> TownInfos;
	
	@Override
	public Group<TownInfo> parse(JSONObject jsonObj) {
		try {
			TownInfos = new Group<TownInfo>();
			if (jsonObj.has("towns_profile")) {
				JSONArray jsonArray = jsonObj.getJSONArray("towns_profile");
			
				for (int i=0; i < jsonArray.length(); i++) {
					TownInfo TownInfo = new TownInfo();
					JSONObject json = jsonArray.getJSONObject(i);
					// getString throws when either key is missing, which ends the loop; the catch
					// then returns the group holding only the towns read before that entry.
					TownInfo.school_id = json.getString("school_id");
					TownInfo.town_name = json.getString("town_name");
					TownInfos.add(TownInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return TownInfos;
	}

}
