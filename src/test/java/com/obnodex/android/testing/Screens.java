package com.obnodex.android.testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.Service;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.firebase.jobdispatcher.GooglePlayReceiver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens, the drawer, jobs and remote config the way Android and the user would. */
public final class Screens {

    private Screens() {
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moved on by the given time. */
    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts as a new process of the app would: forgets the process-wide instances (view model
     * factory with its Application, HTTP client with its cache, job dispatcher, database, update
     * dialog, an anonymous sign-in whose answer never came) that an earlier test left behind.
     */
    public static void freshProcess() {
        try {
            for (String[] field : new String[][]{{"androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance"},
                    {"com.obnodex.android.api.RetrofitServiceFactory", "instance"},
                    {"com.obnodex.core.NetworkUtils", "dispatcher"}, {"com.obnodex.android.roomdatabase.AppDatabase", "INSTANCE"}}) {
                java.lang.reflect.Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Object auth = com.obnodex.android.auth.AuthManager.Companion.getInstance();
            java.lang.reflect.Field pending = auth.getClass().getDeclaredField("anonPending");
            pending.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) pending.get(auth)).set(false);
            java.lang.reflect.Field callbacks = auth.getClass().getDeclaredField("anonCallbacks");
            callbacks.setAccessible(true);
            ((java.util.List<?>) callbacks.get(auth)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.obnodex.android.utils.UpdateChecker.INSTANCE.dismissDialog();
    }

    /** Waits until the condition holds, for at most 20 s (see the other waitFor). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", condition, 20000);
    }

    /**
     * Waits in real time (answers of the stub server and the app's threads come on other threads)
     * while the main looper runs, its clock moved on in step, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    /** The activity the screen started last, taken off its list. */
    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
        return intent;
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start(Intent intent) {
        try {
            Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
            A activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a link from outside the app: the activity Android picks for it by the manifest. */
    public static <A extends Activity> A openLink(String link, Class<A> expected) {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull(link, target);
        assertEquals(link, expected.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(expected, view).setup().get();
    }

    /** Lets the router finish and returns what it started, first to last. */
    public static List<Intent> follow(Activity router) {
        waitFor(router::isFinishing);
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(router).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        return started;
    }

    /** Starts the next activity that from started, checking that it is the expected screen. */
    public static <A extends Activity> A next(Activity from, Class<A> screen) {
        Intent started = started(from);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return start(started);
    }

    /** Starts the screen that from started for a result. */
    public static <A extends Activity> A nextForResult(Activity from, Class<A> screen) {
        IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return start(started.intent);
    }

    /** Hands a finished screen's result back to the activity (or its fragment) that asked for it. */
    public static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The same as on a device: the result comes while the caller is paused, before it resumes. */
    public static void returnResult(ActivityController<? extends Activity> caller, Activity screen) {
        caller.pause();
        returnResult(caller.get(), screen);
        caller.resume();
        idle();
    }

    /** Opens the drawer, taps the entry titled title and lets the drawer close; returns the intent it started. */
    public static Intent drawer(MainActivity main, int title) {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(Gravity.START, false);
        ArrayList<View> found = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView entries = collect(main.findViewById(R.id.navigationView), androidx.recyclerview.widget.RecyclerView.class).get(0);
        for (int position = 0; found.isEmpty() && position < entries.getAdapter().getItemCount(); position++) {
            entries.scrollToPosition(position);
            idle();
            main.findViewById(R.id.navigationView).findViewsWithText(found, main.getString(title), View.FIND_VIEWS_WITH_TEXT);
        }
        ((View) found.get(0).getParent()).performClick();
        drawer.closeDrawer(Gravity.START, false);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Makes the stub server serve a remote config value, and fetches and activates it as the app does. */
    public static void remoteConfig(String key, String value) {
        StubServer.setRemoteConfigValue(key, value);
        FlightsTab.fetchConfig();
    }

    /** Signs a user in through the sign-in stand-in (a null uid signs out). */
    public static FirebaseUser signIn(String uid, String name, boolean verified, boolean anonymous, String... providers) {
        FirebaseUser user = uid == null ? null : new FirebaseUser(uid, name, name == null ? null : name.toLowerCase().replace(' ', '.') + "@mail.example",
                null, verified, anonymous, "token-" + uid, providers);
        FirebaseAuth.getInstance().setCurrentUser(user);
        return user;
    }

    /** Runs the jobs that wait in JobScheduler and the job services started directly, as the system would. */
    public static void runJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            scheduler.cancel(info.getId());
            GooglePlayReceiver receiver = Robolectric.buildService(GooglePlayReceiver.class).create().get();
            receiver.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<Service> service = (Class<Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        idle();
    }

    /** Delivers a push message (data keys and values in turn) as FCM does: a MESSAGING_EVENT to the app's service. */
    public static void push(String... data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (int i = 0; i + 1 < data.length; i += 2) {
            event.putExtra(data[i], data[i + 1]);
        }
        android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        event.setClassName(app, service.serviceInfo.name);
        try {
            @SuppressWarnings("unchecked")
            Class<Service> type = (Class<Service>) Class.forName(service.serviceInfo.name);
            Service started = Robolectric.buildService(type, event).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(started).isStoppedBySelf());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The views of the given type under root (root too), in layout order. */
    public static <V> List<V> collect(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row (the nearest clickable parent) of each text view under root that shows this text. */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View row = root;
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
