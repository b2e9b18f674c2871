/*
 * Handles a pushed group-rename notice. route runs the base routing, then parses the notice's
 * "value" string as a JSON array of group_id/group_name pairs and writes each new name through
 * GroupDao. save only runs the base save and reports success.
 */
package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.database.GroupDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameGroupBiz extends BaseMsgBiz {
    public RenameGroupBiz(Context context, JSONObject mnotifyJson) {
        super(context, mnotifyJson);
    }

    @Override
    public boolean route() throws Exception {
        super.route();
        return changeGroupName(mcontext, mnotifyJson);
    }

    /*****
     * 改群名
     *
     * @param context 应用上下文
     * @param json    推过来的json字符串
     * @return 是否改成功
     * @throws JSONException
     */
    private boolean changeGroupName(Context context, JSONObject json) throws JSONException, Exception {
        boolean reb = false;

        // getString throws JSONException when "value" or either key is missing, and that ends
        // route.
        String value = json.getString("value");
        JSONArray jsonArray = new JSONArray(value);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oneobj = jsonArray.getJSONObject(i);
                String groupId = oneobj.getString("group_id");
                String groupName = oneobj.getString("group_name");
                if (groupId != null) {
                    GroupDao gd = new GroupDao();
                    // reb is overwritten for each entry, so the result is that of the last group
                    // updated; an empty array leaves it false.
                    reb = gd.update(context, groupId, groupName);
                }
            }
        }
        return reb;
    }

    @Override
    public boolean save() throws Exception {
        super.save();
        return true;
    }
}
