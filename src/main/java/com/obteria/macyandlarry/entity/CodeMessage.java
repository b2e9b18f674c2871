/*
 * Carries the code and message of a status reply through setters and getters; isSuccess compares
 * the code string with "1".
 */
package com.obteria.macyandlarry.entity;

/**
 * The server's status reply {"status":{"code":"1","message":"..."}}; code "1" is success.
 */
public class CodeMessage implements ApplicationEntity {

    private static final String CODE_SUCCESS = "1";

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        // A null code gives false, and so does "01", because the match is on the exact text.
        return CODE_SUCCESS.equals(code);
    }
}
