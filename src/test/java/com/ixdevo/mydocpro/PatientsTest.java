/*
 * Tests the patients' screens against the server: the Patients tab with its group spinner, search
 * and paging; the patient profile with its identity, files, case notes and consults; and the older
 * profile reached from a consult's eMC form. Screens are reached through Device, and other users
 * are played through Others. StandInServer's stores are reached by reflection to add or take away
 * accounts, groups and notes. Each change made to a store is undone in a finally block, so the
 * seeded data is back for the next test.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdevo.mydocpro.activities.CaseNOteViewFromProfileActivity;
import com.ixdevo.mydocpro.activities.ConsultationsActivity;
import com.ixdevo.mydocpro.activities.NewPatientProfileActivity;
import com.ixdevo.mydocpro.activities.PatientProfileActivity;
import com.ixdevo.mydocpro.activities.ProViewIdentityActivity;
import com.ixdevo.mydocpro.activities.ProfessionalChatViewActivity;
import com.ixdevo.mydocpro.activities.SpecificPatientConsultActivity;
import com.ixdevo.mydocpro.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** Issue 11: patients, patient profile, identity, eMC files, case notes, all consults (jobs 23-29). */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    @Before
    public void boot() {
        Device.boot();
    }

    /** Job 23: the Patients tab lists the doctor's patients, filters by the spinner's group, and a row opens the profile. */
    @Test
    public void patientsTabListsFiltersByGroupAndOpensAProfile() {
        Activity home = patientsTab();
        assertTrue(Device.screen(home).contains("David Ong"));
        assertTrue(Device.screen(home).contains("Emma Lee"));

        Spinner groups = home.findViewById(R.id.groupSpinner);
        groups.setSelection(2); // All Patients, Central Clinic, Skin Care Network
        // The change of group shows when a patient outside the chosen group leaves the list while
        // one inside it stays.
        Device.waitFor("the group's patients", () -> !Device.screen(home).contains("Carol Ng") && Device.screen(home).contains("Emma Lee"));
        assertFalse(Device.screen(home).contains("David Ong"));

        Device.tapText(home, "Emma Lee");
        Activity profile = Device.next(home);
        assertTrue(profile instanceof NewPatientProfileActivity);
        // The row passes the patient's id as patId; the -1 default makes a missing extra fail.
        assertEquals(42, profile.getIntent().getIntExtra("patId", -1));
    }

    /** Job 23: the menu's search; a search that matches nobody shows the empty state. */
    @Test
    public void searchFindsPatientsAndShowsTheEmptyStateForNoMatch() {
        Activity home = patientsTab();
        SearchView search = searchView(home);
        search.setIconified(false);
        // 'ong' matches only one patient's name.
        search.setQuery("ong", false);
        Device.waitFor("the match", () -> Device.screen(home).contains("David Ong") && !Device.screen(home).contains("Emma Lee"));

        search.setQuery("nobody", false);
        // The empty-state view becomes visible once no row matches.
        View empty = home.findViewById(R.id.patEmptylist);
        Device.waitFor("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertFalse(Device.screen(home).contains("David Ong"));
    }

    /** Job 23: back from a found patient's profile the list is still the search's; a cleared search gives the whole list back. */
    @Test
    public void aSearchOutlastsAProfileUntilItIsCleared() {
        Activity home = patientsTab();
        SearchView search = searchView(home);
        search.setIconified(false);
        search.setQuery("ong", false);
        Device.waitFor("the match", () -> Device.screen(home).contains("David Ong") && !Device.screen(home).contains("Emma Lee"));
        // Back from the found patient's profile, the list is reloaded and must still hold only the
        // search's match.
        assertEquals("David Ong", shownAfterAVisitTo(home, "David Ong"));

        ((Spinner) home.findViewById(R.id.groupSpinner)).setSelection(1); // Central Clinic
        // The chosen group gives exactly two patients, their names joined in screen order.
        Device.waitFor("the group", () -> "Carol Ng, David Ong".equals(names(home)));
        // The query is cleared and set again so that the search runs on the group's list, where
        // 'ong' leaves one of the two.
        search.setQuery("", false);
        search.setQuery("ong", false);
        Device.waitFor("the group's match", () -> "David Ong".equals(names(home)));
        search.setQuery("", false);
        Device.waitFor("the group again", () -> "Carol Ng, David Ong".equals(names(home)));
        // With the search cleared, a visit to a profile keeps the whole group.
        assertEquals("Carol Ng, David Ong", shownAfterAVisitTo(home, "Carol Ng"));
    }

    /** Job 23: scrolled to its end, a search's answer gets no rows of the whole list's next page. */
    @Test
    public void aSearchIsNotPagedWithTheWholeList() throws Exception {
        // The extra patients give the list a second page; their keys are above 1000, and finally
        // removes them from the server's store.
        Map<Integer, JsonObject> accounts = morePatients();
        try {
            Activity home = patientsTab();
            SearchView search = searchView(home);
            search.setIconified(false);
            search.setQuery("ong", false);
            Device.waitFor("the match", () -> "David Ong".equals(names(home)));
            // Scrolling to the end would load the next page of the whole list, but the search's
            // answer must keep its single row.
            toTheEnd(home);
            // Two settles give any next-page request time to come back before the names are read.
            Device.settle();
            Device.settle();
            assertEquals("David Ong", names(home));
        } finally {
            accounts.keySet().removeIf(id -> id > 1000);
        }
    }

    /** Job 23: a next page that the unreachable server didn't give is told, and comes at the next scroll to the end. */
    @Test
    public void aNextPageThatFailedComesAtTheNextScroll() throws Exception {
        Map<Integer, JsonObject> accounts = morePatients();
        try {
            Activity home = patientsTab();
            // The next-page request made while the server is down fails with this toast.
            StandInServer.outage(true);
            try {
                toTheEnd(home);
                Device.waitFor("the notice", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                StandInServer.outage(false);
            }
            // Each check scrolls to the end again, since the page that failed is asked for again
            // on a later scroll; it has come once the last row is the thirteenth added patient.
            Device.waitFor("the next page", () -> {
                toTheEnd(home);
                return names(home).endsWith("Patient 13");
            });
        } finally {
            accounts.keySet().removeIf(id -> id > 1000);
        }
    }

    /** Job 24: the profile tab shows the patient's profile and record. */
    @Test
    public void profileTabShowsProfileRecordContactsAndIdentities() {
        Activity profile = openPatient("Carol Ng");
        String shown = Device.screen(profile);
        assertTrue(shown, shown.contains("[txtPatName] Carol Ng"));
        assertTrue(shown, shown.contains("[etGender] female"));
        assertTrue(shown, shown.contains("[etAddress] 5 Tampines Ave 1 Singapore  529700 SG"));
        assertTrue(shown, shown.contains("[etAllergires] Penicillin"));
        assertTrue(shown, shown.contains("[etBloodType] O+"));
        assertTrue(shown, shown.contains("[etMedication] Salbutamol inhaler"));
        assertTrue(shown, shown.contains("[etWeight] 58.00 kg"));
        assertTrue(shown, shown.contains("[etHeight] 165.00 cm"));
        // BMI is weight over height squared: 58 / (1.65 × 1.65) = 58 / 2.7225 ≈ 21.30, shown as
        // 21.3.
        assertTrue(shown, shown.contains("[etBMI] 21.3"));
        assertTrue(shown, shown.contains("[etEC] +6591110041"));
        assertTrue(shown, shown.contains("[txtIDtype] Singapore NRIC"));
        assertTrue(shown, shown.contains("[txtVerified] Unverified"));
    }

    /** Job 25: an identity row opens the identity with its status. */
    @Test
    public void identityRowOpensTheIdentityWithItsStatus() {
        Activity profile = openPatient("David Ong");
        // The identity number is the text of its row, and tapping it opens that identity.
        Device.tapText(profile, "S6801234A");
        Activity identity = Device.next(profile);
        assertTrue(identity instanceof ProViewIdentityActivity);
        assertEquals("Singapore NRIC", ((AppCompatActivity) identity).getSupportActionBar().getTitle());
        assertEquals("S6801234A", ((AppCompatActivity) identity).getSupportActionBar().getSubtitle());
        assertEquals("This ID has been verified.", Device.text(identity, R.id.txtIDStatus));
    }

    /** Job 26: the FILES tab lists the patient's eMC files; one opens as a PDF, downloaded from the server. */
    @Test
    public void emcFileOpensAsPdf() throws Exception {
        Activity profile = openPatient("Carol Ng");
        // The FILES tab must be selected before its rows are on screen.
        Device.tapText(profile, "FILES");
        Device.tapText(profile, "emc-800.pdf");
        Activity viewer = Device.next(profile);
        assertTrue(viewer instanceof WebViewActivity);
        assertEquals("pdf", viewer.getIntent().getStringExtra("filetype"));
        // The download lands in a folder under the external storage directory, and its length
        // stays 0 until it has been written.
        File pdf = new File(Environment.getExternalStorageDirectory(), "MyDocPro/emc-800.pdf");
        Device.waitFor("the PDF", () -> pdf.length() > 0);
        // Read as ISO-8859-1, every byte maps to one char, so the check sees the file's real first
        // bytes, the %PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** Job 27: a received case note shows its revision, diagnoses and participants; "go to consult" opens its chat. */
    @Test
    public void caseNoteShowsTheRevisionAndGoesToItsConsult() {
        Activity home = patientsTab();
        Device.tapText(home, "Emma Lee");
        Activity profile = Device.next(home);
        Device.tapText(profile, "Case Notes");
        // The case notes load separately, and the author's name in emcID shows that they have
        // come.
        Device.waitFor("the case notes", () -> Device.screen(profile).contains("[emcID] Dr Alice Tan"));
        Device.tapText(profile, "Dr Alice Tan");
        Activity note = Device.next(profile);
        assertTrue(note instanceof CaseNOteViewFromProfileActivity);
        Device.waitFor("the case note", () -> Device.screen(note).contains("Rash"));
        String shown = Device.screen(note);
        assertTrue(shown, shown.contains("[txt_prstng_complaint] Itchy rash on both arms"));
        assertTrue(shown, shown.contains("[txtSelectDiagnosis] Dermatitis, unspecified"));
        assertTrue(shown, shown.contains("[txtprivate_notes_pat] Contact dermatitis, likely from a new soap."));
        assertTrue(shown, shown.contains("[professional_name] Ms Emma Lee"));
        assertTrue(shown, shown.contains("[professional_name] Dr Alice Tan"));

        // gotoConsult hands back through the note and the profile, and home then starts the
        // consult's chat.
        Device.tap(note, R.id.gotoConsult);
        Device.returnResult(note, profile);
        Device.returnResult(profile, home);
        Activity chat = Device.next(home);
        assertTrue(chat instanceof ProfessionalChatViewActivity);
        Device.waitFor("the consult's messages", () -> Device.screen(chat).contains("I have an itchy rash on both arms."));
    }

    /**
     * Job 27: a note whose consult is gone shows the server's message; another doctor's note opens when the server no
     * longer lists it, and shows the server's message once the patient has left the doctor's groups.
     */
    @Test
    public void caseNotesTheServerNoLongerGivesShowItsAnswer() throws Exception {
        // With the patient's token, two new consults are made, one with account 11 and one with
        // account 12.
        String david = Others.token("david.ong@patients.example");
        int mine = consult(david, 11), his = consult(david, 12);
        // Each doctor writes a case note on his own consult, with his own token.
        Others.server("seed-token-doctor-11", "POST", "api/v2/casenotes", "episode_id=" + mine + "&consult_for=Cough");
        Others.server(Others.token("dr.lim@mydocpro.example"), "POST", "api/v2/casenotes", "episode_id=" + his + "&consult_for=Cough");
        // Deleting the first consult leaves its case note pointing to an episode that is gone.
        Others.server(david, "DELETE", "api/v2/accounts/episodes/" + mine, null);
        // These are the server's live stores, so changing the maps changes what it answers at
        // once; the groups are kept so they can be restored.
        Map<Integer, JsonObject> notes = serverData("caseNotes");
        JsonObject account = serverAccount(41);
        JsonElement groups = account.get("groups");
        try {
            Activity profile = openPatient("David Ong");
            Device.tapText(profile, "Case Notes");
            Device.waitFor("the case notes", () -> Device.screen(profile).contains("[emcID] Dr Ben Lim"));
            // Opening account 11's note now gets 'Episode not found.' as a toast, with no dialog.
            Activity note = openNote(profile, "Dr Alice Tan");
            Device.waitFor("the server's answer", () -> "Episode not found.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(Device.dialog());
            // The note screen is closed and its result handed back before the next note is opened.
            note.finish();
            Device.returnResult(note, profile);

            // With both notes gone from the store, account 12's note still opens and shows its
            // content.
            notes.remove(mine);
            notes.remove(his);
            note = openNote(profile, "Dr Ben Lim");
            View content = note.findViewById(R.id.RootView);
            Device.waitFor("the answer", () -> content.getVisibility() == View.VISIBLE);
            assertNull(Device.dialog());
            note.finish();
            Device.returnResult(note, profile);

            // An empty groups array takes the patient out of every group, so the server refuses
            // the note.
            account.add("groups", new JsonArray());
            note = openNote(profile, "Dr Ben Lim");
            Device.waitFor("the server's answer", () -> "This patient is not in your groups.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(Device.dialog());
        } finally {
            // Restores the groups, removes the notes again in case the test stopped before that,
            // and deletes the second consult.
            account.add("groups", groups);
            notes.remove(mine);
            notes.remove(his);
            Others.server(david, "DELETE", "api/v2/accounts/episodes/" + his, null);
        }
    }

    /** Job 28: "All consultations" lists the patient's consults, also one with another doctor of the group that the app doesn't hold. */
    @Test
    public void allConsultationsListsThePatientsConsults() {
        String carol = Others.token("carol.ng@patients.example");
        // The patient makes a consult with account 12, which the home doctor is not in; this time
        // the body is JSON.
        JsonObject cough = Others.server(carol, "POST", "api/v2/accounts/episodes",
                "{\"type\":\"diary\",\"subject\":\"Carol Ng: cough\",\"participants\":[\"12\"]}").getAsJsonObject("data");
        // The patient sends a first message into the new consult's chat over the socket.
        new Others.Peer(carol).say(cough.get("chat_id_username").getAsString(), "I have a dry cough.");
        try {
            Activity profile = openPatient("Carol Ng");
            Device.tapText(profile, "All consultations");
            Activity consults = Device.next(profile);
            assertTrue(consults instanceof SpecificPatientConsultActivity);
            Device.waitFor("the consults", () -> Device.screen(consults).contains("Carol Ng: fever")
                    && Device.screen(consults).contains("Carol Ng: cough"));
            // Another patient's consult must not be in this patient's list.
            assertFalse(Device.screen(consults).contains("Emma Lee: rash"));
        } finally {
            // The consult is deleted in finally, so other tests keep the seeded list.
            Others.server(carol, "DELETE", "api/v2/accounts/episodes/" + cough.get("id").getAsInt(), null);
        }
    }

    /**
     * Job 29: from a consult's chat, its settings, the eMC form's patient: the older profile with the consult count;
     * "all consults" opens ConsultationsActivity, whose consult opens the chat.
     */
    @Test
    public void olderPatientProfileOpensTheConsultations() {
        Activity patient = olderProfile(emcForCarol());
        // The count comes from the server, so it is waited for.
        Device.waitFor("the consult count", () -> "1".equals(Device.text(patient, R.id.txtConsultsCount)));
        String shown = Device.screen(patient);
        // The birth date, stored as year-month-day, is shown as day, short month and year:
        // 1990-01-15 becomes 15 Jan 1990.
        assertTrue(shown, shown.contains("[txtPatientBday] 15 Jan 1990"));
        assertTrue(shown, shown.contains("[txtGrpName] Central Clinic Identities"));

        Device.tap(patient, R.id.llAllConsults);
        Activity consults = Device.next(patient);
        assertTrue(consults instanceof ConsultationsActivity);
        Device.waitFor("the consult", () -> Device.screen(consults).contains("Carol Ng: fever"));
        assertEquals("Consults", ((AppCompatActivity) consults).getSupportActionBar().getTitle());
        Device.tapText(consults, "Carol Ng: fever");
        assertTrue(Device.next(consults) instanceof ProfessionalChatViewActivity);
    }

    /** Job 29: the older profile says when it can't be loaded, and leaves out a birth date that isn't year-month-day. */
    @Test
    public void olderPatientProfileThatCannotLoadOrReadTheBirthDate() throws Exception {
        Activity emc = emcForCarol();
        StandInServer.outage(true);
        try {
            // The older profile is opened while the server is down; the toast tells of the failed
            // load, and the progress bar must then be hidden, not left spinning.
            Activity patient = olderProfile(emc);
            Device.waitFor("the loading error", () -> "Could not load the data.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, patient.findViewById(R.id.patProgressBar).getVisibility());
            // The screen is closed and backed out of before the outage ends, so the next opening
            // loads afresh.
            patient.finish();
            Device.back(patient);
        } finally {
            StandInServer.outage(false);
        }

        String carol = Others.token("carol.ng@patients.example");
        // The birth date is stored as day/month/year, which the profile leaves out; finally puts
        // back 1990-01-15.
        Others.server(carol, "PUT", "api/v2/accounts/40", "{\"birthdate\":\"15/01/1990\"}");
        try {
            Activity patient = olderProfile(emc);
            Device.waitFor("the consult count", () -> "1".equals(Device.text(patient, R.id.txtConsultsCount)));
            // The birth date field is empty instead of showing the date it could not read.
            assertEquals("", Device.text(patient, R.id.txtPatientBday));
        } finally {
            Others.server(carol, "PUT", "api/v2/accounts/40", "{\"birthdate\":\"1990-01-15\"}");
        }
    }

    /** Job 24: a profile the server refuses (the patient has left the doctor's groups) shows the server's message. */
    @Test
    public void aRefusedProfileShowsTheServersMessage() throws Exception {
        Activity home = patientsTab();
        JsonObject david = serverAccount(41);
        JsonElement groups = david.get("groups");
        // With no groups, the patient is not in the doctor's groups and the server refuses the
        // profile.
        david.add("groups", new JsonArray());
        try {
            Device.tapText(home, "David Ong");
            Activity profile = Device.next(home);
            // The request has finished once the progress bar is gone.
            Device.waitFor("the answer", () -> profile.findViewById(R.id.patMyProfProgressBar).getVisibility() == View.GONE);
            assertEquals("This patient is not in your groups.", ShadowToast.getTextOfLatestToast());
            // A refused profile must not show the patient's identity number.
            assertFalse(Device.screen(profile).contains("S6801234A"));
        } finally {
            david.add("groups", groups);
        }
    }

    private static Activity patientsTab() {
        // Opens the Patients tab of Device.home() and waits for a patient from the server, so
        // callers get a loaded list.
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_patients);
        Device.waitFor("the patients", () -> Device.screen(home).contains("Carol Ng"));
        return home;
    }

    /** Carol's consult's settings, Issue eMC: the eMC form. */
    private static Activity emcForCarol() {
        // From the consult's chat, Group info (edit_group) gives the consult's settings, whose eMC
        // button shows once they have loaded.
        Activity home = Device.home();
        Device.waitFor("the consults", () -> Device.screen(home).contains("Carol Ng: fever"));
        Device.tapText(home, "Carol Ng: fever");
        Activity chat = Device.next(home);
        Device.settle();
        shadowOf(chat).clickMenuItem(R.id.edit_group);
        Activity settings = Device.next(chat);
        Device.waitFor("the eMC button", () -> settings.findViewById(R.id.btnIssueEmc).getVisibility() == View.VISIBLE);
        Device.tap(settings, R.id.btnIssueEmc);
        return Device.next(settings);
    }

    /** The eMC form's patient: the older profile. */
    private static Activity olderProfile(Activity emc) {
        ((View) emc.findViewById(R.id.patient_avatar).getParent()).performClick();
        // The click above is on the avatar's parent, the row that opens the older profile.
        Activity patient = Device.next(emc);
        assertTrue(patient instanceof PatientProfileActivity);
        return patient;
    }

    private static Activity openPatient(String name) {
        Activity home = patientsTab();
        Device.tapText(home, name);
        Activity profile = Device.next(home);
        // [etGender] appears once the profile's data has loaded.
        Device.waitFor("the profile", () -> Device.screen(profile).contains("[etGender]"));
        return profile;
    }

    /** The patients the list shows, once it has its answer after the doctor opened this one's profile and came back. */
    private static String shownAfterAVisitTo(Activity home, String name) {
        // The profile is finished and backed out of at once, and then the list waits for its
        // reload to end.
        Device.tapText(home, name);
        Activity profile = Device.next(home);
        profile.finish();
        Device.back(profile);
        // Once the list's progress bar is gone, its rows are the answer to the reload.
        Device.waitFor("the list again", () -> home.findViewById(R.id.patProgressBar).getVisibility() == View.GONE);
        return names(home);
    }

    private static String names(Activity home) {
        // Patient rows show in Device.screen as lines that start with two spaces and [docName];
        // the 12-character prefix is cut off, so '  [docName] Patient 13' gives 'Patient 13', and
        // the names are joined with ', '.
        return Device.screen(home).lines().filter(line -> line.startsWith("  [docName] ")).map(line -> line.substring(12))
                .collect(Collectors.joining(", "));
    }

    /** The patients list scrolled to its last row, and a swipe on past it. */
    private static void toTheEnd(Activity home) {
        // Scrolls to the last row and then on past it by one list height, idling the main looper
        // after each step so the list's scroll listeners run.
        RecyclerView list = home.findViewById(R.id.rvPatientsList);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Thirteen more patients of Central Clinic on the server (Patient 1 to 13), so that the list has a second page. */
    private static Map<Integer, JsonObject> morePatients() throws ReflectiveOperationException {
        Map<Integer, JsonObject> accounts = serverData("accounts");
        for (int i = 1; i <= 13; i++) {
            // Each added patient is a deep copy of account 41, so it shares that account's groups;
            // only the id (1001 to 1013), the name and the e-mail address differ.
            JsonObject patient = accounts.get(41).deepCopy();
            patient.addProperty("id", 1000 + i);
            patient.addProperty("first_name", "Patient");
            patient.addProperty("last_name", String.valueOf(i));
            patient.addProperty("email", "patient" + i + "@patients.example");
            accounts.put(1000 + i, patient);
        }
        // The map returned is the server's own, which callers use to remove these patients again.
        return accounts;
    }

    /** A new consult of the patient (by token) with this doctor; its id. */
    private static int consult(String patient, int doctor) {
        // The answer's data.id is the new episode's id; the doctor's id is sent as a JSON string.
        return Others.server(patient, "POST", "api/v2/accounts/episodes", "{\"type\":\"diary\",\"subject\":\"Cough\",\"participants\":[\""
                + doctor + "\"]}").getAsJsonObject("data").get("id").getAsInt();
    }

    /** Taps the case note of this doctor in the profile's Case Notes tab: the case note screen. */
    private static Activity openNote(Activity profile, String doctor) {
        Device.tapText(profile, doctor);
        Activity note = Device.next(profile);
        assertTrue(note instanceof CaseNOteViewFromProfileActivity);
        return note;
    }

    private static SearchView searchView(Activity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }


    /** The stand-in server's stored account (the test's hand on the backend's data). */
    private static JsonObject serverAccount(int id) throws ReflectiveOperationException {
        return serverData("accounts").get(id);
    }

    /** One of the stand-in server's stores by id, such as its accounts or case notes. */
    @SuppressWarnings("unchecked")
    private static Map<Integer, JsonObject> serverData(String name) throws ReflectiveOperationException {
        // The static field current holds the running server, its store field holds the data, and
        // the named field of the store's class holds the map; a wrong name throws
        // NoSuchFieldException.
        Object server = field(StandInServer.class, null, "current");
        Object store = field(StandInServer.class, server, "store");
        // The cast is unchecked, so the named field must hold a map from ids to JSON objects.
        return (Map<Integer, JsonObject>) field(store.getClass(), store, name);
    }

    private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the private fields be read.
        field.setAccessible(true);
        return field.get(of);
    }
}
