/*
 * Loading and error callbacks shared by views, with errors delivered as Volley errors.
 */
package com.obteria.macyandlarry.business.base;

import com.android.volley.VolleyError;

/**
 * View通用接口
 *
 */
public interface BaseMVPView extends MVPView {
    void showLoading();
    void dismissLoading();
    void onError(VolleyError error);
}
