/*
 * Drives the app under Robolectric the way Android would: it keeps its own stack of running
 * activities with their controllers and moves each one through its lifecycle. Every user action
 * (launch, tap, waitFor, comeBack, a network change) ends in follow, which repeats until no
 * permission request, started activity or finishing activity is left. A screen counts as resumed
 * while it is in shown and not in stopped. callers and requests carry a result back to the screen
 * that asked for it. Intents without a component land in sentOut, and serve and startService take
 * the system's part for services.
 */
package com.tormetra.wbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the system's part for the app under Robolectric: starts activities that the app starts,
 * hands results back to the activity that asked for them, and grants the permissions the app asks
 * for, as a user who answers "allow" would.
 */
public class AppHost {
    /**
     * The back stack, bottom first; the last entry is the top screen, and a finished screen stays
     * here until finishOne removes it.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * For a screen started with a request code, the screen that started it and will receive its
     * result.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    /**
     * getLastRequestedPermission keeps returning the last request, so each answered request is
     * remembered and answered only once.
     */
    private final List<Object> answeredPermissions = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final List<Intent> sentOut = new ArrayList<>();
    /**
     * Screens that got as far as visible. A screen that finished in onCreate never enters, so it
     * is never paused or stopped.
     */
    private final java.util.Set<Activity> shown = new java.util.HashSet<>();
    /**
     * Screens stopped while still in the stack; they are restarted, not just resumed, when they
     * come back on top.
     */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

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
        // Set first so the launcher finds the agreement accepted. The cast fails with
        // ClassCastException if another screen is on top after the wait.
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
        // Pre-order: a view is checked before its children, and the first match in child order
        // wins.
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
        // follow then handles what onCreate and onResume set off, such as screens they start or
        // permissions they ask for.
        Activity activity = create(intent);
        follow();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Activity create(Intent intent) {
        try {
            // The intent needs an explicit component, and an unknown class name fails as
            // AssertionError.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("starting " + cls.getName());
            for (Activity running : new ArrayList<>(activities)) {
                // Only a screen that the manifest declares singleTask and that is not finishing is
                // reused. Every screen above it is finished and later destroyed by finishOne, and
                // the reused screen gets the intent through onNewIntent.
                if (running.getClass() == cls && !running.isFinishing()
                        && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    // A singleTask screen already running is brought to the front with the new intent.
                    for (Activity above : activities.subList(activities.indexOf(running) + 1, activities.size())) {
                        above.finish();
                    }
                    controllers.get(running).newIntent(intent);
                    return running;
                }
            }
            // The screen below pauses, and stops once the new one shows; an activity that finishes in
            // onCreate is destroyed without being shown, and the screen below resumes.
            Activity below = active();
            if (below != null) {
                controllers.get(below).pause();
            }
            // Only onCreate runs at first, so a screen that finishes itself there is never started
            // or resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (!controller.get().isFinishing()) {
                // Runs the rest of the lifecycle, up to a resumed top screen.
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
                shown.add(controller.get());
                if (below != null) {
                    controllers.get(below).stop();
                    stopped.add(below);
                }
            } else if (below != null) {
                controllers.get(below).resume();
            }
            // A screen that finished in onCreate is still added, so the next finishOne round
            // destroys it.
            activities.add(controller.get());
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int launchMode(Intent intent) {
        try {
            // The launch mode comes from the manifest entry of the intent's component; a component
            // missing from the manifest fails as AssertionError.
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts started activities, answers permission requests and delivers results until nothing is left. */
    public void follow() {
        // The || stops at the first kind that did something, so each round does one kind of step
        // and then idles again. Example: a screen asks for a permission and starts another. Round
        // one answers the permission, round two starts the screen, and round three finds nothing
        // and ends.
        boolean changed = true;
        while (changed) {
            idle();
            // In the order a device takes them: permission answers, then started screens (so that a
            // screen that starts another and finishes is covered before it stops), then finished ones.
            changed = answerPermissions() || startNext() || finishOne();
        }
    }

    private boolean answerPermissions() {
        boolean answered = false;
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest permissions = shadowOf(activity).getLastRequestedPermission();
            if (permissions != null && !answeredPermissions.contains(permissions)) {
                answeredPermissions.add(permissions);
                // Granting at the app level lets later checkSelfPermission calls see the
                // permission. Then every requested permission is reported as granted to the screen
                // that asked.
                shadowOf(app()).grantPermissions(permissions.requestedPermissions);
                int[] granted = new int[permissions.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, granted);
                answered = true;
            }
        }
        return answered;
    }

    /**
     * Robolectric keeps one list of started activities for the whole app; the screen on top (none
     * for a receiver, a service or a tapped notification) is the one that started it.
     */
    private boolean startNext() {
        ShadowActivity.IntentForResult next = nextStarted();
        if (next == null) {
            return false;
        }
        // An intent without a component goes to another app and is only recorded. The permission
        // dialog's intent is dropped, since answerPermissions deals with the request.
        if (next.intent.getComponent() == null) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                sentOut.add(next.intent);
            }
            return true;
        }
        // Taken before create, which pushes the new screen on top.
        Activity caller = top();
        Activity started = create(next.intent);
        // startActivity records request code -1, so only startActivityForResult starts are linked
        // to a caller.
        if (caller != null && next.requestCode >= 0) {
            shadowOf(started).setCallingActivity(caller.getComponentName());
            callers.put(started, caller);
            requests.put(started, next.intent);
        }
        return true;
    }

    /**
     * A finished screen pauses, its result reaches the screen that asked, the screen now on top
     * comes back, and the finished one stops and goes away.
     */
    private boolean finishOne() {
        // One screen per call, so follow idles between two finishes.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                continue;
            }
            System.out.println("finished " + activity.getClass().getName());
            activities.remove(activity);
            ActivityController<? extends Activity> finished = controllers.remove(activity);
            // The screen is removed from both sets in every case; only a screen that was shown and
            // not stopped was resumed, so only it needs pausing and stopping.
            boolean wasActive = shown.remove(activity) && !stopped.remove(activity);
            if (wasActive) {
                finished.pause();
            }
            Activity caller = callers.remove(activity);
            if (caller != null) {
                ShadowActivity shadow = shadowOf(activity);
                // The result arrives before the screen below resumes, as onActivityResult comes
                // before onResume on a device.
                shadowOf(caller).receiveResult(requests.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
            }
            Activity newTop = top();
            // Example: A starts B for a result and B finishes. B pauses, A gets the result, A
            // restarts and resumes, then B stops and is destroyed. A screen that finishes while
            // covered resumes nothing.
            if (wasActive && newTop != null && stopped.remove(newTop)) {
                controllers.get(newTop).restart().resume();
            }
            if (wasActive) {
                finished.stop();
            }
            finished.destroy();
            return true;
        }
        return false;
    }

    /** Takes the next started activity off both of Robolectric's lists (they record each start). */
    private static ShadowActivity.IntentForResult nextStarted() {
        try {
            // The method is private in ShadowInstrumentation, hence the reflection. The
            // application's list loses an entry only when one was found here, which keeps both
            // lists in step.
            java.lang.reflect.Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult)
                    next.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()));
            if (started != null) {
                shadowOf(app()).getNextStartedActivity();
            }
            return started;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Intents the app handed to other apps (share sheet, file picker, store), in order. */
    public List<Intent> sentOut() {
        return sentOut;
    }

    /** The user leaves the app (home key): its screens pause and stop. */
    public void leave() {
        // Only the top screen, and only if it is resumed; marking it stopped lets comeBack restart
        // it.
        Activity activity = active();
        if (activity != null) {
            controllers.get(activity).pause().stop();
            stopped.add(activity);
        }
        idle();
    }

    /** The user comes back to the app: its screens start and resume again. */
    public void comeBack() {
        Activity activity = top();
        // Only a screen that leave stopped is restarted; follow then handles what its onResume set
        // off.
        if (activity != null && stopped.remove(activity)) {
            controllers.get(activity).restart().resume();
        }
        follow();
    }

    /** The screen on top while it is resumed, else null. */
    private Activity active() {
        Activity activity = top();
        // Example: after leave the top screen is in stopped, so this gives null and a screen
        // started then pauses nothing.
        return activity != null && shown.contains(activity) && !stopped.contains(activity)
                && !activity.isFinishing() ? activity : null;
    }

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Taps the view with the given id name on the top screen and follows what happens. */
    public void tap(String idName) {
        Activity top = top();
        // The id is looked up by name in the top screen's resources; a name with no view there
        // ends in the AssertionError below.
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
        // idleFor moves the main looper's clock forward and runs every task that falls due,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        follow();
    }

    /** {@link #waitUntil(BooleanSupplier, long)} with 10 s. */
    public void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 10_000);
    }

    public static void idle() {
        // Runs the tasks due now without moving the clock, so delayed posts keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's service with the intent, as the system does for startService, and follows. */
    public void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Runs onCreate and then onStartCommand with flags 0 and start id 1; the controller is
            // not kept, so this class never destroys the service.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        follow();
    }

    /**
     * Creates the app's service as the system does on the first bind, so that bindService hands the
     * app the service's own binder.
     */
    public static <T extends Service> T serve(Class<T> cls) {
        Intent intent = new Intent(app(), cls);
        T service = Robolectric.buildService(cls, intent).create().get();
        ComponentName name = new ComponentName(app(), cls);
        // Later bindService calls for this intent get the binder from the service's onBind.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        // A created service is among the running ones the ActivityManager lists.
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Copied so that the services already listed stay while this one is added; setServices
        // replaces the whole list.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        info.started = true;
        running.add(info);
        shadowOf(am).setServices(running);
        return service;
    }

    /**
     * Waits for work of the app's own threads, handing what they post to the main thread; the main
     * thread's time passes along with the real time, up to timeout ms (on a busy machine the real time
     * may pass more).
     */
    public void waitUntil(BooleanSupplier done, long timeout) {
        // The condition is checked before each step, so one that is already true returns at once.
        // With 10,000 ms that allows at most 500 steps of 20 ms.
        for (long waited = 0; !done.getAsBoolean(); waited += 20) {
            if (waited >= timeout) {
                throw new AssertionError("timed out");
            }
            try {
                // The real sleep lets the app's threads run; waitFor then runs what they posted
                // and moves the main clock by the same 20 ms.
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
        // Example: Wi-Fi to mobile announces the loss of Wi-Fi, then mobile connected. -1 from
        // Wi-Fi announces only the loss. The same type again skips the loss and repeats the
        // connect.
        if (previous != null && previous.getType() != type) {
            announce(cm, -1, previous.getType());
        }
        if (type != -1) {
            announce(cm, type, type);
        }
    }

    @SuppressWarnings("deprecation")
    private void announce(ConnectivityManager cm, int connected, int changed) {
        // Indexed by type, as TYPE_MOBILE is 0 and TYPE_WIFI is 1. Every network is marked
        // available, but only the connected one is marked connected.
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
        // The extra carries the network that changed, the lost one for a loss;
        // EXTRA_NO_CONNECTIVITY is true only when nothing is connected.
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, infos[changed]);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, connected == -1);
        // follow idles the main looper so the receivers run, then handles whatever they start.
        app().sendBroadcast(intent);
        follow();
    }
}
