/*
 * Runs push-connection work on an IntentService worker thread while one static partial wake lock
 * keeps the CPU awake. Callers use sendWakefulWork, which takes the lock if it is not held and
 * then starts the service. onHandleIntent reads the int extra "type": 1 calls
 * createSocketConnectThread on the connection singleton, and 3 calls wuYingDaReconnectThread. The
 * lock is freed later through releaseLock, which the connection worker calls when its attempt
 * ends.
 */
package com.obteria.macyandlarry.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.obteria.macyandlarry.service.business.MsgPushServiceChangLianJieBusiness;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.WriteLogToFile;

/**
 * 用来获取电源锁的intent
 *
 */
public class WorkIntentService extends IntentService {
    /**
     * Tag passed to newWakeLock for this lock.
     */
    static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
    /**
     * Built once by getLock and shared by every caller.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;
    private static String logInfo;

    public WorkIntentService() {
        super("yyyyyyyyyyy");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WriteLogToFile.saveLogToFile("intentService onCreate()");
    }

    /**
     * Synchronized so that two first calls cannot each create a lock. Reference counting means
     * each acquire needs its own release.
     */
    synchronized public static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            lockStatic.setReferenceCounted(true);
        }
        return (lockStatic);
    }

    /**
     * 释放电源锁
     *
     * @param context
     */
    public static void releaseLock(Context context) {
        PowerManager.WakeLock lock = getLock(context.getApplicationContext());
        // Releasing an unheld reference-counted lock throws, so this check makes extra calls
        // harmless.
        if (lock.isHeld()) {
            lock.release();
            String logInfo = "IntentService--释放电源锁结束" + lock + "执行耗时操作完毕";
            WriteLogToFile.saveLogToFile(logInfo);
            LogUtil.i(logInfo);
        }
    }

    @SuppressLint("Wakelock")
    public static void sendWakefulWork(Context ctxt, Intent i) {
        PowerManager.WakeLock lock = getLock(ctxt.getApplicationContext());
        if(lock!=null) {
            // Acquiring only when the lock is not held keeps the count at one, so a single
            // releaseLock frees it.
            if (!lock.isHeld()) {
                lock.acquire();
                logInfo = "IntentService 获取电源锁" + lock + "--开始执行耗时操作";
                WriteLogToFile.saveLogToFile(logInfo);
                LogUtil.i(logInfo);
            } else {
                logInfo = "IntentService 已经存在电源锁，不用重新获取" + lock;
                WriteLogToFile.saveLogToFile(logInfo);
                LogUtil.i(logInfo);
            }
        }
        // The service is started whether or not the lock was newly taken.
        ctxt.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getExtras() is null for an intent with no extras, and the catch below absorbs that
            // error. A missing or unknown type does nothing.
            int type = intent.getExtras().getInt("type");
            if (type == 1) {
                MsgPushServiceChangLianJieBusiness. getInstance().createSocketConnectThread(this);
            } else if (type == 3) {
                MsgPushServiceChangLianJieBusiness.getInstance().wuYingDaReconnectThread(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
