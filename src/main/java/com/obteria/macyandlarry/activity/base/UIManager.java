/*
 * Keeps a process-wide list of live activities in a lazily created singleton so that exit and
 * clearProcess can finish each one. Both tear down the same state: the push service, the database,
 * all notifications, cached author and student info and the current user id. exit then kills the
 * process, while clearProcess leaves it running for an account switch. Activities must register
 * with addActivity and unregister with removeAcvivity for the list to stay accurate.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * UI管理器、退出所有Activity
 */
public class UIManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UIManager instance;
    /**
     * Kept in registration order, so the last entry is returned as the top activity; entries stay
     * referenced until removeAcvivity is called.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    private UIManager() {
    }

    // 单例模式中获取唯一的UIManager实例
    public static UIManager getInstance() {
        if (null == instance) {
            synchronized (UIManager.class) {
                if (null == instance) {
                    instance = new UIManager();
                }
            }
        }
        return instance;
    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeAcvivity(Activity activity) {
        activityList.remove(activity);
    }

    public Context getTopActivity() {
        // Throws IndexOutOfBoundsException when no activity is registered.
        return activityList.get(activityList.size() - 1);
    }

    // 退出应用程序
    public void exit(Context context) {
        context.stopService(new Intent(context, MsgPushService.class));
        DBO dbo = DBO.getInstance(context);
        if (dbo != null) {
            dbo.closeDb(context);
        }
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        clearPreferences(context);
        // finish only schedules each activity to close; the killProcess call below ends the
        // process regardless.
        for (Activity activity : activityList) {
            activity.finish();
        }
        clearDateBaseInfo(context);
        LogUtil.i("杀前台进程" + android.os.Process.myPid());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //账户切换
    public void clearProcess(Context context) {
        // Same cleanup as exit in a different order, with the push service stopped last, and the
        // process stays alive.
        LogUtil.i("切换账户" + android.os.Process.myPid());
        DBO dbo = DBO.getInstance(context);
        if (dbo != null) {
            dbo.closeDb(context);
        }
        clearPreferences(context);
        for (Activity activity : activityList) {
            activity.finish();
        }
        clearDateBaseInfo(context);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        context.stopService(new Intent(context, MsgPushService.class));
    }

    /**
     * The context parameter is not used; the three CacheManager calls take no arguments.
     */
    public void clearPreferences(Context context) {
        CacheManager.clearTimAuthorInfo();
        CacheManager.clearAuthorInfo();
        CacheManager.clearStuInfo();
    }

    public void clearDateBaseInfo(Context context) {
        ProcessUtil.deleteCurUserId(context);
    }
}
