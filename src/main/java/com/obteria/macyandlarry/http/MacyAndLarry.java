/*
 * Lazily creates the single process-wide API facade on the first getInstance call. At that moment
 * it takes the client version from the application object and the domain from Init.SERVICEIP.
 * Later calls return the same instance whatever context is passed. fetchAreaList is declared again
 * here only to raise its visibility to public.
 */
package com.obteria.macyandlarry.http;

import android.content.Context;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.TownInfo;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.util.Init;

import java.io.IOException;

/**
 * 应用使用的旧版接口门面：进程内一个实例，方法全部来自 MacyAndLarryHttpAPIInvoker。
 * 每次请求的地址都在调用时由 Init.SERVICEIP 拼出，所以换服务器后无需重建实例。
 * 各方法声明的 BaseException 包括 ParseException(回复无法解析)。
 */
public class MacyAndLarry extends MacyAndLarryHttpAPIInvoker {

    private static MacyAndLarry sInstance;

    private MacyAndLarry(String domain, String clientVersion) {
        super(domain, clientVersion);
    }

    /**
     * synchronized so that two threads calling for the first time at once still build only one
     * instance.
     */
    public static synchronized MacyAndLarry getInstance(Context context) {
        if (sInstance == null) {
            // Falls back to the given context when getApplicationContext returns null. If that
            // context is not a UxinApplication, the client version is null and no version header
            // is sent.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String clientVersion = app instanceof UxinApplication ? ((UxinApplication) app).getVersion() : null;
            sInstance = new MacyAndLarry(domainOf(Init.SERVICEIP), clientVersion);
        }
        return sInstance;
    }

    /**
     * 取地域列表(code 为空表示全国)。父类里是 protected，这里公开给 database.SynDataDao；
     * 没有 TIM 登录凭据时返回 null。
     */
    @Override
    public Group<TownInfo> fetchAreaList(Context context, String code) throws BaseException, IOException {
        // Java allows an override to widen protected to public; the body only delegates to the
        // parent.
        return super.fetchAreaList(context, code);
    }

    /** "http://host" → "host"；null 保持 null。 */
    private static String domainOf(String serviceIp) {
        if (serviceIp == null) {
            return null;
        }
        int index = serviceIp.indexOf("://");
        return index < 0 ? serviceIp : serviceIp.substring(index + 3);
    }
}
