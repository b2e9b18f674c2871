/*
 * Pass-through parser: the listener receives the response body as is.
 */
package com.obteria.macyandlarry.api.parser;

import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

public class CommonParser implements Parser<String> {
    @Override
    public String parse(String data) throws DataParseError {
        return data;
    }

}
