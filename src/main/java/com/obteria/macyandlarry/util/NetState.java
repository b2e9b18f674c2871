/*
 * Exposes the inherited network check through one eagerly created shared instance; existCanUseNet
 * just forwards to isNetworkAvailable.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.valrivel.common.utils.NetHelper;

/**
 * 功能描述:网络状态，即 com.valrivel.common.utils.NetHelper 加单例调用方式
 */
public class NetState extends NetHelper {

    private static NetState instance = new NetState();

    private NetState() {
    }

    public static NetState getInstance() {
        return instance;
    }

    /**
     * 是否有可用(已连接)的网络
     */
    public boolean existCanUseNet(Context context) {
        return isNetworkAvailable(context);
    }
}
