/*
 * Stand-in for the school server's group / address-book endpoints (/group/..., /addressbook/...):
 * the groups a user has joined, a school's other groups for teachers and parents, one group's
 * profile, the address book's "changed" flag.
 * Not part of the app.
 */
package com.obteria.standin.http;

import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Callers: SynDataDao.syncContractsData through the legacy MacyAndLarry (signed with the stored
 * password) and ContactApi (initBasicParams: signed with its MD5, user_password as typed).
 * Group lists reply {"groups":[group…]} with each group's members.
 */
public class ContactHandler {

    /** group types a parent may be shown besides the joined ones: class groups */
    private static final Set<String> PARENT_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("GG")));

    private final Store store;

    public ContactHandler(Store store) {
        this.store = store;
    }

    public void register(ApiServer api) {
        // url_joined_groups, legacy fetchGroupList
        api.route("/group/joinedGroups", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, true);
                return Reply.json(Json.obj("groups", Json.groups(store.groupsOf(u.id), store, u.id)));
            }
        });
        // url_get_groups_for_teacher, legacy fetchGroupListForTeacher (also per area unit)
        api.route("/group/getGroupsForTeacher", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, true);
                String school = req.param("school_id", u.school_id);
                return Reply.json(Json.obj("groups",
                        Json.groups(store.otherGroupsOfSchool(school, u.id, null), store)));
            }
        });
        // url_get_groups_for_parent, legacy fetchGroupListForParent
        api.route("/group/getGroupsForParent", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, true);
                String school = req.param("school_id", u.school_id);
                return Reply.json(Json.obj("groups",
                        Json.groups(store.otherGroupsOfSchool(school, u.id, PARENT_TYPES), store)));
            }
        });
        // url_addressbook_check_update (ContactApi.checkUpdate, read as text): {"result":"1"} when
        // the user's address book changed since the last url_addressbook_update_flag
        api.route("/addressbook/checkUpdate", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                return Reply.json(Json.obj("result", store.addressBookChanged(u.id) ? "1" : "0"));
            }
        });
        // url_addressbook_update_flag (ContactApi.updateFlag2False): CodeParser status
        api.route("/addressbook/updateTheFlagToFalse", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                store.clearAddressBookChanged(u.id);
                return Reply.json(Json.status("1", "ok"));
            }
        });
        // url_get_group (ContactApi / GroupProfile), legacy fetchGroupProfileForUxin:
        // the group object itself (FriendGroupForUxinParser: top-level id)
        api.route("/group/getGroupProfileForUxin", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                GroupRec g = store.group(req.require("group_id"));
                if (g == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "群组不存在");
                }
                return Reply.json(Json.group(g, store, u.id));
            }
        });
    }
}
