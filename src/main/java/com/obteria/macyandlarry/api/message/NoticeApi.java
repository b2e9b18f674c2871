/*
 * Sends notices with optional image and audio attachments, loads message templates, fetches
 * message statistics and reports read and receive status. For attachments, sendNotice starts one
 * upload chain per attachment, and a Handler counts the chains that finish. When the count reaches
 * zero, the attachment list, now holding server paths, is set on the notice and sendText posts it.
 * Uploads go through MessageApi.upload, and each returned path has REGULAR stripped. The remaining
 * methods each build one request with a parser and queue it through RequestManager.
 */
package com.obteria.macyandlarry.api.message;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.CodeParser;
import com.obteria.macyandlarry.api.parser.MsgStaticParser;
import com.obteria.macyandlarry.api.parser.NoticeSendParser;
import com.obteria.macyandlarry.api.parser.TemplateContentParser;
import com.obteria.macyandlarry.api.parser.TemplateGroupParser;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoticeApi extends BaseApi {

	/**
	 * Removed from each upload response path before the path is stored on an attachment.
	 */
	protected static final CharSequence REGULAR = "/uxin";
	/**
	 * Message codes for the handler from buildUploadHandler: UPLOAD_COUNT carries the total in
	 * obj, and UPLOAD_SUCCESS marks one finished attachment.
	 */
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_COUNT = 2;

	public static void sendNotice(final Context ctx, final boolean isNotice,
			final Message notice, Response.Listener<Message> listener,
			Response.ErrorListener errorListener,
			LocalProcessor<Message> processor) {
		
		final List<AttachDescription> attach_list = notice.getAttach_list();
		// Without attachments the text is sent at once; an empty list counts as none.
		if (attach_list != null && attach_list.size() > 0) {

			final int size = attach_list.size();

			final Handler uploadHandler = buildUploadHandler(ctx, isNotice,
					notice, attach_list, listener, errorListener, processor);
			
			// Queued before any upload starts, so the handler sets the total before the first
			// UPLOAD_SUCCESS, which is sent later on the same queue.
			android.os.Message obtain = android.os.Message.obtain(uploadHandler, UPLOAD_COUNT, size);
			uploadHandler.sendMessage(obtain);
			
			for (int i = 0; i < size; i++) {
				final int pos = i;
				final AttachDescription attach = attach_list.get(i);
				// Attachments of type "1001" upload a thumbnail and then the source image, and
				// report success only after both; all others upload source_url once.
				if ("1001".equals(attach.type)) {
					String thumbImgUrl = attach.getThumbImgUrl();

					Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.d("上传缩略图失败");
							// No UPLOAD_SUCCESS is sent on failure, so the counter never reaches
							// zero and the notice text is not posted. errorListener is called
							// without a null check, so callers must pass one.
							errorListener.onErrorResponse(error);
						}
					};

					Response.Listener<String> tempListener = new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtil.d("上传缩略图成功：url=" + response);
							attach.setThumbImgUrl(response.replace(REGULAR, ""));
							// Moves the attachment to the end of the list; the source-image
							// handler below puts it back at pos.
							attach_list.remove(attach);
							attach_list.add(attach);

							Response.Listener<String> sourseListener = new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									LogUtil.d("上传原图成功：url=" + response);
									attach.setSourseImgUrl(response.replace(
											REGULAR, ""));
									attach_list.remove(attach);
									attach_list.add(pos, attach);
									// Sent only after both the thumbnail and the source image are
									// uploaded, so each image attachment lowers the counter once.
									uploadHandler
											.sendEmptyMessage(UPLOAD_SUCCESS);
								}
							};

							Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									LogUtil.d("上传原图失败");
									errorListener.onErrorResponse(error);
								}
							};

							// The second upload starts inside the first one's success callback, so
							// the two run one after the other.
							upload(ctx, attach.getSourseImgUrl(),
									sourseListener, tempErrorListener);

						}
					};

					upload(ctx, thumbImgUrl, tempListener, tempErrorListener);

				} else {
					// 音频
					Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.d("上传音频失败");
							errorListener.onErrorResponse(error);
						}
					};

					Response.Listener<String> tempListener = new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtil.d("上传音频成功：url=" + response);
							// For these attachments, source_url changes from the local file path
							// to the server path.
							attach.source_url = response.replace(REGULAR, "");
							attach_list.remove(attach);
							attach_list.add(pos, attach);
							uploadHandler.sendEmptyMessage(UPLOAD_SUCCESS);
						}
					};
					
					upload(ctx, attach.source_url, tempListener,tempErrorListener);
				}
			}
		}else{
			sendText(ctx, isNotice, notice, listener, errorListener, processor);
		}
	}
	
	
	/**
	 * 获取模板分类
	 * @param ctx
	 * @param listener
	 * @param errorListener
	 */
	public static void getTemplateGroup(Context ctx, Response.Listener<List<TemplateGroup>> listener,
			Response.ErrorListener errorListener) {
		
		// Takes no parameters beyond the URL; TemplateGroupParser builds the list passed to
		// listener.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_get_message_tpltype));
		VCRequest<List<TemplateGroup>> vcRequest = new VCRequest<List<TemplateGroup>>(ctx, api, 
				listener,errorListener,new TemplateGroupParser());
		RequestManager.doRequest(vcRequest,ctx);
		
	}
	
	/**
	 * 获取模板列表
	 * @param ctx
	 * @param type_id
	 * @param listener
	 * @param errorListener
	 */
	public static void getTemplateContent(Context ctx,String type_id,Response.Listener<List<TemplateContent>> listener,
			Response.ErrorListener errorListener) {
		
		VcomApi api = new VcomApi(getApiUrl(R.string.url_get_message_tpl_by_id));
		// The only parameter is type_id; TemplateContentParser builds the list passed to listener.
		api.addParams("type_id", type_id);
		VCRequest<List<TemplateContent>> vcRequest = new VCRequest<List<TemplateContent>>(ctx, api, 
				listener,errorListener,new TemplateContentParser());
		RequestManager.doRequest(vcRequest,ctx);
		
	}
	

	private static Handler buildUploadHandler(final Context ctx,final boolean isNotice,final Message notice,
			 final List<AttachDescription> attach_list,final Response.Listener<Message> listener,
			 final Response.ErrorListener errorListener,final LocalProcessor<Message> processor) {
		final Handler uploadHandler = new Handler() {
			private int totalCount; // 上传总数，上传成功时递减

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {

				case UPLOAD_SUCCESS:
					// Example with three attachments: UPLOAD_COUNT sets 3, and successes take it
					// to 2, 1 and then 0; only the third success triggers sendText.
					this.totalCount--;
					if (this.totalCount == 0) {
						LogUtil.d("开始发送信息到api");
						notice.setAttach_list(attach_list);
						sendText(ctx, isNotice, notice, listener, errorListener,
								processor);
					}

					break;
				case UPLOAD_COUNT:
					this.totalCount = (Integer) msg.obj;
					LogUtil.d("开始上传附件，附件数量:" + this.totalCount);
					break;
				}
			}
		};
		return uploadHandler;
	}

	/**
	 * 普通文本消息
	 * @param ctx 
	 * 
	 * @param listener
	 * @param errorListener
	 * @param processor
	 */
	public static void sendText(Context ctx, boolean isNotice, Message notice,
			Response.Listener<Message> listener, Response.ErrorListener errorListener,
			LocalProcessor<Message> processor) {
		VcomApi api = new VcomApi(
				getApiUrl(R.string.url_send_for_unxin));
		   
		// The preference key is the user id followed by "individuation_sms", so user 42 reads
		// "42individuation_sms"; a missing key means false.
		boolean is_individuation_sms=  PreferencesUtils.getBoolean(ctx, getUser().getUserId()+"individuation_sms", false);
		// Notices always use the default URL; only a non-notice send with the preference on
		// switches to the individuation URL.
		if(is_individuation_sms&&!isNotice){
			api = new VcomApi(
					getApiUrl(R.string.url_send_individuation_sms));
		}
	
		
		api.addParams("sender_id", getUserId());
		api.addParams("school_id", getSchoolId());
		SelectInfo select_info = notice.getSelect_info();
		// Receivers come from the notice's SelectInfo as separate user-id and group-id strings, so
		// getSelect_info must not return null here.
		api.addParams("receiver_user_ids", select_info.buildUserIds());
		api.addParams("receiver_group_ids", select_info.buildGroupIds());
		api.addParams("receiver_type", notice.receiver_type);
		api.addParams("message_type", notice.message_type);
		api.addParams("text", notice.content);
		
		   
		
		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api,
				listener, errorListener, new NoticeSendParser());
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest,ctx);
	}

	/**
	 * Wraps one path in a single-entry map for MessageApi.upload. Any exception while building it,
	 * such as new File throwing on a null path, is reported through errorListener, which must not
	 * be null.
	 */
	private static void upload(Context ctx, String file_path,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		try {
			File file = new File(file_path);
			Map<String, File> uploadFiles = new ArrayMap<String, File>();
			uploadFiles.put("picture", file);
			MessageApi.upload(ctx, null, uploadFiles, successListener,
					errorListener);
		} catch (Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}

	/**
	 * Looks up statistics for one message by its id and source; MsgStaticParser builds the list
	 * passed to listener.
	 */
	public static void getMessageStatic(Context ctx, String message_id,
			String message_source, Response.Listener<List<MessageStaticBean>> listener,
			Response.ErrorListener errorListener) {
		
		VcomApi api = new VcomApi(getApiUrl(R.string.url_msg_static));
		api.addParams("message_id", message_id);
		api.addParams("message_source", message_source);

		VCRequest<List<MessageStaticBean>> vcRequest = new VCRequest<List<MessageStaticBean>>(ctx, api, listener,
				errorListener, new MsgStaticParser());
		RequestManager.doRequest(vcRequest,ctx);
	}



	/**
	 * 客户端通知服务器，消息已读或者已收 -- 非签名类
	 * @param ctx 
	 * @param notice
	 * @param listener
	 * @param errorListener
	 * @param processor
	 */
	public static void postStatic(Context ctx, Message notice,
			Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener,
			LocalProcessor<CodeMessage> processor) {

		// is_receive is always "1" here, is_sign comes from the notice, and is_read is sent as its
		// string form.
		VcomApi api = new VcomApi(getApiUrl(R.string.url_post_static));
		api.addParams("reciver_id", notice.receiver_id);
		api.addParams("message_id", notice.message_id);
		api.addParams("message_source", notice.message_source);
		api.addParams("is_read", "" + notice.is_read);
		api.addParams("is_receive", "1");
		api.addParams("is_sign", notice.getIs_sign());
		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api, listener,
				errorListener, new CodeParser());
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest,ctx);
	}
	
	/**
	 * 客户端通知服务器，消息已读或者已收 -- 签名类
	 * @param ctx
	 * @param notice
	 * @param listener
	 * @param errorListener
	 * @param processor
	 */
	public static void postSignedStatic(Context ctx, Message notice,
			Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener,
			LocalProcessor<CodeMessage> processor) {

		// Targets the same URL as postStatic but always sends is_sign as "1".
		VcomApi api = new VcomApi(getApiUrl(R.string.url_post_static));
		
		api.addParams("reciver_id", notice.receiver_id);
		api.addParams("message_id", notice.message_id);
		api.addParams("message_source", notice.message_source);
		api.addParams("is_read", "" + notice.is_read);
		// Inverted from is_come: "1" there sends "0", and any other value, including null, sends
		// "1".
		api.addParams("is_receive", "1".equals(notice.is_come) ? "0" : "1");
		api.addParams("is_sign", "1");
		VCRequest<CodeMessage> vcRequest = new VCRequest<CodeMessage>(ctx, api, listener,
				errorListener, new CodeParser());
		vcRequest.setLocalProccessor(processor);
		RequestManager.doRequest(vcRequest,ctx);
	}
	
	

}
