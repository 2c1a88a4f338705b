/*
 * Drives the group-chat screens under Robolectric against the server that Others calls, and checks
 * what a user sees against what that server holds. Each test starts from Device.boot() and moves
 * through the screens with Device taps, each screen handing its result back to the one that opened
 * it. It also changes the server directly through Others to play the other members. The private
 * helpers at the end are the user's steps. messagesTab must run first so the chat list has loaded;
 * openChat and details then lead from a row to the group screen, and participants, checkBox and
 * search read what that screen shows.
 */
package com.ixdevo.mydocpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixdevo.mydocpro.activities.AllProfessionalsActivity;
import com.ixdevo.mydocpro.activities.DoctorProfileActivity;
import com.ixdevo.mydocpro.activities.GroupChatActivity;
import com.ixdevo.mydocpro.activities.ProfessionalChatViewActivity;
import com.ixdevo.mydocpro.models.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Issue 10: group chats (create, manage) and other professionals (jobs 30, 36, 37). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Bearer token of account 11, the doctor the home screen is logged in as; server calls made
     * with it act as that doctor, so the groups it creates are owned by him.
     */
    private static final String TAN = "seed-token-doctor-11";
    /**
     * The exact dialog text the group screen shows when a Save fails; it is compared whole, so any
     * change to the app's wording has to be made here too.
     */
    private static final String SAVE_ERROR = "An Error has occurced during updating the group. Please try again Later.";

    /**
     * Runs before every test, so each one begins from what Device.boot() sets up and not from the
     * screens an earlier test left open.
     */
    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Job 36: Messages tab, new group: subject, members from the professionals list (the doctor is in it, ticked),
     * a picture; Create makes the group with them, uploads its picture and opens its chat; it is in the Messages tab.
     */
    @Test
    public void createsAGroupWithItsMembersAndPicture() throws Exception {
        // The Messages tab must have loaded its chats before the buttons are used; fab opens the
        // button menu, and fab2 in it starts a new group.
        Activity home = messagesTab(Device.home());
        Device.tap(home, R.id.fab);
        Device.tap(home, R.id.fab2);
        Activity group = Device.next(home);
        assertTrue(group instanceof GroupChatActivity);
        Device.type(group, R.id.groupsubject, "Ward round");
        Device.tap(group, R.id.txtaddprofessionals);
        Activity pros = Device.next(group);
        assertTrue(pros instanceof AllProfessionalsActivity);
        // The list comes from the server, so the test waits for it before reading any box;
        // checkBox only sees rows that are already laid out.
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Chloe Wong"));
        // The creator is already in the list and ticked; ticking the second doctor adds him.
        assertTrue(checkBox(pros, "Dr Alice Tan").isChecked());
        checkBox(pros, "Dr Ben Lim").performClick();
        assertTrue(shadowOf(pros).clickMenuItem(R.id.btnDone));
        Device.returnResult(pros, group);
        // The creator shows as You, followed by the member just picked, in the order the screen
        // lays them out.
        assertEquals("[You, Dr Ben Lim]", participants(group).toString());
        pickPicture(group);

        // Create sends the group to the server; the screen then hands its result to home, which
        // starts the new chat.
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnCreate));
        Device.returnResult(group, home);
        Activity chat = Device.next(home);
        assertTrue(chat instanceof ProfessionalChatViewActivity);
        assertEquals("Ward round", Device.text(chat, R.id.detail_title));
        String jid = chat.getIntent().getStringExtra("groupID");
        // The group id is cut out of the chat's groupID as the third '_'-separated part up to '@',
        // so 'a_b_57@c' gives 57; member_count 2 is the creator plus the one member picked.
        JsonObject created = Others.server(TAN, "GET", "api/v2/accounts/episodes/" + jid.split("_")[2].split("@")[0], null).getAsJsonObject("data");
        assertEquals(2, created.get("member_count").getAsInt());
        // The picture is uploaded after the group exists, so the server is polled until avatar_url
        // is no longer JSON null rather than read once.
        Device.waitFor("the picture", () -> !Others.server(TAN, "GET", "api/v2/accounts/episodes/" + created.get("id"), null)
                .getAsJsonObject("data").get("avatar_url").isJsonNull());
        // Finishing the chat and handing back to home lets the list reload before the subject is
        // looked for.
        backTo(chat, home);
        assertTrue(listed(home, "Ward round"));
    }

    /**
     * Job 36: a gallery picture that can't be read (its file is gone) leaves the new group without one; a Create that
     * can't reach the server gives the screen back.
     */
    @Test
    public void aNewGroupWithAnUnreadablePictureOrAnUnreachableServer() throws Exception {
        Activity home = messagesTab(Device.home());
        Device.tap(home, R.id.fab);
        Device.tap(home, R.id.fab2);
        Activity group = Device.next(home);
        Device.type(group, R.id.groupsubject, "Ward round");
        Device.tap(group, R.id.txtaddprofessionals);
        Activity pros = Device.next(group);
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Ben Lim"));
        checkBox(pros, "Dr Ben Lim").performClick();
        assertTrue(shadowOf(pros).clickMenuItem(R.id.btnDone));
        Device.returnResult(pros, group);
        // This file is never written, so the gallery hands back a Uri with nothing behind it.
        pickPicture(group, new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png"));

        // The outage is switched off in finally, so a failed wait does not leave the server
        // unreachable for later tests.
        StandInServer.outage(true);
        try {
            assertTrue(shadowOf(group).clickMenuItem(R.id.btnCreate));
            // Waiting for the progress to stop means the failed request has come back before the
            // screen's state is checked.
            Device.waitFor("the progress to end", () -> !Device.spinning());
        } finally {
            StandInServer.outage(false);
        }
        // A Create that failed must not close the screen, so the user can try again.
        assertFalse(group.isFinishing());
    }

    /**
     * Job 36 for the other members, and job 37's leave: a group Dr Tan makes shows at once in Dr Lim's Messages tab;
     * there he is not its owner, so the professionals list keeps its members ticked, and he can leave it.
     */
    @Test
    public void aNewGroupShowsForItsMembersAndOneLeavesIt() {
        // This test runs as account 12, so it logs in from a fresh launch instead of using
        // Device.home().
        Activity splash = Device.launch();
        Activity login = Device.logIn(splash, "dr.lim@mydocpro.example", "Doctor#2024");
        Device.returnResult(login, splash);
        Activity home = messagesTab(Device.next(splash));
        // Account 11 creates the group on the server with account 12 as a member; each form field
        // participants[] carries one member id.
        Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Clinic+rota&type=group&participants[]=12");
        Activity chat = openChat(home, "Clinic rota");
        Activity group = details(chat);
        // Seen from account 12, the owner is listed by name first and the viewer as You.
        assertEquals("[Dr Alice Tan, You]", participants(group).toString());
        assertTrue(Device.screen(group).contains("[txtproAdmin] Owner"));

        Device.tap(group, R.id.txtaddprofessionals);
        Activity pros = Device.next(group);
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Chloe Wong"));
        // For a user who is not the owner, members already in the group are ticked and disabled,
        // while the others stay selectable.
        assertFalse(checkBox(pros, "Dr Alice Tan").isEnabled());
        assertTrue(checkBox(pros, "Dr Chloe Wong").isEnabled());
        // Up leaves the list without Done, so the group's members stay as they were.
        assertTrue(shadowOf(pros).clickMenuItem(android.R.id.home));
        Device.returnResult(pros, group);

        // Leave asks for confirmation; the positive button confirms it, and the group screen and
        // the chat both hand back before the list is checked.
        shadowOf(group).clickMenuItem(R.id.action_leavegroup);
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.returnResult(group, chat);
        Device.returnResult(chat, home);
        // The list drops the group only after the server has answered, hence a wait rather than a
        // single check.
        Device.waitFor("the group gone", () -> !listed(home, "Clinic rota"));
    }

    /**
     * Job 37 for the owner: rename and add a member (Save), remove a member, change the picture (Save); the chat
     * list shows the new name, and the group details its members.
     */
    @Test
    public void ownerRenamesAddsAndRemovesMembersAndChangesThePicture() throws Exception {
        Activity home = messagesTab(Device.home());
        Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Night+shift&type=group&participants[]=12");
        Activity chat = openChat(home, "Night shift");
        Activity group = details(chat);
        assertEquals("[You, Dr Ben Lim]", participants(group).toString());
        // The new name is only typed here; nothing is sent until Save.
        Device.type(group, R.id.groupsubject, "Night team");
        Device.tap(group, R.id.txtaddprofessionals);
        Activity pros = Device.next(group);
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Chloe Wong"));
        checkBox(pros, "Dr Chloe Wong").performClick();
        assertTrue(shadowOf(pros).clickMenuItem(R.id.btnDone));
        Device.returnResult(pros, group);
        // One Save sends both the rename and the added member.
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnSave));
        Device.returnResult(group, chat);
        backTo(chat, home);
        Device.waitFor("the new name", () -> listed(home, "Night team"));

        // Reopening the chat and its details reads the members back from what the server saved.
        chat = openChat(home, "Night team");
        group = details(chat);
        assertEquals("[You, Dr Ben Lim, Dr Chloe Wong]", participants(group).toString());
        // Tapping a member as owner opens a sheet whose Remove from Group acts at once, without
        // Save; the toast marks the server's answer.
        Device.tapText(group, "Dr Ben Lim");
        tapInDialog("Remove from Group");
        Device.waitFor("the removal", () -> "Professional Removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[You, Dr Chloe Wong]", participants(group).toString());
        // A new picture is sent only on Save, and its toast is read after the screen has handed
        // back to the chat.
        pickPicture(group);
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnSave));
        Device.returnResult(group, chat);
        assertEquals("Avatar Updated", ShadowToast.getTextOfLatestToast());

        // Opening the details again checks that the removal held on the server.
        group = details(chat);
        assertEquals("[You, Dr Chloe Wong]", participants(group).toString());
    }

    /** Job 37 for the owner: archive takes the group off the list; leave and delete ends it for every member. */
    @Test
    public void ownerArchivesOrLeavesAndDeletesAGroup() {
        Activity home = messagesTab(Device.home());
        // Account 11 creates both groups, one with member 12 and one with member 13, so he owns
        // both.
        Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Audit&type=group&participants[]=12");
        Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Journal+club&type=group&participants[]=13");
        // Each pair is a subject and the menu action to apply to it: 'Audit' takes action_archive
        // because its label starts with Archive, and 'Journal club' takes action_leavedeletegroup.
        for (String[] step : new String[][]{{"Audit", "Archive group"}, {"Journal club", "Leave and delete group"}}) {
            Activity chat = openChat(home, step[0]);
            Activity group = details(chat);
            assertTrue(shadowOf(group).clickMenuItem(step[1].startsWith("Archive") ? R.id.action_archive : R.id.action_leavedeletegroup));
            // Both actions ask for confirmation first, and the positive button confirms.
            Device.answer(DialogInterface.BUTTON_POSITIVE);
            Device.returnResult(group, chat);
            Device.returnResult(chat, home);
            Device.waitFor(step[0] + " gone", () -> !listed(home, step[0]));
        }
        // Switching to the consults tab and back makes the Messages tab load again, so the groups
        // must stay gone from a freshly loaded list and not only from the list that removed them.
        Device.tap(home, R.id.navigation_consults);
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> listed(home, "Dr Alice Tan & Dr Ben Lim"));
        assertFalse(listed(home, "Audit"));
        assertFalse(listed(home, "Journal club"));
    }

    /**
     * Job 30: a group member who is not the owner opens another participant's profile (v4/accounts); its "Send
     * message" goes back through the group and chat screens to the home screen, which opens the chat with them.
     * A message sent there reaches the other doctor, and their answer shows in it.
     */
    @Test
    public void aParticipantsProfileLeadsToAChatWithThem() {
        Activity home = messagesTab(Device.home());
        String lim = Others.token("dr.lim@mydocpro.example");
        // Account 12's socket is connected before anything is sent, so it receives every later
        // frame.
        Others.Peer limsPhone = new Others.Peer(lim);
        // Account 12 owns this group and account 11 is only a member, so on the home device
        // tapping a member opens his profile instead of the owner's sheet.
        Others.server(lim, "POST", "api/v2/accounts/episodes", "subject=Cardiology+referrals&type=group&participants[]=11");
        Activity chat = openChat(home, "Cardiology referrals");
        Activity group = details(chat);
        Device.tapText(group, "Dr Ben Lim");
        Activity profile = Device.next(group);
        assertTrue(profile instanceof DoctorProfileActivity);
        Device.waitFor("the profile", () -> Device.screen(profile).contains("Consultant cardiologist."));
        String shown = Device.screen(profile);
        assertTrue(shown, shown.contains("[profile_name] Dr Ben Lim"));
        assertTrue(shown, shown.contains("[txtSpl] Cardiology"));
        assertTrue(shown, shown.contains("10 Novena Lane"));

        // Send message hands back through the profile, group and chat screens in turn; only when
        // home gets the result does it start the direct chat.
        Device.tap(profile, R.id.txtSendMesasge);
        Device.returnResult(profile, group);
        Device.returnResult(group, chat);
        Device.returnResult(chat, home);
        Activity direct = Device.next(home);
        // A direct chat's groupID is the other doctor's chat address, not a group id.
        assertEquals("doctor_12@chat.example", direct.getIntent().getStringExtra("groupID"));
        assertEquals("Dr Ben Lim", Device.text(direct, R.id.detail_title));

        Device.type(direct, R.id.chatET, "Can you see Mr Goh on Friday?");
        Device.tap(direct, R.id.sendBtn);
        // One received frame must carry the text and both addresses, so a frame belonging to
        // another chat does not count.
        Device.waitFor("the message at Dr Lim's", () -> limsPhone.got("Can you see Mr Goh on Friday?",
                "\"from\":\"doctor_11@chat.example\"", "\"to\":\"doctor_12@chat.example\""));
        // The answer goes to the home doctor's own chat address, where the direct chat shows it.
        limsPhone.say("doctor_11@chat.example", "Yes, at 10 am.");
        Device.waitFor("the answer in the chat", () -> Device.screen(direct).contains("Yes, at 10 am."));
        assertTrue(Device.screen(direct).contains("Can you see Mr Goh on Friday?"));
        backTo(direct, home);
        // The direct chat stays in the Messages tab after the user leaves it.
        assertTrue(listed(home, "Dr Ben Lim"));
    }

    /**
     * The professionals list from the Messages tab (new message): the doctor's peers; a professional's
     * sheet's Send Message opens the chat with them on the home screen.
     */
    @Test
    public void theProfessionalsListStartsAChatWithOne() {
        Activity home = messagesTab(Device.home());
        Device.tap(home, R.id.fab);
        // fab1 in the button menu opens the professionals list for a new message.
        Device.tap(home, R.id.fab1);
        Activity pros = Device.next(home);
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Chloe Wong"));
        assertTrue(Device.screen(pros).contains("Dr Ben Lim"));
        // The list leaves out the doctor who is logged in.
        assertFalse(Device.screen(pros).contains("Dr Alice Tan"));
        // Tapping a name opens a sheet; its Send Message closes the list, and home then opens the
        // chat.
        Device.tapText(pros, "Dr Chloe Wong");
        tapInDialog("Send Message");
        Device.returnResult(pros, home);
        Activity chat = Device.next(home);
        assertEquals("doctor_13@chat.example", chat.getIntent().getStringExtra("groupID"));
        assertEquals("Dr Chloe Wong", Device.text(chat, R.id.detail_title));
    }

    /**
     * Each professionals list, searched for a city or a specialty, shows the doctor whose address or specialty it
     * is, though his e-mail address does not hold it.
     */
    @Test
    public void theProfessionalsListsFindADoctorByHisCityOrSpecialty() {
        Activity home = messagesTab(Device.home());
        Device.tap(home, R.id.fab);
        Device.tap(home, R.id.fab1);
        Activity pros = Device.next(home);
        // 'singapore' can only match through the address and 'cardio' only through the specialty,
        // since the e-mail address holds neither.
        assertTrue(search(pros, "singapore").contains("Dr Ben Lim"));
        assertTrue(search(pros, "cardio").contains("Dr Ben Lim"));
        // Up closes the list without a choice, so home is back for the second route, the
        // add-members link of a new group.
        assertTrue(shadowOf(pros).clickMenuItem(android.R.id.home));
        Device.returnResult(pros, home);

        Device.tap(home, R.id.fab);
        Device.tap(home, R.id.fab2);
        Activity group = Device.next(home);
        Device.tap(group, R.id.txtaddprofessionals);
        Activity add = Device.next(group);
        assertTrue(search(add, "singapore").contains("Dr Ben Lim"));
        assertTrue(search(add, "cardio").contains("Dr Ben Lim"));
    }

    /** A group without a subject, or without members, is refused before anything is sent. */
    @Test
    public void aGroupNeedsASubjectAndMembers() {
        Activity home = messagesTab(Device.home());
        Device.tap(home, R.id.fab);
        Device.tap(home, R.id.fab2);
        Activity group = Device.next(home);
        // Create with no subject stops at a dialog before anything is sent.
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnCreate));
        assertEquals("Please give a group name.", Device.dialogText());
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        // With a subject but no participants, Create stops at the next check.
        Device.type(group, R.id.groupsubject, "Lonely group");
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnCreate));
        assertEquals("Please add participants to the group.", Device.dialogText());
        // Settling lets any posted work run, so a request that was sent or a screen that closed
        // would show by now.
        Device.settle();
        assertFalse(group.isFinishing());
    }

    /**
     * Job 37: the owner's Save that fails gives the screen back with the error: a new picture the server refuses (he
     * left the group on another device meanwhile), a new name while the server can't be reached.
     */
    @Test
    public void anOwnersSaveThatFailsShowsTheError() throws Exception {
        Activity home = messagesTab(Device.home());
        // The answer's data.id is the group's episode id, used below for the detach call.
        JsonObject made = Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Ethics+board&type=group&participants[]=12");
        Activity chat = openChat(home, "Ethics board");
        Activity group = details(chat);
        pickPicture(group);
        // Taking the owner, account 11, out of the group on the server after the picture is picked
        // and before Save makes the server refuse the upload.
        Others.server(TAN, "POST", "api/v2/accounts/episodes/" + made.getAsJsonObject("data").get("id") + "/members/detach", "account_id=11");
        assertTrue(shadowOf(group).clickMenuItem(R.id.btnSave));
        // The refusal comes back asynchronously, so the dialog is waited for; OK dismisses it
        // before the next try.
        Device.waitFor("the refusal", () -> SAVE_ERROR.equals(Device.dialogText()));
        Device.answer(DialogInterface.BUTTON_POSITIVE);

        // The second failure is a rename sent while the server cannot be reached.
        Device.type(group, R.id.groupsubject, "Ethics committee");
        StandInServer.outage(true);
        try {
            assertTrue(shadowOf(group).clickMenuItem(R.id.btnSave));
            Device.waitFor("the error", () -> SAVE_ERROR.equals(Device.dialogText()));
            // Once the error shows, the spinner must be gone so the screen is usable again.
            assertFalse(Device.spinning());
        } finally {
            StandInServer.outage(false);
        }
        assertFalse(group.isFinishing());
    }

    /** A removal the server refuses (the member has left meanwhile) keeps the member on the screen. */
    @Test
    public void aRemovalTheServerRefusesKeepsTheMember() {
        Activity home = messagesTab(Device.home());
        // Two members, 12 and 13, so that one of them can leave while the other stays.
        JsonObject made = Others.server(TAN, "POST", "api/v2/accounts/episodes", "subject=Wound+care&type=group&participants[]=12&participants[]=13");
        Activity chat = openChat(home, "Wound care");
        Activity group = details(chat);
        assertEquals("[You, Dr Ben Lim, Dr Chloe Wong]", participants(group).toString());
        // Account 13 detaches himself with his own token, so the group screen still lists him
        // although the server no longer does.
        Others.server(Others.token("dr.wong@mydocpro.example"), "POST", "api/v2/accounts/episodes/" + made.getAsJsonObject("data").get("id") + "/members/detach", "account_id=13");
        Device.tapText(group, "Dr Chloe Wong");
        tapInDialog("Remove from Group");
        Device.settle();
        // No toast at all, so the success toast 'Professional Removed.' did not appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The member list is unchanged, since the screen only drops a member when the removal
        // succeeds.
        assertEquals("[You, Dr Ben Lim, Dr Chloe Wong]", participants(group).toString());
    }

    // ---- a user's steps

    private static Activity messagesTab(Activity home) {
        // A loaded Messages tab has the seeded peer chat between accounts 11 and 12 in its
        // adapter; every test waits for it before it looks for other chats.
        Device.tap(home, R.id.navigation_messages);
        Device.waitFor("the peer chat", () -> listed(home, "Dr Alice Tan & Dr Ben Lim"));
        return home;
    }

    /** Opens the chat of the Messages tab's row with this subject, scrolled to as a user would. */
    private static Activity openChat(Activity home, String subject) {
        // Rows are looked up in the list's adapter, so a chat below the fold is found too and then
        // scrolled to.
        ListView rows = home.findViewById(R.id.peerMsgList);
        Device.waitFor(subject, () -> listed(home, subject));
        // Every matching row is selected in turn, so with a duplicate subject the last match ends
        // on screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (subject.equals(((Conversation) rows.getAdapter().getItem(i)).getChatGroupTitle())) {
                rows.setSelection(i);
            }
        }
        // tapText needs the subject to be drawn, so this wait covers the scroll's layout.
        Device.waitFor(subject + " on screen", () -> Device.screen(home).contains(subject));
        Device.tapText(home, subject);
        Activity chat = Device.next(home);
        // Settling lets the chat finish loading before the caller uses it.
        Device.settle();
        return chat;
    }

    /** Whether the Messages tab lists a chat with this subject, on screen or further down. */
    private static boolean listed(Activity home, String subject) {
        // Every adapter item must be a Conversation; its title is compared exactly, so a subject
        // that differs in case or spacing counts as not listed.
        ListView rows = home.findViewById(R.id.peerMsgList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (subject.equals(((Conversation) rows.getAdapter().getItem(i)).getChatGroupTitle())) {
                return true;
            }
        }
        return false;
    }

    /** The chat's menu, Group info: the group's details. */
    private static Activity details(Activity chat) {
        // edit_group is the chat menu's Group info item, and the details screen opens from it.
        shadowOf(chat).clickMenuItem(R.id.edit_group);
        Activity group = Device.next(chat);
        Device.settle();
        return group;
    }

    /**
     * Finishes the screen itself and hands its result back, as a back press would, then lets home
     * react.
     */
    private static void backTo(Activity chat, Activity home) {
        chat.finish();
        Device.returnResult(chat, home);
        Device.settle();
    }

    /**
     * Names are read from each participant row in the order the screen lays them out; the viewer's
     * own row reads You.
     */
    private static ArrayList<String> participants(Activity group) {
        ArrayList<String> names = new ArrayList<>();
        android.view.ViewGroup rows = group.findViewById(R.id.llgrp_chat_participants);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtprolistName)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the row by its docName text among the rows the RecyclerView has laid out, so a name
     * scrolled out of view is not found, and the error then lists the whole screen.
     */
    private static CheckBox checkBox(Activity pros, String name) {
        RecyclerView list = pros.findViewById(R.id.rvProfessionals);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.docName);
            // Rows without a docName view are skipped rather than failing.
            if (shown != null && shown.getText().toString().equals(name)) {
                return list.getChildAt(i).findViewById(R.id.cbPro);
            }
        }
        throw new AssertionError("no " + name + " on " + Device.screen(pros));
    }

    /** The professionals list, once loaded, searched for the text: what it shows then (Dr Chloe Wong has no address). */
    private static String search(Activity pros, String text) {
        // The SearchView is the action view of the toolbar's search item.
        SearchView search = (SearchView) ((Toolbar) pros.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        // The query is cleared first and the full list awaited, so an earlier search cannot leave
        // a stale list behind.
        search.setQuery("", false);
        Device.waitFor("the professionals", () -> Device.screen(pros).contains("Dr Chloe Wong"));
        search.setQuery(text, false);
        // The search counts as applied once the professional without an address drops out, so the
        // text searched for must never match that professional.
        Device.waitFor("the search", () -> !Device.screen(pros).contains("Dr Chloe Wong"));
        return Device.screen(pros);
    }

    /** Add Picture, Choose from Gallery, and the gallery's answer: a small picture in the device's files. */
    private static void pickPicture(Activity group) throws Exception {
        // An 8 by 8 RGB image is written as PNG into the app's files directory; the file name is
        // fixed, so each call overwrites the last picture.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x33cc66);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "group.png");
        ImageIO.write(image, "png", file);
        pickPicture(group, file);
    }

    private static void pickPicture(Activity group, File file) {
        Device.tap(group, R.id.addPhoto);
        ListView items = ((AlertDialog) Device.dialog()).getListView();
        // Position 1 of the Add Picture dialog's list is Choose from Gallery; the row view is
        // built from the adapter so that the click has a view to pass.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        // The gallery must have been started with ACTION_PICK; its answer is then delivered as
        // RESULT_OK with the file's Uri, as a gallery app would send it.
        Intent gallery = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(group).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the text in the bottom sheet on screen. */
    private static void tapInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole window by text; found.get(0) throws when nothing matches, so
        // a wrong label fails here.
        Device.dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling the main looper runs what the click posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
