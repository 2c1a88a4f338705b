/*
 * Shows a patient's submitted identity (names, identification value, government ID image) and
 * sends the user's accept or reject decision to the identities API. onCreate builds the Retrofit
 * API, reads the identity, names and patient id from the launching intent, and points the Yes and
 * No buttons at submitVerification before filling the views. submitVerification posts the decision
 * asynchronously. A 200 response that carries a verified value returns RESULT_OK to the caller and
 * closes the screen. Other responses are only logged or shown as a toast.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.textfield.TextInputLayout;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iIdentitiesApi;
import com.ixdevo.mydocpro.models.PatIDVerifyResponse;
import com.ixdevo.mydocpro.models.ProfileIdentity;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AcceptPatIDActivity extends BaseActivity {
    private Context context;
    private iIdentitiesApi identitiesApi;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private ProfileIdentity profileIdentity;
    private String firstName;
    private String lastName;
    /**
     * Taken from the "patID" intent extra. It is 0 when that extra is absent.
     */
    private int patId;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText identificationField;
    private ImageView govIdImageView;
    private Button yesButton;
    private Button noButton;
    TextInputLayout identificationInput;
    private TextView verifyMessage;

    /**
     * Sends a body with the single key "accepted" for the pair (patId, profileIdentity id), so
     * onCreate must have set both before a button is tapped. The result arrives later in the
     * callback.
     */
    private void submitVerification(boolean accepted){
        HashMap<String, Object> data = new HashMap<>();
        data.put("accepted", accepted);
        Call<PatIDVerifyResponse> retrofitCall = identitiesApi.verifyPatID(patId,profileIdentity.getId(),data);
        retrofitCall.enqueue(new Callback<PatIDVerifyResponse>() {
            @Override
            public void onFailure(Call<PatIDVerifyResponse> call, Throwable t) {
                // A failure is only logged, and only when the throwable has a cause. The screen
                // stays open with no message to the user.
                if(t.getCause()!=null){
                    LogUtils.logError("BaseActivity", "groupChatActivity " + t.getCause().toString());
                }
            }

            @Override
            public void onResponse(Call<PatIDVerifyResponse> call, Response<PatIDVerifyResponse> response) {
                response.raw().request().toString();
                new GsonBuilder().create();
                // Only status 200 counts as success. Every other code, including other 2xx codes,
                // takes the error branch.
                if (response.code() == 200) {
                    PatIDVerifyResponse verifyResponse = response.body();
                    // Any value of verified, true or false, finishes with RESULT_OK. A 200 without
                    // that value leaves the activity open with no feedback.
                    if (verifyResponse != null && verifyResponse.getData() != null && verifyResponse.getData().getVerified() != null) {
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {
                    try {
                        // The error body is read as JSON with a "message" key, and that message is
                        // only logged. Unreadable JSON or a missing key surfaces the exception
                        // text in a toast instead.
                        JSONObject errorJson = new JSONObject(response.errorBody().string());
                        String errorMessage = errorJson.getString("message");
                        LogUtils.logVerbose("Group Archive", errorMessage);

                    } catch (Exception ex) {
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();

                    }


                }


            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_pat_id);
        Toolbar toolBar=findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Kept so the anonymous callback can pass the activity to Toast.
        context=this;
        apiClient=new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        identitiesApi=retrofit.create(iIdentitiesApi.class);

        // The names default to an empty string when their extras are missing. getExtras() itself
        // must be non-null, so the launcher has to supply at least one extra.
        profileIdentity= getIntent().getExtras().getParcelable("patIdentity");
        firstName = getIntent().getExtras().getString("firstName", "");
        lastName = getIntent().getExtras().getString("lastName", "");
        patId = getIntent().getIntExtra("patID", 0);

        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        identificationField = findViewById(R.id.etIdentitficationNumber);
        govIdImageView = findViewById(R.id.ivgovId);
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
        verifyMessage = findViewById(R.id.txtVerifyMessage);
        identificationInput = findViewById(R.id.txtInputIdentification);

        // Both buttons share submitVerification and differ only in the accepted flag. Each tap
        // sends a separate request.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerification(true);
            }
        });
        noButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerification(false);
            }
        });

        populateViews(profileIdentity, firstName, lastName);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without calling setResult, so the caller receives Android's
            // default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Fills the form from the intent data. The identity's value goes into the identification
     * field, and its name becomes both that field's hint and the middle of the prompt text.
     */
    private void populateViews(ProfileIdentity editIdentity, String first, String last) {
        if(editIdentity!=null){
            identificationField.setText(editIdentity.getValue());
            identificationInput.setHint(editIdentity.getName());

        firstNameField.setText(first);
        lastNameField.setText(last);
         getResources();
        String message1 = getResources().getString(R.string.acceptpatID_mesage1);
        // The prompt is the first string resource, a space, the identity name, a space, then the
        // second string resource.
        verifyMessage.setText(message1 + " " + editIdentity.getName()+ " " + getResources().getString(R.string.acceptpatID_mesage2));
            if(editIdentity.getFront_image_filename()!=null) {
                String frontUri = editIdentity.getFront_image_filename();
                // Load the ID image from the static host instead of the API host
                String imageUri = frontUri.replaceAll("https://api.", "https://static.");
                // Uses the app-wide Picasso instance. The placeholder animation shows until the
                // image arrives, and HIGH priority puts this load ahead of normal-priority
                // requests.
                RequestCreator requestCreator = MyDocProApplication.getInstance().getPicasso().load(imageUri);
                requestCreator.placeholder(R.drawable.progress_animation);
                requestCreator.priority(Picasso.Priority.HIGH);
                requestCreator.into(govIdImageView);
            }
        }
    }
}
