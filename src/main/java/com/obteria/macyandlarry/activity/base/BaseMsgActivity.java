/*
 * Keeps the list of unconfirmed message attachments when the activity is destroyed and recreated.
 * onSaveInstanceState writes attachList into the state bundle as JSON, and onCreate reads it back
 * through checkAttach after the base class has run. Subclasses add to and read attachList
 * directly.
 */
package com.obteria.macyandlarry.activity.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.BeanUtils;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 聊天activity封装, 处理activity在保存状态下丢失未确认的消息附件问题
 */
public class BaseMsgActivity extends BaseActivity {
    /**
     * Starts empty so subclasses can add to it without a null check; checkAttach may replace it
     * with the restored list.
     */
    protected List<AttachDescription> attachList = new ArrayList<AttachDescription>();
    private static final String RESTORE_ATTACH = "restore_attach";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAttach(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("onSaveInstanceState");
        // An empty or null list writes no key, so on restore getString yields null and the empty
        // list from the initializer is kept.
        if (BeanUtils.noEmptyList(attachList)) {
            outState.putString(RESTORE_ATTACH, GsonUtil.toJson(attachList));
        }
    }

    private void checkAttach(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String restoreAttachStr = savedInstanceState.getString(RESTORE_ATTACH);
            if (!TextUtils.isEmpty(restoreAttachStr)) {
                LogUtil.d("发现有未保存的附件：" + restoreAttachStr);
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds AttachDescription objects rather than maps.
                    TypeToken<List<AttachDescription>> typeToken = new TypeToken<List<AttachDescription>>() {};
                    // If the JSON cannot be parsed, the exception is swallowed and attachList
                    // stays empty.
                    attachList = new Gson().fromJson(restoreAttachStr, typeToken.getType());
                } catch (Exception e) {
                }
            }
        }
    }
}
