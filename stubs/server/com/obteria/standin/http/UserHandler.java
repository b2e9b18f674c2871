/*
 * Stand-in for the school server's account endpoints (/user/...: login, related accounts,
 * profiles) and its domain list (url_get_dns). Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.util.List;

/**
 * Paths are the values of the app's url_* strings (strings_api.xml) and of the legacy invoker's
 * constants (MacyAndLarryHttpAPIInvoker).
 */
public class UserHandler {

    private final Store store;

    public UserHandler(Store store) {
        this.store = store;
    }

    public void register(ApiServer api) {
        // url_login (UserApi.doLogin); /user/loginForUxin is the legacy invokerSignInForUxin
        Endpoint login = new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return login(req);
            }
        };
        api.route("/user/login", login);
        api.route("/user/loginForUxin", login);
        // url_check_account (UserApi.checkRelationAccount, legacy invokerRoleCheck)
        api.route("/user/hasRelationAccount", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return relationAccounts(req);
            }
        });
        // url_get_user_profile (ContactApi.saveMyInfo/getUserProfie, legacy invokerProfile and
        // invokerFriendProfile with friend_id)
        api.route("/user/profile", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return profile(req);
            }
        });
        // url_get_other_profie (UserApi.getOtherProfie, legacy fetchPersonProfile)
        api.route("/user/getOtherUserProfile", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return otherProfile(req);
            }
        });
        // url_get_all_user_profile (ContactApi.getOtherTeacherGroups, legacy invokerAllUserProfile)
        api.route("/user/getAllUserProfile", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return allUserProfile(req);
            }
        });
        // url_user_profile_forYjt (ContactApi.getUserProfile)
        api.route("/user/profileForYjt", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                UserRec u = store.userByName(req.require("user_name"));
                if (u == null) {
                    throw new ApiError(ApiError.NO_USER, "用户不存在");
                }
                return Reply.json(Json.obj("profile", Json.publicProfile(u)));
            }
        });
        // url_get_dns (UserApi.getDDNS, GET): the installations' domain records, [Domain]
        api.route("/dns/getDns", new Endpoint() {
            @Override
            public Reply handle(Request req) {
                JsonArray list = new JsonArray();
                list.add(Json.domain(store.domain()));
                return Reply.json(list);
            }
        });
    }

    /**
     * POST device_type, device_identifier, user_name, time, security_sign, user_password →
     * {"profile":{… ,"ut","domain":{…}}} (UserParser), or the error JSON: unknown user, wrong
     * password (the app shows the message). Records the device's session.
     */
    Reply login(Request req) throws ApiError {
        String name = req.require("user_name");
        String device = req.require("device_identifier");
        String time = req.require("time");
        String sign = req.require("security_sign");
        UserRec u = store.userByName(name);
        if (u == null) {
            throw new ApiError(ApiError.NO_USER, "用户不存在");
        }
        if (req.has("user_password") && !Auth.passwordMatches(u, req.param("user_password"))) {
            throw new ApiError(ApiError.BAD_LOGIN, "用户名或密码错误");
        }
        if (!Auth.signMatches(u, name, device, time, sign)) {
            throw new ApiError(ApiError.BAD_LOGIN, "用户名或密码错误");
        }
        store.recordLogin(u, device);
        return Reply.json(Json.obj("profile", Json.ownProfile(u, store)));
    }

    /**
     * POST mobile (what the user typed) → {"users_profile":[profile…]}: every account with that
     * mobile number, else the account with that user name, else an empty list (the app then says
     * the user does not exist).
     */
    Reply relationAccounts(Request req) throws ApiError {
        List<UserRec> accounts = store.accountsFor(req.require("mobile"));
        JsonArray list = new JsonArray();
        for (UserRec u : accounts) {
            list.add(Json.publicProfile(u));
        }
        return Reply.json(Json.obj("users_profile", list));
    }

    /**
     * user_name (+ time, device_type, device_identifier; the app sends no credential here) →
     * {"profile":{own record}}; with friend_id (legacy, signed) → that user's {"profile":{…}}.
     */
    Reply profile(Request req) throws ApiError {
        UserRec caller = Auth.caller(req, store, false);
        if (req.has("friend_id")) {
            UserRec f = store.userById(req.param("friend_id"));
            if (f == null) {
                throw new ApiError(ApiError.NO_USER, "用户不存在");
            }
            return Reply.json(Json.obj("profile", Json.publicProfile(f)));
        }
        return Reply.json(Json.obj("profile", Json.ownProfile(caller, store)));
    }

    /** user_name …, other_user_id → {"profile":{…}} (FriendParser: school_id required). */
    Reply otherProfile(Request req) throws ApiError {
        Auth.caller(req, store, false);
        UserRec other = store.userById(req.require("other_user_id"));
        if (other == null) {
            throw new ApiError(ApiError.NO_USER, "用户不存在");
        }
        return Reply.json(Json.obj("profile", Json.publicProfile(other)));
    }

    /**
     * user_id, user_type, school_id (legacy: signed over user_id) → {"users_profile":[…]}: the
     * teachers of the school (the caller's school when none is given).
     */
    Reply allUserProfile(Request req) throws ApiError {
        UserRec caller = Auth.caller(req, store, false);
        String school = req.param("school_id", caller.school_id);
        JsonArray list = new JsonArray();
        for (UserRec t : store.teachersOf(school)) {
            list.add(Json.publicProfile(t));
        }
        return Reply.json(Json.obj("users_profile", list));
    }
}
