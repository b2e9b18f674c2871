/*
 * Send states 1 to 4, matching MessageThemeStatuType in value; the fields are non-final Integer
 * objects.
 */
package com.obteria.macyandlarry.config;

public class SendState {
	    public static Integer SENDING = 1 ; // 发送中
        public static Integer SUCCESS= 2 ; // 发送成功
        public static Integer ERROR = 3 ; // 发送失败
        public static Integer DRAFT = 4;  //草稿
}
