/*
 * Holds the oper value shared by every child element, exposed through a getter and setter so
 * fastjson writes it out.
 */
package com.obteria.macyandlarry.entity;

/**
 * The "child" element of an iq request to the 比秀客 server; serialised with fastjson, which reads
 * the getters. Subclasses add the fields of each operation.
 */
public class Child {

    private String oper;

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }
}
