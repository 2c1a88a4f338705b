/*
 * Drives the app's Firebase messaging service directly with built data messages, then checks what
 * notification appears, what preferences are stored and where a tap on it leads. Each push goes to
 * a freshly created service instance, so nothing in the service carries over between pushes. What
 * does persist is the stored preferences and the static chat-screen flags on MyDocProApplication,
 * which boot() resets before each test. A tap is simulated by taking the intent saved in the
 * notification's PendingIntent and opening SplashScreenActivity with it. Device.next then follows
 * the chain of activities each screen starts, so the screens must be walked in the order the app
 * starts them.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.ixdevo.mydocpro.activities.ProfessionalChatViewActivity;
import com.ixdevo.mydocpro.activities.SplashScreenActivity;
import com.ixdevo.mydocpro.activities.VideoConsultActivity;
import com.ixdevo.mydocpro.receiver.MyDocProFbmService;
import com.ixdevo.mydocpro.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** Issue 15: a push for a chat shows a notification whose tap opens that chat (job 5). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Carol's consult (episode 100) and the two doctors' chat (episode 101), as the stand-in server names them. */
    private static final String CONSULT = "diary_40_100_1@muc.chat.example";
    /**
     * A second chat id, used to show that only the open chat's pushes are held back while other
     * chats still notify.
     */
    private static final String PEERS = "group_p4wz9e_101@muc.chat.example";

    @Before
    public void boot() {
        Device.boot();
        // a new process: no chat screen open (an earlier test's chat screen left these set)
        MyDocProApplication.chatScreenOpen = false;
        // Both flags are statics, so they outlive any test's activities within one JVM.
        // theOpenChatGetsNoNotification shows that pushes for the open chat post nothing, so stale
        // values here would hide a test's first consult push.
        MyDocProApplication.openChatId = "";
    }

    /**
     * Job 5: a push for a consult shows the notification (channel, title, text, badge, its id kept under the chat);
     * the app's process is gone when the doctor taps it, so the splash screen checks the stored session first,
     * then the home screen opens the chat, titled with the push's sender, and the chat's notifications go.
     */
    @Test
    public void aPushShowsANotificationWhoseTapOpensItsChatAfterTheSessionCheck() {
        Device.home();
        push(CONSULT, "100", null);
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("fcmdefault", notification.getChannelId());
        assertEquals("Care Desk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message from Carol Ng", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge count is stored as a string; one push after a fresh boot gives "1".
        assertEquals("1", stored("badge_count"));
        // The whole stored value is passed as the failure message, so a miss prints what was
        // actually kept.
        assertTrue(stored("notificationids"), stored("notificationids").contains(CONSULT));

        // With the in-memory session dropped, the splash screen cannot skip ahead and has to go
        // through its stored-session path.
        newProcess();
        Activity splash = Device.open(SplashScreenActivity.class, tapOf(notification));
        // Device.dialogText() is null when no dialog is showing. A first dialog, when one appears,
        // is accepted so that the splash screen continues; otherwise this step is skipped.
        if (Device.dialogText() != null) {
            Device.answer(DialogInterface.BUTTON_POSITIVE);
        }
        // Each Device.next takes the activity the previous one started, so the chain splash, home,
        // chat must be followed in exactly this order.
        Activity home = Device.next(splash);
        Activity chat = Device.next(home);
        assertTrue(chat instanceof ProfessionalChatViewActivity);
        assertEquals(CONSULT, chat.getIntent().getStringExtra("groupID"));
        assertTrue(Device.screen(chat), Device.screen(chat).contains("[detail_title] Carol Ng\n"));
        // Opening the chat must both cancel the posted notification and drop its id from
        // notificationids; checking both catches one happening without the other.
        assertTrue(shown().isEmpty());
        assertFalse(stored("notificationids").contains(CONSULT));
    }

    /**
     * A tap while the server can't be reached: the session check fails, its spinner goes and the splash screen
     * shows again.
     */
    @Test
    public void aTapWhileTheServerIsUnreachableShowsTheSplashScreenAgain() throws Exception {
        Device.home();
        push(CONSULT, "100", null);
        newProcess();
        // The outage lasts only inside the try. The finally ends it even when an assertion fails,
        // so later tests see a reachable server.
        StandInServer.outage(true);
        try {
            Activity splash = Device.open(SplashScreenActivity.class, tapOf(shown().get(0)));
            if (Device.dialogText() != null) {
                Device.answer(DialogInterface.BUTTON_POSITIVE);
            }
            // The spinner going away marks the end of the session check; checking visibility
            // earlier would catch the request still in flight.
            Device.waitFor("the session check's failure", () -> !Device.spinning());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.rlSpalshScreen).getVisibility());
        } finally {
            StandInServer.outage(false);
        }
    }

    /**
     * With a live session the tap skips the session check; an appointment's push opens its video consult (here
     * after the patient's identity is accepted) instead of the chat.
     */
    @Test
    public void anAppointmentsPushOpensItsCall() {
        Device.home();
        // The third argument adds appointment_id. That is the only difference from a chat push,
        // and it changes where the tap leads.
        push(CONSULT, "100", "500");
        // No newProcess() here, so the in-memory session is still set when the tap is handled.
        Activity splash = Device.open(SplashScreenActivity.class, tapOf(shown().get(0)));
        Activity home = Device.next(splash);
        Activity identity = Device.next(home);
        Device.tap(identity, R.id.btnYes);
        // returnResult delivers the identity screen's result to home; only after that does home
        // start the call that the next Device.next picks up.
        Device.returnResult(identity, home);
        Activity call = Device.next(home);
        assertTrue(call instanceof VideoConsultActivity);
        assertEquals("500", call.getIntent().getStringExtra("slotId"));
    }

    /**
     * A chat opened from the list clears the notifications that came for it; while it is open, its pushes show
     * nothing, another chat's do; once the doctor leaves it, its pushes show again.
     */
    @Test
    public void theOpenChatGetsNoNotification() {
        Activity home = Device.home();
        push(CONSULT, "100", null);
        assertEquals(1, shown().size());
        // The chat is opened from the list, so its row must have arrived before it can be tapped.
        Device.waitFor("the consults", () -> Device.screen(home).contains("Carol Ng: fever"));
        Device.tapText(home, "Carol Ng: fever");
        Activity chat = Device.next(home);
        // The clearing can trail the chat's start, so the test polls instead of asserting at once.
        Device.waitFor("the chat's notification cleared", () -> shown().isEmpty());

        push(CONSULT, "100", null);
        // A push for the chat that is open must add nothing, and the earlier notification stays
        // cleared.
        assertTrue(shown().isEmpty());
        push(PEERS, "101", null);
        // A different chat id still notifies, so the suppression applies per chat, not to all
        // pushes.
        assertEquals(1, shown().size());

        chat.onBackPressed();
        // The pause callback is invoked explicitly so that the chat screen's leave handling runs
        // before the next push.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        push(CONSULT, "100", null);
        // Two: the peers' notification that is still shown plus the new consult one.
        assertEquals(2, shown().size());
    }

    /** The service's host hands it a push as Firebase would, in a data message built with the library's builder. */
    private static void push(String to, String episodeId, String appointmentId) {
        // The chat id goes in twice: as the message's destination and as the "to" data entry.
        RemoteMessage.Builder message = new RemoteMessage.Builder(to).addData("to", to).addData("message", "New message from Carol Ng")
                .addData("episode_id", episodeId).addData("fromPerson", "Carol Ng").addData("episode_type", "diary");
        if (appointmentId != null) {
            message.addData("appointment_id", appointmentId);
        }
        // A new service per push: create() runs its onCreate, then onMessageReceived is called
        // directly on the test thread, without any Firebase delivery.
        MyDocProFbmService service = Robolectric.buildService(MyDocProFbmService.class).create().get();
        service.onMessageReceived(message.build());
    }

    /** A new process: nothing in memory (session, chats); the stored session stays. */
    private static void newProcess() {
        SessionHolder.setUserData(null);
        MyDocProApplication.getInstance().conversations.clear();
    }

    /**
     * Reads every notification the shadowed manager holds at this moment, so cancelled ones are no
     * longer in the list.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** What the system starts when the notification is tapped. */
    private static Intent tapOf(Notification notification) {
        // getSavedIntent returns the intent the PendingIntent was built with, which is what the
        // system would deliver on a tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Values come back as strings from the app's preference helper.
     */
    private static String stored(String key) {
        return AppHelper.getStringPreference(RuntimeEnvironment.getApplication(), key);
    }
}
