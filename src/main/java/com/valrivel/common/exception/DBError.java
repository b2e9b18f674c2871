/*
 * Reports a database failure as a Volley error, passing a network response, a message, a cause or
 * a message with a cause straight to VolleyError.
 */
package com.valrivel.common.exception;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class DBError extends VolleyError {

	private static final long serialVersionUID = 1L;
	
	public DBError(NetworkResponse response) {
		super(response);
	}
	
	public DBError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

	public DBError(String exceptionMessage) {
		super(exceptionMessage);
	}
	
	public DBError(Throwable cause) {
		super(cause);
	}
	
}
