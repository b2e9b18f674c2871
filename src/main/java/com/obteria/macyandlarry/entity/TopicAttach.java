/*
 * Nothing here tracks the upload stage; callers read isAdd to tell attachments already on the
 * server from local ones.
 */
package com.obteria.macyandlarry.entity;

/**
 * A picture of a class-circle topic (an element of cattList), mapped by Gson. Before sending, thumb
 * is the local file and id is filled with the "msgId" the upload returns; isAdd marks attachments
 * that are already on the server.
 */
public class TopicAttach {

    public String id;

    public String thumb;

    public boolean isAdd;
}
