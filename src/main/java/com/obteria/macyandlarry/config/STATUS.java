/*
 * Integer flag pair for yes/no fields: 0 means no, 1 means yes.
 */
package com.obteria.macyandlarry.config;

public class STATUS {

	/** 否 */
	public static final int NO = 0;
	
	/** 是 */
	public static final int YES = 1;
	
}
