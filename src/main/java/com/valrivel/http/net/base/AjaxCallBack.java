package com.valrivel.http.net.base;

/**
 * VcomHttp 请求的回调，三个方法都在主线程调用：先 onStart，再 onSuccess 或 onFailure 之一。
 */
public abstract class AjaxCallBack {

    /** 请求开始前。 */
    public void onStart() {
    }

    /**
     * 服务器返回 2xx。
     *
     * @param t 回复体(String)
     */
    public void onSuccess(Object t) {
    }

    /**
     * 请求失败。
     *
     * @param errorNo HTTP 状态码；网络故障时为 0
     * @param strMsg 错误说明
     */
    public void onFailure(int errorNo, String strMsg) {
    }
}
