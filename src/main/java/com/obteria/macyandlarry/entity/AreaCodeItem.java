/*
 * Holds an area's name and code, filled through setters; no getter reads them here.
 */
package com.obteria.macyandlarry.entity;

/**
 * An area's name and code (AreaCodeParser).
 */
public class AreaCodeItem {

    private String name;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
