/*
 * Stand-in for one endpoint of the school server's HTTP API (see ApiServer). Not part of the app.
 */
package com.obteria.standin.http;

/** Handles one path. Throw {@link ApiError} for a business error; anything else becomes a 500. */
public interface Endpoint {
    Reply handle(Request request) throws ApiError;
}
