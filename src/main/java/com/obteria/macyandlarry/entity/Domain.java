/*
 * Holds the base address of each service for one area, read by Gson from the DNS reply. Gson maps
 * by field name by default, so each field name must match its JSON key exactly. Renaming a field
 * silently leaves it null after parsing. Every url field has a getter and a setter.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * A server domain record (one entry of the DNS list, UserApi.getDDNS, mapped by Gson; kept in the
 * stored User). Each field is the base address of one service: api_url the API server, lp_url the
 * push (long poll) server, sso_url the sign-on server, hdxx_url the class circle, and so on.
 */
public class Domain implements Serializable {

    /**
     * Serializable without a declared serialVersionUID, so the runtime derives one from the
     * class's fields; adding or removing a field makes older serialized copies fail to read back.
     */
    private String areaName;
    private String api_url;
    private String lp_url;
    private String pls_url;
    private String sso_url;
    private String tms_url;
    private String gl_url;
    private String pat_url;
    private String cms_url;
    private String hdxx_url;
    private String lcs_url;
    private String tqms_url;
    private String eng_url;

    /**
     * areaName alone has no setter, so nothing in this class changes it after it is read in.
     */
    public String getAreaName() {
        return areaName;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getLp_url() {
        return lp_url;
    }

    public void setLp_url(String lp_url) {
        this.lp_url = lp_url;
    }

    public String getPls_url() {
        return pls_url;
    }

    public void setPls_url(String pls_url) {
        this.pls_url = pls_url;
    }

    public String getSso_url() {
        return sso_url;
    }

    public void setSso_url(String sso_url) {
        this.sso_url = sso_url;
    }

    public String getTms_url() {
        return tms_url;
    }

    public void setTms_url(String tms_url) {
        this.tms_url = tms_url;
    }

    public String getGl_url() {
        return gl_url;
    }

    public void setGl_url(String gl_url) {
        this.gl_url = gl_url;
    }

    public String getPat_url() {
        return pat_url;
    }

    public void setPat_url(String pat_url) {
        this.pat_url = pat_url;
    }

    public String getCms_url() {
        return cms_url;
    }

    public void setCms_url(String cms_url) {
        this.cms_url = cms_url;
    }

    public String getHdxx_url() {
        return hdxx_url;
    }

    public void setHdxx_url(String hdxx_url) {
        this.hdxx_url = hdxx_url;
    }

    public String getLcs_url() {
        return lcs_url;
    }

    public void setLcs_url(String lcs_url) {
        this.lcs_url = lcs_url;
    }

    public String getTqms_url() {
        return tqms_url;
    }

    public void setTqms_url(String tqms_url) {
        this.tqms_url = tqms_url;
    }

    public String getEng_url() {
        return eng_url;
    }

    public void setEng_url(String eng_url) {
        this.eng_url = eng_url;
    }
}
