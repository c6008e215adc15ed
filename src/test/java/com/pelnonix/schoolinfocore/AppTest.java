/*
 * Drives the whole app through Robolectric as a user would. A test launches the launcher activity,
 * and a polling loop then advances the main looper, lets real background threads and HTTP calls
 * run, and starts the activities the app asked for, keeping its own back stack in activities.
 * Helpers find views by their visible text across all shown windows, then click, type or
 * long-press them. Static state is cleared before each application is created. A counting executor
 * replaces the app's background executor so that waits can tell when work has ended. Uncaught
 * exceptions on any thread are collected so that a wait fails at once.
 */
package com.pelnonix.schoolinfocore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * Base of the app's end-to-end tests: the app under Robolectric against the stand-in server (HTTP 8765, HTTPS
 * 443), started from its launcher as a user does. Every Robolectric test of the app extends it,
 * so the static state of one test (the default EventBus, the singleton beans) never reaches the
 * next one's application.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** The stand-in server of the running test class. */
    protected static StandInServer server;
    /**
     * The test class that started server. startHarness compares it with getClass, so the tests of
     * one class share a server and a new class gets a fresh one.
     */
    private static Class<?> serverOwner;

    /** The activities started so far, the current one last. */
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents the app started for other apps (browser, mail, share, ...). */
    protected final List<Intent> otherIntents = new ArrayList<>();
    /**
     * Filled from any thread by the default uncaught-exception handler, hence synchronized;
     * waitUntil fails on its first entry.
     */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Restored in stopHarness so the collecting handler does not outlive the test.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private ExecutorService background;
    /**
     * Counts tasks handed to background that have not finished yet. It goes up in execute and down
     * in afterExecute.
     */
    private final java.util.concurrent.atomic.AtomicInteger backgroundTasks = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * The last permission request answered. The shadow keeps returning the last request, so this
     * stops answerPermissions from answering the same one twice.
     */
    private Object answeredRequest;

    /** Runs {@link #reset()} in the test's sandbox before Robolectric creates the application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * The app's Apache HTTP client (My Grades) is httpclient 4.5 throughout: android-all holds an
         * older part of org.apache.http, so those classes come from the class path, where httpclient
         * and httpcore stand before android-all.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // The sandbox runs its own copy of AppTest, loaded by its own class loader, so reset
            // is looked up on that bootstrapped copy. Calling AppTest.reset directly here would
            // clear the statics of the runner's copy instead.
            sandbox.bootstrappedClass(AppTest.class).getMethod("reset").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** Clears the static state the application and its singleton beans leave behind. */
    public static void reset() throws Exception {
        // Without this, EventBus.getDefault would hand out the bus the last test's objects used.
        setStatic(EventBus.class, "defaultInstance", null);
        // Set back so each launch sees the flag as it is at process start.
        StarterActivity.initialized = false;
        // Cleared so that no base URL from the last test carries over.
        RestService.CURRENT_BASE_URL = null;
        // OrmLite's database helper and DAOs, which still hold the last test's database
        setStatic(com.j256.ormlite.android.apptools.OpenHelperManager.class, "helper", null);
        // instanceCount is zeroed together with helper, so the count matches no helper being held.
        setStatic(com.j256.ormlite.android.apptools.OpenHelperManager.class, "instanceCount", 0);
        com.j256.ormlite.dao.DaoManager.clearCache();
        // Glide, like FileProvider below, keeps the first application's context and cache directory.
        com.bumptech.glide.Glide.tearDown();
        // The app's GlideApp keeps a static of its own, which is cleared alongside Glide.
        setStatic(com.pelnonix.schoolinfocore.glide.GlideApp.class, "requests", null);
        // FileProvider keeps the first application's file roots; each test has other directories.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // The class-output root is found from where R.class was loaded. Four getParentFile calls
        // climb from com/pelnonix/schoolinfocore/R.class through schoolinfocore, pelnonix and com
        // to the directory that holds com. This requires the classes to be loaded from a directory
        // rather than from a jar.
        File classes = new File(AppTest.class.getClassLoader().getResource("com/pelnonix/schoolinfocore/R.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile();
        // try-with-resources closes the directory stream that Files.walk opens.
        try (Stream<Path> files = Files.walk(classes.toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                String name = classes.toPath().relativize(path).toString();
                // Only the app's own classes whose names end in an underscore are looked at, for
                // example com/pelnonix/schoolinfocore/service/PreferencesManager_.class.
                if (name.startsWith("com/pelnonix/schoolinfocore/") && name.endsWith("_.class")) {
                    // The path becomes a class name, such as
                    // com.pelnonix.schoolinfocore.service.PreferencesManager_. Passing false keeps
                    // the class's static initializer from running during the scan.
                    Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false,
                            AppTest.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        // Each static instance_ field is nulled, which drops a singleton built for
                        // the last application. getDeclaredFields lists only the class's own
                        // fields, not inherited ones.
                        if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                            setStatic(type, "instance_", null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a static field by name, even a private one. getDeclaredField throws when the class
     * itself does not declare the field, and that makes the reset fail.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void startHarness() throws Exception {
        // The server restarts only when a new test class runs; tests of one class share it and its
        // data.
        if (serverOwner != getClass()) {
            stopServer();
            server = StandInServer.start();
            serverOwner = getClass();
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions are printed and kept instead of ending the run; waitUntil turns the
        // first one into a failure.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
        // a cached pool that counts its unfinished tasks (waitForBackground)
        background = new java.util.concurrent.ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new java.util.concurrent.SynchronousQueue<>()) {
            @Override
            public void execute(Runnable task) {
                // The count goes up before super.execute, so a task that finishes at once cannot
                // bring it below zero.
                backgroundTasks.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable t) {
                // afterExecute runs even when the task threw, so a failing task still lowers the
                // count.
                backgroundTasks.decrementAndGet();
            }
        };
        // Every later BackgroundExecutor task runs on this pool. With no core threads and a
        // SynchronousQueue, each task goes straight to an idle or new thread and never waits in a
        // queue.
        BackgroundExecutor.setExecutor(background);
    }

    @After
    public void stopHarness() throws Exception {
        // Activities are torn down from the top of the stack down. An exception from one of them
        // does not stop the others from closing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException ignore) { }
        }
        // shutdownNow interrupts running tasks, and the wait is capped at 5 s so a stuck task
        // cannot hang the suite.
        background.shutdownNow();
        background.awaitTermination(5, TimeUnit.SECONDS);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @AfterClass
    public static void stopServer() {
        // Also called from startHarness when the class changes, so it must cope with there being
        // no server.
        if (server != null) {
            server.stop();
            server = null;
            serverOwner = null;
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets a manifest meta-data value (AppType, OrgId, SiteId, LoginType, ...) before {@link #launch()}. */
    protected void metaData(String key, Object value) throws Exception {
        // Edits the metaData bundle of the package info Robolectric keeps for the app. Values are
        // always stored as strings; for example, metaData("OrgId", 5) stores "5".
        Bundle metaData = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        metaData.putString(key, String.valueOf(value));
    }

    /** Applies every -Dapp.Key=value system property as a meta-data override. */
    protected void metaDataFromSystemProperties() throws Exception {
        for (String name : System.getProperties().stringPropertyNames()) {
            // For example, -Dapp.OrgId=12 gives the key OrgId (the name minus its four-character
            // prefix) and the value "12".
            if (name.startsWith("app.")) {
                metaData(name.substring(4), System.getProperty(name));
            }
        }
    }

    /** Starts the launcher as the home screen does; later activities are followed by {@link #waitUntil}. */
    protected Activity launch() {
        // The push SDK makes the install's token as the app's process starts (its service hears of it).
        com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), StarterActivity_.class.getName());
        // setup takes the activity through create, start and resume and makes it visible. It
        // becomes the bottom of the tracked stack, and follow then starts whatever it has already
        // asked for.
        activities.add(Robolectric.buildActivity(StarterActivity_.class, intent).setup());
        follow();
        return activity();
    }

    /** Launches the app and waits until an activity of this class is in front. */
    protected <T extends Activity> T launchTo(Class<T> type) {
        launch();
        return waitFor(type);
    }

    /** The activity in front. */
    protected Activity activity() {
        // The top controller holds the current activity; this throws if nothing has been launched.
        return activities.get(activities.size() - 1).get();
    }

    /** Waits until an activity of this class is in front. */
    protected <T extends Activity> T waitFor(Class<T> type) {
        // isInstance also accepts subclasses of the given type.
        waitUntil("activity " + type.getSimpleName(), () -> type.isInstance(activity()));
        return type.cast(activity());
    }

    /** Runs the services and starts the activities the app has asked for (others go to otherIntents), and closes finished ones. */
    protected void follow() {
        Intent intent;
        // Services the app (or a library stand-in) started run as the system would run them.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Each started service is matched to its class through the manifest, and one the app
            // does not declare is dropped. create and then startCommand(0, 1) run onCreate and
            // onStartCommand once, with flags 0 and start id 1.
            android.content.pm.ResolveInfo service = app().getPackageManager().resolveService(intent, 0);
            if (service != null) {
                try {
                    Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class), intent)
                            .create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    // A declared service whose class cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        // Services run first, so activities they start are picked up in the same pass.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = activityClass(intent);
            // An intent with no component, or one naming no loadable activity class, is meant for
            // another app and is only recorded.
            if (type == null) {
                otherIntents.add(intent);
                continue;
            }
            // With FLAG_ACTIVITY_CLEAR_TASK, every tracked activity is destroyed before the new
            // one starts.
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // Walks down from the top: finishing activities are destroyed and removed, and
            // whichever is then on top is paused and stopped. For example, with [A, B] and B
            // finishing, B is removed at i = 1, and at i = 0 A is the top, so it is stopped before
            // C is added.
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> previous = activities.get(i);
                if (clearTask || previous.get().isFinishing()) {
                    previous.pause().stop().destroy();
                    activities.remove(i);
                } else if (i == activities.size() - 1) {
                    previous.pause().stop();
                }
            }
            // The new activity is set up and becomes the front.
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }
        // Finished activities are then popped from the top. Each pop brings the one below back
        // through restart, start and resume, as Back would. The bottom activity is never removed
        // here, even when it is finishing.
        while (activities.size() > 1 && activity().isFinishing()) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
            activities.get(activities.size() - 1).restart().start().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // An implicit intent has no component, so it is never one of the app's activities.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Answers the permission request of the activity in front, as the user would in the system's
     * dialog; false when none is waiting.
     */
    protected boolean answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        // null means nothing has asked; the same object as last time means the request has already
        // been answered.
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also marks the permissions as held, so later permission checks agree with
            // the answer.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // The activity's callback is called directly, as the system would deliver the dialog's
        // result, and idle then runs whatever it posted.
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return true;
    }

    /**
     * Holds the background tasks started from now until the returned release runs: a device lays
     * out a new screen long before the server answers, while a loopback answer here can come first.
     */
    protected Runnable holdBackground() {
        List<Runnable> held = new ArrayList<>();
        // While held, tasks only go into this list and are not counted, so waitForBackground does
        // not wait for them.
        BackgroundExecutor.setExecutor(held::add);
        return () -> {
            BackgroundExecutor.setExecutor(background);
            // The release puts the counting pool back and submits the held tasks in the order they
            // were started.
            held.forEach(background::execute);
        };
    }

    /** Waits until the app's background tasks have ended and the main looper has run what they posted. */
    protected void waitForBackground() {
        // Both checks matter: a finished task may have posted its result to the main looper, and
        // that must run before the screen shows it.
        waitUntil("the background tasks", () -> backgroundTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Presses Back in the activity in front. */
    protected void back() {
        // onBackPressed is called on the front activity directly. idle then runs what it posted,
        // and follow closes the activity if it finished.
        activity().onBackPressed();
        idle();
    }

    /**
     * Runs the main looper (in 50 ms steps of its clock) and lets the background threads and HTTP
     * calls run (real time), following started activities, until the condition holds; fails after
     * 20 s or when a background thread crashed.
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, but each pass also advances the looper's clock by 50
        // ms, so the app's clock can run well ahead of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            // Crashes are checked before the condition, so a crash fails the wait even when the
            // condition holds.
            if (!crashes.isEmpty()) {
                throw new AssertionError("a background thread crashed while waiting for " + what, crashes.get(0));
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The failure names the front activity and lists the texts on screen, showing
                // where the app stopped.
                fail("timed out waiting for " + what + "; in front: " + activity().getClass().getSimpleName()
                        + ", showing " + texts());
            }
            try {
                // The short real sleep gives background threads and sockets time to make progress
                // between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has due and 50 ms of its clock, then follows started activities. */
    protected void idle() {
        // idle runs only what is already due; idleFor then advances the clock so that posts
        // delayed by up to 50 ms run too.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        follow();
    }

    /** The windows shown: the front activity's, then dialogs and pop-ups over it (the top one last). */
    protected List<View> windows() {
        List<View> roots = new ArrayList<>();
        // mViews is the window manager's list of root views in the order they were added, read by
        // reflection.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : views) {
            boolean otherActivity = false;
            for (ActivityController<? extends Activity> controller : activities) {
                // A root is left out when it is the decor view of any tracked activity other than
                // the front one, so only the front activity and the windows over it count.
                otherActivity |= controller.get() != activity() && controller.get().getWindow().peekDecorView() == root;
            }
            // Roots that are not currently shown are skipped.
            if (!otherActivity && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The texts on screen, in window and layout order. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            for (TextView view : textViews(root)) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Whether a visible view shows this text. */
    protected boolean shows(String text) {
        // Checks once, without waiting.
        return findText(text) != null;
    }

    /** Waits for a visible view showing this text (the top window first). */
    protected TextView find(String text) {
        waitUntil("a view showing \"" + text + "\"", () -> findText(text) != null);
        // The view is looked up again after the wait, so the one returned is what matches at that
        // moment.
        return findText(text);
    }

    /** Waits for a view showing this text and clicks it (or its clickable parent, or its list item). */
    protected void click(String text) {
        click(find(text));
    }

    protected void click(View view) {
        View v = view;
        // Climbs from the view to its nearest clickable ancestor. A row of an AdapterView is
        // clicked through the list instead, because item clicks go through performItemClick and
        // not through the row's own listener.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The position and id come from the list, so the item listener gets the same
                // arguments as it would from a real tap.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        // a switch or check box toggles without any click listener
        if (!v.performClick() && !(v instanceof android.widget.Checkable)) {
            fail("nothing handles a click on " + view);
        }
        idle();
    }

    /** Waits for a view showing this text and long-presses it (or its long-clickable parent). */
    protected void longPress(String text) {
        View view = find(text);
        // Climbs to the nearest long-clickable ancestor; if none is found, the top view reached is
        // pressed anyway.
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    /** Scrolls the view with this id (in the front activity) into the visible area, as a swipe does. */
    protected View scrollTo(int id) {
        View view = activity().findViewById(id);
        // Asks the parent views to scroll the whole view into sight right away (true), as a
        // finished swipe would.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        return view;
    }

    /** Opens MainActivity's side menu and taps the item with this label (scrolled into view). */
    protected void openMenu(String label) {
        // opened and closed without the slide, which needs drawing passes to settle
        android.support.v4.widget.DrawerLayout drawer = activity().findViewById(R.id.drawer_layout);
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        idle();
        // Only rows on screen exist as children, so the matching item is first brought into view
        // with setSelection. When several items share the label, the last one is selected.
        AdapterView<?> list = activity().findViewById(R.id.navigationFragmentListView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.pelnonix.schoolinfocore.model.local.DrawerItem
                    && label.equals(((com.pelnonix.schoolinfocore.model.local.DrawerItem) item).getLabel())) {
                list.setSelection(i);
            }
        }
        idle();
        // The visible rows are then searched for a text view with the label, and it is clicked
        // like any other text.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView text : textViews(list.getChildAt(i))) {
                if (label.contentEquals(text.getText())) {
                    click(text);
                    // The drawer is closed without the slide too, so the chosen screen is not left
                    // under an open drawer.
                    drawer.closeDrawer(android.support.v4.view.GravityCompat.START, false);
                    idle();
                    return;
                }
            }
        }
        // Reached when no visible row shows the label, even after setSelection.
        fail("no menu item " + label);
    }

    /** The fragment shown in MainActivity's container. */
    protected Fragment fragment() {
        // Throws ClassCastException when the front activity is not a FragmentActivity;
        // waitForFragment checks that first.
        return ((FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until MainActivity's container shows a fragment of this class (or its X_ subclass). */
    protected <T extends Fragment> T waitForFragment(Class<T> type) {
        waitUntil("fragment " + type.getSimpleName(), () -> activity() instanceof FragmentActivity && type.isInstance(fragment()));
        return type.cast(fragment());
    }

    /** Launches the app and waits for the school's home screen. */
    protected HomeFragment launchHome() {
        launch();
        return waitForHome();
    }

    /** Waits until MainActivity shows the home screen. */
    protected HomeFragment waitForHome() {
        waitFor(MainActivity_.class);
        return waitForFragment(HomeFragment.class);
    }

    /** Launches the app to its home screen and opens this item of the side menu. */
    protected void openFromMenu(String label) {
        launchHome();
        openMenu(label);
    }

    /**
     * Launches the app to its home screen and waits for the device's first-start subscription at
     * the server; returns the device's push token.
     */
    protected String launchAndSubscribe() {
        launchHome();
        // Polls until the app has stored a push token and the server reports a subscription for
        // it. The token is read again on every pass, so a token that changes during the wait is
        // followed.
        waitUntil("the first-start subscription", () -> !prefs().getCurrentFirebaseToken().isEmpty()
                && server.api().subscribed(1, prefs().getCurrentFirebaseToken(), null));
        return prefs().getCurrentFirebaseToken();
    }

    /** Signs in on the sign-in screen in front. */
    protected void signIn(String user, String password) {
        // Waits for the sign-in button's text before typing, so the fields already exist.
        find("Log In");
        type(R.id.loginUsername, user);
        type(R.id.loginPassword, password);
        click("Log In");
    }

    /** The view with this id in the top window that has one (a dialog over the activity first), or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        List<View> windows = windows();
        // Windows are searched from the top one down, so a view in a dialog wins over an activity
        // view with the same id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return (T) windows.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** Types into the text field or search view with this id (see {@link #view}). */
    protected void type(int id, String text) {
        View field = view(id);
        // A SearchView gets the query without submitting it. Any other view must be an EditText,
        // or the cast throws.
        if (field instanceof SearchView) {
            ((SearchView) field).setQuery(text, false);
        } else {
            ((EditText) field).setText(text);
        }
    }

    /** Waits for an intent for another app and takes the first one. */
    protected Intent waitForOtherIntent() {
        waitUntil("an intent for another app", () -> !otherIntents.isEmpty());
        // Intents are taken in the order the app started them.
        return otherIntents.remove(0);
    }

    /** Moves the device (GPS) to this place. */
    protected void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The location is stamped with the current time, as a fresh reading would be.
        location.setTime(System.currentTimeMillis());
        // Delivered through the shadow of the front activity's LocationManager, so the app's
        // location listeners receive it.
        shadowOf((LocationManager) activity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected PreferencesManager prefs() {
        // The app's PreferencesManager singleton for this test's application; reset clears its
        // instance_ between tests.
        return PreferencesManager_.getInstance_(app());
    }

    /** The stand-in server's data of this organization (its appSettings and content). */
    protected static JsonObject organization(int orgId) {
        // Searches the server's data by orgId on every call; an unknown id fails the test.
        for (JsonElement org : server.api().data().getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("orgId").getAsInt() == orgId) {
                return org.getAsJsonObject();
            }
        }
        throw new AssertionError("no org " + orgId);
    }

    private TextView findText(String text) {
        List<View> roots = windows();
        // Searches the top window first, then each window's text views in layout order. The first
        // view whose text equals the given text exactly wins.
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (TextView view : textViews(roots.get(i))) {
                if (text.contentEquals(view.getText())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The visible text views under this view, in layout order. */
    protected static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // A view that is hidden or has no visible area on screen is skipped together with its
        // whole subtree, so text that is scrolled away or clipped out is never found.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text views with empty text are not collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }
}
