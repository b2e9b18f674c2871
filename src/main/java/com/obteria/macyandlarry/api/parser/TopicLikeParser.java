/*
 * Maps one JSON element onto a TopicLike with a new Gson instance and wraps any decode failure in
 * DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obteria.macyandlarry.entity.TopicLike;
import com.valrivel.common.exception.DataParseError;

public class TopicLikeParser extends BaseBjqParser<TopicLike> {

    @Override
    public TopicLike parseData(JsonElement jsonElement) throws DataParseError {
        try {
            TopicLike topicLike = new Gson().fromJson(jsonElement, TopicLike.class);
            return topicLike;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }



    /**
     * Returns null without reading the element; only parseData produces a value.
     */
    @Override
    public TopicLike parseMap(JsonElement jsonElement) throws DataParseError {
        return null;
    }


}
