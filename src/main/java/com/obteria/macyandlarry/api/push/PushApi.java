/*
 * Fetches chat, homework, comment and leave data from push-related server URLs, and stores missing
 * group and friend profiles in the local database. Each fetch builds a VcomApi for a URL resource
 * and adds its parameters. It then runs a SynRequest with a parser matched to the response type,
 * returns the parsed value directly and lets VolleyError propagate. The two chat fetches start
 * from the shared basic parameters and add a sync value read from the current user from BaseApi.
 * processGroup and processFriend follow a look-up, fetch, insert path and catch and print any
 * Exception.
 */
package com.obteria.macyandlarry.api.push;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.CircleListParser;
import com.obteria.macyandlarry.api.parser.HomeWorkParser;
import com.obteria.macyandlarry.api.parser.LeaveReplyListParser;
import com.obteria.macyandlarry.api.parser.LeaveStatuParser;
import com.obteria.macyandlarry.api.parser.MessageGroupParser;
import com.obteria.macyandlarry.api.parser.MessageThemeParser;
import com.obteria.macyandlarry.api.parser.ThemeCommentParser;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.HomeWorkDetail;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;
import java.util.Map;

public class PushApi extends BaseApi {

    /**
     * Starts from the basic parameters, drops any user_password entry from that map before
     * sending, and sends the apply value as message_type.
     */
    public static MessageGroupInfo getP2pMessages(Context context, int apply) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_single_chat));
        initBasicParams(api);
        Map<String, Object> p = api.getParams();
        p.remove("user_password");
        p.put("p2p_message_sync_at", getUser().getP2p_message_sync_at());
        p.put("message_type", apply);
        return SynRequest.instance(context, api, new MessageGroupParser()).getResult();
    }

    /**
     * Same flow as getP2pMessages but with the group chat URL and the user's group sync value;
     * both use MessageGroupParser, so the two results share the MessageGroupInfo shape.
     */
    public static MessageGroupInfo getGroupMessages(Context context, int apply) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_group_chat));
        initBasicParams(api);
        Map<String, Object> p = api.getParams();
        p.remove("user_password");
        p.put("group_message_sync_at", getUser().getGroup_message_sync_at());
        p.put("message_type", apply);
        return SynRequest.instance(context, api, new MessageGroupParser()).getResult();
    }

    /**
     * 获取公共消息
     */
    public static MessageGroupInfo getPublishMessages(Context context, int apply) throws VolleyError {
        // Unlike the chat fetches, no basic parameters are added here: only the public sync value
        // and the user id are sent.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_publish_msg));
        api.addParams("public_message_sync_at", getUser().getPublic_message_sync_at());
        api.addParams("user_id", getUserId());
        return SynRequest.instance(context, api, new MessageGroupParser()).getResult();
    }

    public static MessageTheme getMessageTheme(Context context, int message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        api.addParams("message_id", message_id);
        return ((MessageTheme) SynRequest.instance(context, api, new MessageThemeParser()).getResult());
    }

    /**
     * The unchecked cast relies on ThemeCommentParser producing a List of ThemeComment for this
     * message's comments.
     */
    public static List<ThemeComment> getKePingLunList(Context context, int message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryComment));
        api.addParams("message_id", message_id);
        return ((List<ThemeComment>) SynRequest.instance(context, api, new ThemeCommentParser()).getResult());
    }

    public static HomeWorkDetail getHomeworkDetail(Context context, String message_id, int apply) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryComment));
        api.addParams("message_id", message_id);
        // The apply value is sent as type alongside the message id, and HomeWorkParser turns the
        // reply into a single HomeWorkDetail.
        api.addParams("type", apply);
        return ((HomeWorkDetail) SynRequest.instance(context, api, new HomeWorkParser()).getResult());
    }

    public static List<MessageTheme> getHomeworkList(Context context, String message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        // Sent under the message_ids key, unlike getMessageTheme's message_id, though both use the
        // same URL; CircleListParser yields a list of MessageTheme.
        api.addParams("message_ids", message_id);
        List<MessageTheme> result = (List<MessageTheme>) SynRequest.instance(context, api, new CircleListParser()).getResult();
        return result;
    }

    public static MessageTheme getHomework(Context context, String message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryHomework));
        api.addParams("message_ids", message_id);
        List<MessageTheme> result = (List<MessageTheme>) SynRequest.instance(context, api, new CircleListParser()).getResult();

        // Only the first parsed item is returned; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return result.get(0);
    }

    public static List<ThemeComment> getQingJiaReplyList(Context context, String message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryReply));
        api.addParams("message_id", message_id);
        return ((List<ThemeComment>) SynRequest.instance(context, api, new LeaveReplyListParser()).getResult());
    }

    public static List<LeaveStatus> getQingJiaStat(Context context, String message_id) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_push_queryReplyStatus));
        api.addParams("message_ids", message_id);
        // Unlike the other fetches, the request is built directly around a RequestFuture and the
        // parser is attached afterwards; setParser has to run before getResult so LeaveStatuParser
        // handles the reply.
        RequestFuture<List<LeaveStatus>> future = RequestFuture.newFuture();
        SynRequest<List<LeaveStatus>> mRequest = new SynRequest<List<LeaveStatus>>(context, api, future) {

        };
        mRequest.setParser(new LeaveStatuParser());

        return mRequest.getResult();
    }

    public static void processGroup(Context ct, String groupid) {
        try {
            GroupDao groupdao = new GroupDao();
            // The server is contacted only when the group is not stored locally, so a repeat call
            // for a known id makes no request.
            if (groupdao.GroupIsExist(ct, groupid) == false) {
                // The profile request sends the stored user's register name, password and school
                // id plus this device's id.
                FriendGroup friendgroup = MacyAndLarry.getInstance(ct).fetchGroupProfileForUxin(
                        ProcessUtil.getUser(ct).getRegisterName(),
                        ProcessUtil.getUser(ct).getPassword(),
                        DeviceUtil.getId(ct), groupid,
                        ProcessUtil.getUser(ct).getSchool_id());

                // A null profile leaves the database unchanged, so the next call for this id tries
                // the fetch again.
                if (friendgroup != null) {
                    GroupDao gd = new GroupDao();
                    gd.insert(ct, friendgroup);

                }
            }
        } catch (Exception e) {
            // DAO or fetch failures are only printed, and callers get no sign that the group was
            // not stored.
            e.printStackTrace();
        }
    }

    public static void processFriend(Context ct, String friend_id) {
        try {
            FriendDao demo = new FriendDao();
            Friend frienddata = demo.findFriendById(ct, friend_id);
            // Mirrors processGroup: a friend already found by id is left as is, otherwise the
            // profile is fetched without a school id and inserted if non-null.
            if (frienddata == null) {
                Friend friend = MacyAndLarry.getInstance(ct).fetchPersonProfile(
                        ProcessUtil.getUser(ct).getRegisterName(),
                        ProcessUtil.getUser(ct).getPassword(),
                        DeviceUtil.getId(ct), friend_id);

                if (friend != null) {
                    FriendDao demo1 = new FriendDao();
                    demo1.insert(ct, friend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
