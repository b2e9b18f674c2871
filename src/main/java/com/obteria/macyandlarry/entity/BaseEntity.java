/*
 * Wraps a reply's status; a missing status makes isSuccess false rather than throwing.
 */
package com.obteria.macyandlarry.entity;

/**
 * A reply that carries only a status, {"status":{"code":"1","message":"..."}}, mapped by Gson.
 */
public class BaseEntity {

    public CodeMessage status;

    /** True when the status code is "1". */
    public boolean isSuccess() {
        return status != null && status.isSuccess();
    }
}
