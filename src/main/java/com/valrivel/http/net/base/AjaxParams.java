/*
 * Collects text and file parameters for VcomHttp. Text parameters are kept in insertion order with
 * one value per key and encoded as "a=1&b=2". File parameters keep every entry, including repeated
 * keys. The package-private getters give the client read-only views.
 */
package com.valrivel.http.net.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * VcomHttp 的请求参数：文本参数(同名后放的覆盖先放的)和文件参数(同名的全部保留，
 * 如多张 "picture")。有文件时 VcomHttp 以 multipart/form-data 发送。
 */
public class AjaxParams {

    /**
     * Used for both keys and values in getParamString.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Insertion order is kept. Putting an existing key again replaces its value but keeps its
     * original position.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    /**
     * A list rather than a map, so several files can share one key.
     */
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    public AjaxParams() {
    }

    /** key 或 value 为 null 时忽略。 */
    public void put(String key, String value) {
        // A null key or value is dropped without error.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** 追加一个文件；同一个 key 可放多个文件。 */
    public void put(String key, File file) throws FileNotFoundException {
        // The file is validated before the key, so a missing file throws even when the key is
        // null. A null key with a valid file is dropped silently.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        if (key != null) {
            fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(key, file));
        }
    }

    Map<String, String> getUrlParams() {
        // These are read-only views, so later puts still show through them.
        return Collections.unmodifiableMap(urlParams);
    }

    List<Map.Entry<String, File>> getFileParams() {
        return Collections.unmodifiableList(fileParams);
    }

    boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /** 文本参数的 URL 编码形式 "a=1&b=2"。 */
    String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: put("q","a b") then put("n","1") gives "q=a+b&n=1", because URLEncoder
            // encodes a space as '+'.
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this path is not expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /** 用于日志：文本参数的编码串，文件参数写成 key=文件名。 */
    @Override
    public String toString() {
        // Example: the parameters above plus file x.jpg under "picture" give
        // "q=a+b&n=1&picture=FILE:x.jpg". File keys are not URL-encoded.
        StringBuilder sb = new StringBuilder(getParamString());
        for (Map.Entry<String, File> entry : fileParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append("=FILE:").append(entry.getValue().getName());
        }
        return sb.toString();
    }
}
