/*
 * Keeps each embedded page's ActivityController in records, keyed by the id the parent passes,
 * along with the id of the page now shown and whether the parent is resumed. startActivity chooses
 * between reusing and rebuilding a page, pauses the page it replaces, and brings the chosen page
 * up to the parent's state. The dispatch methods then forward the parent's lifecycle to that
 * current page only, and to every page on destroy. The resumed flag keeps resume and pause calls
 * paired across both paths.
 */
package com.obteria.macyandlarry.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part for Robolectric: MainActivity is an ActivityGroup whose tab pages are Activities
 * embedded through LocalActivityManager. On a device LocalActivityManager launches them through
 * ActivityThread.startActivityNow, which Robolectric (SDK 35) cannot run (no system context, no
 * package-manager service). This shadow launches each embedded Activity with Robolectric's
 * ActivityController instead and returns its Window, so the parent can put the page's decor view
 * into its content area as on a device. Same id and same component: the running page is reused
 * (FLAG_ACTIVITY_SINGLE_TOP delivers the intent, FLAG_ACTIVITY_CLEAR_TOP starts it afresh).
 * The parent's resume/pause/stop/destroy reach the current page.
 * <p/>
 * Enable it with {@code shadows=com.obteria.macyandlarry.host.ShadowLocalActivityManager} in
 * robolectric.properties, or {@code @Config(shadows = ShadowLocalActivityManager.class)}.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * LinkedHashMap keeps pages in the order they were first started, so dispatchDestroy tears
     * them down in that order.
     */
    private final Map<String, ActivityController<? extends Activity>> records =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    /**
     * Id of the page last started. It is null before the first start and after that page, or every
     * page, is destroyed.
     */
    private String currentId;
    /**
     * True between dispatchResume and dispatchPause. New or reused pages are resumed only while it
     * is set.
     */
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> record = records.get(id);
        ActivityController<? extends Activity> current = currentId != null ? records.get(currentId) : null;
        // Reuse needs a record under this id whose activity class equals the intent's component
        // class exactly, and no FLAG_ACTIVITY_CLEAR_TOP. A different class under the same id, or
        // CLEAR_TOP, rebuilds the page.
        boolean reuse = record != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(record.get().getClass().getName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
        // Only a different page that is currently resumed is paused. Restarting the current id
        // leaves it running.
        if (current != null && current != record && resumed) {
            current.pause();
        }
        if (reuse) {
            // Without FLAG_ACTIVITY_SINGLE_TOP a reused page keeps its old intent and gets no new
            // one.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                record.newIntent(intent);
            }
            // A page that was already current and resumed is not resumed a second time.
            if (resumed && current != record) {
                record.resume();
            }
        } else {
            if (record != null) {
                // The old page under this id is fully torn down before its successor is built
                // under the same id.
                record.pause().stop().destroy();
            }
            Class<? extends Activity> pageClass;
            try {
                pageClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no activity for " + intent, e);
            }
            // Built up to post-create but not resumed. Resume follows only when the parent is
            // resumed, matching the reuse path.
            record = Robolectric.buildActivity(pageClass, intent).create().start().postCreate(null);
            if (resumed) {
                record.resume();
            }
            records.put(id, record);
        }
        currentId = id;
        // The parent takes this Window's decor view into its content area.
        return record.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : records.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> record = records.get(id);
        return record == null ? null : record.get();
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        // Removing the record first means a later startActivity with this id builds a new page.
        ActivityController<? extends Activity> record = records.remove(id);
        if (record == null) {
            return null;
        }
        Window window = record.get().getWindow();
        record.pause().stop().destroy();
        // Destroying a page in the background leaves the current page current.
        if (id.equals(currentId)) {
            currentId = null;
        }
        return window;
    }

    /**
     * Pages are created in startActivity, so the parent's create has nothing to forward.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        // No page state is saved for the parent.
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        // Set before resuming, so pages started later while resumed are resumed too.
        resumed = true;
        if (currentId != null) {
            records.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // The resumed check keeps a pause without a prior resume from reaching the page.
        if (resumed && currentId != null) {
            records.get(currentId).pause();
        }
        resumed = false;
    }

    @Implementation
    protected void dispatchStop() {
        if (currentId != null) {
            // Only the current page is stopped. Pages switched away from were only paused.
            records.get(currentId).stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Every page, current or in the background, is destroyed, and then the map and currentId
        // are cleared.
        for (ActivityController<? extends Activity> record : records.values()) {
            record.destroy();
        }
        records.clear();
        currentId = null;
    }

    @Implementation
    protected void removeAllActivities() {
        dispatchDestroy(true);
    }
}
