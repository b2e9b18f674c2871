/*
 * Carries a notification's fields with no logic. Nothing is defaulted, so unset references stay
 * null and checkedId stays 0.
 */
package com.obteria.macyandlarry.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * What NotifiyHelper posts for a pushed message: the screen to open and its intent, the session
 * id (also the notification id), title, text, large icon and the main tab to select.
 */
public class NotifyItem {

    public Class<? extends Activity> targetClazz;
    public Intent localIntent;
    public String sessionId;
    public String title;
    public String content;
    public Bitmap largeIcon;
    public int checkedId;
}
