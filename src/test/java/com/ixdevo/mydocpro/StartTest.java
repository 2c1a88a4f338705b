/*
 * Checks app start-up and session handling under Robolectric: login to the home tabs, reuse of a
 * stored session, a forced update, login errors, no network, another user's deep link, a revoked
 * stored token, and both ways of logging out. Session state is observed through SessionManager's
 * stored values and SessionHolder's in-memory token. Server-side changes are made with
 * Others.server using a doctor's token. The logout tests run inside Device.exitOf, which captures
 * the exit status the app ends with, then check that the next activity started is the splash
 * screen.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;

import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.opentok.ClearNotificationService;
import com.ixdevo.mydocpro.service.WebSocketsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Issue 8: start, log in, home tabs, log out (jobs 1, 2, 6, 35). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void loginOpensTheHomeTabs() {
        Activity home = Device.home();
        assertTrue(home instanceof ProfessionalEpisodeActivity);
        // Each tab loads its content asynchronously, so the test polls for a known seeded row
        // instead of asserting right after the tap.
        Device.waitFor("the consults from the socket", () -> Device.screen(home).contains("Carol Ng: fever"));
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> Device.screen(home).contains("Dr Ben Lim"));
        Device.tap(home, R.id.navigation_patients);
        Device.waitFor("the patients", () -> Device.screen(home).contains("David Ong"));
        Device.tap(home, R.id.navigation_video_calls);
        Device.waitFor("the appointments", () -> Device.screen(home).contains("Episode ID: 100"));
    }

    /** The stored session signs in and starts the chat service, also while another service of the app runs. */
    @Test
    public void aStoredSessionSignsInAtTheNextStart() {
        Device.home();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Launching before the token is written would send the splash screen down the login path,
        // so the wait requires both the logged-in flag and the token.
        Device.waitFor("the stored session", () -> session.isLoggedIn()
                && session.getUserDetails().get(SessionManager.KEY_TOKEN) != null);
        // A fake running-services list holding only ClearNotificationService makes the app see
        // another of its own services running; the chat service must still start.
        ActivityManager.RunningServiceInfo call = new ActivityManager.RunningServiceInfo();
        call.service = new ComponentName(RuntimeEnvironment.getApplication(), ClearNotificationService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(call));
        // Device.home has already started the chat service, so starts are counted before the
        // launch, which must add exactly one.
        long chatServiceStarts = chatServiceStarts();
        Activity splash = Device.launch();
        Device.waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(chatServiceStarts + 1, chatServiceStarts());
        assertTrue(Device.next(splash) instanceof ProfessionalEpisodeActivity);
    }

    @Test
    public void aClientBelowTheServersVersionGetsTheUpdateDialogAndStays() {
        Device.home();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        Device.waitFor("the stored session", () -> session.getUserDetails().get(SessionManager.KEY_TOKEN) != null);
        // The minimum version is passed to StandInServer as a system property. The finally clears
        // it so that later tests get no update dialog.
        System.setProperty("standin.minVersion", "9.0.0");
        try {
            Activity splash = Device.launch();
            Device.waitFor("the update dialog", () -> Device.dialogText() != null);
            assertTrue(Device.dialogText().contains("version"));
            // getNextStartedActivity consumes the entry; null means the splash screen did not move
            // on.
            assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
        } finally {
            System.clearProperty("standin.minVersion");
        }
    }

    @Test
    public void loginErrors() {
        Activity splash = Device.launch();
        Activity login = Device.logIn(splash, "dr.tan@mydocpro.example", "not-the-password");
        // With a wrong password the login screen stays open and shows the server's message word
        // for word.
        assertFalse(login.isFinishing());
        assertEquals("These credentials do not match our records.", Device.dialogText());

        Device.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        // An empty password is caught on the device: the field gets an error and no dialog
        // appears.
        Device.type(login, R.id.editTextPassword, "");
        Device.tap(login, R.id.btnLogin);
        assertNotNull(((EditText) login.findViewById(R.id.editTextPassword)).getError());
        assertNull(Device.dialogText());

        // Valid credentials of a patient account still leave the login screen open with a refusal
        // dialog.
        Activity patient = Device.logIn(Device.launch(), "carol.ng@patients.example", "Patient#2024");
        assertFalse(patient.isFinishing());
        assertTrue(Device.dialogText().startsWith("Your account cannot be used to log into this app."));
    }

    @Test
    public void startWithoutNetwork() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connectivity from the launch onward.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Device.launch();
        assertTrue(Device.screen(offline).contains(offline.getString(R.string.err_no_internet_connection)));
    }

    @Test
    public void anotherUsersDeepLinkClearsTheSessionAndShowsTheLoginLink() {
        // isFinishing being true here means the login went through.
        assertTrue(Device.logIn(Device.launch(), "dr.tan@mydocpro.example", "Doctor#2024").isFinishing());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        Device.waitFor("the stored session", () -> session.getUserDetails().get(SessionManager.KEY_TOKEN) != null);
        // A VIEW intent whose query names a different username. The app must end the current
        // session, show no toast and start nothing.
        Activity linked = Device.open(com.ixdevo.mydocpro.activities.SplashScreenActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                        "https://api.health-portal.example/new/AXA?refresh_token=r1&username=someone@patients.example")));
        if (Device.dialogText() != null) {
            Device.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        Device.waitFor("the login link", () -> linked.findViewById(R.id.txtLogin).getVisibility() == android.view.View.VISIBLE);
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
        assertNull(org.robolectric.Shadows.shadowOf(linked).getNextStartedActivity());
    }

    @Test
    public void aStoredTokenTheServerRevokedEndsAtTheLoginLink() {
        String token = Others.token("dr.tan@mydocpro.example");
        // The token is revoked on the server before it is stored on the device, so the stored
        // session looks valid until the first server check rejects it.
        Others.server(token, "DELETE", "oauth/logout", null);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(token, "r1");
        Device.waitFor("the stored session", () -> session.isLoggedIn() && session.getUserDetails().get(SessionManager.KEY_TOKEN) != null);
        Activity splash = Device.launch();
        Device.waitFor("the login link", () -> splash.findViewById(R.id.txtLogin).getVisibility() == android.view.View.VISIBLE);
        // The auth-failed message shows as a dialog alongside the login link.
        assertEquals(splash.getString(R.string.err_auth_failed), Device.dialogText());
    }

    @Test
    public void logoutFromTheMoreTabEndsTheSession() {
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_more);
        Device.settle();
        // The wait's condition never holds, so the block ends only when the app exits; exitOf
        // catches that exit and records its status.
        Device.Exit exit = Device.exitOf(() -> {
            Device.tap(home, R.id.btnLogout);
            Device.waitFor("the logout", () -> false);
        });
        assertEquals(0, exit.status);
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // After logout the in-memory token is an empty string, not null.
        assertEquals("", SessionHolder.getAccessToken());
        assertRestartedAtTheSplashScreen();
    }

    @Test
    public void aRevokedTokenLogsOutThroughTheSocket() throws Exception {
        Activity home = Device.home();
        // Waiting for the socket's data first ensures the socket is connected before the
        // revocation, so the logout can arrive over it.
        Device.waitFor("the socket's consults", () -> Device.screen(home).contains("Carol Ng: fever"));
        String token = SessionHolder.getAccessToken();
        Device.Exit exit = Device.exitOf(() -> {
            Others.server(token, "DELETE", "oauth/logout", null); // another device of this doctor logs out everywhere
            Device.waitFor("the forced logout", () -> false);
        });
        assertEquals(0, exit.status);
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals("", SessionHolder.getAccessToken());
        assertRestartedAtTheSplashScreen();
    }

    /**
     * Counts every start intent recorded for WebSocketsService so far, earlier ones included;
     * callers compare a count taken before a launch with one taken after.
     */
    private static long chatServiceStarts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(started -> started.getComponent().getClassName().equals(WebSocketsService.class.getName())).count();
    }

    private static void assertRestartedAtTheSplashScreen() {
        // After the exit, the application's next started activity is the target of the restart.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.ixdevo.mydocpro.activities.SplashScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
