/*
 * Stand-in for the school server's HTTP replies (status, content type, body). Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonElement;
import com.obteria.standin.Json;

/** An HTTP reply. Text is sent as UTF-8 and says so in Content-Type (the app's Volley reads it). */
public final class Reply {

    public final int status;
    public final String contentType;
    public final String body;
    /** a binary body (files), sent instead of body when set */
    public final byte[] raw;

    public Reply(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.raw = null;
    }

    private Reply(String contentType, byte[] raw) {
        this.status = 200;
        this.contentType = contentType;
        this.body = "(" + raw.length + " bytes)";
        this.raw = raw;
    }

    public static Reply bytes(String contentType, byte[] raw) {
        return new Reply(contentType, raw);
    }

    public static Reply json(JsonElement json) {
        return json(200, json);
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=UTF-8", Json.GSON.toJson(json));
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=UTF-8", text);
    }
}
