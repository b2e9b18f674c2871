/*
 * Maps one JSON element onto a TopicComment with a new Gson instance and rethrows decode failures
 * as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obteria.macyandlarry.entity.TopicComment;
import com.valrivel.common.exception.DataParseError;

public class TopicCommentParser extends BaseBjqParser<TopicComment> {

    @Override
    public TopicComment parseData(JsonElement jsonElement) throws DataParseError {
        try {
            TopicComment comment = new Gson().fromJson(jsonElement, TopicComment.class);
            return comment;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }



    /**
     * Returns null and reads nothing, so the element passed here has no effect on any result.
     */
    @Override
    public TopicComment parseMap(JsonElement jsonElement) throws DataParseError {
        return null;
    }


}
