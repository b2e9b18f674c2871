/*
 * Holds the code and message Gson reads from a class-circle reply and tests the code against
 * BJQSTATU.SUCCESS.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.api.bjq.BJQSTATU;

/**
 * The class-circle server's reply status {"code":200,"msg":"..."}, mapped by Gson; the codes are
 * in api/bjq/BJQSTATU.
 */
public class BJQCodeMsg {

    public int code;

    public String msg;

    public boolean isSuccess() {
        return code == BJQSTATU.SUCCESS;
    }
}
