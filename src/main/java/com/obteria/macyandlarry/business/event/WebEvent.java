/*
 * Mutable result holder: optional Bundle, success flag, error text; the no-argument constructor
 * leaves all at defaults.
 */
package com.obteria.macyandlarry.business.event;

import android.os.Bundle;

/**
 * 处理web 返回的一些事件
 */

public class WebEvent {
    public Bundle mbundle;
    public boolean isSuccess;//是否成功
    public String errorMsg;
    public WebEvent(Bundle bundle){

        this.mbundle=bundle;
    }

    public WebEvent(){

    }
}
