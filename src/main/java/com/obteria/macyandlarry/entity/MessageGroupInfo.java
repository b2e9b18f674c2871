/*
 * Holds point-to-point, group and public message lists, each with a sync string; getMsgList
 * returns the first non-null list in that order, even when empty, or null when all three are null.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

public class MessageGroupInfo {
    public List<Message> p2p_messages;
    public List<Message> group_messages;
    public List<Message> public_messages;
    public String p2p_message_sync_at;
    public String group_message_sync_at;
    public String public_message_sync_at;

    public List<Message> getMsgList() {
        if (p2p_messages != null) {
            return p2p_messages;
        } else if (group_messages != null) {
            return group_messages;
        } else if (public_messages != null) {
            return public_messages;
        }
        return null;
    }
}
