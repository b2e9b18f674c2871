/*
 * Calls to the class-circle service built on getBJQUrl. The blocking loaders return topic lists,
 * status updates and the newest topic through SynRequest, and set the "ut" cookie from cached SSO
 * data before each fetch. Posting, commenting, liking and deleting are queued as BJQRequest
 * through RequestManager with caller callbacks. sendTopic first uploads any attachments that are
 * not yet uploaded, storing each returned id on its TopicAttach. A Handler counts completed
 * uploads, and when the count reaches zero, sendTextTopic posts the text with those ids.
 */
package com.obteria.macyandlarry.api.bjq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.TopicCommentParser;
import com.obteria.macyandlarry.api.parser.TopicInfoParser;
import com.obteria.macyandlarry.api.parser.TopicLikeParser;
import com.obteria.macyandlarry.api.parser.TopicParser;
import com.obteria.macyandlarry.api.parser.TopicStatusListParser;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicLike;
import com.obteria.macyandlarry.entity.TopicStatus;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.http.CookieUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.SynRequest;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BJQApi extends BaseApi{
	/**
	 * Message codes for the upload handler: UPLOAD_COUNT carries the attachment total, and
	 * UPLOAD_SUCCESS marks one attachment done.
	 */
	public final static int UPLOAD_SUCCESS = 1;
	public final static int UPLOAD_COUNT = 2;
	/**
	 * 
	 * 获得基于SSOUrl地址
	 * 
	 */
	public static String getSSOUrl(Context mctx,int methodId) {
        String domain = getUser().getDomain().getSso_url();
        String urlString= mctx.getResources().getString(methodId);
        return domain+urlString;
    }
	/**
	 * 加载班级圈
	 * 
	 * @param ctx
	 * @param classid
	 * @param aDate
	 * @param bDate
	 * @param isSelf
	 * @param localProcessor
	 * @throws VolleyError
	 */
	public static TopicInfo loadTopics(Context ctx,String classid,String aDate,String bDate, boolean isSelf,LocalProcessor<TopicInfo> localProcessor )  throws VolleyError {		
        // aDate and bDate bound the time window, and callers pass null for an open side; isSelf
        // selects method "getUser" instead of "getList".
        VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_load_topics));
        api.addParams("classId", classid);
        api.addParams("aDate", aDate);
        api.addParams("bDate", bDate);
        if(isSelf){
        	api.addParams("method", "getUser");
        }else{
        	api.addParams("method", "getList");
        }
       
        SynRequest<TopicInfo> instance = SynRequest.instance(ctx,api,new TopicInfoParser());
        // The cookie is synced after the request object is built and before getResult, so the
        // fetch carries the current "ut" value.
        setCookie(ctx, api);
        // Replaces the parser given to instance with a new TopicInfoParser.
        instance.setParser(new TopicInfoParser());
        instance.setLocalProccessor(localProcessor);
        TopicInfo result = instance.getResult();
        return result;        
	}
	
	/**
	 * 加载新说说的状态
	 * @param ctx
	 * @param aDate
	 * @return
	 * @throws VolleyError 
	 */
	public static List<TopicStatus> loadNewestStatus(Context ctx,String topIds,  String aDate,LocalProcessor<List<TopicStatus>> localProcessor) throws VolleyError {		
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_get_newest_status));
		api.addParams("ids",topIds); 
		api.addParams("aDate", aDate);       
        SynRequest<List<TopicStatus>> instance = SynRequest.instance(ctx,api,new TopicStatusListParser());
        setCookie(ctx, api);
        instance.setLocalProccessor(localProcessor);
        List<TopicStatus> result = instance.getResult();
        return result;
	}
	/**
	 * 加载最新的动态
	 * @param ctx
	 * @param classId
	 * @param startDate
	 */
	public static Topic loadNewestDynamic(Context ctx,String classId,String startDate) throws VolleyError{
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_get_newest));
		api.addParams("classId",classId); 
		api.addParams("aDate",startDate); 
		SynRequest<Topic> instance = SynRequest.instance(ctx,api,new TopicParser());
        setCookie(ctx, api);
        Topic result = instance.getResult();
        return result;
	}    
  
    
    /**
     * Takes the ut value from WebBiz's cached author info and stores it as cookie "ut" for api.url
     * through CookieUtils.
     */
    private static void setCookie(Context mctx, VcomApi api ){
    	WebBiz biz = new WebBiz(mctx);
		String cookie = biz.getCacheAuthorInfo().getUt();
    	CookieUtils.syncCookie(mctx, api.url, "ut", cookie);
    }
	
	/**
	 * 加载中间的动态
	 * @param ctx
	 * @param classid
	 * @throws VolleyError
	 */
	public static void loadMiddleTopics(Context ctx, boolean isSelf, String classid, String beginDate, String endDate,LocalProcessor<TopicInfo> localProcessor) throws VolleyError {

		// beginDate goes in as aDate and endDate as bDate; the returned TopicInfo is not passed
		// on.
		loadTopics(ctx, classid, beginDate, endDate, isSelf,localProcessor);
	}	

	/**
	 * 加载向下滚动的动态
	 * @param ctx
	 * @param classid
	 * @throws VolleyError
	 */
	public static TopicInfo loadNewTopics(Context ctx, boolean isSelf, String classid, String bDate,LocalProcessor<TopicInfo> localProcessor) throws VolleyError {
		
		// Only bDate is set, and aDate is sent as null.
		TopicInfo result =  loadTopics(ctx, classid, null, bDate, isSelf,localProcessor);
        return result;
	}
	
	/**
	 * 加载向上滚动的动态
	 * @param ctx
	 * @param classid
	 * @param afterDate
	 * @throws VolleyError
	 */
	public static TopicInfo loadOldTopics(Context ctx, boolean isSelf, String classid, String afterDate,LocalProcessor<TopicInfo> localProcessor) throws VolleyError {
		
		// afterDate is sent as aDate, and bDate as null.
		TopicInfo result =  loadTopics(ctx, classid, afterDate, null, isSelf,localProcessor);
        return result;
	}	
		
	/**
	 * 上传文件
	 * @param ctx
	 */
	public static void uploadFile(Context ctx,String filePath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		
		try {
			BJQUploadRequest uploadRequest = new BJQUploadRequest(BJQApi.getBJQUrl(ctx, R.string.url_bjq_attach_upload), listener, errorListener);
			
			uploadRequest.addFile("file", new File(filePath));	
			uploadRequest.addMultipartParam("cattachment.source", "0");
			
			RequestManager.doRequest(uploadRequest, ctx);
		} catch (Exception e) {
			e.printStackTrace();
			if(errorListener!=null){
				errorListener.onErrorResponse(new VolleyError(e.getMessage()));
			}
		}
	}
	
	/**
	 * new Handler() binds to the Looper of the calling thread, so sendTopic must run on a thread
	 * that has one. totalCount lives inside this handler and is touched only on that thread.
	 */
	private static Handler buildUploadHandler(final Context ctx,final String text, final List<SSOClassInfo> tempClassList, final List<TopicAttach> cattList, final Response.Listener<BJQCodeMsg> listener, final Response.ErrorListener errorListener) {
		Handler uploadHandler = new Handler(){
			private int totalCount;
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case UPLOAD_COUNT :			
						totalCount = (Integer)msg.obj;
						LogUtil.d("开始上传附件，附件数量:"+totalCount);
						break;
					case UPLOAD_SUCCESS:
						// Because UPLOAD_COUNT is queued before any UPLOAD_SUCCESS, the total is
						// set before decrements start. For example, with 3 attachments the count
						// goes 3, 2, 1, 0, and the topic is sent on the third success.
						totalCount--;
						if(totalCount == 0){
							LogUtil.d("开始发送信息到api");
							// A failed upload never sends UPLOAD_SUCCESS, so the count stays above
							// zero and the text is not posted; the caller learns of it through
							// errorListener.
							sendTextTopic(ctx,text, tempClassList, cattList, listener, errorListener);
						}
						break;
						
				}
				
			}
			
		}
;
		return uploadHandler;
	}
	
	/**
	 * With attachments present, each one either counts as done at once or is uploaded first;
	 * without attachments, the text is posted straight away.
	 */
	public static void sendTopic(final Context ctx,final String text,final  List<SSOClassInfo> tempClassList, final List<TopicAttach> cattList, final Response.Listener<BJQCodeMsg> listener, final Response.ErrorListener errorListener) {
		if(cattList!=null&&cattList.size()>0){
			int size = cattList.size();
			final Handler uploadHandler = buildUploadHandler(ctx,text, tempClassList,
					cattList, listener, errorListener);
			Message obtain = Message.obtain(uploadHandler,UPLOAD_COUNT, Integer.valueOf(size)); 
			uploadHandler.sendMessage(obtain);	
			for(int i=0;i<size;i++){
				final int pos = i;
				final TopicAttach attach = cattList.get(i);
				// Attachments with isAdd set are counted as done without uploading, and keep their
				// existing id.
				if(attach.isAdd){
					uploadHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				}else{
					
					final Response.ErrorListener tempErrorListener = new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.d("上传图片失败");
							// Upload failures go straight to the caller's errorListener.
							errorListener.onErrorResponse(error);
						}
						
					};
					Response.Listener<String> tempListener = new Response.Listener<String>(){

						@Override
						public void onResponse(String response) {
							LogUtil.d("上传缩略图成功：url="+response);
							
							try {
								// The upload response must hold map.msgId; that value becomes the
								// attachment id that sendTextTopic sends.
								JSONObject jsonObject = new JSONObject(response).getJSONObject("map"); 
								attach.id = jsonObject.getString("msgId");
								// Removing the attachment and re-inserting it at pos keeps it at
								// its original index, so says.cattList[i] order matches the
								// caller's list.
								cattList.remove(attach);
								cattList.add(pos, attach);
								uploadHandler.sendEmptyMessage(UPLOAD_SUCCESS);
							} catch (Exception e) {
								e.printStackTrace();
								errorListener.onErrorResponse(new VolleyError("上传文件失败"));
							}
						}
					};
					// Uploads the file at attach.thumb.
					uploadFile(ctx, attach.thumb, tempListener, tempErrorListener);
				}
			}
		}else{
			sendTextTopic(ctx,text, tempClassList, cattList, listener, errorListener);
		}
	}
	
	/**
	 * 发送说说
	 * @param ctx
	 */
	public static void sendTextTopic(Context ctx,String text ,List<SSOClassInfo> tempClassList,List<TopicAttach> cattList, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {			
		// List values go out as indexed form fields; for example, two classes give
		// says.classidList[0] and says.classidList[1], and attachment ids follow the same pattern
		// under says.cattList[i].id.
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_send_topic));
		api.addParams("says.content", text); 
		if(tempClassList!=null&&tempClassList.size()>0){
			for(int i=0;i<tempClassList.size();i++){
				api.addParams("says.classidList["+i+"]", tempClassList.get(i).classId); 
			}
		}
		if(cattList!=null&&cattList.size()>0){
			for(int i=0;i<cattList.size();i++){
				api.addParams("says.cattList["+i+"].id", cattList.get(i).id); 
			}
		}
		
		api.addParams("says.source", "0"); 
		
		BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(ctx,api,listener,errorListener){
		};
		RequestManager.doRequest(textRequest, ctx);
	}
	
	/**
	 * 发表评论
	 * @param ctx
	 */
	public static void sendComment(Context ctx,TopicComment comment, Response.Listener<TopicComment> listener, Response.ErrorListener errorListener) {			
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_send_comment));
		// Reply fields are taken from the comment as given, and source is fixed at "0".
		api.addParams("comments.classId", comment.classid); 
		api.addParams("comments.content", comment.content); 
		api.addParams("comments.resourceid", comment.resourceid); 
		api.addParams("comments.pid", comment.pid); 
		api.addParams("comments.reusername", comment.reusername); 
		api.addParams("comments.retruename", comment.retruename); 
		api.addParams("comments.source", "0");				
		
		BJQRequest<TopicComment> textRequest = new BJQRequest<TopicComment>(ctx,api,listener,errorListener){
		};
		// The parser is set after construction and before queueing, so the response is parsed into
		// a TopicComment.
		textRequest.setParser(new TopicCommentParser());
		RequestManager.doRequest(textRequest, ctx);
	}
	
	/**
	 * 赞
	 * @param ctx	
	 * @param topic_id
	 * @param listener
	 * @param errorListener
	 */
	public static void likeTopic(Context ctx,String topic_id, Response.Listener<TopicLike> listener, Response.ErrorListener errorListener) {			
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_like_topic));
		// Only the topic id is sent; the parsed TopicLike comes back through listener.
		api.addParams("says.id", topic_id);
		
		BJQRequest<TopicLike> textRequest = new BJQRequest<TopicLike>(ctx,api,listener,errorListener){
		};
		textRequest.setParser(new TopicLikeParser());
		RequestManager.doRequest(textRequest, ctx);
	}
	
	/**
	 * 删除说说
	 * @param ctx
	 */
	public static void delTopic(Context ctx,Topic topic, Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {			
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_del_topic));
		// Deleting a topic sends its id together with its owner's username.
		api.addParams("says.id", topic.id);
		api.addParams("says.username", topic.username);
		
		BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(ctx,api,listener,errorListener){
		};
		RequestManager.doRequest(textRequest, ctx);
	}
	
	/**
	 * 删除评论
	 * @param ctx
	 */
	public static void delComment(Context ctx,String topicId,TopicComment comment,Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {			
		VcomApi api = new VcomApi(getBJQUrl(ctx,R.string.url_bjq_del_comment));
		api.addParams("comments.id", comment.id);		
		// resourceid comes from the topicId argument, not from the comment object.
		api.addParams("comments.resourceid", topicId);
		api.addParams("comments.pid", comment.pid);		
		api.addParams("comments.username",comment.username);
		
		BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(ctx,api,listener,errorListener){
		};
		
		RequestManager.doRequest(textRequest, ctx);
	}	
}
