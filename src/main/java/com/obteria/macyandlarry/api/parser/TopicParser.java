/*
 * Decodes one JSON element into a Topic through GsonUtil, using the generic type from a TypeToken;
 * parseMap yields null.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.Topic;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

public class TopicParser extends BaseBjqParser<Topic> {

    @Override
    public Topic parseData(JsonElement jsonElement) throws DataParseError {
        TypeToken<Topic> token = new TypeToken<Topic>() {
        };
        // There is no try block here, so whatever GsonUtil throws reaches the caller as is.
        return GsonUtil.fromJson(jsonElement, token.getType());
    }

    @Override
    public Topic parseMap(JsonElement jsonElement) throws DataParseError {
        return null;
    }

}
