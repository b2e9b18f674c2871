/*
 * Holds one required course's fields as plain strings. Nothing here parses or checks them, so
 * time, start and end keep whatever text form the caller passes, and any field left unset is null.
 */
package com.obteria.macyandlarry.entity;

/**
 * A required course as a course message describes it (ReqCourseUtils.parseCourseData): url from
 * "courseUrl", logo from "page", title and titletip from the content, time, start and end.
 */
public class ReCourseItem {

    /**
     * No equals or hashCode is defined, so two items with the same id are still different objects
     * in a collection.
     */
    private String id;
    private String url;
    private String logo;
    private String title;
    private String titletip;
    /**
     * time, start and end are text, so sorting or comparing them as strings follows character
     * order, not time order.
     */
    private String time;
    private String start;
    private String end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitletip() {
        return titletip;
    }

    public void setTitletip(String titletip) {
        this.titletip = titletip;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
