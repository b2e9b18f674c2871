/*
 * Builds one HomeWorkDetail from the "hw_msgs" array by sorting each entry on its integer "type".
 * Types 2 and 3 go to commentList through HWCircleCommentParser, type 1 goes to likeList through
 * HWCircleLikeParser, and any other type is dropped. Each entry is turned back into a string
 * because those parsers take text.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.HomeWorkDetail;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：作业列表详情中，就一个HomeWorkDetail 对象；
 */
public class HomeWorkParser implements Parser<HomeWorkDetail> {
    @Override
    public HomeWorkDetail parse(String data) throws DataParseError {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Without "hw_msgs" the method returns null rather than an empty detail.
            HomeWorkDetail homeWorkDetail = null;
            if (jsonObject.has("hw_msgs")) {
                homeWorkDetail = new HomeWorkDetail();
                JSONArray array = jsonObject.getJSONArray("hw_msgs");
                HWCircleCommentParser commentParser = new HWCircleCommentParser();
                HWCircleLikeParser likeParser = new HWCircleLikeParser();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject commentJson = array.getJSONObject(i);
                    // getInt throws when "type" is missing, so a single such entry fails the whole
                    // parse. For example, types [1, 2, 5] give one like, one comment, and nothing
                    // for 5.
                    int type = commentJson.getInt("type");
                    if (type == 2 || type == 3) {
                        //类型 2 和 3 均放在 comment 列表里面
                        ThemeComment themeComment = commentParser.parse(commentJson.toString());
                        // Comments and likes keep their array order within each list.
                        homeWorkDetail.commentList.add(themeComment);
                    } else if (type == 1) {
                        ThemeLike themeLike = likeParser.parse(commentJson.toString());
                        homeWorkDetail.likeList.add(themeLike);
                    }
                }
            }

            return homeWorkDetail;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
