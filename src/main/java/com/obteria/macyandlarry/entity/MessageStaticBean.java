/*
 * Plain bean with six private fields, four Strings for creation time, receiver id, message id and
 * message source, plus two booleans for read and signed state, each reached only through its
 * accessor pair.
 */
package com.obteria.macyandlarry.entity;

public class MessageStaticBean {

    private String create_at;
    private String receiver_id;
    private String message_id;
    private boolean is_read;
    private String message_source;
    private boolean is_signed;

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    /**
     * This reader lacks the get prefix the other accessors use, so callers must call message_id()
     * to read the value.
     */
    public String message_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_source() {
        return message_source;
    }

    public void setMessage_source(String message_source) {
        this.message_source = message_source;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean isIs_signed() {
        return is_signed;
    }

    public void setIs_signed(boolean is_signed) {
        this.is_signed = is_signed;
    }
}
