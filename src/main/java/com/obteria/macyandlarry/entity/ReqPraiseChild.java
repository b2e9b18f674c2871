/*
 * Adds only the courseId field to Child, so a praise request body is a Child plus this one id.
 */
package com.obteria.macyandlarry.entity;

/**
 * Child of the praise requests: {"oper":"praise"|"praise_new","courseId":...}.
 */
public class ReqPraiseChild extends Child {

    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
