/*
 * Keeps both the raw parallel lists from the reply and single copied values, so readers of the
 * cache can use one student's number and stage code without indexing the lists.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * A parent's students as the SSO queryStudent call returns them (result, error, the student
 * numbers and study stage codes of "rtnArray"). CacheManager keeps it as Gson JSON with the first
 * number and stage code copied to studentNo / studentCode.
 */
public class StudentInfo implements ApplicationEntity {

    /** Number of students found; below 1 means none */
    private int result;
    private String error;
    /**
     * Parallel to studyStageCode by index; the first entries of the two lists belong together.
     */
    private List<String> studentNumbers;
    private List<String> studyStageCode;

    public String studentNo;
    public String studentCode;
    public String gradeCode;
    public String cardType;
    public String patCard;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * There is no getter for error here, so the text is set and serialized with the object but is
     * never read through this class.
     */
    public void setError(String error) {
        this.error = error;
    }

    public List<String> getStudentNumbers() {
        return studentNumbers;
    }

    public void setStudentNumbers(List<String> studentNumbers) {
        this.studentNumbers = studentNumbers;
    }

    public List<String> getStudyStageCode() {
        return studyStageCode;
    }

    public void setStudyStageCode(List<String> studyStageCode) {
        this.studyStageCode = studyStageCode;
    }
}
