/*
 * Contract for turning org.json input into application entities: one object yields a single entity
 * of type T, and an array yields a Group of them.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.exception.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends ApplicationEntity> {
	public T parse(JSONObject jsonObj) throws ParseException, JSONException;
	public Group<T> parse(JSONArray jsonArray) throws ParseException, JSONException;
}
