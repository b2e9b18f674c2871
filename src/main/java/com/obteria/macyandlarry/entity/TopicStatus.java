/*
 * Either list may be null, and TopicInfo.updateStatus then leaves that part of the topic
 * unchanged.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * New comments and likes of one topic since a time, mapped by Gson.
 */
public class TopicStatus {

    /** topic id */
    public String id;

    public List<TopicComment> commList;

    public List<TopicLike> plList;
}
