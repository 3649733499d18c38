package com.tormetra.wbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /** The first view of the given type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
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
                    Activity caller = callers.remove(activity);
                    if (caller != null) {
                        shadowOf(caller).receiveResult(requests.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    changed = true;
                }
            }
        }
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the app's service as the system does on the first bind, so that bindService hands the
     * app the service's own binder.
     */
    public static <T extends Service> T serve(Class<T> cls) {
        Intent intent = new Intent(app(), cls);
        T service = Robolectric.buildService(cls, intent).create().get();
        ComponentName name = new ComponentName(app(), cls);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        // A created service is among the running ones the ActivityManager lists.
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        info.started = true;
        running.add(info);
        shadowOf(am).setServices(running);
        return service;
    }

    /**
     * Waits, up to timeout ms, for work of the app's own threads, handing what they post to the main thread;
     * the main thread's time passes along with the real time.
     */
    public void waitUntil(BooleanSupplier done, long timeout) {
        long end = System.nanoTime() + timeout * 1_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waitFor(20);
        }
    }

    /**
     * The device's network changes to the given type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE), or
     * to none with -1: the system announces the loss of the old network, then the new one, each with
     * the connectivity broadcast.
     */
    @SuppressWarnings("deprecation")
    public void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo previous = cm.getActiveNetworkInfo();
        if (previous != null && previous.getType() != type) {
            announce(cm, -1, previous.getType());
        }
        if (type != -1) {
            announce(cm, type, type);
        }
    }

    @SuppressWarnings("deprecation")
    private void announce(ConnectivityManager cm, int connected, int changed) {
        NetworkInfo[] infos = new NetworkInfo[2];
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            infos[type] = ShadowNetworkInfo.newInstance(type == connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, type == connected);
        }
        // The active network first: setting none forgets every network's state.
        shadowOf(cm).setActiveNetworkInfo(connected == -1 ? null : infos[connected]);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, infos[ConnectivityManager.TYPE_MOBILE]);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, infos[ConnectivityManager.TYPE_WIFI]);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, infos[changed]);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, connected == -1);
        app().sendBroadcast(intent);
        follow();
    }
}
