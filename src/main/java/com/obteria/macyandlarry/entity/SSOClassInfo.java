package com.obteria.macyandlarry.entity;

/**
 * One of the signed-in user's classes in the SSO reply.
 */
public class SSOClassInfo {

    public String classId;
    public String className;
    public String classCode;
    public String gradeCode;
}
