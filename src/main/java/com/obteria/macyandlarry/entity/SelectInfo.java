/*
 * Holds three id sets from the receiver picker and derives from them the strings, counts and flags
 * that sending needs. The build methods join ids through HWContentStatus.joinIds. The receiver
 * count and the all-ids string both go through allUsers, which merges user_set and
 * all_receiver_set and removes duplicates. getSelectedName reads display names from the local
 * contact tables instead. Any set may be null, and every method treats null like empty.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Receivers chosen in the contact tree (GroupTreeAdapter.getSelectInfo), stored as JSON in
 * Message.select_info and HWContent.send_info_json. user_set holds users picked on their own,
 * group_set whole groups, all_receiver_set every picked user including the members of picked
 * groups.
 */
public class SelectInfo implements Serializable {

    /** receiver_type: 个人 */
    private static final int RECEIVE_TYPE_USER = 1;
    /** receiver_type: 群组 */
    private static final int RECEIVE_TYPE_GROUP = 2;

    public Set<String> user_set;

    public Set<String> group_set;

    public Set<String> all_receiver_set;

    /**
     * User ids joined with ",", "" when none.
     */
    public String buildUserIds() {
        return HWContentStatus.joinIds(user_set);
    }

    /**
     * Group ids joined with ",", "" when none.
     */
    public String buildGroupIds() {
        return HWContentStatus.joinIds(group_set);
    }

    /**
     * Every receiver id (user_set and all_receiver_set together) joined with ",".
     */
    public String buildallUserIds() {
        return HWContentStatus.joinIds(allUsers());
    }

    /**
     * Number of distinct receiving users.
     */
    public int getReceiverNum() {
        // Counts after the merge, so a user picked alone and also inside a picked group counts
        // once: user_set {a,b} and all_receiver_set {b,c} give 3.
        return allUsers().size();
    }

    /**
     * receiver_type for the send calls: 2 when a group is chosen, else 1.
     */
    public int getReceiveType() {
        // Only group_set decides: one group plus some users still gives 2, while users alone, or
        // nothing at all, give 1.
        return isEmpty(group_set) ? RECEIVE_TYPE_USER : RECEIVE_TYPE_GROUP;
    }

    /**
     * A chat with one user is not a group; several users or any group are.
     */
    public boolean isGroup() {
        // Example: user_set {a} alone gives false, {a,b} gives true, and any group gives true;
        // all_receiver_set is not looked at.
        return !isEmpty(group_set) || (user_set != null && user_set.size() > 1);
    }

    public boolean isNoSelected() {
        // True only when all three sets are null or empty.
        return isEmpty(user_set) && isEmpty(group_set) && isEmpty(all_receiver_set);
    }

    /**
     * Names of the chosen groups, then of the users chosen on their own, joined with "、", as the
     * local contact tables know them. Unknown ids are left out.
     */
    public String getSelectedName() {
        // Groups are named first and single users after them; within each part the names follow
        // the set's iteration order.
        Context context = UxinApplication.getContext();
        StringBuilder sb = new StringBuilder();
        if (group_set != null) {
            GroupDao groupDao = new GroupDao();
            for (String gid : group_set) {
                String name = null;
                try {
                    // A failed group lookup is printed and handled like an unknown id, so one bad
                    // row does not stop the other names.
                    name = groupDao.findGroupNameById(context, gid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appendName(sb, name);
            }
        }
        if (user_set != null) {
            FriendDao friendDao = new FriendDao();
            for (String uid : user_set) {
                appendName(sb, friendDao.findFriendNameById(context, uid));
            }
        }
        return sb.toString();
    }

    /**
     * Skips null or empty names and puts the separator only between names, so the result never
     * starts or ends with 、.
     */
    private static void appendName(StringBuilder sb, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("、");
        }
        sb.append(name);
    }

    private Set<String> allUsers() {
        // A LinkedHashSet keeps first-seen order for the joined string while it drops duplicates.
        Set<String> all = new LinkedHashSet<String>();
        if (user_set != null) {
            all.addAll(user_set);
        }
        if (all_receiver_set != null) {
            all.addAll(all_receiver_set);
        }
        // Null and empty ids are removed, so they are neither counted nor joined into an empty
        // slot.
        all.remove(null);
        all.remove("");
        return all;
    }

    private static boolean isEmpty(Set<String> set) {
        return set == null || set.isEmpty();
    }
}
