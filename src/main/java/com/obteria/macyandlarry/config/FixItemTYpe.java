/*
 * Fixed item types held as the strings "1" to "4", so they compare as text, not numbers.
 */
package com.obteria.macyandlarry.config;

public class FixItemTYpe {

    /** 1考勤，2 班级圈，3学校号，4成绩*/
    public static final String 	KAOQIN = "1";
    public static final String 	BJQ  = "2";
    public static final String  XUEXIAOHAO = "3";
    public static final String 	CHENGJI= "4";

}
