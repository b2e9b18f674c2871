/*
 * Delete-comment target codes: 1 for homework, 2 for notice.
 */
package com.obteria.macyandlarry.config;

public class DeleteCommentOpertion {

	public static final int  HW = 1;
    public static final int NOTICE = 2;

    
}
