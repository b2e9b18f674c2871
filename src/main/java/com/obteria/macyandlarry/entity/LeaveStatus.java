package com.obteria.macyandlarry.entity;

import com.google.gson.annotations.SerializedName;

/**
 * State of one leave request, an entry of the "hw_msgs" array that LeaveStatuParser maps with Gson.
 * The server may name the fields leave_id / leave_state; both spellings are read.
 */
public class LeaveStatus {

    /** id of the leave request theme (MessageTheme.id) */
    @SerializedName(value = "message_id", alternate = {"leave_id"})
    public String message_id;

    /** 请假状态；3 表示已处理(is_release) */
    @SerializedName(value = "status", alternate = {"leave_state"})
    public int status;
}
