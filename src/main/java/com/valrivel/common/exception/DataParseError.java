/*
 * Reports a data parsing failure as a Volley error.
 */
package com.valrivel.common.exception;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class DataParseError extends VolleyError {
	
	private String exceptionMessage;
	private static final long serialVersionUID = 1L;
	
	public DataParseError(NetworkResponse networkResponse) {
		super(networkResponse);
	}
	
	public DataParseError(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
	
	public DataParseError(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Returns the message kept by the String constructor instead of the superclass message; the
	 * other constructors leave that field null.
	 */
	@Override
	public String getMessage() {
		return exceptionMessage;
	}
}
