/*
 * Shows one patient's profile, then the patient's consultations, using two chained asynchronous
 * requests through the same Retrofit interface. onCreate reads the patient id, name and avatar
 * from the launching intent and calls loadPatientProfile, which fills the birthdate, first
 * address, allergy, gender-based picture and identity rows. Only after a 200 profile response does
 * loadConsultations start, requesting page 1 and then each next page in turn; every page appends
 * to conversationData and consultChatIds and updates the count. Tapping the consultations row
 * sends both lists to ConsultationsActivity, first recording chat ids missing from ChatCache so
 * that onResume can fetch them after the user comes back.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iPatientProfileApi;
import com.ixdevo.mydocpro.models.ConsultationChats;
import com.ixdevo.mydocpro.models.ConversationData;
import com.ixdevo.mydocpro.models.ConversationDataResponse;
import com.ixdevo.mydocpro.models.ExtrasObj;
import com.ixdevo.mydocpro.models.Identity;
import com.ixdevo.mydocpro.models.PatientProfileResponse;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.utils.LogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The fields below are written from Retrofit callbacks and the click handler, all on the main
 * thread, so they are read and changed without locking.
 */
public class PatientProfileActivity extends BaseActivity {

    private iPatientProfileApi patientApi;
    private Retrofit retrofit;
    private RetrofitClient apiClient;
    private TextView birthdayText, consultsCountText, genderText, streetText, cityText,
            stateText, postalText, countryText, allergiesText, nameText;
    private CircleImageView patientImage;
    /**
     * Read from the "patId" extra and -1 when that extra is absent; it is the id passed to both
     * the profile request and every consultation page request.
     */
    int patientId;
    String patientName;
    /**
     * A null or empty value means a bundled drawable is shown instead of loading a remote picture.
     */
    String patientAvatar;
    private ProgressBar progressBar;
    /**
     * contentLayout is made visible either after the last consultation page or when a consultation
     * request fails; allConsultsLayout is the tappable row that opens the list.
     */
    private LinearLayout contentLayout, allConsultsLayout;

    /**
     * Kept so that the Retrofit callbacks can reach the activity for toasts, Picasso and the
     * layout inflater.
     */
    private Context context;

    //chat ids of the patient's consultations, passed on to the consultations list
    private ArrayList<String> consultChatIds = new ArrayList<String>();
    /**
     * Items are appended in the same loop as consultChatIds, so position i in both lists refers to
     * the same chat.
     */
    private List<ConversationData> conversationData = new ArrayList<ConversationData>(); //accumulates chats retrieved from the server
    /**
     * Filled only in collectUncachedChatIds, which runs when the consultations list is opened, so
     * onResume has ids to fetch only after returning from that screen.
     */
    private ArrayList<String> uncachedChatIds = new ArrayList<String>(); //chat ids missing from the cache, fetched on resume

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile);

        Toolbar toolbar = findViewById( R.id.toolbar);
        setSupportActionBar( toolbar);
        // The action bar is non-null here because the toolbar was installed as the support action
        // bar on the line before.
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        // One interface proxy serves both the profile request and every consultation page request.
        patientApi = retrofit.create(iPatientProfileApi.class);

        patientImage = findViewById(R.id.patImage);
        birthdayText = findViewById(R.id.txtPatientBday);
        genderText = findViewById(R.id.txtPatientGender);
        nameText = findViewById(R.id.txtPatientName);
        consultsCountText = findViewById(R.id.txtConsultsCount);

        allConsultsLayout = findViewById(R.id.llAllConsults);

       getIntent().getStringExtra("source");


        patientId = getIntent().getIntExtra("patId", -1);
        patientAvatar = getIntent().getStringExtra("patAvatar");
        patientName = getIntent().getStringExtra("patName");

        streetText = findViewById(R.id.txtStreet);
        cityText = findViewById(R.id.txtCity);
        stateText = findViewById(R.id.txtState);
        postalText = findViewById(R.id.txtPostal);
        countryText = findViewById(R.id.txtCountry);
        allergiesText = findViewById(R.id.txtAllergies);

        LinearLayout idValuesLayout = findViewById(R.id.llIdentitiesValues);

        progressBar = findViewById(R.id.patProgressBar);

        contentLayout = findViewById(R.id.llactivity_patient_profile);
    //opens the list of the patient's consultations
      allConsultsLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // The list is empty until at least one consultation page has arrived, so taps before
              // that, or for a patient with no consultations, do nothing.
              if (consultChatIds.size()>0) {
                  collectUncachedChatIds(); //remember chats that are not in the cache yet
                  // The accumulated chats are wrapped in ConsultationChats and sent as one Gson
                  // JSON string extra, and the ids go as a separate string list extra.
                  Gson jsonWrangler= new Gson();
                  ConsultationChats chats = new ConsultationChats();
                  chats.setConversationData(conversationData); //accumulated chats in a collection class suitable for marshalling
                  PatientProfileActivity.this.startActivity(new Intent(PatientProfileActivity.this, ConsultationsActivity.class)
                          .putStringArrayListExtra("consultChatIds", consultChatIds)
                          .putExtra("conversationData", jsonWrangler.toJson(chats)));
              }
              }
      });

        nameText.setText(patientName);

            // The spinner is shown before the first request and is hidden by a failure callback or
            // by the last consultation page.
            progressBar.setVisibility(View.VISIBLE);
            loadPatientProfile(patientId);
        }

    //collects the ids of loaded chats that are absent from the cache
    private void collectUncachedChatIds() {
        // A chat counts as cached when its chat_id_username key is present in ChatCache.chats;
        // each absent id is appended to uncachedChatIds.
        for (ConversationData data : conversationData) {
            if (!ChatCache.chats.containsKey(data.getChat_id_username())) {
                uncachedChatIds.add(data.getChat_id_username());
            }
        }
    }

    /**
     * Calls ChatCache.fetch once for each recorded id, in the order the ids were collected, on the
     * calling thread.
     */
    private void fetchUncachedChats() {
        progressBar.setVisibility(View.VISIBLE);
        for (String chatId: uncachedChatIds) {
            ChatCache.fetch(chatId);
        }
        progressBar.setVisibility(View.GONE);
    }

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen, returning to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            PatientProfileActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the fetch when no opening of the consultations list has recorded a missing chat.
        if (uncachedChatIds.size()>0)
            fetchUncachedChats();

    }

    /**
     * Requests one page of the patient's consultations and, on success, appends its chats to both
     * lists, then requests the next page the same way. With last_page 3 the chain runs page 1,
     * then 2, then 3. On page 3 current_page equals last_page, so the content is shown and the
     * spinner hidden.
     */
    public void loadConsultations(final int patuuid, int page){
        SessionHolder.getAccessToken();
        // enqueue returns at once; Retrofit delivers the callbacks on the Android main thread,
        // which is why they can update views directly.
        patientApi.getPatientConversations(patuuid, page).enqueue(new Callback<ConversationDataResponse>() {
            @Override
            public void onFailure(Call<ConversationDataResponse> call, Throwable t) {
                // A failure is logged only when it has a cause. The profile shows with the pages
                // loaded so far, and the loading error is shown.
                if (t.getCause() != null) {
                    LogUtils.logError("PatientProfileActivity", "groupChatActivity " + t.getCause().toString());

                }
                // Content is revealed on failure too, so the profile data loaded earlier stays
                // usable.
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(context, getResources().getString(R.string.error_loading_msg),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ConversationDataResponse> call, Response<ConversationDataResponse> response) {

                response.raw().request().toString();
                new GsonBuilder().create();

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // takes the error branch below.
                if (response.code() == 200) {
                    ConversationDataResponse identObj = response.body();

                    if (identObj != null) {
                        List<ConversationData> newconversationDatas = identObj.getData();

                             for (ConversationData data : newconversationDatas) {
                                 conversationData.add(data);
                                 consultChatIds.add(data.getChat_id_username());
                                }
                                // The count comes from the server's total field, not from the
                                // number of items loaded so far, so it is already final after page
                                // 1.
                                consultsCountText.setText(Integer.toString(identObj.getTotal()));


                        //load the next page until the last one is reached
                         if (identObj.getLast_page()> identObj.getCurrent_page() ) {

                            loadConsultations(patientId,  (identObj.getCurrent_page() + 1));
                        }
                        else if (progressBar.isShown()) {
                             if (contentLayout.getVisibility()== View.GONE)
                                 contentLayout.setVisibility(View.VISIBLE);
                             progressBar.setVisibility(View.INVISIBLE);

                        }

                    }

                }
                else {

                    // The error body is expected to be JSON with a "message" field, which is
                    // logged and shown. A body that is not JSON or has no such field throws, and
                    // the exception's own message is shown instead.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody()
                                .string());
                        LogUtils.logVerbose("PatientProfileActivity", jsonObject.getString("message"));
                        Toast.makeText(context, jsonObject
                                .getString("message"),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {


                        Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
                    }


                }
            }
        });
    }


    /**
     * Requests the patient's profile and fills the profile views from the response. On a 200
     * response it then starts the consultation chain at page 1, so consultations are never
     * requested before the profile call has answered.
     */
    public void loadPatientProfile(final int patuuid){
        SessionHolder.getAccessToken();
        patientApi.getPatientProfile(patuuid).enqueue(new Callback<PatientProfileResponse>() {
            @Override
            public void onFailure(Call<PatientProfileResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.logError("PatientProfileActivity", "groupChatActivity " + t.getCause().toString());

                }
                // Unlike a consultation failure, this leaves contentLayout as it is, and no
                // consultation request is made.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(context, getResources().getString(R.string.error_loading_msg),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<PatientProfileResponse> call, Response<PatientProfileResponse> response) {

                response.raw().request().toString();
                new GsonBuilder().create();
                if (response.code() == 200) {

                    PatientProfileResponse identObj = response.body();

                    if (identObj != null) {

                        // The birthdate shows "Not Provided" when it is null, empty or
                        // "0000-00-00". Otherwise it is parsed as yyyy-MM-dd and shown as dd MMM
                        // yyyy, so "1985-03-07" becomes "07 Mar 1985" with month names from the
                        // default locale; one that doesn't parse leaves the field empty.
                        if (identObj.getData().getBirthdate() != null) {
                            if (!identObj.getData().getBirthdate().toString().equalsIgnoreCase("")) {

                                if (!identObj.getData().getBirthdate().toString().equalsIgnoreCase("0000-00-00")) {
                                    Date date = null;
                                    try {
                                        String oldstring = identObj.getData().getBirthdate().toString();


                                        // SimpleDateFormat is lenient by default, so an
                                        // out-of-range month such as "1985-13-07" rolls over to 07
                                        // Jan 1986 instead of failing.
                                        date = new SimpleDateFormat("yyyy-MM-dd").parse(oldstring);

                                        String newstring = new SimpleDateFormat("dd MMM yyyy").format(date);
                                        birthdayText.setText(newstring);
                                    } catch (ParseException e) {
                                        // On a parse failure the stack trace is printed and
                                        // birthdayText keeps whatever it held before.
                                        e.printStackTrace();
                                    }
                                }
                                else
                                    birthdayText.setText("Not Provided");
                            }
                            else
                                birthdayText.setText("Not Provided");
                        }
                        else
                            birthdayText.setText("Not Provided");


                        // Only the first address is shown. Each of its fields that is an empty
                        // string is replaced with the not-specified label, and an empty address
                        // list leaves all five views unchanged.
                        if (identObj.getData().addresses.size()>0){
                            //streetText
                            streetText.setText(identObj.getData().addresses.get(0)
                                    .getStreet().equalsIgnoreCase("") ? getResources()
                                    .getString(R.string.not_specified_label) :
                                    identObj.getData().addresses.get(0).getStreet());


                            //cityText
                            cityText.setText(identObj.getData().addresses.get(0)
                                    .getCity().equalsIgnoreCase("") ? getResources()
                                    .getString(R.string.not_specified_label) :
                                    identObj.getData().addresses.get(0).getCity());


                            //stateText
                            stateText.setText(identObj.getData().addresses.get(0)
                                    .getState().equalsIgnoreCase("") ? getResources()
                                    .getString(R.string.not_specified_label) :
                                    identObj.getData().addresses.get(0).getState());

                            //postalText
                            postalText.setText(identObj.getData().addresses.get(0)
                                    .getZipcode().equalsIgnoreCase("") ? getResources()
                                    .getString(R.string.not_specified_label) :
                                    identObj.getData().addresses.get(0).getZipcode());

                            //countryText
                            countryText.setText(identObj.getData().addresses.get(0)
                                    .getCountry().equalsIgnoreCase("") ? getResources()
                                    .getString(R.string.not_specified_label) :
                                    identObj.getData().addresses.get(0).getCountry());

                        }


                        // Every extra is scanned and its type compared without case. When several
                        // are of type "allergy", the last one wins, a value of "n/a" in any case
                        // shows the not-specified label, and no allergy extra leaves allergiesText
                        // unchanged.
                        if (identObj.getData().getExtras().size()>0){
                            for(ExtrasObj extra: identObj.getData().getExtras()){
                                if (extra.getType()!=null){
                                    if (extra.getType().equalsIgnoreCase("allergy")){
                                        if (extra.getValue().equalsIgnoreCase("n/a")) {
                                            allergiesText.setText(getResources()
                                                    .getString(R.string.not_specified_label));
                                        }
                                        else {
                                            allergiesText.setText(extra.getValue());
                                        }


                                    }

                                }
                            }
                        }

                                // The patient account's gender is used when it is non-null and
                                // non-empty. Otherwise the profile's own gender is used. Only
                                // "female", in any case, chooses the female drawable; any other
                                // value chooses the male one. The same drawable is the placeholder
                                // while a non-empty avatar URL loads.
                                if (identObj.getData().getInfo().getPatientAccount() != null
                                        && identObj.getData().getInfo().getPatientAccount().getGender() != null
                                        && !identObj.getData().getInfo().getPatientAccount().getGender().equalsIgnoreCase("")) {
                                            if (identObj.getData().getInfo().getPatientAccount().getGender().equalsIgnoreCase("female")) {
                                                if (patientAvatar!=null && !patientAvatar.equalsIgnoreCase("")) {
                                                    // The gender drawable shows as the placeholder until
                                                    // Picasso finishes the download, and HIGH priority
                                                    // moves this request ahead of normal-priority loads.
                                                    Picasso picasso = Picasso.with(context);
                                                    RequestCreator pic = picasso.load(patientAvatar);
                                                    pic.placeholder(R.drawable.patient_f);
                                                    pic.priority(Picasso.Priority.HIGH);
                                                    pic.into(patientImage);
                                                }
                                                else {
                                                    patientImage.setImageResource(R.drawable.patient_f);
                                                }
                                            }
                                            else {
                                                if (patientAvatar!=null && !patientAvatar.equalsIgnoreCase("")) {
                                                    Picasso picasso = Picasso.with(context);
                                                    RequestCreator pic = picasso.load(patientAvatar);
                                                    pic.placeholder(R.drawable.patient_m);
                                                    pic.priority(  Picasso.Priority.HIGH);
                                                    pic.into(patientImage);
                                                }
                                                else {
                                                    patientImage.setImageResource(R.drawable.patient_m);
                                                }
                                            }

                                            genderText.setText(identObj.getData().getInfo().getPatientAccount().getGender());

                                }
                                else {// no gender on the patient account, fall back to the profile's gender
                                    // When the profile's gender is an empty string, none of the
                                    // branches below runs, so genderText and the picture keep
                                    // their layout defaults.
                                    if (identObj.getData().getGender() != null)
                                    {
                                        String patGender = identObj.getData().getGender();

                                        if (!patGender.equalsIgnoreCase("")) {
                                            if (patGender.equalsIgnoreCase("female")) {
                                                if (patientAvatar!=null && !patientAvatar.equalsIgnoreCase("")) {
                                                    Picasso picasso = Picasso.with(context);
                                                    RequestCreator pic = picasso.load(patientAvatar);
                                                    pic.placeholder(R.drawable.patient_f);
                                                    pic.priority( Picasso.Priority.HIGH);
                                                    pic.into(patientImage);
                                                }
                                                else {
                                                    patientImage.setImageResource(R.drawable.patient_f);
                                                }
                                            }
                                            else {
                                                if (patientAvatar!=null && !patientAvatar.equalsIgnoreCase("")) {
                                                    Picasso picasso = Picasso.with(context);
                                                    RequestCreator pic = picasso.load(patientAvatar);
                                                    pic.placeholder(R.drawable.patient_m);
                                                    pic.priority(  Picasso.Priority.HIGH);
                                                    pic.into(patientImage);
                                                }
                                                else {
                                                    patientImage.setImageResource(R.drawable.patient_m);
                                                }
                                            }
                                            genderText.setText(patGender);
                                        }
                                    }
                                    else {
                                        // A missing gender is shown as "Not Provided" and falls
                                        // back to the male drawable.
                                        genderText.setText("Not Provided");
                                        if (patientAvatar!=null && !patientAvatar.equalsIgnoreCase("")) {
                                            Picasso picasso = Picasso.with(context);
                                            RequestCreator pic = picasso.load(patientAvatar);
                                            pic.placeholder(R.drawable.patient_m);
                                            pic.priority(  Picasso.Priority.HIGH);
                                            pic.into(patientImage);
                                        }
                                        else {
                                            patientImage.setImageResource(R.drawable.patient_m);
                                        }

                                    }
                                }


                        // Identity rows are listed in the order of the signed-in account's groups.
                        // Within each group, only identities whose group_id equals that group's id
                        // are shown, and identities of other groups are skipped.
                        if (identObj.getData().getIdentities() != null) {
                            if (identObj.getData().getIdentities().size()>0) {
                                LinearLayout idValuesLayout = findViewById(R.id.llIdentitiesValues);
                                // Old rows are cleared first so that identity rows never pile up
                                // in the layout.
                                idValuesLayout.removeAllViews();
                                idValuesLayout.invalidate();

                                LayoutInflater inflater = (LayoutInflater) context.
                                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                if (SessionHolder.account.getAccount().getGroups().size()>0) {
                                    for (ProGroup chatGroup : SessionHolder.account.getAccount().getGroups()) {
                                        // Each row is freshly inflated with its header label in
                                        // the layout's default state, so this flag is what limits
                                        // the group-name header to the first matching row of each
                                        // group.
                                        boolean grouped = false;

                                        for (Identity identity : identObj.getData().getIdentities()) {

                                            View view = inflater.inflate(R.layout.patient_identities_layout, null);

                                            if (chatGroup.getId() == identity.getGroup_id()) {

                                                TextView txtLabel = view.findViewById(R.id.txtGrpName);

                                                if (txtLabel.getVisibility() == View.GONE && grouped==false) {
                                                    txtLabel.setText(chatGroup.getName() + " " + getResources().getString(R.string.identities_label));
                                                    txtLabel.setVisibility(View.VISIBLE);
                                                    grouped = true;
                                                }
                                                TextView txtIDName = view.findViewById(R.id.txtIDName);
                                                TextView txtIDValue = view.findViewById(R.id.txtIDValue);

                                                // Names and values are trimmed before display, so
                                                // surrounding whitespace from the server is not
                                                // shown.
                                                txtIDName.setText(identity.getName().trim());
                                                txtIDValue.setText(identity.getValue().trim());

                                                idValuesLayout.addView(view);
                                            }

                                        }


                                    }
                                }

                            }


                        }

                    }

                    // Consultations load only after the profile request returns 200, and they load
                    // even when the body is null. A non-200 profile call means no consultation is
                    // ever requested, so the progress bar and hidden content stay as they are.
                    loadConsultations(patientId, 1);

                }
                else {

                    // The server's message is only logged here; the user sees the generic loading
                    // error, unlike the consultation error branch, which shows the message itself.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody()
                                .string());
                        LogUtils.logVerbose("PatientProfileActivity", jsonObject.getString("message"));
                        Toast.makeText(context, getResources()
                                .getString(R.string.error_loading_msg),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {


                        Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
                    }


                }
            }
        });
    }

}
