/*
 * Presenter base that only turns thrown errors into a VolleyError.
 */
package com.obteria.macyandlarry.business.base;

import com.android.volley.VolleyError;

/**
 * 基类Presenter
 *
 */
public class BasePresenter {
    public BasePresenter(Model model, MVPView view) {
    }

    protected VolleyError convertError(Throwable e){
        if (e instanceof VolleyError) {
            return (VolleyError) e;
        }else {
            // Any error that is not a VolleyError becomes an empty VolleyError, so its message and
            // cause are not carried over.
            VolleyError error = new VolleyError();
            return error;
        }
    }

}
