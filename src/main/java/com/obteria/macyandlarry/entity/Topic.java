/*
 * Keeps two views of a post's comments and likes. The ORMLite collections dbComments and dbLikes
 * are filled when a row is read; the plain lists are filled by Gson from the server.
 * buildTotalComment turns the server lists into totalComment and the two counts, and
 * TopicInfo.updateStatus later adds to the same lists and counts. equals and hashCode use only id,
 * so lists and sets treat a stored copy and a fresh copy of one post as the same.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class-circle post, mapped by Gson from the topic list and stored in Topic. Its comments and
 * likes are stored in TopicComment / TopicLike and come back in dbComments / dbLikes; the
 * attachments are stored as JSON in attachListJson.
 */
@DatabaseTable(tableName = "Topic")
public class Topic {

    /**
     * Integer rather than int, so a topic without an id can be told apart; equals and hashCode
     * depend on that null.
     */
    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public String classid;

    @DatabaseField
    public String username;

    @DatabaseField
    public String createtime;

    /** The text, as sendTextTopic posts it in says.content. */
    @DatabaseField
    public String content;

    /** cattList as JSON; "[]" when there are none, so a stored topic always parses. */
    @DatabaseField
    public String attachListJson = "[]";

    /**
     * Eager, so the stored comments are loaded as soon as the topic is read, not on first access.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<TopicComment> dbComments;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<TopicLike> dbLikes;

    /** Not a column: the attachments. */
    public List<TopicAttach> cattList;

    /** Not a column: the comments as the server sends them. */
    public List<TopicComment> commList;

    /** Not a column: the likes. */
    public List<TopicLike> plList;

    /** Not a column. */
    public int replynum;

    /** Not a column. */
    public int likenum;

    /** Not a column: true when loaded from the network. */
    public boolean isnet;

    /** Not a column: a placeholder for a failed load. */
    public boolean empty;

    /** Not a column: every comment shown under the topic. */
    private List<TopicComment> totalComment;

    public List<TopicComment> getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(List<TopicComment> totalComment) {
        this.totalComment = totalComment;
    }

    /**
     * Fills totalComment from the comments the server sent and sets the reply and like counts.
     */
    public void buildTotalComment() {
        // Builds a new list on every call, so calling it again drops anything
        // TopicInfo.updateStatus had added to totalComment.
        List<TopicComment> all = new ArrayList<TopicComment>();
        if (commList != null) {
            for (TopicComment comment : commList) {
                // Null entries are skipped, so replynum counts only real comments: commList [c1,
                // null, c2] gives 2.
                if (comment != null) {
                    all.add(comment);
                }
            }
        }
        totalComment = all;
        replynum = all.size();
        // A missing plList counts as no likes, giving 0.
        likenum = plList == null ? 0 : plList.size();
    }

    /**
     * Topics are the same when their ids match; a topic without id only equals itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null id makes this false even against another topic without id, so two unsaved topics
        // are never merged.
        if (!(o instanceof Topic) || id == null) {
            return false;
        }
        return id.equals(((Topic) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash, which matches equals for topics without id. An id set
        // later changes the hash, so such a topic should not sit in a hash set while its id is
        // being set.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
