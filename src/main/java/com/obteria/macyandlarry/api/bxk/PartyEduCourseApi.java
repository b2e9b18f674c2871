/*
 * Sends course requests to the endpoint in url_bxk_baseurl and hands the JSONObject reply to the
 * caller's listeners. Each method follows the same steps. It serializes a child object (an oper
 * name plus the course id) to a JSON string with fastjson. It then wraps that string in an "iq"
 * envelope carrying the current user id as "from", "server" as "to", a get or set type, a
 * millisecond id and a fixed namespace. Finally it sends the envelope as a BXKRequest through
 * RequestManager. Only the reading of the praise count uses type "get"; the other two use "set".
 */
package com.obteria.macyandlarry.api.bxk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.entity.ReqCourseUpdateChild;
import com.obteria.macyandlarry.entity.ReqPraiseChild;
import com.valrivel.common.http.RequestManager;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyEduCourseApi extends BaseApi
{

    public static void getPraiseCount(Context ctx, String courseId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = ctx.getResources().getString(R.string.url_bxk_baseurl);
        ReqPraiseChild reqPraiseCourse = new ReqPraiseChild();
        reqPraiseCourse.setOper("praise");
        reqPraiseCourse.setCourseId(courseId);
        // The child goes into the envelope as a string, so "child" carries escaped JSON text
        // rather than a nested object.
        String resultStr = JSON.toJSONString(reqPraiseCourse);

        JSONObject jsonobj = new JSONObject();
        try
        {
            jsonobj.put("element", "iq");
            jsonobj.put("from", getUserId());
            jsonobj.put("to", "server");
            jsonobj.put("type", "get");
            // The id is the current time in milliseconds, so two calls in the same millisecond
            // share an id.
            jsonobj.put("id", "" + System.currentTimeMillis());
            jsonobj.put("xmlns", "com:vcom:support");
            jsonobj.put("child", resultStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        BXKRequest vcRequest = new BXKRequest(url, jsonobj, listener, errorListener);
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void commitPraise(Context ctx, String courseId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = ctx.getResources().getString(R.string.url_bxk_baseurl);
        ReqPraiseChild reqPraiseCourse = new ReqPraiseChild();
        // Differs from getPraiseCount only in the oper value "praise_new" and the type "set".
        reqPraiseCourse.setOper("praise_new");
        reqPraiseCourse.setCourseId(courseId);
        String resultStr = JSON.toJSONString(reqPraiseCourse);

        JSONObject jsonobj = new JSONObject();
        try
        {
            jsonobj.put("element", "iq");
            jsonobj.put("from", getUserId());
            jsonobj.put("to", "server");
            jsonobj.put("type", "set");
            jsonobj.put("id", "" + System.currentTimeMillis());
            jsonobj.put("xmlns", "com:vcom:support");
            jsonobj.put("child", resultStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        BXKRequest vcRequest = new BXKRequest(url, jsonobj, listener, errorListener);
        RequestManager.doRequest(vcRequest, ctx);
    }

    public static void updateCourseState(Context ctx, String courseId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = ctx.getResources().getString(R.string.url_bxk_baseurl);
        ReqCourseUpdateChild reqChangeState = new ReqCourseUpdateChild();
        reqChangeState.setOper("course_update");
        reqChangeState.setCourseId(courseId);
        // The flag is fixed at "1"; callers cannot send another value.
        reqChangeState.setIs("1");
        String resultStr = JSON.toJSONString(reqChangeState);

        JSONObject jsonobj = new JSONObject();
        try
        {
            jsonobj.put("element", "iq");
            jsonobj.put("from", getUserId());
            jsonobj.put("to", "server");
            jsonobj.put("type", "set");
            jsonobj.put("id", "" + System.currentTimeMillis());
            jsonobj.put("xmlns", "com:vcom:support");
            jsonobj.put("child", resultStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        BXKRequest vcRequest = new BXKRequest(url, jsonobj, listener, errorListener);
        RequestManager.doRequest(vcRequest, ctx);
    }

}
