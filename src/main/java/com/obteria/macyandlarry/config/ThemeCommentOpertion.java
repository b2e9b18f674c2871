/*
 * Operation codes: 1 for like, 2 and 3 for homework and notice comments.
 */
package com.obteria.macyandlarry.config;

public class ThemeCommentOpertion {

	public static final int	LIKE = 1;
	
	public static final int  COMMENT_HW = 2;
	
	/**通告跟作业评论 ，应该复用同一个接口*/
    public static final int COMMENT_NOTICE = 3;
 
}
