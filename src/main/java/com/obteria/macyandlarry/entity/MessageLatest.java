/*
 * Plain holder for one message summary made of ten String fields, from the row and message ids
 * through type, chat type, sender, text, creation time and group id to a receiver id. Each value
 * stays a String whatever it holds, so any numeric or flag value must be converted by callers.
 * Every getter and setter reads or writes its field directly with no checks, and the nine public
 * fields can also be set without them.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

public class MessageLatest implements ApplicationEntity, Serializable {
	public String COLUMN_ID;
	public String COLUMN_MSG_ID;
	public String COLUMN_MSG_TYPE;
	public String COLUMN_CHAT_TYPE;
	public String COLUMN_SENDER_ID;
	public String COLUMN_MSG_TEXT;
	public String COLUMN_MSG_ISCOMING;
	public String COLUMN_CREATE_TIME;
	public String COLUMN_GROUP_ID;

	public String getCOLUMN_ID() {
		return COLUMN_ID;
	}

	public String getCOLUMN_MSG_ID() {
		return COLUMN_MSG_ID;
	}

	public String getCOLUMN_MSG_TYPE() {
		return COLUMN_MSG_TYPE;
	}

	public String getCOLUMN_CHAT_TYPE() {
		return COLUMN_CHAT_TYPE;
	}

	public String getCOLUMN_SENDER_ID() {
		return COLUMN_SENDER_ID;
	}

	public String getCOLUMN_MSG_TEXT() {
		return COLUMN_MSG_TEXT;
	}

	public String getCOLUMN_MSG_ISCOMING() {
		return COLUMN_MSG_ISCOMING;
	}

	public String getCOLUMN_CREATE_TIME() {
		return COLUMN_CREATE_TIME;
	}

	public void setCOLUMN_ID(String cOLUMN_ID) {
		COLUMN_ID = cOLUMN_ID;
	}

	public void setCOLUMN_MSG_ID(String cOLUMN_MSG_ID) {
		COLUMN_MSG_ID = cOLUMN_MSG_ID;
	}

	public void setCOLUMN_MSG_TYPE(String cOLUMN_MSG_TYPE) {
		COLUMN_MSG_TYPE = cOLUMN_MSG_TYPE;
	}

	public void setCOLUMN_CHAT_TYPE(String cOLUMN_CHAT_TYPE) {
		COLUMN_CHAT_TYPE = cOLUMN_CHAT_TYPE;
	}

	public void setCOLUMN_SENDER_ID(String cOLUMN_SENDER_ID) {
		COLUMN_SENDER_ID = cOLUMN_SENDER_ID;
	}

	public void setCOLUMN_MSG_TEXT(String cOLUMN_MSG_TEXT) {
		COLUMN_MSG_TEXT = cOLUMN_MSG_TEXT;
	}

	public void setCOLUMN_MSG_ISCOMING(String cOLUMN_MSG_ISCOMING) {
		COLUMN_MSG_ISCOMING = cOLUMN_MSG_ISCOMING;
	}

	public void setCOLUMN_CREATE_TIME(String cOLUMN_CREATE_TIME) {
		COLUMN_CREATE_TIME = cOLUMN_CREATE_TIME;
	}

	public String getCOLUMN_GROUP_ID() {
		return COLUMN_GROUP_ID;
	}

	public void setCOLUMN_GROUP_ID(String cOLUMN_GROUP_ID) {
		COLUMN_GROUP_ID = cOLUMN_GROUP_ID;
	}
	  /**
	   * This receiver field alone is private, so the accessors below are the only way to reach it.
	   */
	  private String COLUMN_RECEIVER_ID;

	public String getCOLUMN_RECEIVER_ID() {
		return COLUMN_RECEIVER_ID;
	}

	public void setCOLUMN_RECEIVER_ID(String cOLUMN_RECEIVER_ID) {
		COLUMN_RECEIVER_ID = cOLUMN_RECEIVER_ID;
	}

}
