/*
 * Derives the paging edge of a class-circle request from the topics already loaded. The
 * constructor scans every topic's createtime once, keeping the greatest and least. It stores only
 * the one the request's direction needs.
 */
package com.obteria.macyandlarry.entity;

/**
 * The time window of a class-circle request: bDate is the newest createtime already held (newer
 * topics are asked for after it), aDate the oldest (older topics are asked for before it). Cached
 * per class as JSON by BJQReqTimeManager, with topicInfo cleared first.
 */
public class BjqRequestTime {

    public String aDate;

    public String bDate;

    public String classId;

    public TopicInfo topicInfo;

    /** For Gson, reading the cached window. */
    private BjqRequestTime() {
    }

    /**
     * Takes the edge of the topics in info that the request needs: for a request of newer topics
     * (isAfter) bDate = the newest createtime, otherwise aDate = the oldest. Without topics the
     * date stays null, which asks for the latest page.
     */
    public BjqRequestTime(TopicInfo info, boolean isAfter) {
        topicInfo = info;
        if (info == null || !info.hasContent()) {
            return;
        }
        String newest = null;
        String oldest = null;
        for (Topic topic : info.items) {
            // Null topics and topics without a createtime are skipped, so they never become an
            // edge.
            String time = topic == null ? null : topic.createtime;
            if (time == null) {
                continue;
            }
            // Times are compared as strings, so the order is right only when all createtimes share
            // one fixed-width layout: "10:05" sorts after "09:59", but "9:59" would sort after
            // "10:05".
            if (newest == null || time.compareTo(newest) > 0) {
                newest = time;
            }
            if (oldest == null || time.compareTo(oldest) < 0) {
                oldest = time;
            }
        }
        // Only one of the two dates is set; the other stays null.
        if (isAfter) {
            bDate = newest;
        } else {
            aDate = oldest;
        }
    }
}
