/*
 * Adds no state to BaseException, and its two constructors mirror the parent's;
 * AbstractHttpApi.parse uses the cause form so the underlying JSONException is kept.
 */
package com.obteria.macyandlarry.exception;

/**
 * 服务器回复不是解析器能读的 JSON 时抛出(parser.Parser 的约定)。
 * 它是 BaseException，所以声明 BaseException 的调用处可以单独捕获它。
 */
public class ParseException extends BaseException {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
