/*
 * Holds one required-course message for the list, with plain accessors and no logic.
 */
package com.obteria.macyandlarry.entity;

/**
 * A required-course message as the course list shows it: local row id, message id, read state,
 * content and time.
 */
public class ReCourseMessage {

    /**
     * id is an Integer and may be null for a message with no local row. messageId is an int and
     * defaults to 0 when never set.
     */
    private Integer id;
    private int messageId;
    private Integer isRead;
    private String content;
    private String createTime;

    public void setId(Integer id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
