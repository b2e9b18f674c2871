/*
 * Base for the JSON parsers: subclasses supply parse(JSONObject), while the array and stream forms
 * here return null unless a subclass overrides them, as GroupParser does for arrays.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Group;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractParser<T extends ApplicationEntity> implements
        Parser<T> {

    @Override
    public abstract T parse(JSONObject json);

    @Override
    public Group<T> parse(JSONArray array) {
        return null;
    }

    public T parse(InputStream inputStream) {
        return null;
    }


}
