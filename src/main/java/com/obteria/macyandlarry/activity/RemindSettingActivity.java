/*
 * Lets the user turn push sound on or off, with ring and vibration sub-switches that depend on it.
 * Each state is stored through PreferencesUtils under its own key and defaults to true, and each
 * change is also broadcast by setSwitchStateToService. init applies the stored values to the
 * switches and only then sets initOk, so the checks made during setup neither write back nor
 * broadcast.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.renlavik.eduxin.liaoning.R;

public class RemindSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch btn_ring_switch;

    private Switch btn_vibration_switch;

    /**
     * 推送音频开关
     */
    private boolean mIsPushAudio = true;

    /**
     * setChecked fires onCheckedChanged whenever the state changes, so this stays false until init
     * has applied every stored value.
     */
    private boolean initOk = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remind_setting);
        init();
    }

    private void init() {
        super.showBackWithTitle(getResources().getString(R.string.remind_set));

        Switch btn_switch = (Switch) findViewById(R.id.btn_switch);
        btn_ring_switch = (Switch) findViewById(R.id.btn_ring_switch);
        btn_vibration_switch = (Switch) findViewById(R.id.btn_vibration_switch);
        btn_switch.setOnCheckedChangeListener(this);

        mIsPushAudio = PreferencesUtils.getBoolean(RemindSettingActivity.this, "push_audio_swith", true);
        btn_switch.setChecked(mIsPushAudio);

        btn_ring_switch.setOnCheckedChangeListener(this);
        boolean isPushRing = PreferencesUtils.getBoolean(RemindSettingActivity.this, "push_ring_swith", true);
        // While sound is off, the sub-switches keep their layout state and only lose clickability;
        // their stored values are not changed.
        if (mIsPushAudio) {
            btn_ring_switch.setChecked(isPushRing);
        } else {
            btn_ring_switch.setClickable(false);
        }

        btn_vibration_switch.setOnCheckedChangeListener(this);
        boolean isPushVibration = PreferencesUtils
                .getBoolean(RemindSettingActivity.this, "push_vibration_swith", true);
        if (mIsPushAudio) {
            btn_vibration_switch.setChecked(isPushVibration);
        } else {
            btn_vibration_switch.setClickable(false);
        }

        initOk = true;
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drops the callbacks caused by init's own setChecked calls.
        if(!initOk){
            return;
        }
        switch (buttonView.getId()) {
            case R.id.btn_switch:
                // This is set before the sub-switches are touched because their setChecked calls
                // below re-enter this method. When turning on, the ring and vibration cases then
                // also save and broadcast. When turning off, they see false and do nothing.
                mIsPushAudio = isChecked;
                PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_audio_swith", isChecked);
                // Turning sound on ends with both sub-switches checked and stored as true,
                // whatever was stored before, plus broadcasts that both are on.
                if (isChecked) {
                    btn_vibration_switch.setChecked(PreferencesUtils
                            .getBoolean(RemindSettingActivity.this, "push_vibration_swith", true));
                    btn_ring_switch
                            .setChecked(PreferencesUtils.getBoolean(RemindSettingActivity.this, "push_ring_swith",
                                    true));
                    btn_vibration_switch.setClickable(true);
                    btn_ring_switch.setClickable(true);

                    // 记录开关状态
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_ring_swith", isChecked);
                    btn_ring_switch.setChecked(isChecked);
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_vibration_swith", isChecked);
                    btn_vibration_switch.setChecked(isChecked);

                    setSwitchStateToService("shengyin", true);
                    setSwitchStateToService("zhendong", true);
                } else {
                    // Turning off unchecks, disables and stores false for both sub-switches, then
                    // broadcasts both as off.
                    btn_ring_switch.setChecked(isChecked);
                    btn_vibration_switch.setChecked(isChecked);
                    btn_vibration_switch.setClickable(false);
                    btn_ring_switch.setClickable(false);

                    // 记录开关状态
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_ring_swith", isChecked);
                    btn_ring_switch.setChecked(isChecked);
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_vibration_swith", isChecked);
                    btn_vibration_switch.setChecked(isChecked);

                    setSwitchStateToService("shengyin", false);
                    setSwitchStateToService("zhendong", false);
                }
                break;

            case R.id.btn_ring_switch:
                // The off branch above unchecks this switch while mIsPushAudio is already false,
                // so that change is neither saved nor broadcast here.
                if (mIsPushAudio) {
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_ring_swith", isChecked);
                    setSwitchStateToService("shengyin", isChecked);
                }
                break;

            case R.id.btn_vibration_switch:
                if (mIsPushAudio) {
                    PreferencesUtils.putBoolean(RemindSettingActivity.this, "push_vibration_swith", isChecked);
                    setSwitchStateToService("zhendong", isChecked);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a broadcast with action "kaiguanstate" in which "oper" names the setting and an extra
     * under that same key holds the value. For example, key "zhendong" with state false gives
     * oper="zhendong" and zhendong=false, so receivers read "oper" first to know which boolean to
     * fetch.
     */
    private void setSwitchStateToService(String key, boolean state){
        try {
            Intent intent = new Intent("kaiguanstate");
            intent.putExtra("oper", key);
            intent.putExtra(key, state);
            sendBroadcast(intent);
        } catch (Exception e) {
            // A failed send is only logged; the preference has already been written by then.
            e.printStackTrace();
        }
    }
}
