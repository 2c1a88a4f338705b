/*
 * onCreate reads the mode from the intent, seeds the shared doctor list (with the doctor's own row
 * in group mode), binds one of two adapters and starts the page chain at page 1. Each successful
 * page is appended to that list, and the next page is requested from inside the callback, so pages
 * arrive in order until the last, when stopLoading settles the adapter and the empty text. The
 * selection lives in selectedDocIds, which the adapter and toggleDocSelection both change and the
 * Done button returns. In chat mode a choice ends the screen with the chosen chat id, either
 * directly or after the profile screen.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.DoctorsAdapter;
import com.ixdevo.mydocpro.adapters.ProfessionalsAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProfessionalApi;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.DoctorsListData;
import com.ixdevo.mydocpro.models.DoctorsListResponse;
import com.ixdevo.mydocpro.models.PEPPayload;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the professionals who share a group with the signed-in doctor, loaded page by page.
 * Started with "chat" (Messages tab): a tap offers Send Message or View Profile, and a message
 * returns "sendMessage" with the professional's "jid". Started with "groupChat" (GroupChatActivity,
 * request 102, with "isOwner" and the selected "docIds"): checkboxes pick the members, and Done
 * returns the whole selection as "docIds".
 */
public class AllProfessionalsActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private Context context;
    private iProfessionalApi professionalApi;
    /**
     * One list shared by the adapter, app.doctorsList and the page loader; pages are appended to
     * it.
     */
    private List<DoctorsListData> doctors;
    /**
     * Starts from the caller's docIds; in group mode onCreate adds the doctor's own id.
     */
    private ArrayList<Integer> selectedDocIds = new ArrayList<>();
    /**
     * groupChat depends only on whether the "groupChat" extra is present; its text is never read.
     */
    private boolean groupChat, isOwner;
    private DoctorsAdapter doctorsAdapter;
    private ProfessionalsAdapter professionalsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_professionals);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.rvProfessionals);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyText = findViewById(R.id.txtNoProfessionals);
        professionalApi = new RetrofitClient().getRetrofit().create(iProfessionalApi.class);

        Bundle extras = getIntent().getExtras();
        // Any string under "groupChat" turns on group mode; without it, isOwner and docIds are not
        // read.
        if (extras != null && extras.getString("groupChat") != null) {
            groupChat = true;
            isOwner = extras.getBoolean("isOwner");
            // docIds must have been put as a serializable list of Integer, as the ArrayList from
            // putIntegerArrayListExtra is.
            List<Integer> docIds = (List<Integer>) extras.getSerializable("docIds");
            if (docIds != null)
                selectedDocIds.addAll(docIds);
        }
        getSupportActionBar().setTitle(groupChat ? "Add Participants" : "Professionals");

        // GroupChatActivity draws the chosen members from app.doctorsList, so the list shown here
        // is that list.
        doctors = new ArrayList<>();
        app.doctorsList = doctors;
        // peers leaves out the doctor, who is in every group they create or edit: their own row
        // comes first, selected, and GroupChatActivity draws it as "You".
        if (groupChat) {
            Gson gson = new Gson();
            // The account becomes a DoctorsListData by writing it to JSON and reading it back, so
            // only fields whose JSON names match carry over.
            DoctorsListData me = gson.fromJson(gson.toJson(SessionHolder.getUserData().getAccount()), DoctorsListData.class);
            // The text "null" stands for "no title"; showProInfoDialog leaves a "null" title out
            // of the name.
            if (me.getTitle() == null)
                me.setTitle("null");
            if (!selectedDocIds.contains(me.getId()))
                selectedDocIds.add(me.getId());
            // Marked disabled, as loadProfessionals marks every member already selected.
            me.setDisabled(true);
            doctors.add(me);
        }
        // The selection list is shared with the adapter, so its checkboxes follow toggleDocSelection.
        // Only a non-owner gets the members already chosen disabled.
        if (groupChat) {
            professionalsAdapter = new ProfessionalsAdapter(doctors, context, selectedDocIds, isOwner);
            recyclerView.setAdapter(professionalsAdapter);
        } else {
            doctorsAdapter = new DoctorsAdapter(doctors, context);
            recyclerView.setAdapter(doctorsAdapter);
        }
        loadProfessionals(1);
    }

    /**
     * Appends one page and asks for the next until last_page; the adapter's progress row shows
     * until then.
     */
    public void loadProfessionals(int page) {
        // Asks for the signed-in account's peers, so the session must still hold account data when
        // a callback starts the next page.
        professionalApi.professionalList(SessionHolder.getUserData().getAccount().getId(), "peers", page).enqueue(new Callback<DoctorsListResponse>() {
            @Override
            public void onResponse(Call<DoctorsListResponse> call, Response<DoctorsListResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());
                if (response.code() == 200 && response.body() != null) {
                    DoctorsListResponse listResponse = response.body();
                    for (DoctorsListData doctor : listResponse.getData()) {
                        // Members already selected arrive disabled, like the doctor's own row.
                        doctor.setDisabled(selectedDocIds.contains(doctor.getId()));
                        doctors.add(doctor);
                    }
                    // Example: with last_page 3, pages 1 and 2 refresh the adapter and chain on,
                    // and page 3 goes to stopLoading; a single page (current 1, last 1) goes
                    // straight to stopLoading.
                    if (listResponse.getCurrent_page() < listResponse.getLast_page()) {
                        if (groupChat)
                            professionalsAdapter.refresh(true, doctors);
                        else
                            doctorsAdapter.onDataLoaded(false, doctors);
                        // Requested only after this page has been appended, so doctors keeps the
                        // server's page order and only one request is open at a time.
                        loadProfessionals(listResponse.getCurrent_page() + 1);
                    } else {
                        stopLoading();
                    }
                } else {
                    // Pages already loaded stay. The toast shows the server's "message" field, or
                    // the exception's message when the error body is missing or is not JSON.
                    stopLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<DoctorsListResponse> call, Throwable t) {
                // A network failure ends the chain at the page reached; no retry is made.
                stopLoading();
                LogUtils.logError("AllProfessionalsActivity", "professionalList " + t.toString());
            }
        });
    }

    private void stopLoading() {
        if (groupChat)
            professionalsAdapter.hideProgress();
        else
            doctorsAdapter.disableLoadMore();
        // The empty text shows only when nothing at all was loaded; in group mode the doctor's own
        // row keeps the list from being empty.
        emptyText.setVisibility(doctors.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by ProfessionalsAdapter when a checkbox changes.
     */
    public void toggleDocSelection(int docId, boolean selected) {
        if (selected) {
            // Duplicates are refused, so each id is returned at most once.
            if (!selectedDocIds.contains(docId))
                selectedDocIds.add(docId);
        } else {
            // Boxed so that remove drops the id as a value and not the element at index docId.
            selectedDocIds.remove(Integer.valueOf(docId));
        }
    }

    private String capitalize(String str) {
        // str must not be empty. For example, "smith" becomes "Smith", and the rest of the string
        // is left as it is.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Bottom sheet for a tapped professional, called by DoctorsAdapter: Send Message opens a chat
     * with them, View Profile opens DoctorProfileActivity.
     */
    public void showProInfoDialog(final DoctorsListData doctor) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.proinfo_dialog);
        dialog.setCanceledOnTouchOutside(true);

        final String docChatId = doctor.getChat_id_username();
        final String avatar = doctor.getImage_url();
        // Example: title "Dr" with names "ann" and "lee" gives "Dr Ann Lee", and title "null"
        // gives "Ann Lee".
        final String name = (doctor.getTitle().equalsIgnoreCase("null") ? "" : doctor.getTitle() + " ") +
                capitalize(doctor.getFirst_name()) + " " + capitalize(doctor.getLast_name());

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width and pinned to the bottom, so the dialog sits as a sheet.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        dialog.show();
        TextView docName = dialog.findViewById(R.id.txtDocName);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sendMessage = dialog.findViewById(R.id.txtmessage);
        TextView viewProfile = dialog.findViewById(R.id.txtprofile);
        sendMessage.setText("Send Message");
        viewProfile.setText("View Profile");
        docName.setText(name);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As DoctorProfileActivity does, the conversation and user group are created only
                // when absent.
                if (!app.chatConversations.containsKey(docChatId)) {
                    // The tables are written directly, not through the application's queue; a
                    // click handler already runs on the main thread. Only groupsByChatId and
                    // chatConversations get the entry here.
                    Conversation convObj = new Conversation(docChatId, name, avatar);
                    if (app.userGroupsById.get(docChatId) == null) {
                        PEPPayload payloadObj = new PEPPayload(name, avatar, null, null);
                        app.userGroupsById.put(docChatId, new PEPUserGroup(docChatId, "", payloadObj));
                    }
                    // Takes the user entry that was already known, or the one just built from this
                    // dialog's name and avatar.
                    app.groupsByChatId.put(docChatId, app.userGroupsById.get(docChatId));
                    app.chatConversations.put(docChatId, convObj);
                }
                dialog.dismiss();
                returnChatJid(docChatId);
            }
        });
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(context, DoctorProfileActivity.class);
                profile.putExtra("docChatId", docChatId);
                profile.putExtra("docId", doctor.getId());
                profile.putExtra("docAvatar", avatar);
                profile.putExtra("docName", name);
                // Request 101 is answered in onActivityResult.
                startActivityForResult(profile, 101);
                // Dismissed after the profile starts, so coming back from it shows the list and
                // not the sheet.
                dialog.dismiss();
            }
        });
    }

    private void returnChatJid(String jid) {
        Intent intent = new Intent();
        // "sendMessage" tells the caller what kind of result this is, and "jid" carries the chat
        // id.
        intent.putExtra("sendMessage", "sendMessage");
        intent.putExtra("jid", jid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Request 101: the profile screen asked to message the professional; the jid goes on to this
     * screen's caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null
                && "sendMessage".equals(data.getStringExtra("sendMessage"))) {
            // The profile screen returns the chat id as "proChatId", and it is passed on unchanged
            // as "jid".
            returnChatJid(data.getStringExtra("proChatId"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The Done button appears only in group mode, where it returns the selection.
        if (groupChat)
            getMenuInflater().inflate(R.menu.menu_done_button, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The filter runs on every keystroke; submitting does nothing more.
                if (groupChat)
                    professionalsAdapter.getFilter().filter(query);
                else
                    doctorsAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.btnDone:
                Intent intent = new Intent();
                // The whole current selection: the doctor's own id, plus the caller's ids unless
                // they were unticked, plus any newly ticked ones.
                intent.putIntegerArrayListExtra("docIds", selectedDocIds);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
