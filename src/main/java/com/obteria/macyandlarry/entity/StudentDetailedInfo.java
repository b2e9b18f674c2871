package com.obteria.macyandlarry.entity;

/**
 * The legacy parser's name for StudentInfo (parser/StudentDetailInfoParser builds it, the legacy
 * invoker returns it as a StudentInfo).
 */
public class StudentDetailedInfo extends StudentInfo {
}
