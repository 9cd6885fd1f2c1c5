package com.cyvatec.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatec.calls.Libs.OdioLibService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.firebase.provider.FirebaseInitProvider;

import standin.ContactsStandin;
import standin.StandinServer;

/**
 * Runs the app under Robolectric as Android would: launches it from the launcher intent, creates
 * every activity and service it starts, finishes and stops what it ends, and lets its main looper
 * and network threads run. The stand-in servers and the contacts provider run beside it.
 */
public final class App {
    private static StandinServer server;
    public final Application application = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** What the app asked other apps to show (settings, e-mail). */
    public final List<Intent> outside = new ArrayList<>();
    /** Activities under another one: paused and stopped, as Android does. */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private ServiceController<OdioLibService> service;

    private ContactsStandin contacts;

    /** Creates the app's manifest provider, as Android does when the app's process starts. */
    public App() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cyvatec.calls.firebaseinitprovider");
    }

    /** The stand-in servers, started once per test JVM. */
    public static synchronized StandinServer server() {
        if (server == null) {
            try {
                server = StandinServer.start(8443, 8080);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers not started", e);
            }
        }
        return server;
    }

    public Activity launch() {
        server();
        if (contacts == null) contacts = Robolectric.setupContentProvider(ContactsStandin.class, ContactsStandin.AUTHORITY);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        activities.add(Robolectric.buildActivity(activityClass(launch), launch).setup());
        settle();
        return top();
    }

    /** Types the login into the Login screen and taps OK. */
    public void logIn(String user, String password) {
        Activity login = waitFor(com.cyvatec.calls.ui.login.Login.class);
        ((android.widget.EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.button_ok).performClick();
    }

    /** Launches the app and logs in as 1001, the stand-ins' first account, up to Home. */
    public com.cyvatec.calls.ui.home.Home home() {
        launch();
        logIn("1001", "pass1001");
        return waitFor(com.cyvatec.calls.ui.home.Home.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) return (ActivityController<T>) controller;
        }
        throw new IllegalArgumentException("not running: " + activity);
    }

    /** Taps the view showing that text in the newest window that has one (a popup menu's row). */
    public static void tap(Activity activity, String text) {
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no window shows " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity on top, the newest one not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(top()));
        return (T) top();
    }

    /** Runs the app until the condition holds, for at most 15 s. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; top is " + top());
            settle();
        }
    }

    /** Runs the looper for a moment and carries out what the app started or ended meanwhile. */
    public void settle() {
        ShadowApplication shadow = shadowOf(application);
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean changed = false;
            Intent intent;
            while ((intent = shadow.getNextStoppedService()) != null) {
                if (service != null) service.destroy();
                service = null;
                changed = true;
            }
            while ((intent = shadow.getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(OdioLibService.class, intent).create();
                service.startCommand(0, 0);
                changed = true;
            }
            while ((intent = shadow.getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    outside.add(intent);
                    continue;
                }
                Activity below = top();
                if (below != null && stopped.add(below)) controller(below).pause().stop();
                activities.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
                changed = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    end(controller);
                    changed = true;
                }
            }
            Activity top = top();
            if (top != null && stopped.remove(top)) {
                controller(top).restart().resume();
                changed = true;
            }
            if (!changed) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (round > 2) return;
            }
        }
    }

    /** Ends the app: its activities and its service. */
    public void close() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) end(controller);
        if (service != null) service.destroy();
        service = null;
        if (contacts != null) contacts.shutdown();
        contacts = null;
    }

    private void end(ActivityController<? extends Activity> controller) {
        if (!stopped.remove(controller.get())) controller.pause().stop();
        controller.destroy();
        activities.remove(controller);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
