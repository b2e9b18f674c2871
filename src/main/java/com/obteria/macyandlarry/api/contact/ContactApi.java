/*
 * Downloads the current user's contact groups, teacher lists and profiles, and stores them
 * locally. updateContacts runs one of two chained request sequences. User type "10" runs the
 * parent chain: joined groups, then parent groups. Both lists are written together through
 * GroupDao. Any other type runs the teacher chain in three steps. First come joined groups. Next,
 * teacher groups are merged into the joined list and written through GroupDao. Last, teacher
 * friends are saved through FriendDao. Each step starts the next from its success listener. Any
 * error goes straight to the caller's error listener, ending the chain. The caller's success
 * listener receives only null, so results reach callers through the database. The remaining
 * methods are single requests for profiles, an address-book update check and flag reset.
 */
package com.obteria.macyandlarry.api.contact;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.CodeParser;
import com.obteria.macyandlarry.api.parser.FriendGroupListParser;
import com.obteria.macyandlarry.api.parser.FriendGroupParser;
import com.obteria.macyandlarry.api.parser.FriendParser;
import com.obteria.macyandlarry.api.parser.UserParser;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.parser.TeacherListParser;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.TextReqest;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactApi extends BaseApi {
    /**
     * 30 * 1000 ms, i.e. 30 seconds; assigned to time_out on most requests here, while
     * getJoinedGroupsAndParentGroups keeps VcomApi's default.
     */
    public static final int CONTACT_TIME_OUT = 30 * 1000;

    public static void updateContacts(Context ctx, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        String userType = getUserType();
        String role_teacher = Init.getInstance().getRoleTeacher();
        // A string comparison, so only exactly "10" takes the parent chain; every other type takes
        // the teacher chain.
        if (!userType.equals("10")) {
            getJoinedGroupsAndTearchGroup(ctx, listener, errorListener);
        } else {
            //家长流程
            getJoinedGroupsAndParentGroups(ctx, listener, errorListener);
        }
    }


    /**
     * First step of the parent chain: the joined groups are not stored here but passed to
     * getParentGroups, which stores them together with the parent groups.
     */
    public static void getJoinedGroupsAndParentGroups(Context ctx, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_joined_groups));
        initBasicParams(vcAPI);
        vcAPI.addParams("parent_name", getUserName());
        vcAPI.addParams("only_new", "0");
        vcAPI.addParams("user_type", getUserType());
        vcAPI.addParams("school_id", getSchoolId());

        Response.Listener<Group<FriendGroup>> tempListener = new Response.Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                try {
                    // If starting the second request throws, the exception is only logged, and
                    // neither of the caller's listeners is called.
                    getParentGroups(ctx, listener, errorListener, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are forwarded unchanged, and the chain stops at this step.
                errorListener.onErrorResponse(error);
            }
        };
        VCRequest vcRequest = new VCRequest<Group<FriendGroup>>(ctx, vcAPI, tempListener, tempErrorListener, new FriendGroupListParser());
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * First step of the teacher chain; its reply feeds getTeacherGroups.
     */
    public static void getJoinedGroupsAndTearchGroup(final Context ctx, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_joined_groups));
        vcAPI.time_out = CONTACT_TIME_OUT;
        initBasicParams(vcAPI);
        vcAPI.addParams("parent_name", getUserName());
        vcAPI.addParams("only_new", "0");
        vcAPI.addParams("user_type", getUserType());
        vcAPI.addParams("school_id", getSchoolId());

        Response.Listener<Group<FriendGroup>> tempListener = new Response.Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                // Copies into a fresh Group so the appends done later in getTeacherGroups act on
                // this copy, not on the parsed response.
                Group<FriendGroup> groups = new Group<>();
                groups.addAll(response);
                getTeacherGroups(ctx, groups, listener, errorListener);
            }
        };

        Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };
        VCRequest vcRequest = new VCRequest<Group<FriendGroup>>(ctx, vcAPI, tempListener, tempErrorListener, new FriendGroupListParser());
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * Second step of the teacher chain; groups holds the joined groups from the first step and
     * collects the teacher groups too.
     */
    public static void getTeacherGroups(final Context ctx, final Group<FriendGroup> groups, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {

        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_get_groups_for_teacher));
        vcAPI.time_out = CONTACT_TIME_OUT;
        initBasicParams(vcAPI);
        vcAPI.addParams("parent_name", getUserName());
        vcAPI.addParams("only_new", "0");
        vcAPI.addParams("user_type", getUserType());
        vcAPI.addParams("school_id", getSchoolId());

        Response.Listener<Group<FriendGroup>> tempListener = new Response.Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                // The reply itself is not used here; the data is stored by the local processor
                // below, and the chain moves on to the third step.
                getOtherTeacherGroups(ctx, listener, errorListener);
            }
        };
        Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
            }
        };

        VCRequest vcRequest = new VCRequest<Group<FriendGroup>>(ctx, vcAPI, tempListener, tempErrorListener, new FriendGroupListParser());
        LocalProcessor<Group<FriendGroup>> localProccessor = new LocalProcessor<Group<FriendGroup>>() {
            @Override
            public void save2Local(Context ctx, Group<FriendGroup> groups0) throws DBError {
                // Appends the fetched teacher groups to the accumulated list, empties groups0, and
                // writes the combined list; e.g. 3 joined plus 2 teacher groups gives GroupDao 5
                // groups, and groups0 ends up empty.
                groups.addAll(groups0);
                groups0.clear();
                new GroupDao().processGroups(ctx, groups);
            }
        };
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * Second and last step of the parent chain; joinGrouop carries the joined groups from the
     * first step.
     */
    public static void getParentGroups(final Context ctx, final Response.Listener<Void> listener, final Response.ErrorListener errorListener, final Group<FriendGroup> joinGrouop) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_get_groups_for_parent));
        vcAPI.time_out = CONTACT_TIME_OUT;
        initBasicParams(vcAPI);
        vcAPI.addParams("parent_name", getUserName());
        vcAPI.addParams("only_new", "0");
        vcAPI.addParams("user_type", getUserType());
        vcAPI.addParams("school_id", getSchoolId());

        Response.Listener<Group<FriendGroup>> tempListener = new Response.Listener<Group<FriendGroup>>() {
            @Override
            public void onResponse(Group<FriendGroup> response) {
                // The listener is typed Void, so null is passed; the groups are only reachable
                // through what GroupDao stored.
                listener.onResponse(null);
            }
        };
        Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               errorListener.onErrorResponse(error);
            }
        };
        VCRequest vcRequest = new VCRequest<Group<FriendGroup>>(ctx, vcAPI, tempListener, tempErrorListener, new FriendGroupListParser());
        LocalProcessor<Group<FriendGroup>> localProccessor = new LocalProcessor<Group<FriendGroup>>() {
            @Override
            public void save2Local(Context ctx, Group<FriendGroup> friendGroupGroups) throws DBError {
                // Joined and parent groups are concatenated with no de-duplication here, and the
                // response list is left as it is before the combined list goes to processGroups.
                joinGrouop.addAll(friendGroupGroups);
                new GroupDao().processGroups(ctx, joinGrouop);
            }
        };
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * Builds the same request as getUserProfie; storing the returned User is left to the caller's
     * localProccessor.
     */
    public static void saveMyInfo(final Context ctx, final Response.Listener<User> listener, Response.ErrorListener errorListener, LocalProcessor<User> localProccessor) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_get_user_profile));
        vcAPI.time_out = CONTACT_TIME_OUT;
        vcAPI.addParams("user_name", getUserName());
        vcAPI.addParams("time", getTime());
        vcAPI.addParams("device_type", getDeviceType());
        vcAPI.addParams("device_identifier", getDeviceIdentifier());

        VCRequest vcRequest = new VCRequest<User>(ctx, vcAPI, listener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void getUserProfie(Context ctx, Response.Listener<User> listener, Response.ErrorListener errorListener, LocalProcessor<User> localProccessor) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_get_user_profile));
        vcAPI.time_out = CONTACT_TIME_OUT;
        vcAPI.addParams("user_name", getUserName());
        vcAPI.addParams("time", getTime());
        vcAPI.addParams("device_type", getDeviceType());
        vcAPI.addParams("device_identifier", getDeviceIdentifier());

        VCRequest vcRequest = new VCRequest<User>(ctx, vcAPI, listener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * Last step of the teacher chain; on success it tells the caller with null, since the data is
     * only stored through FriendDao.
     */
    public static void getOtherTeacherGroups(Context ctx, final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {

        Response.Listener<Group<Friend>> tempListener = new Response.Listener<Group<Friend>>() {
            @Override
            public void onResponse(Group<Friend> response) {
                listener.onResponse(null);
            }
        };
        Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_get_all_user_profile));
        vcAPI.time_out = CONTACT_TIME_OUT;
        vcAPI.addParams("user_id", getUserId());
        vcAPI.addParams("user_type", getUserType());
        vcAPI.addParams("school_id", getSchoolId());
        vcAPI.addParams("grouop_id", null);
        vcAPI.addParams("class_id", null);
        // The reply lists users_profile, read by the address book's TeacherListParser.
        VCRequest vcRequest = new VCRequest<Group<Friend>>(ctx, vcAPI, tempListener, tempErrorListener, new Parser<Group<Friend>>() {
            @Override
            public Group<Friend> parse(String data) throws DataParseError {
                try {
                    return new TeacherListParser().parse(new JSONObject(data));
                } catch (JSONException e) {
                    throw new DataParseError(e);
                }
            }
        });
        LocalProcessor<Group<Friend>> localProccessor = new LocalProcessor<Group<Friend>>() {
            @Override
            public void save2Local(Context ctx, Group<Friend> friendGroups) throws DBError {
                new FriendDao().processotherTearchGroups(ctx, friendGroups);
            }
        };
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * Looks up the profile of the given user name rather than the current user; the literal
     * timeout equals CONTACT_TIME_OUT.
     */
    public static void getUserProfile(Context ctx, String user_name, Response.Listener<Friend> listener, Response.ErrorListener errorListener, LocalProcessor<Friend> localProccessor) {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_user_profile_forYjt));
        api.time_out = 30 * 1000;
        api.addParams("user_name", user_name);

        VCRequest vcRequest = new VCRequest<Friend>(ctx, api, listener, errorListener, new FriendParser());
        vcRequest.setLocalProccessor(localProccessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * The reply is passed to the listener as raw text; reading it is left to the caller.
     */
    public static void checkUpdate(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_addressbook_check_update));
        vcAPI.time_out = CONTACT_TIME_OUT;
        vcAPI.addParams("user_id", getUserId());
        TextReqest vcRequest = new TextReqest(ctx, vcAPI, listener, errorListener);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * The reply is parsed by CodeParser into a CodeMessage for the caller.
     */
    public static void updateFlag2False(Context ctx, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        VcomApi vcAPI = new VcomApi(getApiUrl(R.string.url_addressbook_update_flag));
        vcAPI.time_out = CONTACT_TIME_OUT;
        vcAPI.addParams("user_id", getUserId());
        VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, vcAPI, listener, errorListener, new CodeParser());
        RequestManager.doRequest(vcRequest, ctx);
    }
}
