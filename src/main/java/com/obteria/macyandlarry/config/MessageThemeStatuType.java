/*
 * Message send states 1 to 4, matching SendState in value; they are non-final boxed Integers, so
 * compare them with equals.
 */
package com.obteria.macyandlarry.config;

public class MessageThemeStatuType {


    public static Integer sending = 1; // 发送中
    public static Integer sendOk = 2; // 发送成功
    public static Integer error = 3; // 发送失败
    public static Integer draft = 4;  //草稿


}
