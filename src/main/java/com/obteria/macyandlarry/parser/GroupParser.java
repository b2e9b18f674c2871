/*
 * Generic list parser that hands each element to the sub-parser given at construction and collects
 * the results in a Group.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser extends AbstractParser<Group<ApplicationEntity>> {

	private Parser<? extends ApplicationEntity> mSubParser;

	public GroupParser(Parser<? extends ApplicationEntity> subParser) {
		this.mSubParser = subParser;
	}

	@Override
	public Group parse(JSONObject json) {
		try {
			Group group = new Group();
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				// The type key sets the group type and every other key must hold an array, so
				// {"type":"a","items":[{},{}]} gives type a and two items; a non-array value
				// throws and the method returns null.
				if (key.equals("type")) {
					group.setType(json.getString(key));
				} else {
					Object obj = json.get(key);
					if (obj instanceof JSONArray) {
						parse(group, (JSONArray) obj);
					} else {
						throw new JSONException("Could not parse data.");
					}
				}
			}
			return group;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Group parse(JSONArray array) {
		Group<ApplicationEntity> group = new Group<ApplicationEntity>();
		parse(group, array);
		return group;
	}

	private void parse(Group<ApplicationEntity> group, JSONArray array) {
		try {
			for (int m = array.length(), i = 0; i < m; i++) {
				ApplicationEntity item = null;
				// Nested arrays go to the sub-parser's array form, which in AbstractParser returns
				// null; other elements are cast to JSONObject, and a failed cast ends the loop,
				// keeping the earlier items.
				Object element = array.get(i);

				if (element instanceof JSONArray) {
					item = mSubParser.parse((JSONArray) element);
				} else {
					item = mSubParser.parse((JSONObject) element);
				}
				group.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
