package com.obteria.macyandlarry.config;

/**
 * 聊天类型
 */
public class ChatType {

	/** 单聊 */
	public static final int SINGLE = 1;
	/** 群聊 */
	public static final int GROUP = 2;
}
