/*
 * Asks the server whether contacts need updating and spreads the answer over EventBus. On success
 * it posts a ContactUpdateEvent and a MainEvent carrying showContactTip, both built from the same
 * flag. A failed request is only logged, and no event is posted.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.contact.ContactApi;
import com.obteria.macyandlarry.business.event.ContactUpdateEvent;
import com.obteria.macyandlarry.business.event.MainEvent;
import com.obteria.macyandlarry.util.LogUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ContactsBiz {




    public void checkUpdate(final Context ctx){
        ContactApi.checkUpdate(ctx, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The same flag drives both events, so the contact screen and the main tab tip
                // stay in agreement.
                boolean need_update = isNeed_update(response);
                EventBus.getDefault().post(new ContactUpdateEvent(need_update));
                notifyMainTab(need_update);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No event is posted on failure, so subscribers keep whatever state they last
                // received.
                LogUtil.e("检查通讯录更新出错:" + new ErrorHelper().getMessage(ctx, volleyError));
            }
        });
    }

    /**
     * True only when "result" reads as "1". Android's getString coerces, so {"result":1} also
     * yields "1" and gives true. A missing key, any other value or an unparsable body gives false.
     */
    private boolean isNeed_update(String response) {
        boolean need_update = false;
        try {
            JSONObject jsonObj = new JSONObject(response);
            if(jsonObj.has("result")){
                String result = jsonObj.getString("result");
                need_update = "1".equals(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return need_update;
    }

    /**
     * Public, so callers can also set or clear the main tab's contact tip directly.
     */
    public void notifyMainTab(boolean showContactTip) {
        MainEvent mainEvent = new MainEvent();
        mainEvent.showContactTip = showContactTip;
        EventBus.getDefault().post(mainEvent);
    }


}
