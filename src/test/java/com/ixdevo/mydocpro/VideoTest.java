/*
 * Exercises the video consult features under Robolectric against StandInServer: the appointments
 * list and its recycled rows, entering a call through the identity screen, the call's controls and
 * states, server failures and refusals, one-click calls and the weekly consult hours. Server data
 * is changed directly with Others.server. The call's OpenTok callbacks are invoked by hand, with a
 * Session read from a private field and a Stream built through its private constructor. Helpers
 * chain the common routes: videoCalls, enter, enterCarolsCall and openHours.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdevo.mydocpro.activities.AcceptPatIDActivity;
import com.ixdevo.mydocpro.activities.VideoConsultActivity;
import com.ixdevo.mydocpro.activities.VideoConsultHoursActivity;
import com.ixdevo.mydocpro.adapters.VideoConsultAdapter;
import com.ixdevo.mydocpro.models.VideoConsults;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.server.StandInServer;

/**
 * Issue 12: video consults (jobs 17-22): the Video Calls tab, joining from a chat's widget, the
 * identity check, the call, one-click calls and the consult hours. Appointment 500 is Carol's
 * (consult 100, group 1, which verifies identities; her NRIC is unverified in the seed).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The stand-in server's port, once this JVM started it. */
    private static int port;

    /**
     * Each test starts from the seed data: the stand-in server this JVM started starts afresh on its port.
     * The earlier test's chat service reconnects when its socket closes; it is let fail against the stopped
     * server first (it does not retry), or the fresh server would log out its unknown session in this test.
     */
    @Before
    public void boot() throws Exception {
        // port stays 0 before the first boot in this JVM and whenever the server was given from
        // outside; in both cases there is nothing here to restart.
        if (port != 0) {
            StandInServer.stop();
            // This pause is the window in which the old reconnect has to reach the stopped server.
            // If it is shortened, the reconnect may land on the fresh server instead.
            Thread.sleep(500);
            StandInServer.start(port);
        }
        // Checked before Device.boot, which sets mydocpro.server when it starts its own server; a
        // property that was absent before boot therefore marks a server this JVM owns.
        boolean own = System.getProperty("mydocpro.server") == null;
        Device.boot();
        if (own) {
            // Only the port is kept; each later boot starts StandInServer on it again.
            port = URI.create(System.getProperty("mydocpro.server")).getPort();
        }
    }

    /**
     * Job 21: the Video Calls tab lists the doctor's appointments with their statuses; a tap shows the
     * appointment, a cancelled one without a way in, an open one with "Enter Video Consult", which starts
     * the join (here at the patient's identity check).
     */
    @Test
    public void theVideoCallsTabListsTheAppointmentsAndEntersOne() {
        Activity home = videoCalls(Device.home());
        String list = Device.screen(home);
        // Rows are matched as Device.screen renders them: each view's id in brackets followed by
        // its text, with nested views indented by two spaces.
        assertTrue(list, list.contains("[ProName] Ms Emma Lee\n  [episodeId] Episode ID: 102\n  [Status] Cancelled"));
        assertTrue(list, list.contains("[ProName] Ms Carol Ng\n  [episodeId] Episode ID: 100\n  [Status] Confirmed"));

        Device.tapText(home, "Ms Emma Lee");
        assertTrue(Device.dialogText(), Device.dialogText().endsWith("Cancelled\nPatient cancelled"));
        // The cancelled appointment's dialog still has a positive button, but it is not shown.
        assertFalse(button(DialogInterface.BUTTON_POSITIVE).isShown());
        Device.answer(DialogInterface.BUTTON_NEGATIVE);

        Device.tapText(home, "Ms Carol Ng");
        // The time is recomputed from the server's data in the device's time format, so the match
        // holds under any locale or clock setting.
        assertTrue(Device.dialogText(), Device.dialogText().contains("\n" + startTime(500) + " - "));
        assertEquals("Enter Video Consult", button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Activity identity = Device.next(home);
        assertTrue(identity instanceof AcceptPatIDActivity);
        assertTrue(Device.screen(identity), Device.screen(identity).contains("[etFirstName] Carol\n  [etLastName] Ng\n  [etIdentitficationNumber] S9001234D"));
    }

    /** Job 21: a confirmed appointment that ended days ago shows as confirmed, not as one to enter or wait in. */
    @Test
    public void aConfirmedAppointmentLongPastIsNotOpen() {
        // Only the status changes; the appointment keeps its past start, and that is what must
        // keep it from being open.
        Others.server("seed-token-doctor-11", "PUT", "api/v2/appointments/501", "status=confirmed");
        Activity home = videoCalls(Device.home());
        String list = Device.screen(home);
        assertTrue(list, list.contains("[ProName] Ms Emma Lee\n  [episodeId] Episode ID: 102\n  [Status] Confirmed"));
    }

    /**
     * Job 21 with a longer list, scrolled to its end and back, so that its rows are reused: each row shows its
     * own patient's picture (Emma Lee has none; the doctor has removed his), its own status colour (half the new
     * one-click calls are open: blue), and a date header only where the date changes.
     */
    @Test
    public void reusedRowsOfTheVideoCallsListShowTheirOwnConsult() {
        String tan = "seed-token-doctor-11";
        // An empty image_url removes the doctor's own picture from the account.
        Others.server(tan, "PUT", "api/v2/accounts/11", "{\"image_url\":\"\"}");
        // Twelve one-click calls on the same consult. Only even i (0, 2, ..., 10) are joined, so
        // six rows are open and six are not, which gives both status colours.
        for (int i = 0; i < 12; i++) {
            JsonObject call = Others.server(tan, "POST", "api/v2/oneClickVideoConsult", "episode_id=100").getAsJsonObject("data");
            if (i % 2 == 0) {
                // call.get("id") is a JsonElement. Concatenation uses its JSON text, which for a
                // numeric id is the bare number.
                Others.server(tan, "POST", "api/v2/appointments/" + call.get("id") + "/consultations/join", "");
            }
        }
        Activity home = videoCalls(Device.home());
        RecyclerView list = home.findViewById(R.id.rv);
        // 14 is the two seeded appointments plus the twelve new calls; the count reaches it only
        // after the second page loads.
        Device.waitFor("both pages", () -> list.getAdapter().getItemCount() == 14);
        // 1 scrolls to the end and -1 scrolls back. Rows recycled in each direction are checked
        // once the scroll settles.
        for (int direction : new int[]{1, -1}) {
            Device.scroll(list, direction);
            Device.waitFor("each row as its consult", () -> wrongRows(list).isEmpty());
        }
    }

    /**
     * Job 21's empty list and job 22 without a rule: a doctor with no appointments is pointed to the consult
     * hours; his first hours are saved as a new weekly rule, and the More tab's entry shows them.
     */
    @Test
    public void aDoctorWithoutAppointmentsSetsHisFirstConsultHours() {
        Activity splash = Device.launch();
        Activity login = Device.logIn(splash, "dr.lim@mydocpro.example", "Doctor#2024");
        // returnResult hands the login's result to the splash screen, which then opens home for
        // this doctor with no appointments.
        Device.returnResult(login, splash);
        Activity home = Device.next(splash);
        Device.tap(home, R.id.navigation_video_calls);
        Device.waitFor("the empty list", () -> Device.screen(home).contains("No video calls yet"));
        Device.tapText(home, "No video calls yet. Set your video consult hours");
        Activity hours = Device.next(home);
        Device.waitFor("no hours", () -> Device.screen(hours).contains("No video consult hours yet"));

        Device.tap(hours, R.id.btnAddRule);
        Activity rule = Device.next(hours);
        // Saves the new rule with its default days and times, which the final check expects to
        // read as weekdays 09:00 - 09:30.
        shadowOf(rule).clickMenuItem(R.id.btnSave);
        Device.returnResult(rule, hours);
        shadowOf(hours).clickMenuItem(R.id.btnSave);
        // The hours screen finishes only once its save has gone through, so isFinishing marks the
        // save's success.
        Device.waitFor("the save", hours::isFinishing);
        assertEquals("Video consult hours saved.", ShadowToast.getTextOfLatestToast());
        // Going back to home lets openHours start the screen afresh, so it reloads from the
        // server.
        Device.back(hours);

        Activity again = openHours(home);
        assertTrue(Device.screen(again), Device.screen(again).contains("[txtRuleDays] Mon, Tue, Wed, Thu, Fri\n  [txtRuleTime] 09:00 - 09:30\n"));
    }

    /**
     * Jobs 20 and 17: the one-click call from a consult's menu posts a widget message into the chat; its tap
     * checks the patient's identity (accepted here) and joins the new appointment's call.
     */
    @Test
    public void aOneClickCallsWidgetArrivesInTheChatAndJoinsTheCall() {
        Activity home = Device.home();
        Device.waitFor("the consults", () -> Device.screen(home).contains("Carol Ng: fever"));
        Device.tapText(home, "Carol Ng: fever");
        Activity chat = Device.next(home);
        Device.waitFor("the chat's menu", () -> Device.screen(chat).contains("[clickvideo_call_icon] Video call"));
        // The video call action is a menu item, so it is clicked through the activity's shadow
        // after the wait confirms the menu holds it.
        shadowOf(chat).clickMenuItem(R.id.clickvideo_call_icon);
        assertEquals("Start a video call with this patient?", Device.dialogText());
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the widget", () -> Device.screen(chat).contains("[message_text] Dr Alice Tan has started a video consult.\n  Join video consult\n"));

        Device.tapText(chat, "Join video consult");
        Activity identity = Device.next(chat);
        Device.tap(identity, R.id.btnYes);
        Device.returnResult(identity, chat);
        Activity call = Device.next(chat);
        assertTrue(call instanceof VideoConsultActivity);
        String slot = call.getIntent().getStringExtra("slotId");
        // The new call's slot differs from the seeded appointment's, which shows that a new
        // appointment was made.
        assertFalse("500".equals(slot));
        // videoConsultLinks is keyed by the integer slot id; the key's presence shows the join
        // stored its link.
        assertTrue(MyDocProApplication.getInstance().videoConsultLinks.containsKey(Integer.valueOf(slot)));
        Device.waitFor("the controls", () -> Device.screen(call).contains("[btnEndCall] End"));
    }

    /**
     * Job 18: the call connects, registers its connection (the appointment is then started), publishes and
     * shows the controls; the patient's stream is subscribed; mute, video and the patient's sound toggle; a
     * tap on the video hides and shows the controls; End leaves the call.
     */
    @Test
    public void theCall() {
        Activity home = videoCalls(Device.home());
        VideoConsultActivity call = enterCarolsCall(home);
        Device.waitFor("the controls", () -> Device.screen(call).contains("[btnPubMute] Mute\n  [btnPubVideo] Video off\n  [btnEndCall] End"));
        assertFalse(Device.screen(call).contains("Waiting for the other participant"));

        // The patient's arrival is simulated by calling the listener directly with the call's
        // session and a bare Stream.
        call.onStreamReceived(session(call), stream());
        Device.waitFor("the patient's controls", () -> Device.screen(call).contains("[btnSubMute] Mute patient"));
        Device.tap(call, R.id.btnPubMute);
        Device.tap(call, R.id.btnPubVideo);
        Device.tap(call, R.id.btnSubMute);
        // After one tap each, publishing audio and subscribing to audio are both off, and every
        // label reads as its opposite.
        assertFalse(call.getPublisher().getPublishAudio());
        assertFalse(call.getSubscriber().getSubscribeToAudio());
        assertTrue(Device.screen(call), Device.screen(call).contains("[btnSubMute] Unmute patient\n  [btnPubMute] Unmute\n  [btnPubVideo] Video on\n"));
        // A second tap on the video button brings back its first label.
        Device.tap(call, R.id.btnPubVideo);
        assertTrue(Device.screen(call).contains("[btnPubVideo] Video off"));

        // A click on the publisher's view hides all controls, including the patient's. The second
        // click shows them again so that End can be tapped.
        call.getPublisher().getView().performClick();
        assertFalse(Device.screen(call).contains("[btnEndCall]"));
        assertFalse(Device.screen(call).contains("[btnSubMute]"));
        call.getPublisher().getView().performClick();
        Device.tap(call, R.id.btnEndCall);
        assertTrue(call.isFinishing());
        Device.settle();
        // No dialog after End: leaving this way is not reported as a failure.
        assertNull(Device.dialogText());
        Device.back(call);

        // Switching away and back reloads the list, which must now show the appointment as Started
        // once the connection was registered.
        Device.tap(home, R.id.navigation_more);
        Device.tap(home, R.id.navigation_video_calls);
        Device.waitFor("the started appointment", () -> Device.screen(home).contains("[ProName] Ms Carol Ng\n  [episodeId] Episode ID: 100\n  [Status] Started"));
    }

    /** Job 18: the call goes on when the device turns, its controls shown by the screen made anew. */
    @Test
    public void theCallGoesOnWhenTheScreenTurns() {
        VideoConsultActivity call = enterCarolsCall(videoCalls(Device.home()));
        // Device.recreate returns the new instance. The old call object is not reused, and the new
        // one must publish again before its controls show.
        VideoConsultActivity turned = (VideoConsultActivity) Device.recreate(call);
        Device.waitFor("the controls", () -> turned.getPublisher() != null
                && Device.screen(turned).contains("[btnPubMute] Mute\n  [btnPubVideo] Video off\n  [btnEndCall] End"));
    }

    /**
     * Jobs 17 and 18 with the server out of reach, first at the join, then at the call's registration: the
     * spinner goes and the doctor is told the call could not start.
     */
    @Test
    public void aCallTheServerCannotBeReachedForShowsItsFailure() throws Exception {
        Activity home = videoCalls(Device.home());
        // The same failure text is expected at both points where the server is cut off.
        String failed = home.getString(R.string.close_current_videocall_error_msg);
        enter(home);
        Activity identity = Device.next(home);
        Device.tap(identity, R.id.btnYes);
        // Waiting for the identity screen to finish before the outage keeps the acceptance itself
        // on a reachable server, so only the join fails.
        Device.waitFor("the identity accepted", identity::isFinishing);
        StandInServer.outage(true);
        try {
            Device.returnResult(identity, home);
            Device.waitFor("the join's failure", () -> Device.dialogText() != null);
            assertEquals(failed, Device.dialogText());
            // The spinner must be gone once the failure shows; a spinner left over would block the
            // screen.
            assertFalse(Device.spinning());
            Device.answer(DialogInterface.BUTTON_POSITIVE);
        } finally {
            StandInServer.outage(false);
        }

        enter(home);
        // This time the wait stops once the call's screen has been started but not yet opened.
        // Cutting the server then lets the join succeed, so only the call's registration fails.
        Device.waitFor("the call's screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        StandInServer.outage(true);
        try {
            Device.next(home);
            Device.waitFor("the registration's failure", () -> Device.dialogText() != null);
            assertEquals(failed, Device.dialogText());
            assertFalse(Device.spinning());
        } finally {
            StandInServer.outage(false);
        }
    }

    /**
     * Job 18's states: "Recording" only while archived; the quality indicator on the disable warning and on
     * video disabled for quality (audio only); the reconnecting banner when the network drops; while the
     * call is in the background its notification shows (on a channel that exists), and goes on return.
     */
    @Test
    public void theCallsStates() {
        VideoConsultActivity call = enterCarolsCall(videoCalls(Device.home()));
        Session session = session(call);
        // The stream comes first so that getSubscriber() is set for the subscriber callbacks
        // below.
        call.onStreamReceived(session, stream());
        Device.settle();
        call.onArchiveStarted(session, "archive-1", "consult");
        // Recording is shown as an unlabelled line, hence the two leading spaces and the newline
        // in the match.
        assertTrue(Device.screen(call).contains("  Recording\n"));
        call.onArchiveStopped(session, "archive-1");
        assertFalse(Device.screen(call).contains("Recording"));

        call.onVideoDisableWarning(call.getSubscriber());
        assertTrue(Device.screen(call).contains("[txtQuality] Weak connection: video may pause"));
        call.onVideoDisabled(call.getSubscriber(), "quality");
        assertTrue(Device.screen(call), Device.screen(call).contains("[subscriberName] Audio only"));
        assertTrue(Device.screen(call).contains("[txtQuality] Poor connection: video paused"));
        call.onVideoEnabled(call.getSubscriber(), "quality");
        assertFalse(Device.screen(call).contains("txtQuality"));
        assertFalse(Device.screen(call).contains("Audio only"));

        // A bare connectivity broadcast is enough to bring up the call's reconnecting dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        Dialog banner = Device.dialog();
        assertTrue(banner instanceof ProgressDialog);
        assertEquals("No internet connection. Reconnecting…", shadowOf((ProgressDialog) banner).getMessage().toString());
        // onReconnected both closes that dialog and shows a toast.
        call.onReconnected(session);
        assertFalse(banner.isShowing());
        assertEquals("Session has been reconnected", ShadowToast.getTextOfLatestToast());

        // Only the pause callback runs, so the call is in the background but not stopped when the
        // notification is checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        Device.settle();
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Video consult in progress", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.get(0).getChannelId());
        // Both must hold: the notification has a channel id, and the manager knows a channel by
        // that id.
        assertNotNull(notifications().getNotificationChannel(shown.get(0).getChannelId()));
        // Stop, restart, start and resume are called in the platform's order for coming back;
        // after the resume the notification must be gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(call);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * Job 19: an unverified identity is asked for before the call; a refusal is recorded (the call still
     * goes ahead, as the code has it) and the next call asks again; once accepted, calls join directly.
     */
    @Test
    public void anIdentityIsAskedForUntilItIsAccepted() {
        Activity home = videoCalls(Device.home());
        enter(home);
        Activity identity = Device.next(home);
        // btnNo refuses the identity; the call still opens and is ended, so the next entry starts
        // with no call running.
        Device.tap(identity, R.id.btnNo);
        Device.returnResult(identity, home);
        endCall(Device.next(home));

        enter(home);
        Activity again = Device.next(home);
        // The recorded refusal did not verify the identity, so the identity screen appears again.
        assertTrue(again instanceof AcceptPatIDActivity);
        Device.tap(again, R.id.btnYes);
        Device.returnResult(again, home);
        endCall(Device.next(home));

        enter(home);
        // After acceptance the next screen is the call itself, with no identity screen.
        assertTrue(Device.next(home) instanceof VideoConsultActivity);
    }

    /** The join the server refuses (the appointment was cancelled after the list showed it) opens no call. */
    @Test
    public void aJoinTheServerRefusesOpensNoCall() throws Exception {
        Activity home = videoCalls(Device.home());
        // The status changes after the list has loaded, so the list still offers entry to the
        // appointment.
        Others.server("seed-token-doctor-11", "PUT", "api/v2/appointments/500", "{\"status\":\"cancelled\"}");
        enter(home);
        Activity identity = Device.next(home);
        Device.tap(identity, R.id.btnYes);
        Device.returnResult(identity, home);
        // The join's dialog closing marks the server's answer; nothing may have been started by
        // then.
        Device.waitFor("the join's answer", () -> Device.dialog() == null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Job 22: the More tab's consult hours show the seed's entry; it is edited (Friday off, until 10:30),
     * an entry is added (with Saturday) and the first deleted; Save sends them, and a reload shows them.
     */
    @Test
    public void theConsultHoursAreEditedAndSaved() {
        Activity home = Device.home();
        Activity hours = openHours(home);
        assertTrue(Device.screen(hours), Device.screen(hours).contains("[txtRuleDays] Mon, Tue, Wed, Thu, Fri\n  [txtRuleTime] 09:00 - 12:00\n"));

        Device.tapText(hours, "Mon, Tue, Wed, Thu, Fri");
        Activity rule = Device.next(hours);
        ((CheckBox) rule.findViewById(R.id.cbFriday)).setChecked(false);
        ((Spinner) rule.findViewById(R.id.spnToTime)).setSelection(2);
        // Friday is unchecked and the end spinner's entry at index 2 is chosen; the check below
        // expects that entry to read 10:30.
        shadowOf(rule).clickMenuItem(R.id.btnSave);
        Device.returnResult(rule, hours);
        Device.settle();
        assertTrue(Device.screen(hours), Device.screen(hours).contains("[txtRuleDays] Mon, Tue, Wed, Thu\n  [txtRuleTime] 09:00 - 10:30\n"));

        Device.tap(hours, R.id.btnAddRule);
        Activity added = Device.next(hours);
        ((CheckBox) added.findViewById(R.id.cbSaturday)).setChecked(true);
        // The added rule keeps the defaults 09:00 - 09:30 and gains Saturday alongside the
        // weekdays.
        shadowOf(added).clickMenuItem(R.id.btnSave);
        Device.returnResult(added, hours);
        Device.settle();
        // The edited entry, now shown as Mon to Thu, is opened again and deleted, leaving only the
        // added one.
        Device.tapText(hours, "Mon, Tue, Wed, Thu");
        Activity deleted = Device.next(hours);
        Device.tap(deleted, R.id.btnDelete);
        Device.returnResult(deleted, hours);
        shadowOf(hours).clickMenuItem(R.id.btnSave);
        Device.waitFor("the save", hours::isFinishing);
        Device.back(hours);

        Activity again = openHours(home);
        String shown = Device.screen(again);
        assertTrue(shown, shown.contains("[txtRuleDays] Mon, Tue, Wed, Thu, Fri, Sat\n  [txtRuleTime] 09:00 - 09:30\n"));
        // The reload must hold the added entry and must no longer hold the deleted one.
        assertFalse(shown, shown.contains("Mon, Tue, Wed, Thu\n"));
    }

    /** Job 22 on a device set to 12-hour time in Chinese: an entry opens at its own times, and is saved as it was. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void theConsultHoursOnA12HourClockInAnotherLanguage() {
        // TIME_12_24 set to "12" switches the platform's time format to 12-hour before any screen
        // opens.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        Activity hours = openHours(Device.home());
        Device.tapText(hours, "Mon, Tue, Wed, Thu, Fri");
        Activity rule = Device.next(hours);
        // The spinners show 12-hour labels with AM and PM, yet the selection still matches the
        // stored 09:00 and 12:00.
        assertEquals("09:00 AM", ((Spinner) rule.findViewById(R.id.spnFromTime)).getSelectedItem());
        assertEquals("12:00 PM", ((Spinner) rule.findViewById(R.id.spnToTime)).getSelectedItem());
        shadowOf(rule).clickMenuItem(R.id.btnSave);
        Device.returnResult(rule, hours);
        Device.settle();
        // Saving without changes must give back the same 24-hour times.
        assertTrue(Device.screen(hours), Device.screen(hours).contains("[txtRuleDays] Mon, Tue, Wed, Thu, Fri\n  [txtRuleTime] 09:00 - 12:00\n"));
    }

    /** The appointment's start as the server gives it (six digits of microseconds), in the device's time format. */
    private static String startTime(int appointment) {
        // Fetches all of the doctor's appointments and picks one by numeric id; an id not found
        // fails the test.
        for (JsonElement a : Others.server("seed-token-doctor-11", "GET", "api/v2/doctors/11/appointments", null).getAsJsonArray("data")) {
            if (a.getAsJsonObject().get("id").getAsInt() == appointment) {
                OffsetDateTime start = OffsetDateTime.parse(a.getAsJsonObject().get("start_at").getAsString(),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxx"));
                // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting and locale.
                return android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(Date.from(start.toInstant()));
            }
        }
        throw new AssertionError("no appointment " + appointment);
    }

    private static Activity videoCalls(Activity home) {
        Device.tap(home, R.id.navigation_video_calls);
        // The seeded patient's row appearing marks the list as loaded.
        Device.waitFor("the appointments", () -> Device.screen(home).contains("Ms Carol Ng"));
        return home;
    }

    /** Carol's appointment's dialog: Enter Video Consult. */
    private static void enter(Activity home) {
        Device.tapText(home, "Ms Carol Ng");
        Device.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static VideoConsultActivity enterCarolsCall(Activity home) {
        enter(home);
        Activity identity = Device.next(home);
        Device.tap(identity, R.id.btnYes);
        Device.returnResult(identity, home);
        VideoConsultActivity call = (VideoConsultActivity) Device.next(home);
        // A non-null publisher marks the call as connected; callers rely on this before touching
        // the controls.
        Device.waitFor("the connected call", () -> call.getPublisher() != null);
        return call;
    }

    private static void endCall(Activity call) {
        assertTrue(call instanceof VideoConsultActivity);
        // End is tapped only once the controls are shown, because the tap has no effect before
        // then.
        Device.waitFor("the controls", () -> Device.screen(call).contains("[btnEndCall] End"));
        Device.tap(call, R.id.btnEndCall);
    }

    private static Activity openHours(Activity home) {
        Device.tap(home, R.id.navigation_more);
        Device.tapText(home, "Video consult hours");
        Activity hours = Device.next(home);
        assertTrue(hours instanceof VideoConsultHoursActivity);
        // The loading dialog closing marks the hours as fetched; settle then lets the list draw.
        Device.waitFor("the hours", () -> Device.dialog() == null);
        Device.settle();
        return hours;
    }

    /** The positions of the rows on screen that show another consult's picture, status colour or date header. */
    @SuppressWarnings("unchecked")
    private static List<Integer> wrongRows(RecyclerView list) {
        List<VideoConsults> consults;
        try {
            // The adapter's private list is read through reflection so that each row can be
            // compared with its own item.
            Field field = VideoConsultAdapter.class.getDeclaredField("consults");
            field.setAccessible(true);
            consults = (List<VideoConsults>) field.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<Integer> wrong = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getChildAdapterPosition maps an on-screen child to its item. Once rows are recycled,
            // this differs from i.
            int p = list.getChildAdapterPosition(row);
            Drawable picture = ((ImageView) row.findViewById(R.id.riDocImage)).getDrawable();
            // A patient without an image_url must show the patient_m resource; one with an image
            // must show a drawable that Picasso loaded, recognised by its class name.
            boolean ownPicture = picture != null && (consults.get(p).getPatient().getImage_url() == null
                    ? shadowOf(picture).getCreatedFromResId() == R.drawable.patient_m
                    : picture.getClass().getSimpleName().equals("PicassoDrawable"));
            TextView status = row.findViewById(R.id.Status);
            // For rows offering Enter Video Consult the expected colour is blue; otherwise it is
            // the episode id's own colour. This catches blue left over on a reused row.
            int colour = status.getText().toString().equals("Enter Video Consult") ? list.getContext().getColor(R.color.blue_text)
                    : ((TextView) row.findViewById(R.id.episodeId)).getCurrentTextColor();
            // A header is due at the first row and wherever the start date differs from the
            // previous item's. For example, rows 3 and 4 on one date show the header only on row
            // 3.
            boolean header = p == 0 || !consults.get(p).getStartDate().equals(consults.get(p - 1).getStartDate());
            if (!ownPicture || status.getCurrentTextColor() != colour || header != row.findViewById(R.id.llDate).isShown()) {
                wrong.add(p);
            }
        }
        return wrong;
    }

    private static android.widget.Button button(int which) {
        // The current dialog must be an AppCompat AlertDialog; any other dialog fails this cast.
        return ((AlertDialog) Device.dialog()).getButton(which);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The clinic cancels an appointment on the server, as its own tools would (the seed doctor's ready token). */
    /** The call's OpenTok session, through which the video service (the stand-in) reports to the screen. */
    private static Session session(VideoConsultActivity call) {
        try {
            // The private session field is read through reflection; if the field is renamed, the
            // lookup fails with an AssertionError.
            Field field = VideoConsultActivity.class.getDeclaredField("session");
            field.setAccessible(true);
            return (Session) field.get(call);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The patient's stream, as the video service announces it when the patient publishes. */
    private static Stream stream() {
        try {
            // Stream's no-argument constructor is private, so it is opened through reflection; the
            // test sets nothing on the instance.
            Constructor<Stream> constructor = Stream.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
