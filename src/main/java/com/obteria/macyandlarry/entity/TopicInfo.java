/*
 * Wraps one page of topics and gives the id forms that follow-up requests need, plus a merge of
 * status replies into the loaded topics. updateStatus matches each status to a topic by comparing
 * status.id with the topic's numeric id as text. It then appends only comments and likes not
 * already present and recounts them. The changes go into the Topic objects in items, so anything
 * holding those objects sees the new counts.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of class-circle topics, mapped by Gson from the "data" element; has_more comes from the
 * reply's "map", maxUpdateTime is the newest comment or like time stored locally.
 */
public class TopicInfo {

    public List<Topic> items;

    public boolean has_more;

    public String maxUpdateTime;

    public boolean hasContent() {
        return items != null && items.size() > 0;
    }

    /**
     * The topic ids as strings, in list order.
     */
    public String[] getIdArray() {
        List<String> ids = new ArrayList<String>();
        if (items != null) {
            for (Topic topic : items) {
                // Null topics and topics without id are skipped, so the array can be shorter than
                // items.
                if (topic != null && topic.id != null) {
                    ids.add(String.valueOf(topic.id));
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * The topic ids joined with ",", as the status request sends them.
     */
    public String getIdList() {
        // Example: items with ids 3, null and 7 give "3,7"; no items give "".
        StringBuilder sb = new StringBuilder();
        for (String id : getIdArray()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * The request window for newer (isAfter) or older topics than these.
     */
    public BjqRequestTime computeMemoryTime(boolean isAfter) {
        return new BjqRequestTime(this, isAfter);
    }

    /**
     * Adds the new comments and likes in statusList to the matching topics and recounts them.
     * Returns true when any topic changed.
     */
    public Boolean updateStatus(List<TopicStatus> statusList) {
        boolean changed = false;
        // With nothing to merge it returns false and touches no topic.
        if (statusList == null || items == null) {
            return changed;
        }
        for (TopicStatus status : statusList) {
            if (status == null || status.id == null) {
                continue;
            }
            for (Topic topic : items) {
                // Ids are compared as text, so status id "12" matches topic 12 but "012" does not.
                if (topic == null || topic.id == null || !status.id.equals(String.valueOf(topic.id))) {
                    continue;
                }
                if (status.commList != null) {
                    List<TopicComment> comments = topic.getTotalComment();
                    // A topic whose buildTotalComment was never called gets a fresh list, which is
                    // attached to it before anything is added.
                    if (comments == null) {
                        comments = new ArrayList<TopicComment>();
                        topic.setTotalComment(comments);
                    }
                    for (TopicComment comment : status.commList) {
                        if (comment != null && !containsComment(comments, comment)) {
                            comments.add(comment);
                            changed = true;
                        }
                    }
                    // Recounted from the list even when nothing was added, so replynum matches
                    // totalComment after every merge.
                    topic.replynum = comments.size();
                }
                if (status.plList != null) {
                    if (topic.plList == null) {
                        topic.plList = new ArrayList<TopicLike>();
                    }
                    // Likes get the same duplicate check as comments, and likenum then follows
                    // plList.
                    for (TopicLike like : status.plList) {
                        if (like != null && !containsLike(topic.plList, like)) {
                            topic.plList.add(like);
                            changed = true;
                        }
                    }
                    topic.likenum = topic.plList.size();
                }
                // Only the first topic with a matching id is updated.
                break;
            }
        }
        return changed;
    }

    private static boolean containsComment(List<TopicComment> list, TopicComment comment) {
        for (TopicComment item : list) {
            // The same object, or the same non-null id, counts as present. Two comments without id
            // are equal only when they are the same object, so a repeated comment without id is
            // added again.
            if (item == comment || (comment.id != null && comment.id.equals(item.id))) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsLike(List<TopicLike> list, TopicLike like) {
        for (TopicLike item : list) {
            if (item == like || (like.id != null && like.id.equals(item.id))) {
                return true;
            }
        }
        return false;
    }
}
