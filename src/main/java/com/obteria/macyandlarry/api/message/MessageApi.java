/*
 * Sends chat messages to the server and forwards existing messages to a friend or a group,
 * reporting results through Volley listeners. sendMultiyMessage picks one of three chains. An
 * image message uploads the thumbnail, then the source image, then posts the text request; an
 * audio message uploads the audio file first; anything else is posted directly. Each upload step
 * overwrites the matching Message field, which starts as a local file path, with the server's
 * returned path minus REGULAR, so the final sendText call carries server paths. The same Message
 * object is changed along the chain, and a failure at any step is passed to the caller's error
 * listener when one is given.
 */
package com.obteria.macyandlarry.api.message;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.MessageSendParser;
import com.obteria.macyandlarry.entity.Message;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi extends BaseApi {
	
	/**
	 * Both image fields must be non-empty to take the image chain; a message with only one of them
	 * and no audio_path falls through to plain text. Image wins over audio when both are present.
	 */
	public static void sendMultiyMessage(final Context ctx,final Message msg,Response.Listener<Message> listener, Response.ErrorListener errorListener){
		if(!TextUtils.isEmpty(msg.source_image_url) && !TextUtils.isEmpty(msg.thumb_image_url)){
			uploadThumb(ctx,msg,listener,errorListener);
		}else if(!TextUtils.isEmpty(msg.audio_path)){
			uploadAudio(ctx, msg, listener,errorListener);
		}else{
			sendText(ctx, msg, listener,errorListener);
		}
	}
	
	/**
	 * 普通文本消息
	 * 
	 * 
	 * @param listener
	 * @param errorListener
	 */
	public static void sendText(final Context ctx,final Message msg,Response.Listener<Message> listener, Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(getApiUrl(R.string.url_send_message));
		initBasicParams(api);
		api.addParams("receiver_id", msg.receiver_id);
		api.addParams("receiver_type", msg.receiver_type);
		api.addParams("message_type", msg.message_type);
		api.addParams("text", msg.content);
		                                                                     
		// After uploadAudio has run, this holds the server path of the audio, not the local file.
		if(!TextUtils.isEmpty(msg.audio_path)){
			api.addParams("audio", msg.audio_path);
		}
		
		try{
			// The paths are sent as one JSON string under "picture", with keys source_image_url
			// and thumb_image_url. On a JSONException the stack trace is printed and the request
			// still goes out without the picture field.
			if(!TextUtils.isEmpty(msg.source_image_url) && !TextUtils.isEmpty(msg.thumb_image_url)){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("source_image_url", msg.source_image_url);
				jsonObject.put("thumb_image_url", msg.thumb_image_url);
				api.addParams("picture", jsonObject.toString());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		// MessageSendParser turns the response into the Message handed to listener.
		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api,listener, errorListener, 
				new MessageSendParser());
		RequestManager.doRequest(vcRequest,ctx);
	} 
	
	
	/**
	 * 
	 * 上传语音
	 * 
	 * @param msg
	 * @param listener
	 * @param errorListener
	 */
	private static void uploadAudio(final Context ctx,final Message msg,Response.Listener<Message> listener, Response.ErrorListener errorListener){
		try {
			
			Response.Listener<String> tempListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Example: a response of "/uxin/a.amr" becomes "/a.amr", since String.replace
					// removes every occurrence of REGULAR. The text request is sent only after
					// this swap.
					msg.audio_path = response.replace(REGULAR, "");
					sendText(ctx,msg,listener,errorListener);
					
				}
			};
			
			// Wraps the caller's listener so that upload errors reach it only when it is non-null.
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener != null){
						errorListener.onErrorResponse(error);
					}
				}
			};
			

				File audioFile = new File(msg.audio_path);	
				// The VolleyError is caught by the outer catch and reported with its message. When
				// errorListener is null nothing is thrown here and the upload still starts.
				if(audioFile==null||!audioFile.exists()||audioFile.length()<=0){
					if(errorListener!=null){
						throw new VolleyError("音频文件不存在");
					}
				}
				
				Map<String,File> uploadFiles = new ArrayMap<String, File>();
				// The map key is not used by upload, which files every entry under "picture".
				uploadFiles.put("picture", audioFile);
				upload(ctx,null,uploadFiles,tempListener,tempErrorListener);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(errorListener != null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}
	
	/**
	 * Prefix removed from every upload response before the path is stored on the message.
	 */
	protected static final CharSequence REGULAR = "/uxin";

	
	/**
	 * 上传文件
	 * 
	 * @param ctx
	 * @param uploadParams
	 * @param uploadFiles
	 * @param successListener
	 * @param errorListener
	 */
	public static void upload(final Context ctx,
			final Map<String, String> uploadParams,
			final Map<String, File> uploadFiles,
			Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {

		// The anonymous subclass only lowers the request priority to LOW, so queued uploads yield
		// to normal-priority requests.
		UploadRequest uploadRequest = new UploadRequest(
				BaseApi.getApiUrl(R.string.url_upload), successListener,
				errorListener) {
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.LOW;
			}
		};
		// 添加文件
		
		if (uploadParams != null) {
			// Optional text fields go into the multipart body; null means there are none.
			for (Map.Entry<String, String> params : uploadParams.entrySet()) {
				uploadRequest.addMultipartParam(params.getKey(),
						params.getValue());
			}
		}
		if (uploadFiles != null) {
			for (Map.Entry<String, File> entry : uploadFiles.entrySet()) {
				// Every file is added under the field name "picture" whatever its map key, so
				// audio and images share that field.
				uploadRequest.addFile("picture",entry.getValue());
			}
		}
		// Unlike the other requests here, this one is queued without a Context.
		RequestManager.doRequest(uploadRequest);
	}
	
	/**
	 * 首先上传缩略图
	 * @param msg
	 * @param listener
	 * @param errorListener
	 */
	private static void uploadThumb(final Context ctx,final Message msg,
			final Response.Listener<Message> listener,
			Response.ErrorListener errorListener) {
		try {
			
			Response.Listener<String> tempListener = new Response.Listener<String>() {
	
				@Override
				public void onResponse(String response) {
					// The thumbnail's server path replaces its local path before the source image
					// is uploaded, so both paths are ready when uploadSourse calls sendText.
					msg.thumb_image_url = response.replace(REGULAR, "");
					uploadSourse(ctx,msg,listener,errorListener);
					
				}
			};
			
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener != null){
						errorListener.onErrorResponse(error);
					}
				}
			};
			

			// thumb_image_url must still be a local file path at this point.
			File thumbfile = new File(msg.thumb_image_url);	
			if(thumbfile==null||(!thumbfile.exists())||thumbfile.length()<=0){
				if(errorListener!=null){
					throw new VolleyError("图片不存在");
				}
			}
			
			Map<String,File> uploadFiles = new ArrayMap<String, File>();
			uploadFiles.put("picture", thumbfile);
			upload(ctx,null,uploadFiles,tempListener,tempErrorListener);
		} catch (Exception e) {
			e.printStackTrace();
			if(errorListener != null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}
	
	/**
	 * 
	 * 上传原图
	 * @param ctx 
	 * @param msg 
	 * @param listener 
	 * @param errorListener 
	 */
	private static void uploadSourse(final Context ctx,final Message msg,Response.Listener<Message> listener, Response.ErrorListener errorListener) {
		
		try {
			
			Response.Listener<String> tempListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Last step of the image chain: with both image fields now holding server
					// paths, sendText builds the picture JSON from them.
					msg.source_image_url= response.replace(REGULAR, "");
					sendText(ctx, msg, listener, errorListener);
				}
			};
			
			Response.ErrorListener tempErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(errorListener != null){
						errorListener.onErrorResponse(error);
					}
				}
			};
		
				File soursefile = new File(msg.source_image_url);	
				if(soursefile==null||!soursefile.exists()||soursefile.length()<=0){
					if(errorListener != null){
						throw new VolleyError("图片不存在");
					}
				}
				
				Map<String,File> uploadFiles = new ArrayMap<String, File>();
				uploadFiles.put("picture", soursefile);
				upload(ctx,null,uploadFiles,tempListener,tempErrorListener);
			
		} catch (Exception e) {
				e.printStackTrace();
				if(errorListener != null){
					errorListener.onErrorResponse(new VolleyError(e.getMessage()));
				}
		}
	
	}
	
	/**
	 * Forwards an existing message by id, sending msg.receiver_id as the friend id. The identity
	 * fields are set one by one here, with device_type fixed at "2".
	 */
	public static void forwardMessageToFriend(final Context ctx,Message msg,
			Response.Listener<Message> listener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_forward_message_to_friend));
		api.addParams("user_name", getUserName());
		api.addParams("device_type","2");
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", "" + getTime());
		api.addParams("friend_id", msg.receiver_id);
		api.addParams("message_id", msg.message_id);
		api.addParams("message_source", msg.message_source);
		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api,
				listener, errorListener, new MessageSendParser());
		RequestManager.doRequest(vcRequest,ctx);
	}
	
	/**
	 * Same as forwardMessageToFriend, except that the target is msg.group_id and the request goes
	 * to the group URL.
	 */
	public static void forwardMessageToGroup(final Context ctx,Message msg,
			Response.Listener<Message> listener, Response.ErrorListener errorListener){
		VcomApi api = new VcomApi(getApiUrl(R.string.url_forward_message_to_group));
		api.addParams("user_name", getUserName());
		api.addParams("device_type","2");
		api.addParams("device_identifier", getDeviceIdentifier());
		api.addParams("time", "" + getTime());
		api.addParams("group_id", msg.group_id);
		api.addParams("message_id", msg.message_id);
		api.addParams("message_source", msg.message_source);
		VCRequest<Message> vcRequest = new VCRequest<Message>(ctx, api,
				listener, errorListener, new MessageSendParser());
		RequestManager.doRequest(vcRequest,ctx);
	}

	
	
	
}
