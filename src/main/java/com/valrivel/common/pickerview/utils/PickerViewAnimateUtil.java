package com.valrivel.common.pickerview.utils;

import android.view.Gravity;

import com.valrivel.common.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Get default enter / exit animations depending on gravity value
     *
     * @param gravity Dialog gravity value
     * @param isInAnimation Defines is animation enter or exit type
     * @return animation id
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId;
        switch (gravity) {
            // Only Gravity.BOTTOM has a slide animation; every other gravity yields INVALID (-1),
            // so callers must check before using the result as an anim resource id.
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.slide_in_bottom
                        : R.anim.slide_out_bottom;
                break;
            default:
                resId = INVALID;
        }
        return resId;
    }

}
