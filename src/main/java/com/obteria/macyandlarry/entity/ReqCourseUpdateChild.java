/*
 * Adds courseId and the is flag to Child as strings with plain accessors; both stay null until
 * set.
 */
package com.obteria.macyandlarry.entity;

/**
 * Child of the course state update: {"oper":"course_update","courseId":...,"is":"1"}.
 */
public class ReqCourseUpdateChild extends Child {

    private String courseId;

    private String is;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getIs() {
        return is;
    }

    public void setIs(String is) {
        this.is = is;
    }
}
