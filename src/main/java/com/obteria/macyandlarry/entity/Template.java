/*
 * Declares the Template table only so that it can be named when it is dropped; the class holds no
 * data the app reads.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table of an older schema; DatabaseHelper only drops it when upgrading from a version below 4.
 * ORMLite needs one column to describe the table.
 */
@DatabaseTable(tableName = "Template")
public class Template {

    @DatabaseField(generatedId = true)
    private int id;
}
