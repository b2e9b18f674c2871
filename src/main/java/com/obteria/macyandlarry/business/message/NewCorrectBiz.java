package com.obteria.macyandlarry.business.message;

import android.content.Context;

import com.obteria.macyandlarry.database.HWContentDBO;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.MessageTheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新校正到达，则需要作业的批改状态，更改现有作业的批改状态
 *
 */
public class NewCorrectBiz extends BaseMsgBiz {
    private List<String> idList;

    /**
     * True resolves each id through MessageThemeDBO to its message_id before resetting read state.
     * False passes the ids from the push straight to HWContentDBO.
     */
    private final boolean isOne;

    public NewCorrectBiz(Context context, JSONObject valueJson, boolean isOne) {
        super(context, valueJson);
        this.isOne = isOne;
    }

    @Override
    public boolean route() throws Exception {
        idList = getMessageIdList(mnotifyJson);
        // When this is null, save() does nothing but still returns true.
        return idList != null;
    }

    @Override
    public boolean save() throws Exception {
        // Read state is reset to 0 before the correction status is updated for each id. Exceptions
        // are printed, and save always returns true.
        try {
            if (idList != null) {
                MessageThemeDBO messageThemeDBO = new MessageThemeDBO();
                if (isOne) {
                    updateHWReadStatu(messageThemeDBO);
                } else {
                    HWContentDBO hWContentDBO = new HWContentDBO();
                    hWContentDBO.updateHWReadStatu(getMessageIdArray(mnotifyJson), 0);
                }
                for (int i = 0; i < idList.size(); i++) {
                    if (isOne) {
                        messageThemeDBO.updateOneHwCorrectStatu(idList.get(i));
                    } else {
                        messageThemeDBO.updateHwCorrectStatu(idList.get(i));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 更新作业是否已读(更新作业是否可以批改)
     */
    private void updateHWReadStatu(MessageThemeDBO messageThemeDBO) {
        // Ids with no matching theme are skipped, so the array can be shorter than idList, or
        // empty.
        List<String> hwIdList = new ArrayList<>();
        for (int pos = 0; pos < idList.size(); pos++) {
            String phw_id = idList.get(pos);
            MessageTheme theme = messageThemeDBO.findById(phw_id);
            if (theme != null) {
                hwIdList.add(theme.message_id);
            }
        }
        new HWContentDBO().updateHWReadStatu(hwIdList.toArray(new String[0]), 0);
    }

}
