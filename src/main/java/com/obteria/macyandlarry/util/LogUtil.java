/*
 * Adds nothing to the inherited logger; the private constructor only blocks instantiation under
 * this name.
 */
package com.obteria.macyandlarry.util;

/**
 * 日志记录类，即 com.valrivel.common.utils.LogUtil：静态方法 i/d/w/e/v 和开关 isDebug 都继承自它，
 * 调用处的 [文件:行号] 照常取得。
 * <br>
 * 调用方式:LogUtil.i("msg");
 */
public class LogUtil extends com.valrivel.common.utils.LogUtil {

    private LogUtil() {
    }
}
