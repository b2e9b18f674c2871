/*
 * Mutable holder of three nullable values, two Integers and a download URL string, with plain
 * getters and setters and no other logic.
 */
package com.obteria.macyandlarry.util;

/**
 * 功能描述(下载实体)
 */
public class DownloadEntity {
    private Integer caozuo;
    private Integer xiazaichangdu;
    private String downloadurl;

    public Integer getCaozuo() {
        return caozuo;
    }

    public void setCaozuo(Integer caozuo) {
        this.caozuo = caozuo;
    }

    public Integer getXiazaichangdu() {
        return xiazaichangdu;
    }

    public void setXiazaichangdu(Integer xiazaichangdu) {
        this.xiazaichangdu = xiazaichangdu;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
