/*
 * Sends the teacher-side homework and notice requests: publishing homework to chosen users and
 * groups, uploading an attachment, querying submission status, and sending reminder messages.
 * publish and uploadFile use the shared mctx context, while the other methods use
 * UxinApplication.getContext(). The two reminder methods share one shape: build the text, wrap it
 * with a subject into a JSON content map, and address it only to the non-submitters through a
 * SelectInfo. That message then goes out through NoticeApi.sendText. updateStatus hands back its
 * result as a return value or a thrown VolleyError, while every other public method reports
 * through listeners.
 */
package com.obteria.macyandlarry.api.homework;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.message.MessageApi;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.api.parser.HWPublishParser;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.config.URLHelper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.DateUtil;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.utils.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.Map;

/**
 * 作业及通知相关请求API：发布作业、上传附件、更新提交状态、催交作业和通知。
 *
 */
public class THWApi extends BaseApi {

    /**
     *  教师向多人请求发布作业(教学) <br/>
     *
     */
    public static void publish(final HWContent hwContent,
                               Response.Listener<HWContent> successListener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_send_for_unxin));

        //判断是否个性化短信，处理个性化的请求参数
        boolean is_individuation_sms = PreferencesUtils.getBoolean(mctx, getUser().getUserId()+"individuation_sms", false);
        // The flag is stored per user, under the user id followed by "individuation_sms". The
        // endpoint is swapped before any parameter is added, because replacing the VcomApi later
        // would drop the parameters already set.
        if(is_individuation_sms){
            api = new VcomApi(getApiUrl(R.string.url_send_individuation_sms));
        }

        api.addParams("sender_id",getUserId());
        api.addParams("school_id", getSchoolId());
        // getSelect_info() is dereferenced directly, so a HWContent without selection info fails
        // here with a NullPointerException before any request is built.
        SelectInfo select_info =  hwContent.getSelect_info();
        api.addParams("receiver_user_ids",select_info.buildUserIds());
        api.addParams("receiver_group_ids",select_info.buildGroupIds());
        api.addParams("receiver_type",hwContent.receiver_type);
        api.addParams("message_type", hwContent.message_type);
        api.addParams("text",hwContent.getContent());
        api.addParams("subject",hwContent.subject);

        // HWPublishParser turns the response into the HWContent that is passed to successListener.
        VCRequest<HWContent> vcRequest = new VCRequest<HWContent>(mctx, api,
                successListener, errorListener, new HWPublishParser()) {
        };
        RequestManager.doRequest(vcRequest);
    }

    /**
     * @param file_path 文件路径
     */
    public static void uploadFile(String file_path, Response.Listener<String> successListener,
                                  Response.ErrorListener errorListener) {
        // Delegates with the shared mctx context, so callers don't supply their own Context.
        upload(mctx,file_path, successListener, errorListener);
    }

    /**
     * 上传附件文件
     * @param ctx
     * @param file_path 文件路径
     */
    private static void upload(Context ctx, String file_path, final Response.Listener<String> successListener,
                               Response.ErrorListener errorListener){
        // Any exception while building the file map is caught, including the NullPointerException
        // new File throws for a null path. It is wrapped in a VolleyError and passed to
        // errorListener, so errorListener must not be null in that case.
        try{
            File file = new File(file_path);
            Map<String, File> uploadFiles = new ArrayMap<>();
            // The attachment is always sent under the form key "picture", whatever the file type.
            uploadFiles.put("picture",file);
            MessageApi.upload(ctx,null, uploadFiles, successListener, errorListener);
        }catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }


    /**
     * 作业通知更新提交状态
     * @param message_ids
     * @return
     */
    public static HWContentStatus updateStatus(String message_ids) throws VolleyError {
        // The URL comes from the URLHelper constant rather than a string resource, unlike the
        // other requests here.
        VcomApi api = new VcomApi(URLHelper.getUrl(URLHelper.QUERY_SUBMIT));
        api.addParams("message_ids", message_ids);
        RequestFuture<HWContentStatus> requestFuture = RequestFuture.newFuture();
        SynRequest<HWContentStatus> vcRequest = new SynRequest<HWContentStatus>
                (UxinApplication.getContext(), api, requestFuture) {};
        // The result is taken from the SynRequest built on requestFuture; failures reach the
        // caller as a thrown VolleyError.
        return vcRequest.getResult();
    }

    /**
     * 催交某个作业
     * @param hwContent
     * @param successListener
     * @param errorListener
     */
    public static void urgingHw(final HWContent hwContent,
                                 Response.Listener<Message> successListener, Response.ErrorListener errorListener) {
        String content = buildUrgingContent(hwContent);
        Message message = new Message();
        Map<String,Object> textMap = new ArrayMap<String,Object>();
        // The subject is the title for type 6, which matches message_type set further down.
        textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(6));
        textMap.put("content",content);
        message.content = GsonUtil.toJson(textMap);
        SelectInfo select_info =  new SelectInfo();
        // Only the students returned by getNoSubmitList() receive the reminder.
        select_info.user_set = hwContent.getNoSubmitList();
        message.select_info= GsonUtil.toJson(select_info);
        message.message_type = 6;//催交作业发布短信形式固定为作业短信
        // The receive type is boxed to an Integer and then run through StringUtil.parseInt before
        // being stored.
        message.receiver_type = StringUtil.parseInt(Integer.valueOf(select_info.getReceiveType()));
        message.is_come = 0;
        message.is_read = 1;
        NoticeApi.sendText(UxinApplication.getContext(),true,message,successListener,errorListener,null);
    }
    /**
     * 生成通知催读的短信内容
     * @param theme
     * @return
     */
    private static String buildRemindContent(final MessageTheme theme){
        // If getUser() or getRealName() throws, the method returns the empty string, because the
        // template is assigned only after the name is read.
        String content = "";
        try {
            String tname = getUser().getRealName();
            content ="您好，您有一个通知未读,请及时阅读,%s";
            content = String.format(content,tname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
    private static String buildUrgingContent(final HWContent hwContent){
        String content = "";
        try {
            // The creation time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy年MM月dd日". The
            // three %s slots are then filled in order with that date, the subject description and
            // the teacher's real name.
            String hwTime = DateUtil.convert(hwContent.create_at, "yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日");
            String subDes = SubjectHelper.getDes(hwContent.subject);
            String tname = getUser().getRealName();
            content ="家长您好，您孩子%s的%s作业尚未提交,请及时提交,%s老师";
            content = String.format(content,hwTime,subDes,tname);
        } catch (Exception e) {
            // On any failure, for example when create_at doesn't match the input pattern, content
            // stays empty and an empty reminder is sent.
            e.printStackTrace();
        }
        return content;
    }
    /**
     * 催交某个通知
     * @param messageTheme
     * @param successListener
     * @param errorListener
     */
    public static void remindNotice(final MessageTheme messageTheme,
                                   Response.Listener<Message> successListener, Response.ErrorListener errorListener) {
        // Mirrors urgingHw; only the text and the recipient list differ, and the recipients come
        // from messageTheme.getNoSubmitList().
        String content = buildRemindContent(messageTheme);
        Message message = new Message();
        Map<String,Object> textMap = new ArrayMap<String,Object>();
        textMap.put("subject", MsgTypeBiz.getJiaXiaoTitle(6));
        textMap.put("content",content);
        message.content = GsonUtil.toJson(textMap);
        SelectInfo select_info =  new SelectInfo();
        select_info.user_set =messageTheme.getNoSubmitList();
        message.select_info= GsonUtil.toJson(select_info);
        message.message_type = 6;
        message.receiver_type = StringUtil.parseInt(Integer.valueOf(select_info.getReceiveType()));
        message.is_come = 0;
        message.is_read = 1;
        NoticeApi.sendText(UxinApplication.getContext(),true,message,successListener,errorListener,null);
    }
}
