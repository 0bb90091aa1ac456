package app.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashSet;

/**
 * The component's view of the host application: the activities it has open and whether the app
 * is in the foreground. The activity lifecycle tracker reports to it.
 */
public class ApplicationManager {
    /** Whether the visitor's data is kept secure and persistent across sessions. */
    public static boolean spdEnabled = false;
    /** True while visitor data is being set or cleared. */
    public static boolean isSettingVisitorData = false;

    /** Hash codes of the open activities, the newest started first. */
    public static final LinkedHashSet<Integer> activityHashCodes = new LinkedHashSet<>();
    private static boolean inBackground = true;

    private final Application application;

    public ApplicationManager(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public void onAppForeground() {
        inBackground = false;
    }

    public void onAppBackground() {
        inBackground = true;
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToFront(activity);
    }

    public static void onActivityStarted(Activity activity) {
        moveToFront(activity);
    }

    // A resumed, paused or stopped activity stays open until it is destroyed: nothing changes here.
    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
    }

    // The component keeps no per-activity state in the saved bundle.
    public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public static void onActivityDestroyed(Activity activity) {
        activityHashCodes.remove(activity.hashCode());
    }

    private static void moveToFront(Activity activity) {
        LinkedHashSet<Integer> others = new LinkedHashSet<>(activityHashCodes);
        others.remove(activity.hashCode());
        activityHashCodes.clear();
        activityHashCodes.add(activity.hashCode());
        activityHashCodes.addAll(others);
    }

    /** The component's application context, or null before the component starts. */
    public static android.content.Context getAppContext() {
        return com.zoho.livechat.android.provider.MobilistenInitProvider.e();
    }

    /** The visitor has no active chat any more. */
    public static void resetActiveChat() {
        style.AppStyle.setActiveChat(false, null);
    }
}
