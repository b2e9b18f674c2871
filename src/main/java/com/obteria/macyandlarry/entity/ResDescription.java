/*
 * Adds only a guard for reading the first file, so callers can test it before calling
 * res_list.get(0).
 */
package com.obteria.macyandlarry.entity;

/**
 * The file list of a resource as api/parser/ResParser reads it. It is a ResDescribe, so the one
 * TeacherRecommand stores under "resourses" is what GalleryActivity and GifActivity read back.
 */
public class ResDescription extends ResDescribe {

    /** True when there is a first file (the one callers open). */
    public boolean hasContent() {
        // The order of the checks matters: a null or empty list stops before get(0), which would
        // otherwise throw.
        return res_list != null && res_list.size() > 0 && res_list.get(0) != null;
    }
}
