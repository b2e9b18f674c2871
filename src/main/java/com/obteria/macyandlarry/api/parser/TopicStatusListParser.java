/*
 * Decodes a JSON array element into a list of TopicStatus with GsonUtil, using an anonymous
 * TypeToken subclass so the element type survives erasure.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.TopicStatus;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

public class TopicStatusListParser extends BaseBjqParser<List<TopicStatus>> {

    private boolean hasmore;

    @Override
    public List<TopicStatus> parseData(JsonElement jsonElement) throws DataParseError {
        try {
            TypeToken<List<TopicStatus>> token = new TypeToken<List<TopicStatus>>() {
            };
            List<TopicStatus> infoList = GsonUtil.fromJson(jsonElement, token);
            return infoList;
        } catch (Exception e) {
            // Any failure, such as the element not being an array of objects, is printed and
            // rethrown as DataParseError.
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }

    /**
     * Returns null and ignores the element, unlike parseData, which builds the list.
     */
    @Override
    public List<TopicStatus> parseMap(JsonElement jsonElement) throws DataParseError {
        return null;
    }

}
