/*
 * Exposes only the error message Gson reads; error_code has no field, and Gson ignores keys
 * without one.
 */
package com.obteria.macyandlarry.entity;

/**
 * A business error reply {"error_code":..,"error_msg":".."}, mapped by Gson (ErrorHelper).
 */
public class ErrorBean {

    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }
}
