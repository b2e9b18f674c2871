/*
 * Stand-in for the school server's group endpoints (/group/...: create a chat group, invite,
 * remove a member, rename, quit, dissolve, save to / remove from the address book). Not part of
 * the app.
 */
package com.obteria.standin.http;

import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;
import com.obteria.standin.push.Notices;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Paths: url_create_group, url_groupjoin, url_groupsavetoaddressbook,
 * url_groupdeletefromaddressbook, url_group_deleteMember, url_group_deleteGroup, url_group_quit,
 * url_rename_group (GroupApi). Changes are made on the Store's groups, so the group lists of
 * ContactHandler show them, and the members' address books are marked changed (checkUpdate).
 * Code 100: the group is already as asked (not saved, not a member); the app takes it as done.
 */
public class GroupHandler {

    static final int ALREADY = 100;
    static final int NOT_ALLOWED = 1005;

    private final Store store;

    public GroupHandler(Store store) {
        this.store = store;
    }

    public void register(ApiServer api) {
        // GroupApi.createGroup: user_name…, school_id, group_ids, user_ids → the group (FriendGroupParser)
        api.route("/group/createGroupForUxin", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return create(req);
            }
        });
        // GroupApi.addGroupTask: user_id, group_id, member_ids → status
        api.route("/group/join", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                synchronized (store) {
                    GroupRec g = memberGroup(req, u);
                    Set<String> ids = users(req.require("member_ids"));
                    ids.removeAll(g.members);
                    g.members.addAll(ids);
                    changed(g, null);
                    Notices.joined(store, g.id, ids);
                }
                return Reply.json(Json.status("1", "邀请成功"));
            }
        });
        // GroupApi.invokerSaveGroup / invokerUnSaveGroup: user_id, group_id → status
        api.route("/group/saveToAddressBook", saveEndpoint(true));
        api.route("/group/deleteFromAddressBook", saveEndpoint(false));
        // GroupApi.deleteGroupItem: user_id, group_id, member_id → status (creator only)
        api.route("/group/deleteMember", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                synchronized (store) {
                    GroupRec g = ownGroup(req, u);
                    String member = req.require("member_id");
                    if (member.equals(g.creator_id)) {
                        throw new ApiError(NOT_ALLOWED, "不能删除群主");
                    }
                    if (!g.members.remove(member)) {
                        throw new ApiError(ApiError.NOT_FOUND, "该用户不在群中");
                    }
                    changed(g, member);
                    Notices.removed(store, g.id, java.util.Collections.singletonList(member));
                }
                return Reply.json(Json.status("1", "删除成员成功"));
            }
        });
        // GroupApi.invokerGroupDelete: user_id, group_id → status (creator only)
        api.route("/group/deleteGroup", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                synchronized (store) {
                    GroupRec g = ownGroup(req, u);
                    changed(g, null);
                    java.util.List<String> others = new java.util.ArrayList<String>(g.members);
                    others.remove(u.id);
                    Notices.removed(store, g.id, others);
                    store.removeGroup(g.id);
                }
                return Reply.json(Json.status("1", "群组已解散"));
            }
        });
        // GroupApi.invokerGroupExit: user_id, group_id → status (the creator dissolves instead)
        api.route("/group/quit", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                synchronized (store) {
                    GroupRec g = group(req);
                    if (!g.members.contains(u.id)) {
                        throw new ApiError(ALREADY, "您已不在该群中");
                    }
                    if (u.id.equals(g.creator_id)) {
                        throw new ApiError(NOT_ALLOWED, "群主不能退出群组，请解散该群");
                    }
                    g.members.remove(u.id);
                    changed(g, u.id);
                }
                return Reply.json(Json.status("1", "已退出该群"));
            }
        });
        // GroupApi.renameGroup: initBasicParams (signed) + group_id, group_name → status (CodeParser)
        api.route("/group/rename", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, true);
                String name = req.require("group_name").trim();
                if (name.length() == 0 || name.length() > 20) {
                    throw new ApiError(ApiError.PARAM, "群名称应为1到20个字");
                }
                synchronized (store) {
                    GroupRec g = memberGroup(req, u);
                    g.name = name;
                    g.set_name = "1";
                    changed(g, null);
                    Notices.renamed(store, g, u.id);
                }
                return Reply.json(Json.status("1", "修改成功"));
            }
        });
    }

    /**
     * A chat group (CG) of the caller, the picked users and the members of the picked groups.
     * Its name is the members' names until someone renames it (set_name "0").
     */
    Reply create(Request req) throws ApiError {
        UserRec u = Auth.caller(req, store, false);
        GroupRec g = new GroupRec();
        synchronized (store) {
            Set<String> members = new LinkedHashSet<String>();
            members.add(u.id);
            if (req.has("user_ids")) {
                members.addAll(users(req.param("user_ids")));
            }
            if (req.has("group_ids")) {
                for (String gid : req.param("group_ids").split(",")) {
                    if (gid.trim().length() == 0) {
                        continue;
                    }
                    GroupRec picked = store.group(gid.trim());
                    if (picked == null) {
                        throw new ApiError(ApiError.NOT_FOUND, "群组不存在");
                    }
                    members.addAll(picked.members);
                }
            }
            if (members.size() < 2) {
                throw new ApiError(ApiError.PARAM, "请至少选择一位成员");
            }
            List<String> names = new ArrayList<String>();
            for (String id : members) {
                names.add(store.userById(id).real_name);
            }
            String name = join(names);
            g.id = store.newGroupId();
            g.name = name.length() > 20 ? name.substring(0, 20) : name;
            g.group_type = "CG";
            g.school_id = req.param("school_id", u.school_id);
            g.grade_id = "";
            g.class_id = "";
            g.creator_id = u.id;
            g.created_at = String.valueOf(System.currentTimeMillis() / 1000);
            g.save = "0";
            g.members.addAll(members);
            store.addGroup(g);
            changed(g, null);
        }
        return Reply.json(Json.group(g, store, u.id));
    }

    private Endpoint saveEndpoint(final boolean save) {
        return new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                synchronized (store) {
                    GroupRec g = memberGroup(req, u);
                    if (!save && !"1".equals(store.saveOf(g, u.id))) {
                        throw new ApiError(ALREADY, "该群组未保存到通讯录");
                    }
                    store.setSave(g, u.id, save);
                    store.markAddressBookChanged(java.util.Collections.singleton(u.id));
                }
                return Reply.json(Json.status("1", save ? "已保存到通讯录" : "已从通讯录删除"));
            }
        };
    }

    private GroupRec group(Request req) throws ApiError {
        GroupRec g = store.group(req.require("group_id"));
        if (g == null) {
            throw new ApiError(ApiError.NOT_FOUND, "群组不存在");
        }
        return g;
    }

    private GroupRec memberGroup(Request req, UserRec u) throws ApiError {
        GroupRec g = group(req);
        if (!g.members.contains(u.id)) {
            throw new ApiError(NOT_ALLOWED, "您不是该群成员");
        }
        return g;
    }

    private GroupRec ownGroup(Request req, UserRec u) throws ApiError {
        GroupRec g = group(req);
        if (!u.id.equals(g.creator_id)) {
            throw new ApiError(NOT_ALLOWED, "只有群主可以进行此操作");
        }
        return g;
    }

    /** Ids of existing accounts, from "id1,id2,…"; an unknown id is an error. */
    private Set<String> users(String ids) throws ApiError {
        Set<String> out = new LinkedHashSet<String>();
        for (String id : ids.split(",")) {
            String t = id.trim();
            if (t.length() == 0) {
                continue;
            }
            if (store.userById(t) == null) {
                throw new ApiError(ApiError.NO_USER, "用户不存在: " + t);
            }
            out.add(t);
        }
        if (out.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "请至少选择一位成员");
        }
        return out;
    }

    /** The members (and one who just left) see the change on their next contact sync. */
    private void changed(GroupRec g, String leaver) {
        Set<String> who = new LinkedHashSet<String>(g.members);
        if (leaver != null) {
            who.add(leaver);
        }
        store.markAddressBookChanged(who);
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(n);
        }
        return sb.toString();
    }
}
