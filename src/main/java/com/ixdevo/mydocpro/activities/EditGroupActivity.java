package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.consult.CloseConsultLoader;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.FilesPagerAdapter;
import com.ixdevo.mydocpro.adapters.ProfessionalListAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iCaseNoteApi;
import com.ixdevo.mydocpro.api.iEditChatApi;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.listeners.CloseConsultListener;
import com.ixdevo.mydocpro.models.EpisodeDetails;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.ICDCodeData;
import com.ixdevo.mydocpro.models.Icd10Code;
import com.ixdevo.mydocpro.models.PEPState;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.Professional;
import com.ixdevo.mydocpro.models.ResponseData;
import com.ixdevo.mydocpro.models.Revision;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Settings of a consult chat or a one-to-one chat, opened from the chat's menu with request code
 * 17. It lists the participants and offers what the chat's extras switch on: closing the consult
 * with a reason or reopening it, issuing a medical certificate, and writing or revising the case
 * note with its ICD-10 diagnoses. A consult also shows its files. Closing or reopening returns
 * RESULT_OK without data and finishes this screen, so the chat refreshes its closed bar.
 */
public class EditGroupActivity extends BaseActivity implements CloseConsultListener {
    private static final int REQUEST_EMC = 20;
    private static final int REQUEST_DIAGNOSIS = 21;

    private Context context;
    private String chatId;
    /** Parsed from a consult's chat id; episodeId stays null for any other chat. */
    private String episodeId;
    private int patientId, groupId;
    private List<Professional> professionals = new ArrayList<>();
    private List<ICDCodeData> selectedCodes = new ArrayList<>();
    /** Set once the episode is known to hold a case note; saving then revises it. */
    private boolean hasCaseNote = false;

    private iEditChatApi chatApi;
    private iEpisodeApi episodeApi;
    private iCaseNoteApi caseNoteApi;
    private ViewPager viewPager;

    private EditText consultedForEdit, complaintEdit, diagnosisEdit, proNoteEdit, patientNoteEdit,
            specialistEdit, alliedEdit, mydocEdit, followupEdit;
    private CheckBox gpVisitBox, aeVisitBox, specialistBox, alliedBox, mydocBox, prescriptionBox;
    private TextView diagnosesText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String logTag = EditGroupActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        context = this;

        Bundle extras = getIntent().getExtras();
        chatId = extras.getString("ChatID");
        String chatName = extras.getString("ChatName");
        String groupType = extras.getString("groupType");
        boolean hasEMCFeature = extras.getBoolean("hasEMCFeature", false);
        boolean hasCaseNoteFeature = extras.getBoolean("hasCaseNoteFeature", false);
        boolean hasCloseReason = extras.getBoolean("hasCloseReason", false);
        boolean isChatClosed = extras.getBoolean("isChatClosed", false);
        List<String> members = (List<String>) extras.getSerializable("members");

        getSupportActionBar().setTitle(chatName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Retrofit retrofit = new RetrofitClient().getRetrofit();
        chatApi = retrofit.create(iEditChatApi.class);
        episodeApi = retrofit.create(iEpisodeApi.class);
        caseNoteApi = retrofit.create(iCaseNoteApi.class);

        // A one-to-one chat sends the other user's display name; a consult sends the chat ids of
        // its members that have a cached profile.
        if ("docConv".equals(groupType)) {
            PEPUserGroup user = app.userGroupsById.get(chatId);
            professionals.add(new Professional(chatId, members.get(0), user != null ? user.getPayload().getAvatar() : null));
        } else {
            for (String member : members) {
                PEPUserGroup user = app.userGroupsById.get(member);
                professionals.add(new Professional(member, user.getPayload().getDisplay_name(), user.getPayload().getAvatar()));
            }
        }
        ProfessionalListAdapter adapter = new ProfessionalListAdapter(context, professionals, app);
        LinearLayout participantsLayout = findViewById(R.id.llParticipants);
        for (int i = 0; i < adapter.getCount(); i++) {
            participantsLayout.addView(adapter.getView(i, null, participantsLayout));
        }

        // Consult ids read diary_<patient>_<episode>_<group>@muc.<domain>, or healthscreening_ in the
        // same shape.
        if (chatId.contains("@") && (chatId.startsWith("diary_") || chatId.startsWith("healthscreening_"))) {
            String[] parts = chatId.substring(0, chatId.indexOf("@")).split("_");
            patientId = Integer.parseInt(parts[1]);
            episodeId = parts[parts.length - 2];
            groupId = Integer.parseInt(parts[parts.length - 1]);

            viewPager = findViewById(R.id.viewpager);
            TabLayout tabs = findViewById(R.id.sliding_tabs);
            viewPager.setAdapter(new FilesPagerAdapter(context, getSupportFragmentManager(), Integer.parseInt(episodeId)));
            tabs.setupWithViewPager(viewPager);
            viewPager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);

            findViewById(R.id.btnCloseConsult).setVisibility(hasCloseReason && !isChatClosed ? View.VISIBLE : View.GONE);
            findViewById(R.id.btnReopenConsult).setVisibility(isChatClosed ? View.VISIBLE : View.GONE);
            findViewById(R.id.btnIssueEmc).setVisibility(hasEMCFeature ? View.VISIBLE : View.GONE);
            if (hasCaseNoteFeature) {
                initCaseNoteForm();
                loadCaseNote();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the close reasons; the loader answers through onCloseConsult, on HTTP 200 only.
     */
    public void closeConsult(View view) {
        new CloseConsultLoader(this).requestCloseConsult(episodeId);
    }

    /**
     * The reasons arrive as an ordered map of reason key to label. The chosen key is sent.
     */
    @Override
    public void onCloseConsult(LinkedHashMap closeReasons) {
        final String[] keys = (String[]) closeReasons.keySet().toArray(new String[0]);
        String[] labels = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            labels[i] = String.valueOf(closeReasons.get(keys[i]));
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("Close consult");
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendCloseConsult(keys[which]);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void sendCloseConsult(String reason) {
        AppHelper.showProgressDialog(this);
        chatApi.closeConsult(episodeId, reason).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                if (response.code() == 200 && response.body() != null && response.body().isSuccess()) {
                    consultChanged(response.body().getData().getStatus());
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                LogUtils.logError(logTag, "closeConsult " + t);
            }
        });
    }

    public void reopenConsult(View view) {
        AppHelper.showProgressDialog(this);
        episodeApi.openConsult(Integer.parseInt(episodeId)).enqueue(new Callback<EpisodeDetails>() {
            @Override
            public void onResponse(Call<EpisodeDetails> call, Response<EpisodeDetails> response) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                if (response.code() == 200 && response.body() != null && response.body().getSuccess()) {
                    consultChanged(response.body().getData().getStatus());
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<EpisodeDetails> call, Throwable t) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                LogUtils.logError(logTag, "openConsult " + t);
            }
        });
    }

    /**
     * The chat reads its closed bar from the cached state of the episode, which the socket also
     * updates; the new status goes there at once, so the chat shows it when this screen closes.
     */
    private void consultChanged(String status) {
        PEPState state = app.statesById.get(chatId);
        if (state != null) {
            state.setStatus(status);
            state.setStatus_by(SessionHolder.getUserData().getAccount().getChat_id_username());
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void issueMedicalCertificate(View view) {
        Intent intent = new Intent(context, MedicalCertificateActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("episodeId", episodeId);
        intent.putParcelableArrayListExtra("userdata", new ArrayList<>(professionals));
        startActivityForResult(intent, REQUEST_EMC);
    }

    /**
     * Opens the ICD-10 chooser with the codes chosen so far, limited to the group's code provider
     * when it has one.
     */
    public void selectDiagnosis(View view) {
        Intent intent = new Intent(context, DiagnosisActivity.class);
        if (!selectedCodes.isEmpty()) {
            intent.putExtra("billingCodes", new Gson().toJson(selectedCodes, new IcdCodeListEditType().getType()));
        }
        for (ProGroup group : SessionHolder.getUserData().getAccount().getGroups()) {
            if (group.getId() == groupId && group.getIcd10_provider_id() != null) {
                intent.putExtra("includeProviderID", true);
                intent.putExtra("providerId", group.getIcd10_provider_id().intValue());
            }
        }
        startActivityForResult(intent, REQUEST_DIAGNOSIS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMC && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "Medical certificate sent", Toast.LENGTH_SHORT).show();
            // A new adapter loads the files again, the certificate among them.
            viewPager.setAdapter(new FilesPagerAdapter(context, getSupportFragmentManager(), Integer.parseInt(episodeId)));
        } else if (requestCode == REQUEST_DIAGNOSIS && resultCode == Activity.RESULT_OK && data != null) {
            List<ICDCodeData> codes = new Gson().fromJson(data.getStringExtra("billingCodes"), new IcdCodeListType().getType());
            // DiagnosisActivity's own Save returns the whole selection (fromEdit true); codes picked
            // down the category chain come back alone and join the ones chosen before.
            if (data.getBooleanExtra("fromEdit", false)) {
                selectedCodes = new ArrayList<>();
            }
            for (ICDCodeData code : codes) {
                boolean known = false;
                for (ICDCodeData selected : selectedCodes) {
                    known = known || selected.getId() == code.getId();
                }
                if (!known) {
                    selectedCodes.add(code);
                }
            }
            showDiagnoses();
        }
    }

    private void initCaseNoteForm() {
        findViewById(R.id.llCaseNote).setVisibility(View.VISIBLE);
        consultedForEdit = findViewById(R.id.txt_consulted_for);
        complaintEdit = findViewById(R.id.txt_prstng_complaint);
        diagnosesText = findViewById(R.id.txtSelectDiagnosis);
        diagnosisEdit = findViewById(R.id.etDiagnosis);
        proNoteEdit = findViewById(R.id.txtprivate_notes_pat);
        patientNoteEdit = findViewById(R.id.txtpost_consult_notes_pat);
        gpVisitBox = findViewById(R.id.cbVisitlAdvice);
        aeVisitBox = findViewById(R.id.cbAEAdvice);
        specialistBox = findViewById(R.id.cbSpecialistAdvice);
        specialistEdit = findViewById(R.id.etReferedTospl);
        alliedBox = findViewById(R.id.cballiedProf);
        alliedEdit = findViewById(R.id.etReferedToAlliedPro);
        mydocBox = findViewById(R.id.cbReferWithinMyDoc);
        mydocEdit = findViewById(R.id.etReferedWithinMyDoc);
        prescriptionBox = findViewById(R.id.cbPresIssued);
        followupEdit = findViewById(R.id.txtFollowup);
        followupEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        followupEdit.setText(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Reads the episode: when it already holds a case note, the form shows its latest revision and
     * saving revises it.
     */
    private void loadCaseNote() {
        episodeApi.getEpisodeDetails("api/v2/accounts/episodes/" + episodeId).enqueue(new Callback<EpisodeDetails>() {
            @Override
            public void onResponse(Call<EpisodeDetails> call, Response<EpisodeDetails> response) {
                if (response.code() == 200 && response.body() != null && response.body().getData().getCase_notes() != null) {
                    hasCaseNote = true;
                    List<Revision> revisions = response.body().getData().getCase_notes().getRevisions();
                    if (!revisions.isEmpty()) {
                        showRevision(revisions.get(revisions.size() - 1));
                    }
                }
            }

            @Override
            public void onFailure(Call<EpisodeDetails> call, Throwable t) {
                LogUtils.logError(logTag, "getEpisodeDetails " + t);
            }
        });
    }

    private void showRevision(Revision revision) {
        consultedForEdit.setText(revision.getConsult_for());
        complaintEdit.setText(revision.getPresenting_complaint());
        diagnosisEdit.setText(revision.getDiagnosis());
        proNoteEdit.setText(revision.getPro_note());
        patientNoteEdit.setText(revision.getPatient_note());
        gpVisitBox.setChecked(revision.getGp_visit() == 1);
        aeVisitBox.setChecked(revision.getAe_visit() == 1);
        showReferral(specialistBox, specialistEdit, revision.getSpecialist_referred());
        showReferral(alliedBox, alliedEdit, revision.getAllied_health_referred());
        showReferral(mydocBox, mydocEdit, revision.getMydoc_referred());
        prescriptionBox.setChecked(revision.getPrescription());
        if (revision.getFollowup() != null) {
            followupEdit.setText(dateFormat.format(revision.getFollowup()));
        }
        selectedCodes = new ArrayList<>();
        for (Icd10Code icdCode : revision.getIcd10Codes()) {
            selectedCodes.add(new ICDCodeData(icdCode.getId(), 0, icdCode.getName(), icdCode.getCode(),
                    icdCode.getCreated_at(), icdCode.getUpdated_at(), icdCode.getDeleted_at(), true));
        }
        showDiagnoses();
    }

    /**
     * A referral is ticked when it has a value; a text value is its detail.
     */
    private void showReferral(CheckBox box, EditText edit, Object referral) {
        box.setChecked(referral != null);
        if (referral instanceof String) {
            edit.setText((String) referral);
        }
    }

    private void showDiagnoses() {
        StringBuilder builder = new StringBuilder();
        for (ICDCodeData code : selectedCodes) {
            if (builder.length() > 0) {
                builder.append(System.lineSeparator());
            }
            builder.append(code.getCode()).append(" ").append(code.getName());
        }
        diagnosesText.setText(builder.toString());
    }

    /**
     * Sends the form as a new case note, or as a revision of the episode's note. An unticked
     * referral and an empty follow-up date are left out.
     */
    public void saveCaseNote(View view) {
        int[] codeIds = new int[selectedCodes.size()];
        for (int i = 0; i < codeIds.length; i++) {
            codeIds[i] = selectedCodes.get(i).getId();
        }
        String followup = followupEdit.getText().toString();
        Call<ResponseData> call;
        if (hasCaseNote) {
            call = caseNoteApi.updateCaseNote(Integer.parseInt(episodeId), consultedForEdit.getText().toString(), patientId, codeIds,
                    proNoteEdit.getText().toString(), patientNoteEdit.getText().toString(), gpVisitBox.isChecked() ? 1 : 0,
                    aeVisitBox.isChecked() ? 1 : 0, referral(specialistBox, specialistEdit), referral(mydocBox, mydocEdit),
                    referral(alliedBox, alliedEdit), prescriptionBox.isChecked() ? 1 : 0, followup.isEmpty() ? null : followup,
                    complaintEdit.getText().toString(), diagnosisEdit.getText().toString());
        } else {
            call = caseNoteApi.createCaseNote(Integer.parseInt(episodeId), consultedForEdit.getText().toString(), patientId, codeIds,
                    proNoteEdit.getText().toString(), patientNoteEdit.getText().toString(), gpVisitBox.isChecked() ? 1 : 0,
                    aeVisitBox.isChecked() ? 1 : 0, referral(specialistBox, specialistEdit), referral(mydocBox, mydocEdit),
                    referral(alliedBox, alliedEdit), prescriptionBox.isChecked() ? 1 : 0, followup.isEmpty() ? null : followup,
                    complaintEdit.getText().toString(), diagnosisEdit.getText().toString());
        }
        AppHelper.showProgressDialog(this);
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                if (response.code() == 200 && response.body() != null && response.body().isSuccess()) {
                    hasCaseNote = true;
                    Toast.makeText(context, "Case note saved", Toast.LENGTH_SHORT).show();
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                AppHelper.dismissProgressDialog(EditGroupActivity.this);
                LogUtils.logError(logTag, "saveCaseNote " + t);
            }
        });
    }

    private String referral(CheckBox box, EditText edit) {
        return box.isChecked() ? edit.getText().toString() : null;
    }

    /**
     * Shows the "message" of an error body, or the exception text when it cannot be read.
     */
    private void showError(Response<?> response) {
        try {
            JSONObject jObjError = new JSONObject(response.errorBody().string());
            Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
