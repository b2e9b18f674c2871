/*
 * Holds the server's newest client version as three strings behind plain getters and setters, so a
 * screen can show the number and open the download or release-notes address. It is Serializable
 * with no declared serialVersionUID, so its stream identity is computed from the class shape, and
 * adding or renaming fields changes that identity.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * The newest client version on the server: number, download address and release-notes page.
 * Passed to VersionUpdateDetailActivity as the "uxinVersion" extra.
 */
public class UxinVersion implements Serializable {

    private String version_no;
    private String download_url;
    private String release_url;

    public String getVersion_no() {
        return version_no;
    }

    public void setVersion_no(String version_no) {
        this.version_no = version_no;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getRelease_url() {
        return release_url;
    }

    public void setRelease_url(String release_url) {
        this.release_url = release_url;
    }
}
