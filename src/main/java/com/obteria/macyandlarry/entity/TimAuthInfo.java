/*
 * Holds the TIM login outcome with a timestamp so a cached ticket can be reused until it ages out.
 * Nothing here stamps the time, so whoever stores the object must set createdTime. Unlike
 * SSOAuthInfo, this class is not Serializable.
 */
package com.obteria.macyandlarry.entity;

/**
 * The TIM (party-education portal) sign-in result (TimLoginParser): success, the ticket ut,
 * whether to jump to jumpUrl, or msg on failure. CacheManager keeps it as Gson JSON stamped with
 * createdTime.
 */
public class TimAuthInfo {

    /** How long a cached ticket is used: 30 minutes, the usual web session time-out. */
    private static final long EXPIRE_TIME = 30 * 60 * 1000L;

    /**
     * Epoch milliseconds; while it is left at 0, isExpired reports true.
     */
    public long createdTime;
    private boolean success;
    private String ut;
    private boolean isjump;
    private String jumpUrl;
    private String msg;

    /** True when never stamped or older than EXPIRE_TIME. */
    public boolean isExpired() {
        // Example: stamped at 5,000 ms and checked at 1,805,001 ms gives 1,800,001 > 1,800,000, so
        // it has expired; a gap of exactly 1,800,000 is still valid.
        return System.currentTimeMillis() - createdTime > EXPIRE_TIME;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    /**
     * Tells the caller whether the login reply asked for a jump.
     */
    public boolean isIsjump() {
        return isjump;
    }

    public void setIsjump(boolean isjump) {
        this.isjump = isjump;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
