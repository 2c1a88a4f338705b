/*
 * Robolectric tests that drive the doctor's profile, its editor, the specialty picker, the
 * password change and the help pages through real Activities, asserting on text, toasts, dialogs
 * and results. StandInServer.outage is switched on around single steps to force failing server
 * calls, always inside try/finally so an assertion that throws can't leave the outage on for later
 * steps. The private helpers profile, changePassword, save and row do the shared navigation: they
 * open the More tab, reach a screen and find list rows by their visible text.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Issue 14: my profile and account (jobs 31-34). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void boot() {
        // Runs before every test, so each test's navigation begins only after Device.boot.
        Device.boot();
    }

    /** Job 31: the profile from the More tab, its editor (names, statement, calling code, picture), saved. */
    @Test
    public void editTheProfile() throws Exception {
        Activity home = Device.home();
        Activity profile = profile(home);
        // Read before any edit so the last assertion can check that uploading a picture changed
        // the stored image URL.
        String avatar = SessionHolder.getUserData().getAccount().getImage_url();
        assertTrue(shadowOf(profile).clickMenuItem(R.id.btnedit));
        Activity editor = Device.next(profile);
        // The editor opens with the current calling code and number filled in; the number stays
        // unchanged and the calling code is switched below.
        assertEquals("+65", Device.text(editor, R.id.btnCountryCode));
        assertEquals("61234567", Device.text(editor, R.id.etMobileNumber));

        Device.type(editor, R.id.etFirstName, "Alicia");
        Device.type(editor, R.id.etStatement, "Family doctor and travel medicine.");
        Device.tap(editor, R.id.btnCountryCode);
        Activity codes = Device.next(editor);
        // The search box is the action view of the toolbar's search item; setQuery with submit
        // false only filters, and settle lets the filtered list appear before the row is looked
        // up.
        SearchView search = (SearchView) ((Toolbar) codes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("malay", false);
        Device.settle();
        row(codes, "Malaysia").performClick();
        Device.returnResult(codes, editor);
        assertEquals("+60", Device.text(editor, R.id.btnCountryCode));

        Device.tap(editor, R.id.addPhoto);
        Device.pick("Choose from Gallery");
        // The gallery intent is only recorded, not run; receiveResult plays back RESULT_OK with a
        // file Uri, as a gallery would.
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        assertTrue(shadowOf(editor).clickMenuItem(R.id.btnSave));
        // The save goes to the server, so the editor is returned to the profile only once it is
        // finishing, that is once the save has been answered.
        Device.waitFor("the save", editor::isFinishing);
        Device.returnResult(editor, profile);
        Device.waitFor("the saved profile", () -> Device.screen(profile).contains("travel medicine"));
        assertEquals("Dr Alicia Tan", Device.text(profile, R.id.profile_name));
        // The new calling code and the unchanged number are joined with no space: "+60" and
        // "61234567" give "+6061234567".
        assertTrue(Device.text(profile, R.id.practice_place_text_view_value).endsWith("+6061234567"));
        assertNotEquals(avatar, SessionHolder.getUserData().getAccount().getImage_url());
    }

    /**
     * Job 32: the specialties row of the editor, a specialty ticked and saved, back in the editor and the profile.
     * The editor, left once unsaved, still gets the profile's lists when opened again.
     */
    @Test
    public void pickSpecialties() {
        Activity profile = profile(Device.home());
        assertTrue(shadowOf(profile).clickMenuItem(R.id.btnedit));
        // The first editor is opened and left through Up without saving, so the second opening
        // checks that the editor still receives the profile's lists.
        Activity left = Device.next(profile);
        assertTrue(shadowOf(left).clickMenuItem(android.R.id.home));
        Device.returnResult(left, profile);
        assertTrue(shadowOf(profile).clickMenuItem(R.id.btnedit));
        Activity editor = Device.next(profile);
        // The languages are shown joined by commas with no spaces.
        assertEquals("English,Mandarin", Device.text(editor, R.id.txtLang));
        Device.tap(editor, R.id.txtSpl);
        Activity specialties = Device.next(editor);
        View dermatology = row(specialties, "Dermatology");
        // The click goes to the row's checkbox, not the row itself, since ticking is what the save
        // reads.
        dermatology.findViewById(R.id.cb_SpecandLang).performClick();
        assertTrue(shadowOf(specialties).clickMenuItem(R.id.btnSave));
        Device.returnResult(specialties, editor);
        // The newly ticked specialty is appended after the one the profile already had.
        assertEquals("General Practice,Dermatology", Device.text(editor, R.id.txtSpl));
        assertTrue(shadowOf(editor).clickMenuItem(android.R.id.home));
        Device.returnResult(editor, profile);
        // The profile reloads after the editor returns, so the text is polled instead of read
        // once.
        Device.waitFor("the new specialty", () -> Device.text(profile, R.id.txtSpl).equals("General Practice,Dermatology"));
    }

    /** Job 32 (the third doctor): a save that does not reach the server, then another tick and a save keep both. */
    @Test
    public void pickSpecialtiesAgainAfterASaveFails() throws Exception {
        Activity splash = Device.launch();
        Device.returnResult(Device.logIn(splash, "dr.wong@mydocpro.example", "Doctor#2024"), splash);
        Activity profile = profile(Device.next(splash));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.btnedit));
        Activity editor = Device.next(profile);
        Device.tap(editor, R.id.txtSpl);
        Activity specialties = Device.next(editor);
        row(specialties, "Dermatology").findViewById(R.id.cb_SpecandLang).performClick();
        // Only the first save of the picker falls in the outage; finally turns it off again before
        // any assertion that follows.
        StandInServer.outage(true);
        try {
            assertTrue(shadowOf(specialties).clickMenuItem(R.id.btnSave));
            Device.settle();
        } finally {
            StandInServer.outage(false);
        }
        // A failed save leaves the picker open with Dermatology still ticked, so the next save
        // must carry both ticks.
        assertFalse(specialties.isFinishing());
        row(specialties, "Psychiatry").findViewById(R.id.cb_SpecandLang).performClick();
        assertTrue(shadowOf(specialties).clickMenuItem(R.id.btnSave));
        Device.returnResult(specialties, editor);
        // The existing specialty comes first, then the ticked ones in the order they were ticked.
        assertEquals("Paediatrics,Dermatology,Psychiatry", Device.text(editor, R.id.txtSpl));
    }

    /**
     * Job 31: after a save, a profile that can't be loaded again says so, and its editor stays shut (it would get no
     * specialties or languages, and saving them would clear them).
     */
    @Test
    public void aProfileThatCannotLoadSaysSoAndKeepsTheEditorShut() throws Exception {
        Activity profile = profile(Device.home());
        assertTrue(shadowOf(profile).clickMenuItem(R.id.btnedit));
        Activity editor = Device.next(profile);
        // A save with nothing changed, used only to bring the profile's reload after a save into
        // play.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.btnSave));
        Device.waitFor("the save", editor::isFinishing);
        // The outage starts after the save has finished, so only the profile's reload on return
        // fails.
        StandInServer.outage(true);
        try {
            Device.returnResult(editor, profile);
            Device.waitFor("the loading error", () -> "Could not load the data.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.outage(false);
        }
        // The edit item stays disabled because the failed load left no specialties or languages to
        // hand to the editor.
        assertFalse(((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btnedit).isEnabled());
    }

    /**
     * Job 33: the second doctor changes the password from the More tab; the stored session still signs in, and
     * after logging out the new password logs in.
     */
    @Test
    public void changeThePassword() {
        Activity splash = Device.launch();
        Device.returnResult(Device.logIn(splash, "dr.lim@mydocpro.example", "Doctor#2024"), splash);
        Activity home = Device.next(splash);
        Activity screen = changePassword(home, "Doctor#2024", "Heart#2025", "Heart#2025");
        Device.waitFor("the change", screen::isFinishing);
        assertEquals("Password updated.", ShadowToast.getTextOfLatestToast());

        // With the session stored, a fresh launch goes straight to ProfessionalEpisodeActivity
        // instead of the login.
        Activity restarted = Device.next(Device.launch());
        assertTrue(restarted instanceof ProfessionalEpisodeActivity);
        Device.tap(restarted, R.id.navigation_more);
        Device.settle();
        Device.exitOf(() -> {
            Device.tap(restarted, R.id.btnLogout);
            // This condition is never true, so the block can only end through the exit that
            // Device.exitOf waits for when the logout runs.
            Device.waitFor("the logout", () -> false);
        });
        // As at the logins above, a login activity that is finishing means the credentials were
        // accepted.
        assertTrue(Device.logIn(Device.launch(), "dr.lim@mydocpro.example", "Heart#2025").isFinishing());
    }

    /**
     * Job 33's checks: empty fields, the password rule, a confirmation that differs, a wrong current password, a
     * change that does not reach the server.
     */
    @Test
    public void passwordErrors() throws Exception {
        Activity home = Device.home();
        // All three fields are empty; the checks read the errors set on the current and
        // confirmation fields.
        Activity screen = changePassword(home, "", "", "");
        assertEquals("Required", ((EditText) screen.findViewById(R.id.editTextOldPass)).getError());
        assertEquals("Required", ((EditText) screen.findViewById(R.id.editTextCnfPass)).getError());

        // "short1" has six characters, under the required eight, though it has a letter and a
        // digit.
        save(screen, "Doctor#2024", "short1", "short1");
        assertEquals("The new password needs at least 8 characters, with a letter and a digit.", Device.dialogText());
        // Each dialog is dismissed so the next save can show its own message.
        Device.answer(DialogInterface.BUTTON_POSITIVE);

        save(screen, "Doctor#2024", "Heart#2025", "Heart#2026");
        assertEquals("Please enter the same password", Device.dialogText());
        Device.answer(DialogInterface.BUTTON_POSITIVE);

        // A wrong current password passes the local checks and is refused by the server, so the
        // answer comes as a toast and the screen stays open.
        save(screen, "Wrong#2024", "Heart#2025", "Heart#2025");
        Device.waitFor("the server's answer", () -> "The current password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        StandInServer.outage(true);
        try {
            save(screen, "Doctor#2024", "Heart#2025", "Heart#2025");
            Device.waitFor("the failure", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.outage(false);
        }
        // A failed call shows only a toast, with no dialog left open.
        assertNull(Device.dialog());
        assertFalse(screen.isFinishing());
    }

    /**
     * Job 34: the help, privacy policy and terms rows open their pages in the app's web view; a page whose
     * certificate fails (here an expired one) is not loaded, OK on the notice included.
     */
    @Test
    public void helpPages() {
        Activity home = Device.home();
        Device.tap(home, R.id.navigation_more);
        Device.settle();
        // Each title and URL pair lines up by index with the row ids below.
        String[][] rows = {{"Help", "https://support.clinic.example/"}, {"Privacy Policy", "https://clinic.example/privacy-policy/"},
                {"Terms of Use", "https://clinic.example/terms-and-conditions/"}};
        int[] ids = {R.id.btnSupport, R.id.btnPolicy, R.id.btnterms};
        // After the loop this holds the last page opened, the terms page, whose web view gets the
        // certificate check.
        AppCompatActivity page = null;
        for (int i = 0; i < ids.length; i++) {
            Device.tap(home, ids[i]);
            page = (AppCompatActivity) Device.next(home);
            assertEquals(rows[i][0], page.getSupportActionBar().getTitle());
            assertEquals(rows[i][1], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        WebView web = page.findViewById(R.id.webView);
        List<String> answers = new ArrayList<>();
        // Records each decision instead of acting on it, so the test can see what the app chose.
        SslErrorHandler certificateCheck = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Calls the web view client the page installed directly, with an expired certificate for
        // the terms URL.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, certificateCheck, new SslError(SslError.SSL_EXPIRED,
                new SslCertificate("clinic.example", "Clinic CA", "01/01/2020", "01/01/2021"), rows[2][1]));
        assertTrue(Device.dialogText(), Device.dialogText().startsWith("The certificate has expired."));
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        // Only cancel is recorded: pressing the positive button on the notice still does not load
        // the page.
        assertEquals(List.of("cancel"), answers);
    }

    /** A small picture in the device's files, as the gallery would hand it over. */
    private static File picture() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x3366cc);
        // Written to the app's files directory so the Uri built from it points to a file inside
        // the app's files; a second call replaces the same file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "portrait.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static Activity changePassword(Activity home, String current, String password, String confirmation) {
        Device.tap(home, R.id.navigation_more);
        Device.settle();
        Device.tap(home, R.id.btnChangePassword);
        Activity screen = Device.next(home);
        // Already performs the first save, so callers assert on that outcome and use save for
        // further attempts on the same screen.
        save(screen, current, password, confirmation);
        return screen;
    }

    private static void save(Activity screen, String current, String password, String confirmation) {
        // Every field is typed, empty strings included, so text left from an earlier attempt is
        // replaced.
        Device.type(screen, R.id.editTextOldPass, current);
        Device.type(screen, R.id.editTextNewPass, password);
        Device.type(screen, R.id.editTextCnfPass, confirmation);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.btnSave));
        // Lets the work started by the menu click run before callers assert on dialogs or errors.
        Device.settle();
    }

    private static Activity profile(Activity home) {
        Device.tap(home, R.id.navigation_more);
        Device.settle();
        Device.tap(home, R.id.btnProfile);
        Activity profile = Device.next(home);
        // The profile counts as loaded once the screen's text contains the languages marker; tests
        // read fields only after this.
        Device.waitFor("the profile", () -> Device.screen(profile).contains("[txtLang]"));
        return profile;
    }


    /** The row of a list that shows this text. */
    private static View row(Activity screen, String text) {
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array slot.
        View[] found = new View[1];
        Device.waitFor("a row " + text, () -> (found[0] = Device.find(screen.getWindow().getDecorView(), text)) != null);
        // The row is taken to be the direct parent of the view that shows the text.
        return (View) found[0].getParent();
    }

}
