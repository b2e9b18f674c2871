/*
 * Reads and writes comma-separated id lists and derives receiver selections from them, for
 * HWContent and MessageTheme. idSet turns a list string into an ordered, duplicate-free set, and
 * joinIds turns a set back into a string. Both entities route their counts, selections and
 * not-done lists through these static helpers, so any change to the parsing rules here changes the
 * figures both of them show.
 */
package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Submit/read state of homework and notices, filled by Gson from {"hw_msgs":[...]} or built by
 * NoticeStaicParser. Id lists in it are comma-separated strings.
 */
public class HWContentStatus implements Serializable {

    public List<HwMsgsEntity> hw_msgs;

    /**
     * This is false both for a missing hw_msgs key, which Gson leaves null, and for an empty
     * array.
     */
    public boolean hasContent() {
        return hw_msgs != null && hw_msgs.size() > 0;
    }

    /**
     * State of one message: parent_ids holds the users who submitted (homework) or read
     * (notice), receiver_ids every receiver, e.g. "11,13" and "11,12,13".
     */
    public static class HwMsgsEntity implements Serializable {
        public String message_id;
        /** 平均用时，字符串形式的秒数 */
        public String avg_time;
        public String parent_ids;
        public String receiver_ids;

        /**
         * Number of distinct ids in parent_ids; 0 when it is empty.
         */
        public int getSubmitNum() {
            // For example, "11,13,11" gives 2, and null gives 0.
            return idSet(parent_ids).size();
        }
    }

    /**
     * Splits an id list into a set, keeping order. Takes "1,2,3" as well as a JSON array text such
     * as ["1","2"] or [1,2]; blanks are skipped, so null or "" gives an empty set.
     */
    static LinkedHashSet<String> idSet(String ids) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        if (TextUtils.isEmpty(ids)) {
            return set;
        }
        // The brackets and quotes are stripped before splitting. For example, ["1", "2"] becomes
        // 1, 2, and after trimming the set is {1,2}.
        String[] parts = ids.replace("[", "").replace("]", "").replace("\"", "").split(",");
        for (String part : parts) {
            String id = part.trim();
            // A literal null token from a JSON array is dropped, so [null,3] gives {3}.
            if (id.length() > 0 && !"null".equals(id)) {
                set.add(id);
            }
        }
        return set;
    }

    /**
     * Joins ids with "," in iteration order; null or empty gives "".
     */
    static String joinIds(Iterable<String> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // A comma is written only before an id that follows a kept id, so empty entries
                // leave no stray commas. For example, ["1","","2"] gives "1,2".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * The receivers named by the SelectInfo JSON; without it, the users in receivers. Null when
     * neither names anyone. Shared by HWContent and MessageTheme.
     */
    static SelectInfo selectInfo(String selectJson, String receivers) {
        SelectInfo info = null;
        if (!TextUtils.isEmpty(selectJson)) {
            try {
                info = new com.google.gson.Gson().fromJson(selectJson, SelectInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (info == null || info.isNoSelected()) {
            LinkedHashSet<String> users = idSet(receivers);
            if (users.isEmpty()) {
                // What comes back here is the parsed info with nothing selected, or null if there
                // was no usable JSON.
                return info;
            }
            info = new SelectInfo();
            info.user_set = users;
            // all_receiver_set gets its own copy, so later changes to one set do not show up in
            // the other.
            info.all_receiver_set = new LinkedHashSet<String>(users);
        }
        return info;
    }

    /** The receivers, or the fetched state's receivers when none are stored. */
    static String receiverIds(String receivers, HwMsgsEntity status) {
        // An empty string counts as missing too. status.receiver_ids may itself be null, and idSet
        // then yields an empty set.
        if (TextUtils.isEmpty(receivers) && status != null) {
            return status.receiver_ids;
        }
        return receivers;
    }
}
