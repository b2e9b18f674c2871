/*
 * Wraps any failure as a Volley error so it travels the usual Volley error path, and isUp records
 * which list direction failed.
 */
package com.obteria.macyandlarry.exception;

import com.android.volley.VolleyError;

/**
 * 班级圈加载失败：把任意异常包成 VolleyError，交给 BaseMVPView.onError。
 */
public class BJQException extends VolleyError {

    private static final long serialVersionUID = 1L;

    /** true 表示失败的是下拉刷新(新数据)，false 表示上拉加载更早的数据；由创建者设置 */
    public boolean isUp;

    public BJQException(Throwable cause) {
        super(cause);
    }
}
