/*
 * Requests a parent's student details. It packs parentAccount and queryType into one JSON object,
 * sends that as the single "data" parameter of a GET to the SSO URL, and parses the reply with
 * StudentDetailInfoParser. An overridden hasError decides failure from the reply's "error" field.
 */
package com.obteria.macyandlarry.api.web;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.StudentDetailInfoParser;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApi  extends BaseApi {


    /**
     * 学生详细信息
     * @param context
     * @param user_name
     * @param successListener * 返回成功Listener
     * @param errorListener * 返回错误Listener
     */
    public static void queryStudentInfo(Context context, String user_name,
                                        Response.Listener<StudentInfo> successListener,
                                        Response.ErrorListener errorListener) {
        // Built on getSSOUrl, not getApiUrl, so it uses a different base address from the other
        // APIs.
        VcomApi vcomApi = new VcomApi(VcomApi.HttpMethod.GET, getSSOUrl(R.string.url_student_detail_info));
        JSONObject jsonObj = new JSONObject();
        // If a put fails, the exception is only printed and the request still goes out with
        // whatever fields were added.
        try {
            jsonObj.put("parentAccount", user_name);// 家长帐号
            jsonObj.put("queryType",  "detailByParent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        vcomApi.addParams("data", jsonObj.toString());
        VCRequest<StudentInfo> request = new VCRequest<StudentInfo>(context, vcomApi, successListener, errorListener, new StudentDetailInfoParser()) {

            @Override
            protected boolean hasError(String retStr) {
                boolean error = false;
                try {
                    JSONObject jsonObject = new JSONObject(retStr);
                    String error_msg = jsonObject.optString("error");
                    if (!TextUtils.isEmpty(error_msg)) {
                        error = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return error;
            }
        };
        RequestManager.doRequest(request, context);
    }
}
