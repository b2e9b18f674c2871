package com.obteria.macyandlarry.api.group;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.CodeParser;
import com.obteria.macyandlarry.api.parser.FriendGroupForUxinParser;
import com.obteria.macyandlarry.api.parser.FriendGroupParser;
import com.obteria.macyandlarry.api.parser.GroupCodeParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

/**
 * Static entry points for group operations. Each method builds a VcomApi request for one endpoint,
 * queues it with RequestManager and returns at once. Results arrive only through the supplied
 * listeners.
 */
public class GroupApi extends BaseApi{


	/**
	 * 创建群组 <br/>
	 *
	 * <p>创建群组</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_ids 群id集合
	 * @param user_ids 群内成员,用逗号隔开：id1，id2，id3
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void createGroup(Context ctx, String group_ids, String user_ids, Response.Listener<FriendGroup> successListener,
						   Response.ErrorListener errorListener,LocalProcessor<FriendGroup> localProccessor) {
		// This method adds user_name, device_type, device_identifier and time one by one. getGroup
		// and renameGroup call initBasicParams instead, so the two styles should not be mixed up
		// when adding a field.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_create_group));

		api.addParams("user_name", getUserName());
		api.addParams("device_type", getDeviceType());
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", getTime());

		api.addParams("school_id", getSchoolId());
		// group_ids is sent exactly as the caller passes it. user_ids is expected as a
		// comma-separated list of ids.
		api.addParams("group_ids", group_ids);
		api.addParams("user_ids", user_ids);
		// FriendGroupParser turns the reply into a FriendGroup. getGroup uses
		// FriendGroupForUxinParser for the same type, so the two are not interchangeable.
		VCRequest<FriendGroup> vcRequest = new VCRequest<FriendGroup>(ctx, api,
				successListener, errorListener, new FriendGroupParser());
		// The local processor must be attached before doRequest queues the request, or it is not
		// part of what gets executed.
		vcRequest.setLocalProccessor(localProccessor);
		RequestManager.doRequest(vcRequest,ctx);
	}

	/**
	 * 群邀请 <br/>
	 *
	 * <p>群邀请</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param member_ids 群内成员,用逗号隔开：id1，id2，id3
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void addGroupTask(Context ctx, String group_id, String member_ids, Response.Listener<CodeMessage> successListener,
									   Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_groupjoin));

		// This is the only group call that takes the user id from BaseApi.getUserId(). The others
		// read it from ProcessUtil.getUser(ctx).
		api.addParams("user_id", getUserId());
		api.addParams("group_id", group_id);
		api.addParams("member_ids", member_ids);

		// Group membership and save calls parse the reply with GroupCodeParser into a CodeMessage.
		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}

	/**
	 * 保存群 <br/>
	 *
	 * <p>保存群</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void invokerSaveGroup(Context ctx, String group_id, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_groupsavetoaddressbook));

		// The result of ProcessUtil.getUser(ctx) is dereferenced with no check, so a current user
		// must exist before this is called. The same applies to the later calls that use it.
		api.addParams("user_id", ProcessUtil.getUser(ctx).getUserId());
		api.addParams("group_id", group_id);

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	/**
	 * 删除保存群 <br/>
	 *
	 * <p>删除保存群</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void invokerUnSaveGroup(Context ctx, String group_id, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_groupdeletefromaddressbook));

		api.addParams("user_id", ProcessUtil.getUser(ctx).getUserId());
		api.addParams("group_id", group_id);

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	/**
	 * 删除群成员 <br/>
	 *
	 * <p>删除群成员</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param member_id 群成员id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void deleteGroupItem(Context ctx, String group_id, String member_id, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_deleteMember));

		api.addParams("user_id", ProcessUtil.getUser(ctx).getUserId());
		api.addParams("group_id", group_id);
		api.addParams("member_id", member_id);

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	/**
	 * 群解散 <br/>
	 *
	 * <p>群解散</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void invokerGroupDelete(Context ctx,String group_id, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_deleteGroup));

		api.addParams("user_id", ProcessUtil.getUser(ctx).getUserId());
		api.addParams("group_id", group_id);

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	/**
	 * 退群 <br/>
	 *
	 * <p>退群</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void invokerGroupExit(Context ctx,String group_id, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_group_quit));

		api.addParams("user_id", ProcessUtil.getUser(ctx).getUserId());
		api.addParams("group_id", group_id);

		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new GroupCodeParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	/**
	 * 获取群详情 <br/>
	 *
	 * <p>获取群详情</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void getGroup(Context ctx, String group_id, Response.Listener<FriendGroup> successListener,
										   Response.ErrorListener errorListener,LocalProcessor<FriendGroup> localProccessor) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_get_group));

		// The basic identity parameters go in first. school_id and group_id are then added on top.
		initBasicParams(api);

		api.addParams("school_id", getSchoolId());
		api.addParams("group_id", group_id);

		VCRequest<FriendGroup> vcRequest = new VCRequest<FriendGroup>(ctx, api,
				successListener, errorListener, new FriendGroupForUxinParser());
		// This must be set before doRequest, just as in createGroup.
		vcRequest.setLocalProccessor(localProccessor);
		RequestManager.doRequest(vcRequest,ctx);
	}

	/**
	 * 群重命名 <br/>
	 *
	 * <p>群重命名</p>
	 *
	 * @param ctx 组件句柄
	 * @param group_id 群id
	 * @param group_name 新群名称
	 * @param successListener 成功监听器，无监听器则为null
	 * @param errorListener 失败监听器，无监听器则为null
	 */
	public static void renameGroup(Context ctx,String group_id,String group_name, Response.Listener<CodeMessage> successListener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_rename_group));

		initBasicParams(api);
		api.addParams("group_id", group_id);
		api.addParams("group_name", group_name);

		// Renaming parses the reply with CodeParser rather than GroupCodeParser, unlike the other
		// CodeMessage calls in this class.
		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api,
				successListener, errorListener, new CodeParser());
		RequestManager.doRequest(vcRequest, ctx);
	}
}
