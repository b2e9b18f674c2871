/*
 * Builds the web page address for one feature of the logged-in user, chosen by an integer type
 * code. createWebUri reads the user and their Domain through ProcessUtil. It picks a host: by
 * default the domain's pls URL, otherwise another domain URL or a fixed absolute URL. It adds a
 * path from WebUrlHelper, fills a parameter map, and passes both to getParamString, which appends
 * the map as a UTF-8 form-encoded query string. With no user or no pls URL the result is the empty
 * string.
 */
package com.obteria.macyandlarry.business.web;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Des3Util;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SHAUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebUrlBuilder {

    /**
     * Charset handed to URLEncodedUtils.format, so non-ASCII values such as Chinese names are
     * percent-encoded as UTF-8 bytes.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Returns host plus path plus an optional query for the given type. Unknown types reach
     * default and yield the bare pls URL with no query. Example: type 2 gives the domain's tqms
     * URL followed by "/tqms/mobile/classpractice/lessionList.action", with no "?" because no
     * parameters are put.
     */
    public String createWebUri(Context context, int type) {
        String subUrl = "";
        String hostUrl = "";
        User user = ProcessUtil.getUser(context);
        Domain domain = user != null ? user.getDomain() : null;
        // This is also the host for every case below that does not replace it.
        hostUrl = domain != null ? domain.getPls_url() : "";
        Map<String, String> params = new HashMap<String, String>();
        // hostUrl can be non-empty here only when domain is non-null, so the domain reads inside
        // the switch never see a null domain. The emptiness test checks the pls URL even for cases
        // that switch to another host.
        if (user != null && !hostUrl.isEmpty()) {
            String username = user.getRegisterName();
            String parentId = user.getRegisterName();
            // Read from CacheManager rather than from the user. A null value becomes the text
            // "null" in the query, through String.valueOf in getParamString.
            String studentId = CacheManager.getStuNum();
            LogUtil.i("username: "+username+"| studentId: "+studentId);
            user.getArea_id();
            // Only the exam topics, reading, feedback and lesson preparation cases branch on this;
            // every other case builds the same URL for both roles.
            boolean isTeacher = user.isTeacher();
            switch (type) {
                // exam topics
                case 4096:
                    if (isTeacher) {
                        subUrl = WebUrlHelper.URL_KAOSHIZHUANTI_TEA;
                        params.put("nv", "selectCourse");
                        params.put("parentId", parentId);
                        params.put("studentId", studentId);
                    } else {
                        subUrl = WebUrlHelper.URL_KAOSHIZHUANTI_PAR;
                        params.put("nv", "selectCourse");
                        params.put("parentId", parentId);
                        params.put("studentId", studentId);
                    }
                    break;
                // weekly study and practice
                case 4103:
                    // The host switches from pls to tqms; the path itself carries the "/online"
                    // prefix.
                    hostUrl = domain.getTqms_url();
                    subUrl = WebUrlHelper.URL_ZHOUXUE_ZHOULIAN_TEA;
                    params.put("parentId", parentId);
                    params.put("studentId", studentId);
                    break;
                // classroom practice
                case 2:
                    hostUrl = domain.getTqms_url();
                    subUrl = WebUrlHelper.URL_KETANGXUNLIAN;
                    break;
                // extracurricular reading
                case 4099:
                    if (isTeacher) {
                        subUrl = WebUrlHelper.URL_KEWAIYUEDU_TEA;
                        params.put("nv", "express");
                        params.put("username", username);
                    } else {
                        subUrl = WebUrlHelper.URL_KEWAIYUEDU_PAR;
                        params.put("nv", "express");
                        params.put("username", username);
                    }
                    break;
                // homework practice
                case 4102:
                    hostUrl = domain.getLcs_url();
                    subUrl = WebUrlHelper.URL_ZUOYE_XUNLIAN_TEA;
                    break;
                // learning feedback
                case 4098:
                    if (isTeacher) {
                        subUrl = WebUrlHelper.URL_XUEQING_FANKUI_TEA;
                        params.put("nv", "examIndex");
                        params.put("username", username);
                    } else {
                        // The parent branch uses the same teacher path. Only the parameters
                        // differ: parentId and studentId instead of username.
                        subUrl = WebUrlHelper.URL_XUEQING_FANKUI_TEA;
                        params.put("nv", "examIndex");
                        params.put("parentId", parentId);
                        params.put("studentId", studentId);
                    }
                    break;
                // subscription payment
                case 4105:
                    // An absolute page address used as the host with an empty subUrl. It is the
                    // same literal as WebUrlHelper.URL_ZHIFU.
                    hostUrl = "http://pay.school-portal.example/phonepay/admin.jsp";
                    params.put("username", user.getRegisterName());
                    String url = domain.getSso_url();
                    url = url.replace("http://", "");
                    params.put("sso", url);
                    break;
                // mistake notebook
                case 4112:
                    hostUrl = domain.getTqms_url();
                    subUrl = WebUrlHelper.URL_CUOTIBEN_PAR;
                    params.put("parentId", parentId);
                    params.put("studentId", studentId);
                    break;
                // quick lesson preparation
                case 4101:
                    if (isTeacher) {
                        subUrl = WebUrlHelper.URL_KUAIJIE_BEIKE_TEA;
                        params.put("nv", "afterClassExtend");
                        params.put("username", username);
                    } else {
                        subUrl = WebUrlHelper.URL_KUAIJIE_BEIKE_TEA;
                        params.put("nv", "afterClassExtend");
                        params.put("parentId", parentId);
                        params.put("studentId", studentId);
                    }
                    break;
                // class score improvement
                case 4120:
                    hostUrl = domain.getTqms_url();
                    subUrl = WebUrlHelper.URL_BANJITIFEN;
                    break;
                // Reuses the exam-topics teacher path for both roles; nv=dxfk tells it apart.
                case 4100:
                    subUrl = WebUrlHelper.URL_KAOSHIZHUANTI_TEA;
                    params.put("nv", "dxfk");
                    params.put("username", username);
                    break;
                // English
                case 4104:
                    // No subUrl or parameters are added, so the result is exactly the English host
                    // plus "/mobile".
                    hostUrl = domain.getEng_url() + "/mobile";
                    break;
                // parent friend circle, user data is sent 3DES encrypted
                case 4114:
                    hostUrl = WebUrlHelper.PARENT_FRIEND;
                    // One Des3Util instance is put in encrypt mode and reused. Each setMessage
                    // replaces the input before the next Vcom3DESChiper call, so username,
                    // nickname and phone are each enciphered separately.
                    Des3Util des3Util = new Des3Util();
                    des3Util.setIsEncrypt(1);
                    des3Util.setKeyStr("PLACEHOLDER_3DES_KEY_24B");
                    des3Util.setMessage(user.getRegisterName());
                    params.put("username", des3Util.Vcom3DESChiper());
                    des3Util.setMessage(user.getNickName());
                    params.put("nickname", des3Util.Vcom3DESChiper());
                    String phone = user.getMobile();
                    // The phone parameter is omitted entirely when the mobile number is null or
                    // empty, rather than encrypting an empty value.
                    if (!TextUtils.isEmpty(phone)) {
                        des3Util.setMessage(phone);
                        params.put("phone", des3Util.Vcom3DESChiper());
                    }
                    // Sends the SHAUtil result for a fixed string under the "sha-1" algorithm
                    // name, not the string itself.
                    params.put("key", SHAUtil.encrypt("PLACEHOLDER_KEY", "sha-1"));
                    break;
                // help and feedback
                case 4117:
                    hostUrl = domain.getCms_url();
                    subUrl = WebUrlHelper.URL_HELP_FEED_BACK;
                    params.put("username", user.getRegisterName());
                    // Unlike the parent-friend case, the mobile number is sent as is, and a null
                    // number becomes "null".
                    params.put("tel", user.getMobile());
                    params.put("area", domain.getAreaName());
                    break;
                // change password
                case 4113:
                    hostUrl = domain.getTms_url();
                    subUrl = WebUrlHelper.URL_PWD_MODIFY;
                    params.put("username", user.getRegisterName());
                    break;
                default:
                    break;
            }
        }
        // Runs on every path, including the no-user case, where "" + "" with an empty map returns
        // "".
        return getParamString(hostUrl + subUrl, params);
    }

    /**
     * Appends params to url as "?k1=v1&k2=v2"; a null or empty map returns url untouched. Pair
     * order follows HashMap iteration, so it is not fixed. Example: {"nv":"express","username":"a
     * b"} gives url + "?nv=express&username=a+b", or the two pairs swapped.
     */
    protected static String getParamString(String url, Map<String, String> params) {
        try {
            // Map 转成 UTF-8 格式的String
            if (params != null && params.size() != 0) {
                List<BasicNameValuePair> lparams = new LinkedList<>();
                Set<Entry<String, String>> enSet = params.entrySet();

                for (Entry<String, String> entry : enSet) {
                    lparams.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                }
                // url is reassigned only after format succeeds, so if anything throws the caller
                // still gets the bare url.
                url = url + "?" + URLEncodedUtils.format(lparams, ENCODING);
            }
        } catch (Exception e) {
            // A failure is only printed; no exception reaches createWebUri.
            e.printStackTrace();
        }
        return url;
    }

}
