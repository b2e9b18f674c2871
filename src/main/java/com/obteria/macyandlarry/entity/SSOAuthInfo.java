/*
 * Holds the SSO ticket with a timestamp so a cached copy can be reused until it ages out. Nothing
 * here stamps the time, so whoever stores the object must set createdTime.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The SSO sign-in result (SSOAuthorParser): the ticket (ut, also sent as the cookie), the user's
 * classes and head photo. CacheManager keeps it as Gson JSON stamped with createdTime; the class
 * circle gets it as an intent extra.
 */
public class SSOAuthInfo implements Serializable {

    /** How long a cached ticket is used: 30 minutes, the usual web session time-out. */
    private static final long EXPIRE_TIME = 30 * 60 * 1000L;

    /**
     * Epoch milliseconds, 0 by default, and isExpired treats 0 as long expired.
     */
    public long createdTime;
    public String headPhoto;
    public List<SSOClassInfo> schoolClasses;
    private String ut;
    private String cookie;

    /** True when never stamped or older than EXPIRE_TIME. */
    public boolean isExpired() {
        // Example: stored at 1,000,000 ms and checked at 2,800,001 ms gives 1,800,001 > 1,800,000,
        // so it has expired; a gap of exactly 30 minutes still counts as valid.
        return System.currentTimeMillis() - createdTime > EXPIRE_TIME;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
