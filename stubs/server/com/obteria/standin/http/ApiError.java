/*
 * Stand-in for the school server's business errors: answered with HTTP 200 and
 * {"error":{"code":"<n>","message":"…"}}, the shape the app's ErrorHelper shows. Not part of the app.
 */
package com.obteria.standin.http;

/** A business error of an endpoint; ApiServer turns it into the error JSON. */
public class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    /** a user that does not exist (also the push server's "user missing" code) */
    public static final int NO_USER = 1001;
    /** a missing or malformed parameter */
    public static final int PARAM = 1002;
    /** wrong password or signature */
    public static final int BAD_LOGIN = 1003;
    /** a record (group ...) that does not exist */
    public static final int NOT_FOUND = 1004;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError missing(String param) {
        return new ApiError(PARAM, "缺少参数 " + param);
    }
}
