/*
 * Drives the app's screens end to end under Robolectric to check a consult's documents. It covers
 * closing and reopening a consult with its survey link, issuing a medical certificate and working
 * out its dates, writing and revising a case note with ICD-10 codes, sending and viewing
 * referrals, and opening lab and radiology results. Each test starts from the state boot() sets
 * up, opens a chat from home through openChat, and reaches the consult's settings screen through
 * settings(). Helpers then tap rows, tick checkboxes and click chat buttons by the text shown on
 * screen. Tests that create server data or change StandInServer's held path or outage flag undo it
 * in a finally block, so the next test sees a normal network.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.activities.BillingCodeActivity;
import com.ixdevo.mydocpro.activities.CaseNOteViewFromProfileActivity;
import com.ixdevo.mydocpro.activities.DoctorProfileActivity;
import com.ixdevo.mydocpro.activities.EditGroupActivity;
import com.ixdevo.mydocpro.activities.LabResultsDetailsActivity;
import com.ixdevo.mydocpro.activities.MedicalCertificateActivity;
import com.ixdevo.mydocpro.activities.ReferralActivity;
import com.ixdevo.mydocpro.activities.ReferralViewActivity;
import com.ixdevo.mydocpro.activities.ScreeningResultsActivity;
import com.ixdevo.mydocpro.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.server.StandInServer;

/**
 * Issue 13: a consult's settings (close with a reason and reopen, eMC, case note with ICD-10 codes),
 * referrals sent and received, results, and the closed consult's survey (jobs 14-16, 39-42).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultDocumentsTest {

    /**
     * Chat address into which viewAReceivedReferral posts a shared file and then a referral
     * message as the other doctor; that test later expects the message in the two doctors' chat
     * opened from home.
     */
    private static final String PEER_CHAT = "group_p4wz9e_101@muc.chat.example";

    /**
     * Runs before every test, so each test starts from Device.boot() and not from whatever screens
     * or data the previous test left.
     */
    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Jobs 39 and 42: closed with a reason, the consult shows its closed bar, whose survey link opens with the
     * consult's details; reopened, the bar goes and the chat takes messages again. (Central Clinic lists its
     * close reasons before its other features.)
     */
    @Test
    public void closeWithAReasonOpenTheSurveyAndReopen() {
        Activity home = Device.home();
        Activity chat = openChat(home, "Carol Ng: fever");
        Activity settings = settings(chat);
        // Pins the starting state of an open consult, with Close offered and Reopen hidden, before
        // the tap changes it.
        assertEquals(View.GONE, settings.findViewById(R.id.btnReopenConsult).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnCloseConsult).getVisibility());
        Device.tap(settings, R.id.btnCloseConsult);
        // Picking one of the offered reasons confirms the close. Settings then returns to the
        // chat, which finishes itself, so the chat has to be opened again from home to see the
        // closed state.
        Device.pick("Patient missed");
        Device.returnResult(settings, chat);
        assertTrue(chat.isFinishing());

        chat = openChat(home, "Carol Ng: fever");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linearLayoutChatClose2).getVisibility());
        assertEquals("Consult closed by Dr Alice Tan", Device.text(chat, R.id.closeChatBy));
        // The closed bar takes the place of the message input row, so nothing can be typed while
        // the consult is closed.
        assertEquals(View.GONE, chat.findViewById(R.id.linearLayout2).getVisibility());

        // With the consult closed, this view opens the survey in a WebViewActivity. Its link
        // carries the patient, group, doctor and consult date, and the date changes from run to
        // run, so only the start up to the date and the trailing episode id are compared.
        Device.tap(chat, R.id.caseNote);
        Activity survey = Device.next(chat);
        assertTrue(survey instanceof WebViewActivity);
        String link = survey.getIntent().getStringExtra("linkurl");
        assertTrue(link, link.startsWith("https://feedback.clinic.example/s3/SURVEY_ID?patientname=Ms+Carol+Ng&patientid=40"
                + "&groupname=Central+Clinic&doctoremail=dr.tan@mydocpro.example&doctorname=Alice+Tan&consultdate="));
        assertTrue(link, link.endsWith("&episodeid=100"));
        // The survey is finished and its result returned, so the chat is back on top and its menu
        // can open settings again.
        survey.finish();
        Device.returnResult(survey, chat);

        // The closed consult's settings swap the buttons: Close is hidden and Reopen is offered.
        settings = settings(chat);
        assertEquals(View.GONE, settings.findViewById(R.id.btnCloseConsult).getVisibility());
        Device.tap(settings, R.id.btnReopenConsult);
        Device.returnResult(settings, chat);
        // Reopening also finishes the chat, so it is opened afresh to see the closed bar gone and
        // the input row back.
        chat = openChat(home, "Carol Ng: fever");
        assertEquals(View.GONE, chat.findViewById(R.id.linearLayoutChatClose2).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linearLayout2).getVisibility());
    }

    /**
     * Job 40: a certificate without a reason shows the server's errors; with one it is issued, sent to the
     * consult, and listed in the consult's MC files and the patient's eMC files.
     */
    @Test
    public void issueAMedicalCertificate() {
        Activity home = Device.home();
        Activity chat = openChat(home, "Carol Ng: fever");
        Activity settings = settings(chat);
        // The eMC form opens already filled with the consult's patient and doctor names, taken
        // from the consult.
        Device.tap(settings, R.id.btnIssueEmc);
        Activity emc = Device.next(settings);
        assertTrue(emc instanceof MedicalCertificateActivity);
        assertEquals("Ms Carol Ng", Device.text(emc, R.id.patient_name));
        assertEquals("Dr Alice Tan", Device.text(emc, R.id.doctor_name));

        // Submitting with no reason gets the server's validation messages in a dialog, each
        // followed by the line separator. Dismissing the dialog leaves the form open so it can be
        // corrected.
        shadowOf(emc).clickMenuItem(R.id.check_item);
        Device.waitFor("the errors", () -> Device.dialogText() != null);
        assertEquals("The reason field is required." + System.lineSeparator(), Device.dialogText());
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(emc.isFinishing());

        Device.type(emc, R.id.reason_input, "Tonsillitis");
        ((Spinner) emc.findViewById(R.id.days_spinner)).setSelection(2);
        // Settling lets the spinner's selection callback run before the form is submitted.
        Device.settle();
        shadowOf(emc).clickMenuItem(R.id.check_item);
        // A valid submit finishes the form and returns to settings, which toasts and then lists
        // the new file in its MC tab.
        Device.returnResult(emc, settings);
        assertEquals("Medical certificate sent", ShadowToast.getTextOfLatestToast());
        Device.waitFor("the certificate in the MC tab", () -> Device.screen(settings).contains("[emcID] emc-"));
        // The file name is cut out of the whole screen text by keeping only the group. For
        // example, a screen holding "[emcID] emc-1234.pdf" gives "emc-1234.pdf". If nothing
        // matches, replaceAll returns the screen text unchanged and the next assertion fails.
        String file = Device.screen(settings).replaceAll("(?s).*\\[emcID\\] (emc-1\\d+\\.pdf).*", "$1");
        assertTrue(file, file.matches("emc-1\\d+\\.pdf"));

        // Backs out to home screen by screen, each one returning its result to the one below it,
        // as a user pressing back would.
        settings.onBackPressed();
        Device.returnResult(settings, chat);
        chat.onBackPressed();
        Device.returnResult(chat, home);
        // The patient's profile FILES tab must list every eMC the patient has: the one just issued
        // and the existing emc-800.pdf.
        Device.tap(home, R.id.navigation_patients);
        Device.waitFor("the patients", () -> Device.screen(home).contains("Carol Ng"));
        Device.tapText(home, "Carol Ng");
        Activity profile = Device.next(home);
        Device.tapText(profile, "FILES");
        Device.waitFor("the patient's certificates", () -> Device.screen(profile).contains("[emcID] " + file));
        assertTrue(Device.screen(profile).contains("[emcID] emc-800.pdf"));
    }

    /** Job 40's dates: the days run from the start date picked, and a picked end date counts the start as day one. */
    @Test
    public void medicalCertificateDates() {
        Activity settings = settings(openChat(Device.home(), "Carol Ng: fever"));
        Device.tap(settings, R.id.btnIssueEmc);
        Activity emc = Device.next(settings);
        Spinner days = emc.findViewById(R.id.days_spinner);
        // Choosing a length first and then a start date shows that the end follows the start. With
        // the start at today+3 and position 3, the days run +3, +4 and +5, so the end is day(5),
        // counting the start as day one.
        days.setSelection(2);
        Device.settle();
        pickDate(emc, R.id.start_date_text, 3);
        days.setSelection(3);
        Device.settle();
        assertEquals(day(3), Device.text(emc, R.id.start_date_text));
        assertEquals(day(5), Device.text(emc, R.id.end_date_text));

        // Picking an end date moves the length instead. From day 3 to day 9 inclusive is 7 days,
        // so the spinner lands on position 7.
        pickDate(emc, R.id.end_date_text, 9);
        assertEquals(7, days.getSelectedItemPosition());
        assertEquals(day(9), Device.text(emc, R.id.end_date_text));
    }

    /**
     * Job 41: a case note with an ICD-10 code chosen down the category chain is written, then revised (the
     * second save is a new revision of the same note), and its last revision shows from the patient's profile.
     */
    @Test
    public void writeAndReviseACaseNote() {
        Activity home = Device.home();
        Activity chat = openChat(home, "Carol Ng: fever");
        Activity settings = settings(chat);
        Device.type(settings, R.id.txt_consulted_for, "Sore throat");
        Device.type(settings, R.id.txt_prstng_complaint, "Fever of 38.5 C and a sore throat");
        // The diagnosis chooser is a chain of screens (categories, subcategories, code groups,
        // billing codes), each one opened by choose() from the one before.
        Device.tap(settings, R.id.txtSelectDiagnosis);
        Activity diagnosis = Device.next(settings);
        Activity subcategories = choose(diagnosis, "Diseases of the respiratory system");
        Activity codes = choose(subcategories, "Acute upper respiratory infections");
        Activity billing = choose(codes, "Acute pharyngitis");
        assertTrue(billing instanceof BillingCodeActivity);
        check(billing, "J02.9");
        shadowOf(billing).clickMenuItem(R.id.btnDone);
        // Done hands the result back down the chain one screen at a time, from billing codes to
        // settings. Settings then shows the code followed by its description.
        Device.returnResult(billing, codes);
        Device.returnResult(codes, subcategories);
        Device.returnResult(subcategories, diagnosis);
        Device.returnResult(diagnosis, settings);
        assertEquals("J02.9 Acute pharyngitis, unspecified", Device.text(settings, R.id.txtSelectDiagnosis));

        // The first save creates the note. The second save, after the post-consult notes are
        // added, becomes a new revision of the same note, and both answer with the same toast.
        save(settings);
        assertEquals("Case note saved", ShadowToast.getTextOfLatestToast());
        Device.type(settings, R.id.txtpost_consult_notes_pat, "Rest, fluids and paracetamol.");
        save(settings);
        assertEquals("Case note saved", ShadowToast.getTextOfLatestToast());

        settings.onBackPressed();
        Device.returnResult(settings, chat);
        chat.onBackPressed();
        Device.returnResult(chat, home);
        Device.tap(home, R.id.navigation_patients);
        Device.waitFor("the patients", () -> Device.screen(home).contains("Carol Ng"));
        Device.tapText(home, "Carol Ng");
        Activity profile = Device.next(home);
        // The Case Notes list shows each note under the doctor's name. Tapping it opens the last
        // revision, which must carry both the first save's fields and the notes added before the
        // second save.
        Device.tapText(profile, "Case Notes");
        Device.waitFor("the case notes", () -> Device.screen(profile).contains("[emcID] Dr Alice Tan"));
        Device.tapText(profile, "Dr Alice Tan");
        Activity note = Device.next(profile);
        assertTrue(note instanceof CaseNOteViewFromProfileActivity);
        Device.waitFor("the case note", () -> Device.screen(note).contains("[txt_consulted_for] Sore throat"));
        String shown = Device.screen(note);
        assertTrue(shown, shown.contains("[txt_prstng_complaint] Fever of 38.5 C and a sore throat"));
        // In the profile view the diagnosis shows its description without the code.
        assertTrue(shown, shown.contains("[txtSelectDiagnosis] Acute pharyngitis, unspecified"));
        assertTrue(shown, shown.contains("[txtpost_consult_notes_pat] Rest, fluids and paracetamol."));
    }

    /** Job 41: a code ticked in the ICD-10 search is kept on Save and stored with the case note (of a new consult). */
    @Test
    public void aCodeTickedInTheSearchIsSavedWithTheCaseNote() {
        // The test makes its own consult as the patient through the server API, so its case note
        // starts empty. The consult id is kept for the read-back check and for the DELETE in
        // finally.
        String david = Others.token("david.ong@patients.example");
        com.google.gson.JsonObject episode = Others.server(david, "POST", "api/v2/accounts/episodes",
                "{\"type\":\"diary\",\"subject\":\"David Ong: diarrhoea\",\"participants\":[\"11\"]}").getAsJsonObject("data");
        // The new episode's chat_id_username is the chat the patient writes into, so the consult
        // has a first message.
        new Others.Peer(david).say(episode.get("chat_id_username").getAsString(), "I have had diarrhoea since yesterday.");
        int consult = episode.get("id").getAsInt();
        try {
            Activity settings = settings(openChat(Device.home(), "David Ong: diarrhoea"));
            Device.type(settings, R.id.txt_consulted_for, "Diarrhoea");
            Device.tap(settings, R.id.txtSelectDiagnosis);
            Activity diagnosis = Device.next(settings);
            // The categories must have loaded before the search text is set on the toolbar's
            // SearchView. The query is set without being submitted.
            Device.waitFor("the categories", () -> Device.screen(diagnosis).contains("Diseases of the respiratory system"));
            androidx.appcompat.widget.Toolbar bar = diagnosis.findViewById(R.id.action_bar);
            ((androidx.appcompat.widget.SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("gastro", false);
            check(diagnosis, "A09.0");
            // Here the ticked code is saved from the search screen with btnSave, not from the
            // billing screen's Done.
            shadowOf(diagnosis).clickMenuItem(R.id.btnSave);
            Device.returnResult(diagnosis, settings);
            save(settings);
            assertEquals("Case note saved", ShadowToast.getTextOfLatestToast());

            // Reads the note back from the server as the doctor. The first revision's first ICD-10
            // code must be the one ticked in the search.
            com.google.gson.JsonObject note = Others.server(Others.token("dr.tan@mydocpro.example"), "GET", "api/v2/accounts/episodes/" + consult, null)
                    .getAsJsonObject("data").getAsJsonObject("case_notes");
            assertEquals("A09.0", note.getAsJsonArray("revisions").get(0).getAsJsonObject().getAsJsonArray("icd10Codes")
                    .get(0).getAsJsonObject().get("code").getAsString());
        } finally {
            // Deleting as the patient in finally removes the consult even when an assertion fails,
            // so it does not show in later tests' lists.
            Others.server(david, "DELETE", "api/v2/accounts/episodes/" + consult, null);
        }
    }

    /**
     * Job 41 on a poor network: categories that arrive after a search's results leave them, and the code
     * ticked there is kept on Save; Done on billing codes that could not load closes with the codes as they were.
     */
    @Test
    public void theIcd10ChooserOnAPoorNetwork() throws Exception {
        Activity settings = settings(openChat(Device.home(), "Carol Ng: fever"));
        Activity diagnosis;
        // Setting held to the public ICD-10 path is how the test makes the category responses
        // arrive late, after the search results. It is cleared in finally whatever fails.
        StandInServer.held = "/api/v2/public/icd10";
        try {
            Device.tap(settings, R.id.txtSelectDiagnosis);
            diagnosis = Device.next(settings);
            androidx.appcompat.widget.Toolbar bar = diagnosis.findViewById(R.id.action_bar);
            ((androidx.appcompat.widget.SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("gastro", false);
            check(diagnosis, "A09.0");
        } finally {
            StandInServer.held = null;
        }
        // Two settle passes let the late category responses arrive and be handled before Save.
        // This proves they neither replaced the search results nor dropped the tick.
        Device.settle();
        Device.settle();
        shadowOf(diagnosis).clickMenuItem(R.id.btnSave);
        Device.returnResult(diagnosis, settings);
        String chosen = "A09.0 Other and unspecified gastroenteritis and colitis of infectious origin";
        // chosen is kept so the second half can prove that a failed billing load leaves the
        // diagnosis as it was.
        assertEquals(chosen, Device.text(settings, R.id.txtSelectDiagnosis));

        Device.tap(settings, R.id.txtSelectDiagnosis);
        Activity again = Device.next(settings);
        Activity subcategories = choose(again, "Diseases of the respiratory system");
        Activity codes = choose(subcategories, "Acute upper respiratory infections");
        Activity billing;
        // While the outage is on, the billing codes screen opens but its codes cannot load. The
        // outage is switched off in finally so the steps after it and later tests reach the
        // server.
        StandInServer.outage(true);
        try {
            billing = choose(codes, "Acute pharyngitis");
            Device.settle();
        } finally {
            StandInServer.outage(false);
        }
        // Done with no codes loaded must return the earlier code rather than clear it, so the
        // settings field still shows chosen.
        shadowOf(billing).clickMenuItem(R.id.btnDone);
        Device.returnResult(billing, codes);
        Device.returnResult(codes, subcategories);
        Device.returnResult(subcategories, again);
        Device.returnResult(again, settings);
        assertEquals(chosen, Device.text(settings, R.id.txtSelectDiagnosis));
    }

    /** Job 41: the consult's note fills the form; a revision the server refuses shows its message. */
    @Test
    public void aCaseNoteTheServerRefusesShowsItsMessage() {
        Activity home = Device.home();
        Activity chat = openChat(home, "Emma Lee: rash");
        Activity settings = settings(chat);
        // This consult already has a case note on the server, and the form fills from it once
        // loaded. For this consult the same screen hides the Close and eMC buttons.
        Device.waitFor("the case note", () -> "Rash".equals(Device.text(settings, R.id.txt_consulted_for)));
        assertEquals("L30.9 Dermatitis, unspecified", Device.text(settings, R.id.txtSelectDiagnosis));
        assertEquals(View.GONE, settings.findViewById(R.id.btnCloseConsult).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btnIssueEmc).getVisibility());

        // Clearing a required field makes the server refuse the revision. save() waits for the
        // toast, which carries the server's own message.
        Device.type(settings, R.id.txt_consulted_for, "");
        save(settings);
        assertEquals("The given data was invalid.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 15: from a one-to-one chat with a peer (opened from the peer's profile; its settings list the peer),
     * a referral with a PDF attachment; a picture, document or recording that can't be read is left out;
     * without the patient's consent nothing is sent; with the server out of reach the referral, and then its
     * attachment, fail with a notice and the form stays; once it is back the attachment is uploaded and the
     * referral arrives in their one-to-one chat.
     */
    @Test
    public void sendAReferral() throws Exception {
        Activity home = Device.home();
        // The one-to-one chat is reached through the group's participant list. The participant
        // dialog's message option opens the doctor's profile, whose Send Message returns down to
        // home, and home then starts the direct chat.
        Device.tap(home, R.id.navigation_messages);
        Activity chat = openChat(home, "Dr Alice Tan & Dr Ben Lim");
        shadowOf(chat).clickMenuItem(R.id.edit_group);
        Activity group = Device.next(chat);
        Device.waitFor("the participants", () -> Device.screen(group).contains("Dr Ben Lim"));
        Device.tapText(group, "Dr Ben Lim");
        Device.dialog().findViewById(R.id.txtmessage).performClick();
        Activity doctor = Device.next(group);
        assertTrue(doctor instanceof DoctorProfileActivity);
        Device.tap(doctor, R.id.txtSendMesasge);
        Device.returnResult(doctor, group);
        Device.returnResult(group, chat);
        Device.returnResult(chat, home);
        Activity direct = Device.next(home);
        // The direct chat gets the peer's chat address as groupID and the peer's name as its
        // title.
        assertEquals("doctor_12@chat.example", direct.getIntent().getStringExtra("groupID"));
        assertEquals("Dr Ben Lim", Device.text(direct, R.id.detail_title));
        shadowOf(direct).clickMenuItem(R.id.edit_group);
        Activity oneToOne = Device.next(direct);
        assertTrue(oneToOne instanceof EditGroupActivity);
        // The one-to-one chat's settings list the peer under professional_name.
        assertTrue(Device.screen(oneToOne).contains("[professional_name] Dr Ben Lim"));
        oneToOne.onBackPressed();
        Device.returnResult(oneToOne, direct);

        Device.tap(direct, R.id.attachment_btn);
        Device.dialog().findViewById(R.id.referrealForm).performClick();
        Activity referral = Device.next(direct);
        assertTrue(referral instanceof ReferralViewActivity);
        assertEquals("Dr Ben Lim", Device.text(referral, R.id.doctor_name));
        Device.type(referral, R.id.patient_name, "Tom Goh");
        Device.type(referral, R.id.contact_info, "+6590001111");
        Device.type(referral, R.id.referral_note, "Palpitations on exertion; ECG attached.");
        // Both the picture and the PDF point at a file that does not exist, so reading them fails
        // and neither may be listed as an attachment.
        Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png"));
        attach(referral, R.id.photo_library, new Intent().setData(gone));
        attach(referral, R.id.pdf_file, new Intent().setData(gone));
        // The host's recorder (Robolectric's MediaRecorder) writes no file, so the recording can't be read either.
        Device.tap(referral, R.id.add_attachment);
        Device.dialog().findViewById(R.id.audio_recorder).performClick();
        // The first tap starts the recording, the second stops it, and send then tries to attach a
        // file that was never written.
        Device.tap(referral, R.id.audio_record);
        Device.tap(referral, R.id.audio_record);
        Device.tap(referral, R.id.audio_send);
        assertFalse(Device.screen(referral), Device.screen(referral).contains("[txtAttachmentId]"));

        // With consent unticked, Refer only toasts. No dialog is left open and the form stays.
        shadowOf(referral).clickMenuItem(R.id.btnRefer);
        Device.settle();
        assertEquals("The patient's consent is required to send a referral.", ShadowToast.getTextOfLatestToast());
        assertNull(Device.dialog());
        assertFalse(referral.isFinishing());

        referral.findViewById(R.id.consent_check_box).performClick();
        File ecg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ecg.pdf");
        // A small PDF body is written so that this attachment, unlike the missing files above, can
        // be read.
        Files.write(ecg.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("ISO-8859-1"));
        // referUnreached runs twice: first with no attachment, then after the readable PDF is
        // attached. This way both the referral call and the upload meet the outage.
        StandInServer.outage(true);
        try {
            referUnreached(referral);
            attach(referral, R.id.pdf_file, new Intent().setData(Uri.fromFile(ecg)));
            referUnreached(referral);
        } finally {
            StandInServer.outage(false);
        }
        // With the server back, Refer uploads the PDF, sends the referral and finishes the form.
        // The chat then shows the sent referral, whose view lists the upload's web address ending
        // in .pdf.
        shadowOf(referral).clickMenuItem(R.id.btnRefer);
        Device.returnResult(referral, direct);
        tapButtonOf(direct, "You have referred Tom Goh to Dr Ben Lim", "View Referral");
        Activity sent = Device.next(direct);
        assertTrue(Device.screen(sent), Device.screen(sent).matches("(?s).*\\[txtAttachmentId\\] http\\S+/api/v2/media/message/\\S+\\.pdf.*"));
    }

    /**
     * Job 14: a referral received in a chat shows read-only, and its attachment opens as a PDF; a text
     * attachment of another opens in the device's viewer at its web address.
     */
    @Test
    public void viewAReceivedReferral() {
        Others.Peer lim = new Others.Peer(Others.token("dr.lim@mydocpro.example"));
        // share returns the shared file's address. The referral JSON then names that address as a
        // document attachment, and the last test step compares against it.
        String notes = lim.share(PEER_CHAT, "history.txt", "Palpitations since May.".getBytes());
        lim.post(PEER_CHAT, "{\"type\":\"referral\",\"referral\":{\"patient_name\":\"Mei Ling\",\"patient_consented\":\"Yes\","
                + "\"contact\":\"+6590002222\",\"notes\":\"History attached.\",\"attachments\":[{\"filename\":\"" + notes + "\",\"type\":\"document\"}],"
                + "\"referrer\":{\"title\":\"Dr\",\"first_name\":\"Ben\",\"last_name\":\"Lim\",\"chat_id_username\":\"doctor_12@chat.example\"},"
                + "\"referree\":{\"title\":\"Dr\",\"first_name\":\"Alice\",\"last_name\":\"Tan\",\"chat_id_username\":\"doctor_11@chat.example\"}}}", "json");
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_messages);
        Activity chat = openChat(home, "Dr Alice Tan & Dr Ben Lim");
        // An earlier referral to this doctor already sits in the chat. It is opened first and its
        // fields show read-only.
        tapButtonOf(chat, "David Ong has been referred to you by Dr Ben Lim", "View Referral");
        Activity referral = Device.next(chat);
        assertTrue(referral instanceof ReferralActivity);
        String shown = Device.screen(referral);
        assertTrue(shown, shown.contains("[txtpatName] David Ong"));
        assertTrue(shown, shown.contains("[txtPatientDOB] 1968-06-30"));
        assertTrue(shown, shown.contains("[txtConsentGiven] Yes"));
        assertTrue(shown, shown.contains("[txtReferalNote] Reviewed in the cardiology clinic; back to your care. ECG attached."));

        // Its attachment is a PDF, so Open starts a WebViewActivity with filetype pdf. The test
        // waits until the named file under MyDocPro on external storage is non-empty.
        Device.tapText(referral, "Open");
        Activity viewer = Device.next(referral);
        assertTrue(viewer instanceof WebViewActivity);
        assertEquals("pdf", viewer.getIntent().getStringExtra("filetype"));
        File pdf = new File(Environment.getExternalStorageDirectory(), "MyDocPro/ecg-41.pdf");
        Device.waitFor("the PDF", () -> pdf.length() > 0);
        viewer.finish();
        Device.returnResult(viewer, referral);
        referral.finish();
        Device.returnResult(referral, chat);

        tapButtonOf(chat, "Mei Ling has been referred to you by Dr Ben Lim", "View Referral");
        Activity other = Device.next(chat);
        Device.tapText(other, "Open");
        // A non-PDF attachment goes to another app instead: the started intent's data is the very
        // address share returned.
        assertEquals(notes, shadowOf(other).getNextStartedActivity().getData().toString());
    }

    /** Job 16: lab results list and open the chosen one; radiology results open their report. */
    @Test
    public void viewLabAndRadiologyResults() {
        Activity home = Device.home();
        Activity chat = openChat(home, "Emma Lee: rash");
        // The lab results card opens a list. Tapping a row opens that result's details with its
        // name, value, reference range and flag.
        tapButtonOf(chat, "The health screening results for Emma are now ready to view.", "View Results");
        Activity results = Device.next(chat);
        assertTrue(results instanceof ScreeningResultsActivity);
        assertTrue(Device.screen(results).contains("[tv_result_value] 13.1 g/dL"));
        Device.tapText(results, "Eosinophils");
        Activity details = Device.next(results);
        assertTrue(details instanceof LabResultsDetailsActivity);
        String shown = Device.screen(details);
        assertTrue(shown, shown.contains("[tv_result_name] Eosinophils"));
        assertTrue(shown, shown.contains("[tv_result_value] 0.9 x10^9/L"));
        assertTrue(shown, shown.contains("[tv_result_reference] 0.0 - 0.5"));
        assertTrue(shown, shown.contains("[tv_result_flag] Y"));
        details.finish();
        Device.returnResult(details, results);
        results.finish();
        Device.returnResult(results, chat);

        // The radiology card opens its report straight in a WebViewActivity, and the test waits
        // for the report's PDF under MyDocPro to be non-empty.
        tapButtonOf(chat, "The radiology results for Emma are now ready to view.", "View Results");
        Activity report = Device.next(chat);
        assertTrue(report instanceof WebViewActivity);
        File pdf = new File(Environment.getExternalStorageDirectory(), "MyDocPro/xray-42.pdf");
        Device.waitFor("the report", () -> pdf.length() > 0);
    }

    /** Taps this row of the referral form's attachment dialog; the picker it starts answers with this result. */
    private static void attach(Activity form, int row, Intent result) {
        // The attachment dialog must be open for its row to be found. The row starts a picker,
        // which the test answers with RESULT_OK and the given intent, as if that file had been
        // picked.
        Device.tap(form, R.id.add_attachment);
        Device.dialog().findViewById(row).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** Refer, with the server out of reach: the form stays, with no dialog left over it, and says the referral wasn't sent. */
    private static void referUnreached(Activity form) {
        // Resetting first means the wait below sees only a toast raised by this click, not one
        // left from earlier.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.btnRefer);
        Device.waitFor("the notice", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The referral could not be sent.", ShadowToast.getTextOfLatestToast());
        // Any dialog shown while sending must have been dismissed once the failure is reported.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(form.isFinishing());
    }

    private static Activity openChat(Activity home, String subject) {
        // Waits until home lists the subject, taps it, and settles so the chat's messages and menu
        // are ready before the caller uses them.
        Device.waitFor(subject, () -> Device.screen(home).contains(subject));
        Device.tapText(home, subject);
        Activity chat = Device.next(home);
        Device.settle();
        return chat;
    }

    /** The chat's menu item to its settings. */
    private static Activity settings(Activity chat) {
        // The class check catches the menu item opening some other screen. Settling lets the
        // screen's loads land before fields are read.
        shadowOf(chat).clickMenuItem(R.id.edit_group);
        Activity settings = Device.next(chat);
        assertTrue(settings instanceof EditGroupActivity);
        Device.settle();
        return settings;
    }

    private static void save(Activity settings) {
        // Clears old toasts and waits for a new one, success or refusal, so the caller can read
        // the server's answer straight after.
        ShadowToast.reset();
        Device.tap(settings, R.id.btnSaveCaseNote);
        Device.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** The day so many days from today, as the date fields show it. */
    private static String day(int fromToday) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, fromToday);
        // Formats as yyyy-MM-dd in Locale.US so the digits match the date fields whatever the
        // default locale is. It uses the same clock as pickDate, so the two agree on today.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    /** Taps the date field and picks the day so many days from today in its dialog. */
    private static void pickDate(Activity screen, int field, int fromToday) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, fromToday);
        Device.tap(screen, field);
        ((DatePickerDialog) Device.dialog()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.settle();
    }

    /** Taps a row of the ICD-10 list on screen: the next screen of the chain. */
    private static Activity choose(Activity list, String name) {
        // Waits for the row's text first, because each list screen loads its rows after opening.
        Device.waitFor(name, () -> Device.screen(list).contains(name));
        Device.tapText(list, name);
        return Device.next(list);
    }

    /** Ticks the checkbox of the list row that shows this text. */
    private static void check(Activity screen, String text) {
        Device.waitFor(text, () -> Device.screen(screen).contains(text));
        // Climbs from the view showing the text through its parents, stopping at the first one
        // whose subtree holds a cb_billingcode box. That is the nearest one, the row's own box,
        // not one in another row further up. If no ancestor has a box, the loop ends and the test
        // fails.
        for (View row = Device.find(screen.getWindow().getDecorView(), text); row != null; row = (View) row.getParent()) {
            View box = row.findViewById(R.id.cb_billingcode);
            if (box != null) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no checkbox by " + text);
    }

    /** Taps the button with this text in the chat row of the message that shows the given text, scrolled to. */
    private static void tapButtonOf(Activity chat, String message, String button) {
        // The chat list lays out only rows near the screen, so the message may not be on screen
        // yet.
        RecyclerView messages = chat.findViewById(R.id.chat_list);
        Device.waitFor(message, () -> {
            // Scrolls one position at a time, idling the main looper so each scrolled-to row is
            // laid out, and stops as soon as the message shows. waitFor retries the whole scan.
            for (int i = 0; i < messages.getAdapter().getItemCount() && !Device.screen(chat).contains(message); i++) {
                messages.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return Device.screen(chat).contains(message);
        });
        // Climbs from the message's view to the first ancestor holding a view with the button's
        // text, so the button clicked belongs to that message's row and not to another message.
        for (View row = Device.find(chat.getWindow().getDecorView(), message); row != null; row = (View) row.getParent()) {
            View found = Device.find(row, button);
            if (found != null) {
                found.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + button + " by " + message);
    }


}
