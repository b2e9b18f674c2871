/*
 * Template for Gson-based parsers. The final parse checks the top-level object for "data", hands
 * any "map" element to parseMap, and then returns what parseData builds from "data".
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

public abstract class BaseBjqParser<T> implements Parser<T> {

    @Override
    public final T parse(String data) throws DataParseError {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(data).getAsJsonObject();
        // A response without "data" is rejected with DataParseError before either subclass hook
        // runs.
        if (!jsonObject.has("data")) {
            throw new DataParseError("数据格式有误");
        }
        if (jsonObject.has("map")) {
            // parseMap's return value is discarded, so a subclass has to keep whatever it extracts
            // in its own state. Because it runs before parseData, parseData can use that state.
            parseMap(jsonObject.get("map"));
        }

        return parseData(jsonObject.get("data"));
    }

    public abstract T parseData(JsonElement data) throws DataParseError;

    public abstract T parseMap(JsonElement map) throws DataParseError;

}
