/*
 * Builds notice requests to the server and either returns a parsed result directly or hands the
 * request off with callbacks. The synchronous calls (updateStatus, comment, delComment) put form
 * parameters into a VcomApi and wrap it in a SynRequest tied to a RequestFuture. They return the
 * value of getResult() and pass any VolleyError on to the caller. The asynchronous calls (publish,
 * postStatic) wrap the VcomApi in a VCRequest, and RequestManager.doRequest delivers the outcome
 * to the given listeners. Several methods read the current user and school from inherited BaseApi
 * helpers and use the inherited context mctx, and uploadFile delegates to MessageApi.upload.
 */
package com.obteria.macyandlarry.api.notice;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.message.MessageApi;
import com.obteria.macyandlarry.api.parser.CodeParser;
import com.obteria.macyandlarry.api.parser.HWCircleCommentParser;
import com.obteria.macyandlarry.api.parser.NoticeStaicParser;
import com.obteria.macyandlarry.api.parser.NoticeThemeSendParser;
import com.obteria.macyandlarry.config.URLHelper;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.Map;

public class NoticeApi extends BaseApi {

    /**
     * 通知确认
     */
    public static HWContentStatus updateStatus(String message_ids) throws VolleyError {
        // The ids go to the server as one string exactly as given; nothing here splits or formats
        // them.
        VcomApi mApi = new VcomApi(URLHelper.getUrl(URLHelper.QUERY_NOTICE_STATIC));
        mApi.addParams("message_ids", message_ids);
        RequestFuture<HWContentStatus> future = RequestFuture.newFuture();
        // The parser is passed in the constructor here, and NoticeStaicParser turns the response
        // body into the HWContentStatus returned below.
        SynRequest<HWContentStatus> request = new SynRequest<HWContentStatus>(UxinApplication.getContext(), mApi, future, new NoticeStaicParser()) {
        };
        // getResult() supplies the parsed value or throws VolleyError, which this method does not
        // catch.
        return request.getResult();
    }


    /**
     * 文件上传
     */
    public static void uploadFile(String file_path, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // Uses the inherited context mctx rather than one supplied by the caller.
        upload(mctx, file_path, successListener, errorListener);
    }


    /**
     * 上传操作
     */
    private static void upload(Context ctx, String file_path, Response.Listener<String> successListener, Response.ErrorListener errorListener) {

        // Any exception thrown while building the upload map or starting MessageApi.upload is
        // wrapped in a VolleyError and reported through errorListener, so failures reach the
        // caller through the listener instead of as a thrown exception.
        try {
            File file = new File(file_path);
            Map<String, File> uploadFiles = new ArrayMap<String, File>();
            // Exactly one file is sent per call, under the form field name "picture".
            uploadFiles.put("picture", file);

            // null is passed as MessageApi.upload's second argument, and the success listener
            // receives the server response as a String.
            MessageApi.upload(ctx, null, uploadFiles, successListener, errorListener);

        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }


    /**
     * 通知/作业评论
     */
    public static ThemeComment comment(ThemeComment comment) throws VolleyError {
        VcomApi mApi = new VcomApi(URLHelper.getUrl(URLHelper.HOMEWORK_COMMENT));
        mApi.addParams("message_id", comment.theme_id);
        mApi.addParams("content", comment.getRequestCotent());
        // type is fixed at 3 for a comment; delComment sends type 2 to its own endpoint.
        mApi.addParams("type", 3);

        // relation_id and relation_user_id are sent as whatever the ThemeComment holds, so a
        // top-level comment and a reply use the same request shape.
        mApi.addParams("relation_id", comment.relation_id);
        mApi.addParams("user_id", getUserId()); //评论作者（当前用户）
        mApi.addParams("relation_user_id", comment.relation_user_id);//评论的对象

        RequestFuture<ThemeComment> future = RequestFuture.newFuture();

        SynRequest<ThemeComment> request = new SynRequest<ThemeComment>(mctx, mApi, future) {
        };
        // Unlike updateStatus, the parser is attached after construction, and
        // HWCircleCommentParser builds the returned ThemeComment from the response.
        request.setParser(new HWCircleCommentParser());
        return request.getResult();
    }

    /**
     * //发布消息内容
     *
     * @param notice　消息内容
     * @param listener
     * @param errorListener
     */
    public static void publish(MessageTheme notice, Response.Listener<MessageTheme> listener, Response.ErrorListener errorListener) {
        VcomApi mApi = new VcomApi(getApiUrl(R.string.url_send_for_unxin));
        mApi.addParams("sender_id", getUserId());
        mApi.addParams("school_id", getSchoolId());
        // Receivers are flattened from the notice's SelectInfo into a user-id string, a group-id
        // string and a receiver type, which go out as three separate parameters.
        SelectInfo select_info = notice.getSelect_info();
        String buildUserIds = select_info.buildUserIds();
        mApi.addParams("receiver_user_ids", buildUserIds);
        String groupIds = select_info.buildGroupIds();
        mApi.addParams("receiver_group_ids", groupIds);
        mApi.addParams("receiver_type", select_info.getReceiveType());
        // message_type 10 is fixed for this send, and the notice text travels as "text".
        mApi.addParams("message_type", 10);
        mApi.addParams("text", notice.getContent());
        VCRequest<MessageTheme> vcr = new VCRequest<MessageTheme>(mctx, mApi, listener, errorListener, new NoticeThemeSendParser()) {
        };
        // Returns at once; the MessageTheme built by NoticeThemeSendParser arrives later in
        // listener, or the failure arrives in errorListener.
        RequestManager.doRequest(vcr, mctx);
    }


    /**
     * Reports the notice as read and received for the current user: is_read 1 and is_receive "1"
     * are fixed, and message_source is 2. The optional LocalProcessor is attached before the
     * request is queued. CodeParser turns the response into the CodeMessage handed to listener.
     */
    public static void postStatic(MessageTheme notice, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener, final LocalProcessor<CodeMessage> localProcessor) {
        VcomApi mApi = new VcomApi(getApiUrl(R.string.url_post_static));
        mApi.addParams("reciver_id", getUserId());
        mApi.addParams("message_id", notice.id);
        mApi.addParams("message_source", 2);
        mApi.addParams("is_read", 1);
        mApi.addParams("is_receive", "1");
        VCRequest<CodeMessage> vcr = new VCRequest<CodeMessage>(mctx, mApi, listener, errorListener, new CodeParser());
        vcr.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcr, mctx);
    }

    /**
     * @note : 删除评论
     */
    public static BaseEntity delComment(String comment_id) throws VolleyError {
        // No parser is set on this request, unlike in comment(); comment_id, type 2 and the
        // current user id make up the whole form.
        VcomApi mApi = new VcomApi(URLHelper.getUrl(URLHelper.HOMEWORK_DELETE_COMMENT));
        mApi.addParams("comment_id", comment_id);
        mApi.addParams("type", 2);
        mApi.addParams("user_id", getUserId());

        RequestFuture<BaseEntity> future = RequestFuture.newFuture();

        SynRequest<BaseEntity> request = new SynRequest<BaseEntity>(mctx, mApi, future) {
        };

        return request.getResult();
    }
}
