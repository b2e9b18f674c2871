/*
 * Holds a single text column; the entity declares no id field, so it carries just the template
 * text.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One message template from "msg_tpls", mapped by Gson.
 */
@DatabaseTable(tableName = "TemplateContent")
public class TemplateContent implements Serializable {

    @DatabaseField
    public String content;
}
