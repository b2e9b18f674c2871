package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.api.push.PushApi;
import com.obteria.macyandlarry.database.HWContentDBO;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;

import java.util.List;

import org.json.JSONObject;

public class NewPostHWBiz extends BaseMsgBiz {
    private List<MessageTheme> contentList;

    public NewPostHWBiz(Context context, JSONObject valueJson) {
        super(context, valueJson);
    }

    @Override
    public boolean route() throws Exception {
        // route() returns false when PushApi yields no list, and save() then stores nothing.
        contentList = PushApi.getHomeworkList(mcontext, getMessageIds(mnotifyJson));
        return contentList != null;
    }

    @Override
    public boolean save() throws Exception {
        boolean reb = false;
        try {
            if (contentList != null) {
                reb = new MessageThemeDBO().save(contentList);
                // This runs whatever the save returned. Existing HWContent rows with a matching
                // message_id get is_read 0, and missing rows are skipped.
                updateHwContentState(contentList);//作业数据写入后，需要更新作业表的已读状态
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reb;
    }

    /**
     * 作业到达，需要更新HWContent作业表已读状态
     */
    private void updateHwContentState(List<MessageTheme> contentList) {
        // Errors are printed and swallowed so they never change the value save() returns.
        try {
            HWContentDBO dbo = new HWContentDBO();
            for (MessageTheme mt : contentList) {
                HWContent hwc = dbo.findHWContentByMsgId(mt.message_id);
                if (hwc != null) {
                    hwc.setIs_read(0);
                    dbo.modify(hwc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
