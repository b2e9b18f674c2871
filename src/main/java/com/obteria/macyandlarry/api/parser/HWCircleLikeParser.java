/*
 * Builds a ThemeLike from a like response with Gson's tree API: "parise_id" becomes digid, and
 * create_at, message_id and user_id fill the timestamp, the theme id and the author.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

/**
 * @note : 话题点赞解析
 */
public class HWCircleLikeParser implements Parser<ThemeLike> {

    /**
     * @note : 解析数据
     */
    @Override
    public ThemeLike parse(String data) throws DataParseError {
        ThemeLike themeLike = null;
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(data).getAsJsonObject();
            // The ThemeLike is created only when "parise_id" is present; the later assignments
            // write to it.
            if (jsonObject.has("parise_id")) {
                themeLike = new ThemeLike();
                themeLike.digid = jsonObject.get("parise_id").getAsString();
            }

            // These three keys are required; a missing one makes the read fail, and the parse ends
            // in DataParseError.
            themeLike.create_at = jsonObject.get("create_at").getAsString();
            // message_id is stored as theme_id, as in HWCircleCommentParser.
            themeLike.theme_id = jsonObject.get("message_id").getAsString();

            themeLike.user_id = jsonObject.get("user_id").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
        return themeLike;
    }
}
