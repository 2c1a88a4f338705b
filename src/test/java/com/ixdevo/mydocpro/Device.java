/*
 * Makes a Robolectric JVM act as one app process on a device, then drives its screens the way a
 * user would. boot prepares the process-wide state and must run before open or launch: the server
 * URL property, the VM name, a security manager that catches exits, the key store, a fresh
 * broadcast singleton, granted permissions and services ready to bind. A deque of
 * ActivityControllers records the open screens. open, next, returnResult and back move the front
 * screen and the one behind through their lifecycles, so every screen they touch must have come in
 * through open. Each interaction idles the main looper afterwards, and waitFor polls that looper
 * because network answers are posted there; exitOf and ExitTrap turn the app's System.exit into an
 * Exit exception.
 */
package com.ixdevo.mydocpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.activities.BaseVideoConsultActivity;
import com.ixdevo.mydocpro.activities.SplashScreenActivity;
import com.ixdevo.mydocpro.opentok.ClearNotificationService;
import com.ixdevo.mydocpro.service.WebSocketsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.StandInServer;

/**
 * The host's part of running the app under Robolectric, for the start (StartApp) and the tests: the
 * stand-in server, what a device offers (the Dalvik VM name that makes Retrofit answer on the main
 * thread, the AndroidKeyStore, granted permissions, the app's services to bind), and a user's hands:
 * open the screen an activity starts, type, tap, answer a dialog, read what a screen shows.
 */
public final class Device {

    private Device() {
    }

    /** Once per JVM: the stand-in server, unless mydocpro.server already names one. */
    @SuppressWarnings("removal")
    public static synchronized void boot() {
        // A server the caller already named is kept, so StandInServer.start runs only when the
        // property is missing.
        if (System.getProperty("mydocpro.server") == null) {
            try {
                System.setProperty("mydocpro.server", StandInServer.start(0).url());
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("java.vm.name", "Dalvik");
        // The instanceof check keeps repeated boots from installing a second ExitTrap; one is
        // installed per JVM and then kept.
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        AndroidKeyStoreProvider.install();
        if (chatService != null) {
            chatService.onDestroy(); // the earlier start's process has ended, and its chat service with it
            chatService = null;
        }
        // Clearing screens drops the previous start's controllers without destroying them, so the
        // first screen opened next has nothing behind it to pause.
        freshBroadcastManager();
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Only these seven permissions are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ClearNotificationService is made bindable at every boot, while WebSocketsService waits
        // until a screen that needs it opens (see open).
        bindable(ClearNotificationService.class);
    }

    /**
     * A new app start has a new process, so the local broadcast manager (a library singleton) starts empty:
     * receivers that earlier tests' screens registered in this JVM do not hear this test's broadcasts.
     */
    private static void freshBroadcastManager() {
        try {
            // Setting the private static mInstance field to null makes the next getInstance build
            // a new manager. If the field cannot be found or set, boot fails with
            // IllegalStateException.
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system creates a service when it is first bound; Robolectric wants its binder before the bind.
     * Screens that bind the chat service (BaseVideoConsultActivity) get it created just before they open.
     */
    private static void bindable(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        // The service is created here, so its onCreate runs at this point rather than when the app
        // binds it.
        Service running = Robolectric.buildService(service, intent).create().get();
        // Only the chat service is remembered: chatBound records the application it was made
        // bindable for, and chatService lets the next boot destroy it.
        if (service == WebSocketsService.class) {
            chatBound = app;
            chatService = running;
        }
        // The binder returned by onBind is registered for this intent, so a bindService with a
        // matching intent receives this binder and component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                running.onBind(intent));
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 20 seconds and each round idles, checks, then sleeps 20 ms. A condition
        // already true after the first idle returns without sleeping, while one that never holds
        // fails after roughly a thousand rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check runs whatever callbacks have been posted to the main looper
            // since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work on the main looper and in flight on the network settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        // The condition only watches the clock, so this always returns after about 600 ms of
        // idling and polling, well inside waitFor's 20-second limit.
        waitFor("a quiet moment", () -> System.currentTimeMillis() > end);
    }

    /**
     * Both stay null until the chat service is first made bindable. boot destroys the service and
     * clears chatService but leaves chatBound, which open compares by reference with the current
     * application.
     */
    private static Application chatBound;
    private static Service chatService;

    /** The screens of this start, the one in front last; the ones behind are stopped, as on a device. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Opens a screen in front of the others, which pause before it shows and stop after. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // When the recorded application is not the current one, the chat service is made bindable
        // again before the screen's setup can bind it.
        if (BaseVideoConsultActivity.class.isAssignableFrom(screen) && chatBound != RuntimeEnvironment.getApplication()) {
            bindable(WebSocketsService.class);
        }
        // The order follows a device: the old front pauses, the new screen goes through setup
        // (create, start, resume), then the old one stops.
        ActivityController<? extends Activity> behind = screens.peekLast();
        if (behind != null) {
            behind.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        if (behind != null) {
            behind.stop();
            // A screen that called finish while starting the new one is destroyed and dropped
            // instead of being kept behind.
            if (behind.get().isFinishing()) {
                behind.destroy();
                screens.remove(behind);
            }
        }
        screens.addLast(controller);
        return controller.get();
    }

    /** Opens the screen that the given one started last (as the system would), waiting for it. */
    public static Activity next(Activity from) {
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // consumes it, so the value from that same call must be kept.
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return open(screen, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app from its launcher: the splash screen, with the root warning (if any) answered Yes. */
    public static Activity launch() {
        Activity splash = open(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // dialogText is null when no dialog shows or only a progress dialog does, so the positive
        // button is pressed only for a message dialog.
        if (dialogText() != null) {
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        return splash;
    }

    /** The splash screen's login link with these credentials: the login screen, once it has its answer. */
    public static Activity logIn(Activity splash, String email, String password) {
        View link = splash.findViewById(R.id.txtLogin);
        // Waiting first keeps tap from acting on a link the splash has not shown yet.
        waitFor("the login link", () -> link.getVisibility() == View.VISIBLE);
        tap(splash, R.id.txtLogin);
        Activity login = next(splash);
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        tap(login, R.id.btnLogin);
        // Either outcome ends the wait: a finishing login screen, or a dialog showing the server's
        // answer. The caller tells which.
        waitFor("the login answer", () -> login.isFinishing() || dialogText() != null);
        return login;
    }

    /** The seed doctor logged in from the launcher: the home screen. */
    public static Activity home() {
        Activity splash = launch();
        Activity login = logIn(splash, "dr.tan@mydocpro.example", "Doctor#2024");
        // The login screen's result goes back to the splash, which then starts the screen that
        // next opens.
        returnResult(login, splash);
        return next(splash);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity child, Activity parent) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        // Both screens must be in screens, or controller throws AssertionError.
        ActivityController<? extends Activity> gone = controller(child);
        ActivityController<? extends Activity> back = controller(parent);
        // The child pauses, the parent receives the result before it starts and resumes, and only
        // then does the child stop and get destroyed.
        gone.pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        back.start().resume();
        gone.stop().destroy();
        // Removing and re-adding back moves the parent to the end of the deque, so the front
        // screen is last even if other screens sat above it.
        screens.remove(gone);
        screens.remove(back);
        screens.addLast(back);
    }

    /** The screen in front has finished without a result: it goes, and the one behind it comes back. */
    public static void back(Activity front) {
        waitFor(front.getClass().getSimpleName() + " to finish", front::isFinishing);
        ActivityController<? extends Activity> gone = controller(front);
        gone.pause();
        // gone is removed before getLast, so the screen resumed is the one that was behind front.
        // If front was the only screen, getLast throws NoSuchElementException.
        screens.remove(gone);
        screens.getLast().start().resume();
        gone.stop().destroy();
    }

    /** The screen as the system makes it anew when the device turns: a new instance, given what the old one saved. */
    public static Activity recreate(Activity screen) {
        // The controller keeps its place in screens; the activity returned is the one it holds
        // after recreate.
        return controller(screen).recreate().get();
    }

    /**
     * Searches by identity, because screens holds controllers while callers hold activities.
     */
    private static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " is not open");
    }

    /**
     * Sets the text directly, with no key events: text watchers see the change, key listeners do
     * not.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // performClick returns false when the view has no click listener, so such a tap fails the
        // test at once instead of doing nothing.
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a tap on " + screen.getResources().getResourceEntryName(id));
        }
        // Idling runs what the click posted to the main looper before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows this text: the nearest view that takes taps, or the list row it stands in. */
    public static void tapText(Activity screen, String text) {
        View shown = find(screen.getWindow().getDecorView(), text);
        if (shown == null) {
            throw new AssertionError("no \"" + text + "\" on " + Device.screen(screen));
        }
        // Walks up from the matched text view and ends at a clickable ancestor, at a row of an
        // AdapterView, or at a view whose parent is not a View.
        for (View v = shown; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                break;
            }
            // A view whose parent is an AdapterView is a row, so its tap is delivered as an item
            // click with the row's position and the adapter's id for it.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("nothing handles a tap on \"" + text + "\"");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text view under the root that shows exactly this text, or null. */
    public static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so nothing under it can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly and hints are not compared, unlike in collect; the
        // first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list dialog on screen that shows this label. */
    public static void pick(String label) {
        // dialog returns only a showing dialog, so this waits for the latest one to be an
        // AppCompat AlertDialog; any other kind lets the wait run out after 20 seconds.
        waitFor("the list dialog", () -> dialog() instanceof androidx.appcompat.app.AlertDialog);
        ListView list = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared through String.valueOf, so they must print as their label, and
            // the first equal row is used.
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // The row view passed is made anew by the adapter rather than taken from the
                // screen, and both position and id are given as i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, so one that is no longer showing counts
        // as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether a progress dialog still shows, under any other dialog. */
    public static boolean spinning() {
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown so far is checked, not only the latest, so a progress dialog under an
        // alert still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The message of the dialog on screen (not a progress dialog), or null. */
    public static String dialogText() {
        Dialog dialog = dialog();
        // A dialog without an android.R.id.message view also yields null.
        TextView message = dialog == null || dialog instanceof ProgressDialog ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the alert dialog on screen (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void answer(int which) {
        Dialog dialog = dialog();
        // Both AppCompat and framework AlertDialogs are handled; with no dialog showing, or
        // another kind, this line throws.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger scrolling the list half its height at a time, down (1) to its end or up (-1) to its start. */
    public static void scroll(RecyclerView list, int direction) {
        while (list.canScrollVertically(direction)) {
            // Each step is half the list's height: a 800-pixel list moves 400 per round going down
            // and -400 going up. Idling between steps lets newly shown rows be laid out before the
            // next canScrollVertically check.
            list.scrollBy(0, direction * list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the screen shows: the text of each visible text view, a line each, with its id's name. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still appear in the
            // output.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // Only ids whose top byte is 0x7f get an entry name; for example, 0x7f0a0012 >>>
                // 24 is 0x7f. Views with other ids, or none, show no name.
                String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                        ? view.getResources().getResourceEntryName(view.getId()) : "";
                out.append("  ").append(name.isEmpty() ? "" : "[" + name + "] ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * System.exit, as the app calls it on logout, would end the JVM that runs the start or the tests; it is
     * caught instead (see {@link #exitOf}), and the run goes on and can tell.
     */
    public static final class Exit extends SecurityException {
        /**
         * The status the app passed to System.exit.
         */
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Runs the steps until the app calls System.exit, which ends them here, and returns that call. Other
     * screens' clean-ups that the same broadcast started are let run out first.
     */
    public static Exit exitOf(Runnable steps) {
        Exit exit = caughtExit(steps);
        if (exit == null) {
            throw new AssertionError("the app did not end its process");
        }
        // During these 500 ms each idle is wrapped in caughtExit, so a later System.exit from
        // another screen's clean-up ends only that idle. Only the first Exit is returned.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            caughtExit(() -> shadowOf(Looper.getMainLooper()).idle());
        }
        return exit;
    }

    private static Exit caughtExit(Runnable steps) {
        try {
            steps.run();
            return null;
        } catch (RuntimeException e) {
            // The cause chain is walked because an Exit thrown inside a callback can arrive
            // wrapped in another exception; anything without an Exit in its chain is rethrown
            // unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return (Exit) t;
                }
            }
            throw e;
        }
    }

    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        /**
         * These empty overrides allow every permission check, so installing this manager changes
         * nothing but checkExit.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        /** Only the app's own calls are turned into {@link Exit}; the test runner still ends its JVM. */
        @Override
        public void checkExit(int status) {
            // This searches the stack of the checkExit call itself. If any frame is app code
            // outside Device, an Exit is thrown out of System.exit and the JVM keeps running.
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                // The check on Device's name also skips its nested classes, such as ExitTrap,
                // whose own checkExit frame is on this stack; without it, every exit would match.
                if (frame.getClassName().startsWith("com.ixdevo.mydocpro.") && !frame.getClassName().startsWith(Device.class.getName())) {
                    throw new Exit(status);
                }
            }
        }
    }
}
