/*
 * Settings row that inflates a key/value layout into itself and configures it from SettingItem
 * attributes: arrow, clickability, background and key text. These are read once at construction.
 * Afterwards setSettingKey and setSettingValue change the texts, and setSettingListener attaches a
 * handler only to rows declared clickable.
 */
package com.obteria.macyandlarry.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavik.eduxin.liaoning.R;

/**
 * 设置下的条目控件
 */
public class SettingItemView extends LinearLayout {
    private String key_name;
    private boolean showArrow;//是否显示右面的 选中箭头
    private RelativeLayout rl_setting_item;
    private TextView tv_setting_key, tv_setting_value;
    /**
     * Comes from attribute index 3 and defaults to true; when it is false, setSettingListener
     * drops its listener.
     */
    private boolean can_click;
    private Drawable bg_item;

    public TextView getTv_setting_key() {
        return tv_setting_key;
    }

    public SettingItemView(Context paramContext) {
        this(paramContext, null);
    }

    public SettingItemView(Context paramContext, AttributeSet attrs) {
        // Passes R.attr.SettingItemStyle as the default style attribute, so a theme can style
        // every row.
        this(paramContext, attrs, R.attr.SettingItemStyle);
    }

    private SettingItemView(Context paramContext, AttributeSet attrs, int defStyle) {
        super(paramContext, attrs, defStyle);
        init(paramContext, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.view_settting_item, this);
        rl_setting_item = (RelativeLayout) findViewById(R.id.rl_setting_item);
        tv_setting_key = (TextView) findViewById(R.id.tv_setting_key);
        tv_setting_value = (TextView) findViewById(R.id.tv_setting_value);
        // Attributes are read by index in SettingItem's order: 0 arrow, 1 key text, 2 background,
        // 3 clickable. Both booleans default to true.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItem);
        showArrow = localTypedArray.getBoolean(0, true);
        can_click = localTypedArray.getBoolean(3, true);
        bg_item = localTypedArray.getDrawable(2);
        key_name = localTypedArray.getString(1);

        // The array must not be used after recycling, so every value is read first.
        localTypedArray.recycle();

        if (bg_item == null) {
            bg_item = getResources().getDrawable(R.drawable.selector_common_list);
        }
        rl_setting_item.setBackground(bg_item);
        if (!TextUtils.isEmpty(key_name)) {
            tv_setting_key.setText(key_name);
        }

        if (showArrow) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_xiangxi);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the arrow has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_setting_value.setCompoundDrawables(null, null, drawable, null);
        }

    }

    public void setSettingListener(OnClickListener settingListener) {
        if (can_click) {
            rl_setting_item.setOnClickListener(settingListener);
        }
    }

    public void setSettingKey(String key) {
        tv_setting_key.setText(key);

    }

    public void setSettingValue(String value) {
        tv_setting_value.setText(value);
    }


}
