/*
 * Decodes a topic page into a TopicInfo and prepares each topic before returning it. parseMap and
 * parseData share the hasmore field. parseMap stores the "more" flag, and parseData copies
 * whatever value is stored at that moment into has_more. The flag therefore reflects the most
 * recent parseMap call on the same instance, or false if none has run.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

public class TopicInfoParser extends BaseBjqParser<TopicInfo> {

    private boolean hasmore;

    @Override
    public TopicInfo parseData(JsonElement jsonElement) throws DataParseError {
        try {
            TypeToken<TopicInfo> token = new TypeToken<TopicInfo>() {
            };
            TopicInfo topicInfo = GsonUtil.fromJson(jsonElement, token);
            if (topicInfo != null && topicInfo.hasContent()) {
                List<Topic> items = topicInfo.items;
                for (Topic topic : items) {
                    topic.buildTotalComment();
                    if (topic.cattList != null) {
                        // Attachments are also kept as a JSON string typed as a list of
                        // TopicAttach; a topic with a null cattList leaves attachListJson
                        // untouched.
                        TypeToken<List<TopicAttach>> attachToken = new TypeToken<List<TopicAttach>>() {
                        };
                        topic.attachListJson = GsonUtil.toJson(topic.cattList, attachToken.getType());
                    }
                }
            }

            topicInfo.has_more = hasmore;
            return topicInfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }

    @Override
    public TopicInfo parseMap(JsonElement jsonElement) throws DataParseError {
        try {
            if (jsonElement.getAsJsonObject().has("more")) {
                hasmore = jsonElement.getAsJsonObject().get("more").getAsBoolean();
            }
        } catch (Exception e) {
            // A failure while reading "more" is only printed. It leaves hasmore at its previous
            // value and never fails the parse.
            e.printStackTrace();
        }
        return null;
    }

}
