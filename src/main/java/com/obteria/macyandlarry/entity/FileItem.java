/*
 * Describes one cached file for the cache screen. Title, path, size and type are fixed at
 * construction; only the delete flag changes afterwards, and it starts false.
 */
package com.obteria.macyandlarry.entity;

/**
 * A cached file in the cache manager: name, path, size in bytes, type (file format) and whether
 * it is marked for deletion.
 */
public class FileItem {

    private String title;
    private String path;
    /**
     * Size is a long in bytes, so files larger than 2 GB still fit.
     */
    private long size;
    private String type;
    private boolean deleteFlag;

    public FileItem(String title, String path, long size, String type) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
