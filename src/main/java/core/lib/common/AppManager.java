/*
 * Keeps a list of the live activities once registered as lifecycle callbacks, adding each one in
 * onActivityCreated and removing it in onActivityDestroyed. exit() finishes every listed activity
 * and empties the list. One shared instance, created when the class loads, serves the whole
 * process.
 */
package core.lib.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were created. Registered on the Application with
 * registerActivityLifecycleCallbacks(AppManager.getInstance()).
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Finishes every open activity. */
    public void exit() {
        // Loops over a copy, so removals from onActivityDestroyed cannot change the list being
        // iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once, so later onActivityDestroyed calls for these activities
        // find nothing to remove.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The remaining callbacks are not needed for the list and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
