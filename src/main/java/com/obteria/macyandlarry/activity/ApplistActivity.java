/*
 * Grid of the fixed ApplistData.appItems; tapping an item with a URL opens it through
 * WebBiz.openCommonHTml, otherwise a "developing" toast appears. Back is intercepted to bring up
 * the home screen instead of going through the normal back handling.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.AppAdapter;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.config.ApplistData;
import com.obteria.macyandlarry.entity.AppItem;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.LogUtil;
import com.renlavik.eduxin.liaoning.R;

public class ApplistActivity extends BaseActivity {

    private Context mContext;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        user = ProcessUtil.getUser(mContext);
        // A missing user is only logged and creation continues, since the grid does not use it.
        if (user == null) {
            LogUtil.e("User is null.");
        }
        setContentView(R.layout.act_app_list);
        init();
    }

    private void init() {
        setTitle(R.string.tab_bianmin);
        GridView gv_app = (GridView) findViewById(R.id.gv_app);
        gv_app.setAdapter(new AppAdapter(this, ApplistData.appItems));
        gv_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppItem appItem = (AppItem) parent.getItemAtPosition(position);
                // An item counts as usable only when it is non-null and its url is non-empty.
                if (appItem != null && !TextUtils.isEmpty(appItem.url)) {

                    // Only items of type 8738 pass their own title to the web page; all others
                    // pass an empty title.
                    if (appItem.getType()==8738)
                    {
                        new WebBiz(getContext()).openCommonHTml(getContext(), appItem.url, appItem.getTitle());
                    }else{
                        new WebBiz(getContext()).openCommonHTml(getContext(), appItem.url, "");
                    }
                } else {
                    showToast(R.string.toast_devloping);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键，回到桌面
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Back never reaches super.onKeyDown; the home intent is sent and false returned,
            // while every other key goes to the default handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
