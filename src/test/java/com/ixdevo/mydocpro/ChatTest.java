/*
 * Runs the chat screens end to end under Robolectric. Each test boots through Device, acts on
 * views as a user would, and plays the other users and the server through Others: peer connections
 * that post and share, checks of what those peers received, and REST calls. Assertions read both
 * the screen and the application's chat state: diaryConversations and chatConversations for the
 * two lists, messagesByGroup per room, and getCurrentMessages for the open chat. Tests that create
 * consults or groups delete them in finally. Tests that change storage, network or the server
 * outage restore them. Conditions are awaited with Device.waitFor, and the main looper is idled
 * explicitly after each UI action.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdevo.mydocpro.activities.GroupChatActivity;
import com.ixdevo.mydocpro.activities.ProfessionalChatViewActivity;
import com.ixdevo.mydocpro.activities.VideoViewActivity;
import com.ixdevo.mydocpro.activities.WebViewActivity;
import com.ixdevo.mydocpro.fragments.FilesFragment;
import com.ixdevo.mydocpro.models.MessageView;
import com.ixdevo.mydocpro.models.PEPMessage;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.server.StandInServer;

/** Issue 9: the chat (jobs 7-13 and 38): live sync, the two lists, a conversation, attachments, widgets, shared files. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Room id of a seeded consult in the Consults list. Tests open it by its subject and count the
     * doctor's messages in it by kind.
     */
    private static final String CAROL_FEVER = "diary_40_100_1@muc.chat.example";
    /**
     * Room id of the seeded peer group in the Messages list; the peer's connection posts and
     * shares files into it.
     */
    private static final String PEER_CHAT = "group_p4wz9e_101@muc.chat.example";
    /**
     * A minimal PDF as ASCII bytes. Its length is the size the downloaded copy must reach.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * Image bytes, written as gallery and camera pictures and shared by the peer. Only their
     * upload and listing are checked.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQyDtBEmIY1TCqYfhqAAByaV4QpfaVqwAAAABJRU5ErkJggg==");

    /**
     * Robolectric's application cast to the app's class, so assertions can read its chat maps and
     * the open chat's messages directly.
     */
    private MyDocProApplication app;

    @Before
    public void boot() {
        // Device.boot runs first in every test, before the application instance is read and before
        // any screen opens.
        Device.boot();
        app = (MyDocProApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void liveSyncFillsTheListsAndBringsNewMessages() {
        // A second user's connection. Its messages reach the app over the live socket like any
        // other member's.
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        Activity home = Device.home();
        // The socket fills both lists before the Messages tab is opened. The two consult rooms
        // land in diaryConversations and the peer group in chatConversations, keyed by room id.
        Device.waitFor("both lists from the socket", () -> app.diaryConversations.containsKey(CAROL_FEVER)
                && app.diaryConversations.containsKey("diary_42_102_2@muc.chat.example") && app.chatConversations.containsKey(PEER_CHAT));
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> Device.screen(home).contains("Dr Ben Lim"));

        // The two clock readings bracket the send, and the message date must fall between them. A
        // six-digit fraction such as 900000 read as milliseconds would move the date by 900
        // seconds, far outside this window.
        long before = System.currentTimeMillis();
        lim.say(PEER_CHAT, "The ECG looks normal.");
        long after = System.currentTimeMillis();
        Device.waitFor("the new message in the list", () -> Device.screen(home).contains("The ECG looks normal."));
        MessageView said = app.messagesByGroup.get(PEER_CHAT).stream().filter(m -> m.getMessageText().equals("The ECG looks normal.")).findFirst().get();
        assertTrue("sent at the server's time (microseconds)", said.getMessageDate().getTime() >= before && said.getMessageDate().getTime() <= after);
        // The displayed time must match the device's time format for one of the two bounds. Either
        // bound is accepted because the minute may change between them.
        java.text.DateFormat clock = android.text.format.DateFormat.getTimeFormat(app);
        assertTrue(said.getMessageTime(), List.of(clock.format(new Date(before)), clock.format(new Date(after))).contains(said.getMessageTime()));
    }

    /**
     * A chat closed, its keep-alive and its network receiver go with it; the home screen's keep-alive goes on, once
     * (each keep-alive sent is logged under "handler").
     */
    @Test
    public void aClosedChatLeavesNoKeepAliveOrReceiverBehind() {
        Activity home = Device.home();
        Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The number of connectivity receivers before the chat opens. Seeing the same number after
        // it closes means the chat removed what it registered.
        int receivers = shadowOf(app).getReceiversForIntent(network).size();
        Activity chat = openRow(home, (ListView) home.findViewById(R.id.peerConsultMsgList), "Carol Ng: fever");
        chat.onBackPressed();
        Device.back(chat);
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(network).size());

        // One keep-alive period after the chat closed must add exactly one "handler" line, from
        // the home screen. A second line would come from the closed chat's timer.
        int sent = ShadowLog.getLogsForTag("handler").size();
        keepAlive();
        assertEquals(sent + 1, ShadowLog.getLogsForTag("handler").size());
    }

    @Test
    public void consultsTabPagesAndOpensAConsult() {
        String carol = Others.token("carol.ng@patients.example");
        // Fifteen extra consults with the seed doctor make the list longer than one page. With the
        // seeded consults it holds 17 rows: 15 on the first page and 2 after dragging past the
        // end.
        List<Integer> consults = openChats(carol, "diary", "Carol Ng: follow-up", 15);
        try {
            Activity home = Device.home();
            ListView list = home.findViewById(R.id.peerConsultMsgList);
            Device.waitFor("the first page", () -> list.getCount() == 15);
            dragToTheEnd(list);
            Device.waitFor("the second page", () -> list.getCount() == 17);

            // The seeded consult is no longer among the first rows, so openRow selects row after
            // row until it is laid out.
            Activity chat = openRow(home, list, "Carol Ng: fever");
            assertTrue(chat instanceof ProfessionalChatViewActivity);
            assertEquals("Carol Ng: fever", ((TextView) chat.findViewById(R.id.detail_title)).getText().toString());
        } finally {
            // Deletes the extra consults even when an assertion failed, so later tests see only
            // the seeded list.
            close(carol, consults);
        }
    }

    @Test
    public void messagesTabPagesAndOpensAPeerChat() {
        String lim = Others.token("dr.lim@mydocpro.example");
        // Fifteen extra groups. Together with the seeded peer group the list holds 16: 15 on the
        // first page and 1 after the drag.
        List<Integer> groups = openChats(lim, "group", "Ward round", 15);
        try {
            Activity home = Device.home();
            Device.tap(home, R.id.navigation_messages);
            ListView list = home.findViewById(R.id.peerMsgList);
            Device.waitFor("the first page", () -> list.getCount() == 15);
            dragToTheEnd(list);
            Device.waitFor("the second page", () -> list.getCount() == 16);

            Activity chat = openRow(home, list, "Dr Alice Tan & Dr Ben Lim");
            // A chat opened from the Messages tab carries the isFromPeers extra.
            assertTrue(chat.getIntent().getBooleanExtra("isFromPeers", false));
            Device.waitFor("the peer chat's history", () -> newest(chat).contains("Sure, send it over."));
        } finally {
            close(lim, groups);
        }
    }

    @Test
    public void eachListPagesOnFromItsOwnLastPage() {
        String carol = Others.token("carol.ng@patients.example");
        String lim = Others.token("dr.lim@mydocpro.example");
        List<Integer> consults = openChats(carol, "diary", "Carol Ng: follow-up", 15);
        List<Integer> groups = openChats(lim, "group", "Ward round", 15);
        try {
            Activity home = Device.home();
            ListView consultList = home.findViewById(R.id.peerConsultMsgList);
            Device.waitFor("the first page of consults", () -> consultList.getCount() == 15);
            Device.tap(home, R.id.navigation_messages);
            ListView messageList = home.findViewById(R.id.peerMsgList);
            Device.waitFor("the first page of messages", () -> messageList.getCount() == 15);
            dragToTheEnd(messageList);
            Device.waitFor("the last page of messages", () -> messageList.getCount() == 16);

            // Back on Consults after the Messages list has paged. The consult list must still
            // start at its own first page of 15 and load its own second page to 17, not continue
            // from the other list's position.
            Device.tap(home, R.id.navigation_consults);
            ListView consultsAgain = home.findViewById(R.id.peerConsultMsgList);
            Device.waitFor("the consults tab", () -> consultsAgain.getCount() == 15);
            dragToTheEnd(consultsAgain);
            Device.waitFor("the second page of consults", () -> consultsAgain.getCount() == 17);
        } finally {
            close(carol, consults);
            close(lim, groups);
        }
    }

    @Test
    public void aWebAddressInAReceivedTextIsALink() {
        // Posted before the chat opens, so the link must appear in a row built from the loaded
        // history.
        new Others.Peer(Others.token("carol.ng@patients.example")).say(CAROL_FEVER, "see https://clinic.example/advice");
        Activity chat = openCarolsConsult();
        Device.waitFor("the message", () -> newest(chat).contains("see https://clinic.example/advice"));
        TextView text = row(chat, m -> "see https://clinic.example/advice".equals(m.getMessageText())).findViewById(R.id.message_text);
        // A URLSpan holding the full address shows the text was linked. An empty array fails at
        // links[0].
        android.text.style.URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.URLSpan.class);
        assertEquals("https://clinic.example/advice", links[0].getURL());
    }

    @Test
    public void aConversationShowsItsHistorySendsTypesAndIsMarkedRead() {
        Others.Peer carol = new Others.Peer(Others.token("carol.ng@patients.example"));
        // The patient writes while the consult is closed, so its list row must show the unread
        // mark.
        carol.say(CAROL_FEVER, "My fever is up again.");
        Activity home = Device.home();
        ListView list = home.findViewById(R.id.peerConsultMsgList);
        // unreadMark gives -1 while the row is not laid out, so the wait goes on until the row
        // exists and its icon is VISIBLE.
        Device.waitFor("Carol's consult, unread", () -> unreadMark(list, "Carol Ng: fever") == View.VISIBLE);

        Activity chat = openRow(home, list, "Carol Ng: fever");
        // The history counts as loaded once the new message is at the top and the open chat holds
        // at least four messages.
        Device.waitFor("the history", () -> newest(chat).contains("My fever is up again.") && app.getCurrentMessages().size() >= 4);
        // Opening the chat must send a read frame that reaches the patient's connection.
        Device.waitFor("the read frame at the patient's", () -> carol.got("\"object_type\":\"read\""));

        Device.type(chat, R.id.chatET, "Please take paracetamol.");
        // Typing alone, before any send, must deliver a typing? true frame to the patient.
        Device.waitFor("the typing status at the patient's", () -> carol.got("\"typing?\":true"));
        Device.tap(chat, R.id.sendBtn);
        // The sent text must come back from the server and be drawn at the top of the chat. The
        // patient must have received it too.
        Device.waitFor("the server's echo in the chat", () -> newest(chat).contains("Please take paracetamol."));
        assertTrue(carol.got("Please take paracetamol."));

        chat.onBackPressed();
        // After leaving the chat, the icon turns INVISIBLE, not GONE, so only that value counts as
        // read.
        Device.waitFor("the unread mark cleared", () -> unreadMark(list, "Carol Ng: fever") == View.INVISIBLE);
    }

    /** A chat scrolled to its first message and back, so that its rows are reused: each of the doctor's messages shows his picture. */
    @Test
    public void theDoctorsMessagesShowHisPictureInReusedRows() {
        String carol = Others.token("carol.ng@patients.example");
        // A new consult, so the test controls every message in it. Its room id and episode id come
        // from the reply's data object.
        JsonObject consult = Others.server(carol, "POST", "api/v2/accounts/episodes",
                "{\"type\":\"diary\",\"subject\":\"Carol Ng: rash\",\"participants\":[\"11\"]}").getAsJsonObject("data");
        try {
            String jid = consult.get("chat_id_username").getAsString();
            Others.Peer patient = new Others.Peer(carol);
            // A connection with the seed doctor's own token. Its messages count as the user's own,
            // as if sent from another of his devices.
            Others.Peer doctorsTablet = new Others.Peer("seed-token-doctor-11");
            // Seven messages from each side make the history long enough that scrolling recycles
            // rows.
            for (int i = 1; i <= 7; i++) {
                patient.say(jid, "Rash, day " + i);
            }
            for (int i = 1; i <= 7; i++) {
                doctorsTablet.say(jid, "Noted, day " + i);
            }
            Activity home = Device.home();
            Activity chat = openRow(home, home.findViewById(R.id.peerConsultMsgList), "Carol Ng: rash");
            Device.waitFor("the history", () -> newest(chat).contains("Noted, day 7") && app.getCurrentMessages().size() >= 14);
            RecyclerView list = chat.findViewById(R.id.chat_list);
            // Scrolling down to the first message and back again binds rows into holders that
            // showed other messages before.
            Device.scroll(list, 1);
            Device.scroll(list, -1);
            // Only rows laid out on screen are checked. Each row's adapter position indexes
            // getCurrentMessages, the list the adapter draws.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (app.getCurrentMessages().get(list.getChildAdapterPosition(row)).isMyMessage()) {
                    assertTrue(row.findViewById(R.id.self_avatar).isShown());
                }
            }
        } finally {
            close(carol, List.of(consult.get("id").getAsInt()));
        }
    }

    @Test
    public void attachmentsAreUploadedAndSentAsMessages() throws Exception {
        // Points external storage at storage/emulated/0 under the working directory; the finally
        // block removes that tree.
        deviceStorage();
        try {
            Activity chat = openCarolsConsult();
            // The counts are taken relative to what the consult already holds.
            int images = sent(CAROL_FEVER, "image");

            attach(chat, R.id.photo_library); // a picture gone meanwhile: nothing to send
            // The next wait expects images + 1 after one real picture. That also proves the
            // missing file sent nothing.
            answer(chat, new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.png"))));

            File picture = new File(chat.getCacheDir(), "rash.png");
            Files.write(picture.toPath(), PNG);
            attach(chat, R.id.photo_library);
            answer(chat, new Intent().setData(Uri.fromFile(picture)));
            Device.waitFor("the gallery picture", () -> sent(CAROL_FEVER, "image") == images + 1);

            File report = new File(chat.getCacheDir(), "report.pdf");
            Files.write(report.toPath(), PDF);
            attach(chat, R.id.pdf_file);
            answer(chat, new Intent().setData(Uri.fromFile(report)));
            Device.waitFor("the document", () -> sent(CAROL_FEVER, "document") > 0);

            // Registers an activity for both capture intents, so the camera and video choices have
            // something to start.
            installCamera();
            attach(chat, R.id.camera);
            // peek leaves the intent queued for answer to take. The app's EXTRA_OUTPUT Uri is
            // where the capture must be written.
            Intent photo = shadowOf(chat).peekNextStartedActivityForResult().intent;
            write((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT), PNG);
            // A camera given an output Uri hands back no data, so the result carries null.
            answer(chat, null);
            Device.waitFor("the photo", () -> sent(CAROL_FEVER, "image") == images + 2);

            attach(chat, R.id.video_capture);
            Intent video = shadowOf(chat).peekNextStartedActivityForResult().intent;
            write((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "3gp video".getBytes(StandardCharsets.US_ASCII));
            answer(chat, null);
            Device.waitFor("the video", () -> sent(CAROL_FEVER, "video") > 0);

            // The recorder of the host (Robolectric's MediaRecorder) writes no file: the recording is put where
            // the app told the recorder to write it.
            attach(chat, R.id.audio_recorder);
            Device.tap(chat, R.id.audio_record);
            Device.tap(chat, R.id.audio_record);
            Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "carechat_audio.aac").toPath(), new byte[]{1, 2, 3});
            Device.tap(chat, R.id.audio_send);
            Device.waitFor("the recording", () -> sent(CAROL_FEVER, "audio") > 0);

            // The server lists episode 100's files newest first, so the five just sent appear in
            // reverse order: recording, video, camera photo, document, gallery picture. This shows
            // they reached episode 100.
            List<String> kinds = new ArrayList<>();
            for (JsonElement file : Others.server("seed-token-doctor-11", "GET", "api/v2/episodes/100/files", null).getAsJsonArray("data")) {
                kinds.add(file.getAsJsonObject().get("type").getAsString());
            }
            assertEquals(List.of("audio", "video", "image", "document", "image"), kinds.subList(0, 5));
        } finally {
            // Removes the tree set up by deviceStorage, together with whatever the app wrote
            // there.
            deleteAll(new File("storage"));
        }
    }

    @Test
    public void attachmentsOpenInTheWebViewAndThePlayer() throws Exception {
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        // share returns the attachment URL that the app's message carries. The video and audio
        // bytes are not real media, so the player is driven by calling its prepared listener
        // directly.
        String image = lim.share(PEER_CHAT, "ecg.png", PNG);
        String pdf = lim.share(PEER_CHAT, "ecg-report.pdf", PDF);
        String video = lim.share(PEER_CHAT, "echo.mp4", new byte[]{0, 0, 0, 24});
        String audio = lim.share(PEER_CHAT, "note.m4a", new byte[]{0, 0, 0, 28});
        Activity chat = openPeerChat();
        Device.waitFor("the shared files", () -> app.getCurrentMessages().size() >= 6);

        // An image opens in the web view, which loads its URL.
        Activity web = Device.next(tapAttachment(chat, image));
        assertEquals(image, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        Activity document = Device.next(tapAttachment(chat, pdf));
        assertTrue(document instanceof WebViewActivity);
        // A PDF is first downloaded into a folder in external storage, named by the URL's last
        // path segment. The wait ends when all its bytes are there.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "MyDocPro/" + pdf.substring(pdf.lastIndexOf('/') + 1));
        Device.waitFor("the PDF downloaded for the viewer", () -> saved.length() == PDF.length);

        // Video and audio both open VideoViewActivity, with the URL in the uri extra.
        for (String media : new String[]{video, audio}) {
            Activity player = Device.next(tapAttachment(chat, media));
            assertTrue(player instanceof VideoViewActivity);
            assertEquals(media, player.getIntent().getStringExtra("uri"));
            VideoView playing = player.findViewById(R.id.video_view);
            shadowOf(playing).getOnPreparedListener().onPrepared(null);
            // Seek to 4000 ms, recreate the activity as a rotation would, and prepare again. The
            // new view must resume at 4000.
            playing.seekTo(4000);
            VideoView turned = Device.recreate(player).findViewById(R.id.video_view);
            shadowOf(turned).getOnPreparedListener().onPrepared(null);
            assertEquals(4000, turned.getCurrentPosition());
        }
    }

    @Test
    public void messageWidgetsSendTheCommandCallThePutAndOpenThePage() {
        // The bot's connection, used to see the command frame a widget sends.
        Others.Peer bot = new Others.Peer("seed-token-bot-90");
        Activity home = Device.home();
        Activity chat = openRow(home, (ListView) home.findViewById(R.id.peerConsultMsgList), "Emma Lee: rash");
        Device.waitFor("the widget message", () -> app.getCurrentMessages().size() >= 4);

        // A message the app cannot show reads as not supported. Tapping it opens a dialog about an
        // unexpected problem, closed with its negative button.
        tap(row(chat, m -> m.getMessageText().startsWith("Message not supported.")), "Message not supported.");
        assertTrue(Device.dialogText().contains("unexpected problem"));
        Device.answer(android.content.DialogInterface.BUTTON_NEGATIVE);

        // The widget message is the one that has structure and six widgets.
        View widgets = row(chat, m -> m.isHasStructure() && m.getStructureWidgets().size() == 6);
        tap(widgets, "Remind patient");
        Device.waitFor("the command at the bot", () -> bot.got("\"object_type\":\"command\"") && bot.got("\"command\":\"remind\""));

        tap(widgets, "Reopen appointment");
        // The reopen widget changes appointment 501 on the server. The wait reads the doctor's
        // appointments until that one is confirmed.
        Device.waitFor("the appointment reopened", () -> {
            for (JsonElement a : Others.server("seed-token-doctor-11", "GET", "api/v2/doctors/11/appointments", null).getAsJsonArray("data")) {
                if (a.getAsJsonObject().get("id").getAsInt() == 501) {
                    return a.getAsJsonObject().get("status").getAsString().equals("confirmed");
                }
            }
            return false;
        });

        // The booking widget opens the in-app web view on its page.
        tap(widgets, "Booking page");
        Activity web = Device.next(chat);
        assertEquals("https://clinic.example/appointments", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * A widget's GET goes out with its parameters; an in-app link that is no video consult leaves the other widgets;
     * a date range in the text shows its times (microseconds read as such).
     */
    @Test
    public void aWidgetGetsItsAddressAndAnInAppLinkKeepsTheOtherWidgets() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // A local HTTP server on a free port. It records each request's query and answers 200 with
        // no body, which is what -1 means.
        HttpServer slots = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slots.createContext("/slots", call -> {
            asked.add(call.getRequestURI().getQuery());
            call.sendResponseHeaders(200, -1);
            call.close();
        });
        slots.start();
        try {
            Others.Peer emma = new Others.Peer(Others.token("emma.lee@patients.example"));
            Activity home = Device.home();
            Activity chat = openRow(home, (ListView) home.findViewById(R.id.peerConsultMsgList), "Emma Lee: rash");
            Device.waitFor("the history", () -> app.getCurrentMessages().size() >= 4);
            // Tomorrow from 09:00 to 10:00 in the device's time zone.
            Calendar nine = Calendar.getInstance();
            nine.add(Calendar.DATE, 1);
            nine.set(Calendar.HOUR_OF_DAY, 9);
            nine.set(Calendar.MINUTE, 0);
            nine.set(Calendar.SECOND, 0);
            // The fraction is a literal .900000, six digits as on the wire. Z writes a numeric
            // offset.
            SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.900000'Z", Locale.ENGLISH);
            String from = wire.format(nine.getTime());
            nine.add(Calendar.HOUR_OF_DAY, 1);
            // The quotes are escaped twice: once for Java and once for the JSON string the tag
            // sits in.
            String range = "<x-date-range start=\\\"" + from + "\\\" end=\\\"" + wire.format(nine.getTime()) + "\\\">";
            emma.post("diary_42_102_2@muc.chat.example", "{\"_\":{\"body\":{\"en\":\"Free slots tomorrow: " + range + "\"},\"widgets\":["
                    + "{\"text\":{\"en\":\"Hold a slot\"},\"onclick\":{\"url\":\"http://127.0.0.1:" + slots.getAddress().getPort()
                    + "/slots\",\"method\":\"get\",\"params\":{\"doctor\":\"11\"}}},"
                    + "{\"text\":{\"en\":\"Case note\"},\"onclick\":{\"casenote\":\"my-doc://casenote/900\"}}]}}", "json");
            Device.waitFor("the widget message", () -> newest(chat).contains("Free slots tomorrow"));
            // The range must read 09:00 – 10:00. Reading the 900000 fraction as milliseconds would
            // add 15 minutes and show 09:15 – 10:15.
            assertTrue(newest(chat), newest(chat).contains(" at 09:00 \u2013 10:00"));
            // Hold a slot can only be tapped if the case-note link left the other widget in place.
            // Its GET must reach the local server with doctor=11 as the query.
            tap(row(chat, m -> m.getMessageText().startsWith("Free slots tomorrow")), "Hold a slot");
            Device.waitFor("the GET with its parameters", () -> asked.contains("doctor=11"));
        } finally {
            // Stops the server at once, without waiting for exchanges in progress.
            slots.stop(0);
        }
    }

    @Test
    public void sharedFilesAreListedByKindAndOpen() {
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        lim.share(PEER_CHAT, "xray.png", PNG);
        String pdf = lim.share(PEER_CHAT, "discharge.pdf", PDF);
        Activity chat = openPeerChat();
        // The edit item in the group menu opens the group details with their file tabs.
        shadowOf(chat).clickMenuItem(R.id.edit_group);
        Activity details = Device.next(chat);
        assertTrue(details instanceof GroupChatActivity);
        TabLayout tabs = details.findViewById(R.id.sliding_tabs);
        // Six tabs, each a file list filtered by kind. The next assertions check that tab 0 holds
        // both files, tab 1 images only and tab 4 documents only.
        Device.waitFor("the file tabs", () -> tabs.getTabCount() == 6);

        assertTrue(filesOf(details, tabs, 0).containsAll(List.of("xray.png", "discharge.pdf")));
        List<String> images = filesOf(details, tabs, 1);
        assertTrue(images.contains("xray.png") && !images.contains("discharge.pdf"));
        List<String> documents = filesOf(details, tabs, 4);
        assertTrue(documents.contains("discharge.pdf") && !documents.contains("xray.png"));
        assertFalse(filesOf(details, tabs, 2).contains("xray.png"));

        // The first document opens the viewer with its URL in linkurl and pdf in filetype.
        filesList(details, tabs, 4).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvEMClistitem).performClick();
        Activity viewer = Device.next(details);
        assertEquals(pdf, viewer.getIntent().getStringExtra("linkurl"));
        assertEquals("pdf", viewer.getIntent().getStringExtra("filetype"));
    }

    /** The server's error frame: the socket connects anew, and the Messages tab reports the error, each time. */
    @Test
    public void anErrorFrameMakesTheSocketReconnect() {
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> Device.screen(home).contains("Dr Ben Lim"));

        // A message to a room the server refuses. The resulting error frame carries MSG-403, which
        // the Messages tab shows in a dialog.
        chatService().sendMessage(new PEPMessage("group_nobody_999@muc.chat.example", "hello?", "text", UUID.randomUUID().toString()));
        Device.waitFor("the server's error reported", () -> Device.dialogText() != null);
        assertTrue(Device.dialogText().contains("(MSG-403)"));
        Device.dialog().cancel(); // Back

        // Collects the uuid of every msgReceived broadcast from here on. If the old socket stayed
        // open beside the new one, a message would arrive twice.
        List<String> received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("uuid"));
            }
        }, new IntentFilter("msgReceived"));
        lim.say(PEER_CHAT, "Still there?");
        Device.waitFor("a message on the new connection", () -> Device.screen(home).contains("Still there?"));
        // Lets any second delivery arrive before the uuids are compared.
        Device.settle();
        assertEquals("one connection, each message once", new HashSet<>(received).size(), received.size());
        // A second error must be reported as well, so the reconnect works more than once.
        chatService().sendMessage(new PEPMessage("group_nobody_999@muc.chat.example", "hello?", "text", UUID.randomUUID().toString()));
        Device.waitFor("the next error reported", () -> Device.dialogText() != null);
    }

    /** A lost network closes the socket until the network is back; a chat service that ends leaves none open. */
    @Test
    public void theSocketStaysClosedWhileTheNetworkIsLostAndAfterTheServiceEnds() {
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> Device.screen(home).contains("Dr Ben Lim"));
        // No active network plus the connectivity broadcast is what the app sees when the network
        // drops. With that state, NetworkUtils.isNetworkAvailable reads false.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        lim.say(PEER_CHAT, "Are you there?");
        Device.settle();
        // A message sent while offline must not appear, because the socket is closed.
        assertFalse(Device.screen(home).contains("Are you there?"));

        // The saved network info is restored and announced the same way. After that a new message
        // must get through.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        lim.say(PEER_CHAT, "Back online?");
        Device.waitFor("a message on the new connection", () -> Device.screen(home).contains("Back online?"));

        // Calls onDestroy directly, as when the service ends. A message sent afterwards must not
        // reach the screen.
        chatService().onDestroy();
        Device.settle();
        lim.say(PEER_CHAT, "Gone?");
        Device.settle();
        assertFalse(Device.screen(home).contains("Gone?"));
    }

    /** An unreachable server: the upload fails with its notice, and a message sent meanwhile waits for the next connection. */
    @Test
    public void whileTheServerIsUnreachableAnUploadFailsAndAMessageWaits() throws Exception {
        Activity chat = openCarolsConsult();
        // Documents already sent, so the end can show the failed upload added none.
        int documents = sent(CAROL_FEVER, "document");
        File report = new File(chat.getCacheDir(), "report.pdf");
        Files.write(report.toPath(), PDF);

        // Cuts the server off. The finally block turns it back on even if a step fails, so other
        // tests are unaffected.
        StandInServer.outage(true);
        try {
            attach(chat, R.id.pdf_file);
            answer(chat, new Intent().setData(Uri.fromFile(report)));
            // The failed upload is reported with this toast.
            Device.waitFor("the upload error", () -> "File Upload error".equals(ShadowToast.getTextOfLatestToast()));

            Device.type(chat, R.id.chatET, "Are you still there?");
            Device.tap(chat, R.id.sendBtn);
            // A keep-alive period passes during the outage while the message waits.
            keepAlive();
        } finally {
            StandInServer.outage(false);
        }
        // One more period after the outage ends. The waiting message must then go out on the new
        // connection.
        keepAlive();
        Device.waitFor("the waiting message sent once connected", () -> newest(chat).contains("Are you still there?"));
        // The failed upload is not retried.
        assertEquals(documents, sent(CAROL_FEVER, "document"));
    }

    // ---- the user's side

    private Activity openCarolsConsult() {
        // Opens the seeded consult from the home screen and waits for at least three messages of
        // history.
        Activity home = Device.home();
        Activity chat = openRow(home, (ListView) home.findViewById(R.id.peerConsultMsgList), "Carol Ng: fever");
        Device.waitFor("the history", () -> app.getCurrentMessages().size() >= 3);
        return chat;
    }

    /**
     * Switches to Messages, waits for the peer group's row, and opens it.
     */
    private Activity openPeerChat() {
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_messages);
        ListView list = home.findViewById(R.id.peerMsgList);
        Device.waitFor("the peer chat", () -> Device.screen(home).contains("Dr Ben Lim"));
        return openRow(home, list, "Dr Alice Tan & Dr Ben Lim");
    }

    /** Taps the list row that shows the text: the chat screen the home screen opens for it. */
    private static Activity openRow(Activity home, ListView list, String text) {
        // On each poll, selects rows one by one and idles the main looper so the list lays them
        // out. It stops as soon as a shown view contains the text.
        Device.waitFor("a row with " + text, () -> {
            for (int i = 0; i < list.getCount() && find(list, text) == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return find(list, text) != null;
        });
        // performItemClick needs the list's direct child and its position, so row climbs up from
        // the matched TextView.
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Device.next returns the activity the home screen started.
        return Device.next(home);
    }

    private static View row(ListView list, String text) {
        // Climbs from the matching view to the list's own child. Returns null when no shown view
        // has the text.
        View row = find(list, text);
        while (row != null && row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static int unreadMark(ListView list, String text) {
        View row = row(list, text);
        // -1 stands for a row that is not laid out, distinct from VISIBLE, INVISIBLE and GONE.
        return row == null ? -1 : row.findViewById(R.id.unread_icon).getVisibility();
    }

    /** A finger drawn slowly up the list, past its end, then lifted. */
    private static void dragToTheEnd(ListView list) {
        // Thirty moves 100 ms apart, each half a list height further up, so the last is 15 heights
        // above the start. The up comes 200 ms later at that same point, so the finger passes the
        // list's end slowly.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 2f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3200, MotionEvent.ACTION_UP, x, y - 15 * list.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The attachment button, then the dialog's choice. */
    private static void attach(Activity chat, int choice) {
        // Taps the attachment button, then the chosen item in the dialog it opens. It then idles
        // the looper so the choice's work runs.
        Device.tap(chat, R.id.attachment_btn);
        Device.dialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker or camera the chat started answers, as the system hands back another app's result. */
    private static void answer(Activity chat, Intent data) {
        // Takes the started intent off the queue, so the next answer sees the next one. It then
        // delivers RESULT_OK with the data, as when another app finishes.
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app on the device, for the photo and video captures. */
    private static void installCamera() {
        // An implicit intent started as an activity needs CATEGORY_DEFAULT in the filter. Both
        // capture actions share this one activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /**
     * The device's storage as on a phone: the public folders (Movies) inside the external storage, which is
     * storage/emulated/0 from the process's root (the app names that path for recorded videos). Robolectric
     * keeps Movies outside its external storage and runs with the module as working directory.
     */
    private static void deviceStorage() {
        // External storage and the base of the public folders point to the same absolute
        // directory, so a folder such as Movies lands inside external storage. DCIM is created
        // beforehand.
        java.nio.file.Path storage = new File("storage/emulated/0").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        new File(storage.toFile(), "DCIM").mkdirs();
    }

    /** What the camera app writes to the output Uri the app gave it. */
    private static void write(Uri uri, byte[] bytes) {
        // Writes through the content resolver, so a provider's content Uri works as well as a file
        // Uri. An IOException fails the test at once.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The keep-alive that the open screens send every 15 seconds. */
    private static void keepAlive() {
        // Sixteen seconds is one more than the 15-second period, so a keep-alive falls due within
        // each call.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        Device.settle();
    }

    /** The chat's row of the first message (newest first) that matches, scrolled into view. */
    private View row(Activity chat, Predicate<MessageView> which) {
        // Searches getCurrentMessages from index 0, the newest message. A predicate that matches
        // nothing runs past the end and fails with an index exception.
        RecyclerView list = chat.findViewById(R.id.chat_list);
        List<MessageView> messages = app.getCurrentMessages();
        int position = 0;
        while (!which.test(messages.get(position))) {
            position++;
        }
        // Scrolls and idles so the row's holder is bound. For a row off screen,
        // findViewHolderForAdapterPosition would otherwise return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Activity tapAttachment(Activity chat, String url) {
        // performClick returns true only when the bubble has a click listener, so an attachment
        // that cannot be opened fails here. chat is returned for Device.next.
        assertTrue(row(chat, m -> url.equals(m.getAttachmentURL())).findViewById(R.id.bubbleAttachments2).performClick());
        return chat;
    }

    /** The names a files tab lists, once it has its answer. */
    private static List<String> filesOf(Activity details, TabLayout tabs, int tab) {
        // Only rows currently laid out are read, so a long list yields just its visible names.
        RecyclerView list = filesList(details, tabs, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.emcID)).getText().toString());
        }
        return names;
    }

    private static RecyclerView filesList(Activity details, TabLayout tabs, int tab) {
        // The fragment is found by a pageTitle argument equal to the tab's text. It counts as
        // answered once its list has an adapter or its empty view shows, and the array lets the
        // lambda hand it out.
        tabs.getTabAt(tab).select();
        String title = tabs.getTabAt(tab).getText().toString();
        Fragment[] page = new Fragment[1];
        Device.waitFor("the " + title + " tab's answer", () -> {
            for (Fragment f : ((FragmentActivity) details).getSupportFragmentManager().getFragments()) {
                if (f instanceof FilesFragment && title.equals(f.getArguments().getString("pageTitle")) && f.getView() != null
                        && (((RecyclerView) f.getView().findViewById(R.id.rv_emclist)).getAdapter() != null
                        || f.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE)) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0].getView().findViewById(R.id.rv_emclist);
    }

    private static void tap(View root, String text) {
        // Fails when no shown view contains the text, or when that view has no click listener.
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first shown TextView containing the string. Buttons
        // match by their label, and a text also matches longer rows that contain it.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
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

    /** The chat scrolled to its newest message (the top, where a send scrolls it): what it shows. */
    private static String newest(Activity chat) {
        ((RecyclerView) chat.findViewById(R.id.chat_list)).scrollToPosition(0);
        // Scrolling to position 0 and idling lays out the top rows, which are the ones
        // Device.screen then reads.
        shadowOf(Looper.getMainLooper()).idle();
        return Device.screen(chat);
    }

    /** How many messages of this kind the doctor has in the chat. */
    private int sent(String chat, String kind) {
        int count = 0;
        // getOrDefault makes a room that has not loaded yet count as zero. Only the user's own
        // messages of the given kind are counted.
        for (MessageView message : app.messagesByGroup.getOrDefault(chat, new ArrayList<>())) {
            if (message.isMyMessage() && kind.equals(message.getMessageType())) {
                count++;
            }
        }
        return count;
    }

    /** The chat service, bound as the app's screens bind it. */
    private WebSocketsService chatService() {
        WebSocketsService[] service = new WebSocketsService[1];
        // BIND_AUTO_CREATE creates the service if it is not running. The array lets the callback
        // hand out the instance, and the wait lasts until it arrives.
        app.bindService(new Intent(app, WebSocketsService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((WebSocketsService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Device.waitFor("the chat service", () -> service[0] != null);
        return service[0];
    }

    // ---- the other side: other users' devices and the server

    /** Chats the user opens with the seed doctor (a patient's consults, a peer's groups). */
    private static List<Integer> openChats(String token, String type, String subject, int count) {
        List<Integer> ids = new ArrayList<>();
        // Creates count episodes of the given type, with subjects numbered 1 to count and
        // participant 11. Returns their ids for close.
        for (int i = 1; i <= count; i++) {
            ids.add(Others.server(token, "POST", "api/v2/accounts/episodes", "{\"type\":\"" + type + "\",\"subject\":\"" + subject + " " + i
                    + "\",\"participants\":[\"11\"]}").getAsJsonObject("data").get("id").getAsInt());
        }
        return ids;
    }

    private static void close(String token, List<Integer> chats) {
        // Deletes each created episode through the server, using the same user's token.
        for (int id : chats) {
            Others.server(token, "DELETE", "api/v2/accounts/episodes/" + id, null);
        }
    }

    private static void deleteAll(File folder) throws java.io.IOException {
        if (folder.exists()) {
            // Sorting the paths in reverse puts every file before its parent folder, so each
            // folder is empty when it is deleted.
            Files.walk(folder.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }
}
