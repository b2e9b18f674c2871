/*
 * A plain Serializable record of one class's ids and codes, so it can travel inside SSOAuthInfo as
 * an intent extra.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * One of the signed-in user's classes in the SSO reply.
 */
public class SSOClassInfo implements Serializable {

    public String classId;
    public String className;
    public String classCode;
    public String gradeCode;
}
