package com.tormetra.wbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the system's part for the app under Robolectric: starts activities that the app starts,
 * hands results back to the activity that asked for them, and grants the permissions the app asks
 * for, as a user who answers "allow" would.
 */
public class AppHost {
    private final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final List<Object> answeredPermissions = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final List<Intent> sentOut = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity with an optional extra intent setup. */
    public Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch);
    }

    /**
     * A returning user's start: the privacy agreement is already accepted, so the launcher goes on
     * to the browser screen, which is returned once the splash ad has run its time.
     */
    public BrowserActivity startBrowser() {
        com.tormetra.publiccode.util.BrowserUtil.setPrivacyAgreed(app(), true);
        launch();
        waitFor(5000);
        return (BrowserActivity) top();
    }

    /** The first view of the given type on the top screen, or null. */
    public <T extends View> T find(Class<T> type) {
        return find(top().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts an activity as the system would and follows whatever the app does next. */
    public Activity start(Intent intent) {
        Activity activity = create(intent);
        follow();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Activity create(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("starting " + cls.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller.get());
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts started activities, answers permission requests and delivers results until nothing is left. */
    public void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            idle();
            for (Activity activity : new ArrayList<>(activities)) {
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest permissions = shadow.getLastRequestedPermission();
                if (permissions != null && !answeredPermissions.contains(permissions)) {
                    answeredPermissions.add(permissions);
                    shadowOf(app()).grantPermissions(permissions.requestedPermissions);
                    int[] granted = new int[permissions.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, granted);
                    changed = true;
                }
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() == null
                        && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    sentOut.add(next.intent);
                }
                if (next != null && next.intent.getComponent() != null) {
                    Activity started = create(next.intent);
                    if (next.requestCode >= 0) {
                        callers.put(started, activity);
                        requests.put(started, next.intent);
                        requestCodes.put(started, next.requestCode);
                    }
                    changed = true;
                }
                if (activity.isFinishing()) {
                    System.out.println("finished " + activity.getClass().getName());
                    activities.remove(activity);
                    // A finished screen goes away: it stops, so the app can tell when none is left.
                    controllers.remove(activity).pause().stop().destroy();
                    Activity caller = callers.remove(activity);
                    if (caller != null) {
                        shadowOf(caller).receiveResult(requests.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    changed = true;
                }
            }
        }
    }

    /** Intents the app handed to other apps (share sheet, file picker, store), in order. */
    public List<Intent> sentOut() {
        return sentOut;
    }

    /** The user leaves the app (home key): its screens pause and stop. */
    public void leave() {
        for (Activity activity : activities) {
            controllers.get(activity).pause().stop();
        }
        idle();
    }

    /** The user comes back to the app: its screens start and resume again. */
    public void comeBack() {
        for (Activity activity : activities) {
            controllers.get(activity).restart().resume();
        }
        follow();
    }

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Taps the view with the given id name on the top screen and follows what happens. */
    public void tap(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View view = top.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + top.getClass().getSimpleName());
        }
        view.performClick();
        follow();
    }

    /** Lets the given time pass on the main thread, as a user who waits, and follows what happens. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        follow();
    }

    /**
     * Lets real time pass (up to 10 s) while the app's background threads work, following what
     * happens on the main thread, until the condition holds.
     */
    public void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("waited 10 s in vain");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            follow();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
