/*
 * Mutable event holding a single public boolean flag, showContactTip, with defaults.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 主页面的一些事件
 */

public class MainEvent {
    public boolean showContactTip;
}
