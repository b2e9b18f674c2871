/*
 * Thin subclass of the inherited POST helper that callers use under the app's own name; it adds
 * only getInstance and a Context-taking sendPost, which forwards to the inherited three-argument
 * version.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import java.util.HashMap;

/**
 * The app's name for the file-cache library's com.ralrelix.net.GetPostUtil: the same POST helper,
 * with the Context-taking overload the app's callers use.
 */
public class GetPostUtil extends com.ralrelix.net.GetPostUtil {

    /**
     * Returns a new object on every call, so callers share no instance.
     */
    public static GetPostUtil getInstance() {
        return new GetPostUtil();
    }

    /**
     * POSTs the parameters to url with the given timeout and returns the body, or null on failure
     * (see com.ralrelix.net.GetPostUtil.sendPost). The context is not needed for the request.
     */
    public String sendPost(String url, HashMap<String, String> parameters, int timeOutMillSeconds, Context context) {
        return sendPost(url, parameters, timeOutMillSeconds);
    }
}
