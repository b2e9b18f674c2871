/*
 * Maps one attachment between JSON and Java through Gson. Static helpers read an attachment array,
 * write one back, and wrap text with its attachments into the content JSON. Only the picture type
 * is tested here.
 */
package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One attachment of a notice, homework or comment: an element of the "url" array inside the
 * content JSON, mapped by Gson. Before upload the urls hold local file paths, after upload the
 * server paths.
 */
public class AttachDescription implements Serializable {

    private static final String TYPE_PIC = "1001";
    private static final String TYPE_AUDIO = "1002";
    private static final String TYPE_FILE = "1003";

    /** "1001" 图片, "1002" 音频, "1003" 文件 */
    public String type;

    /** 音频、文件的地址；图片时为原图地址 */
    public String source_url;

    /** 图片缩略图地址 */
    public String thumb_url;

    /** 音频时长(秒) */
    public String duration;

    /**
     * The constant is the receiver, so a null type gives false instead of throwing.
     */
    public boolean isPic() {
        return TYPE_PIC.equals(type);
    }

    public String getSourseImgUrl() {
        return source_url;
    }

    public void setSourseImgUrl(String sourseImgUrl) {
        this.source_url = sourseImgUrl;
    }

    /**
     * The thumbnail, or the source image when no thumbnail was given.
     */
    public String getThumbImgUrl() {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty thumb_url also falls
        // back.
        return TextUtils.isEmpty(thumb_url) ? source_url : thumb_url;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumb_url = thumbImgUrl;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Reads a JSON array text of attachments; null, empty or unreadable text gives an empty list.
     */
    static List<AttachDescription> parseList(String json) {
        List<AttachDescription> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, which Gson
                // needs to build AttachDescription objects rather than maps.
                list = new Gson().fromJson(json, new TypeToken<List<AttachDescription>>() {
                }.getType());
            } catch (Exception e) {
                // A parse error is printed and leads to the empty list below.
                e.printStackTrace();
            }
        }
        // Gson gives null for the JSON text "null", so this guard covers that case as well as the
        // empty text.
        return list == null ? new ArrayList<AttachDescription>() : list;
    }

    /**
     * Writes attachments as a JSON array text; null stays null.
     */
    static String toJson(List<AttachDescription> list) {
        return list == null ? null : new Gson().toJson(list);
    }

    /**
     * The content JSON the server keeps for notices, homework and comments:
     * {"content":"text","url":[attachments]}.
     */
    static String buildContent(String text, List<AttachDescription> list) {
        // LinkedHashMap keeps insertion order, so "content" is always written before "url".
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Null inputs become "" and an empty array, so both keys are always present:
        // buildContent(null, null) gives {"content":"","url":[]}.
        map.put("content", text == null ? "" : text);
        map.put("url", list == null ? new ArrayList<AttachDescription>() : list);
        return new Gson().toJson(map);
    }
}
