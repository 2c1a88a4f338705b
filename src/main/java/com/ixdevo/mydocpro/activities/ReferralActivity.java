/*
 * Shows a patient referral either as an editable form or as read-only details, depending on the
 * "source" extra. In create mode ("createReferral") the input fields and the refer menu item are
 * shown. Attachments returned in onActivityResult are Base64-encoded into pendingAttachments, and
 * their display names go into attachmentNames, which showReferralDetails turns into tappable rows
 * that call openAttachment. submitReferral checks the fields, requires consent, then posts each
 * pending attachment through episodeApi and collects the returned ids in uploadedIds. Any other
 * source fills the labels from the extras written by startReferral.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.api.iReferralApi;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.BitmapLoader;
import com.ixdevo.mydocpro.utils.FilePathResolver;
import com.ixdevo.mydocpro.utils.LogUtils;

import okhttp3.FormBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReferralActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Holds the last Uri handled by onActivityResult, taken either from the result intent or from
     * pendingUri, depending on the request code.
     */
    Uri selectedUri;
    private String episodeId, doctorName;
    private TextView doctorNameView;
    private Context context;
    private TextView doctorLabel;
    private TextView doctorNameLabel;
    private TextView patientNameLabel;
    private TextView patientContactLabel;
    private TextView consentLabel;
    private TextView remarksLabel;
    private TextView attachmentLabel;
    private TextView patientIdLabel;
    private TextView patientDobLabel;
    private TextView patientIdTitle;
    private TextView patientDobTitle;
    private EditText patientNameField;
    private EditText patientContactField;
    private EditText remarksField;
    private TextView attachmentLabelView;
    private String patientName;
    private String patientContact;
    private String patientConsent;
    private String patientRemarks;
    private String patientId;
    private String patientDob;
    private Switch consentSwitch;
    private MyDocProApplication app;
    /**
     * Holds the names shown in the attachment list. In view mode onCreate replaces it with the
     * intent's "attachment" list. In create mode each new attachment adds a name made from its own
     * random UUID, which differs from the "filename" value stored in the matching
     * pendingAttachments map.
     */
    private ArrayList<String> attachmentNames;
    private iEpisodeApi episodeApi;
    private RetrofitClient retrofitClient;
    private Retrofit retrofit;
    /**
     * Each entry is one attachment waiting to upload, with the keys "filename", "type" and "data"
     * (Base64 content). Entries are added in onActivityResult and uploaded each time the referral
     * is submitted.
     */
    private List<HashMap<String, String>> pendingAttachments = new ArrayList<>();
    /**
     * When true, onPrepareOptionsMenu hides the refer button.
     */
    private boolean referralSent = false;
    /**
     * Collects the server ids from successful upload responses. It is cleared at the start of each
     * submit that has attachments, so it only counts the current round.
     */
    private List<Integer> uploadedIds = new ArrayList<>();
    /**
     * Holds the launch mode from the intent. Both onCreate and onPrepareOptionsMenu call equals on
     * it, so the launching intent must carry a non-null "source" extra.
     */
    private String source;
    MediaPlayer mediaPlayer;


    /**
     * For request codes 12 and 13, onActivityResult reads this instead of the result intent's
     * data, so it must already point at the captured file when those results arrive.
     */
    Uri pendingUri;


    /**
     * Binds the views, builds the API clients, then branches on the launch mode. View mode fills
     * read-only labels from the intent. Create mode reveals the editable fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referral);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.label_refferal);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // The Retrofit instance is kept in a field, and submitReferral reuses it to create
        // episodeApi for each upload.
        retrofitClient = new RetrofitClient();
        retrofit = retrofitClient.getRetrofit();
        episodeApi = retrofit.create(iEpisodeApi.class);
        iReferralApi referralAPi = retrofit.create(iReferralApi.class);
        doctorNameView = findViewById(R.id.etdocName);
        final LinearLayout layout = findViewById(R.id.ll_content_referral);
        patientNameField = findViewById(R.id.etpatName);
        patientContactField = findViewById(R.id.etpatContact);
        attachmentLabelView = findViewById(R.id.txtattachmentLabel);
        remarksField = findViewById(R.id.etReferalNote);
        consentSwitch = findViewById(R.id.simpleSwitch);
        final EditText attachmentValue = findViewById(R.id.etattachment);
        doctorNameLabel = findViewById(R.id.txtdoctorName);
        doctorLabel = findViewById(R.id.txtDoctor);
        patientNameLabel = findViewById(R.id.txtpatName);
        patientIdLabel = findViewById(R.id.txtPatientId);
        patientIdTitle = findViewById(R.id.textPatientID);
        patientDobTitle = findViewById(R.id.textPatientDOB);
        patientDobLabel = findViewById(R.id.txtPatientDOB);
        patientContactLabel = findViewById(R.id.txtpatContact);
        consentLabel = findViewById(R.id.txtConsentGiven);
        remarksLabel = findViewById(R.id.txtReferalNote);
        attachmentLabel = findViewById(R.id.txtattachment);
        final TextView displayAttachment = findViewById(R.id.txtattachmentValue);

        app = (MyDocProApplication) getApplication();


        // Starts as an empty list so create mode can append attachments. The view-mode branch may
        // replace it with the intent's list.
        attachmentNames = new ArrayList<String>();
        Intent intent = getIntent();

        source = intent.getStringExtra("source");

        // Any source other than "createReferral", including an unrecognised one, takes the
        // read-only branch.
        if (intent != null && !source.equals("createReferral")) {
            doctorName = intent.getStringExtra("doctor");
            patientName = intent.getStringExtra("patientname");
            patientContact = intent.getStringExtra("patientcontact");
            patientConsent = intent.getStringExtra("patientconsent");
            patientRemarks = intent.getStringExtra("patientremarks");
            patientId = intent.getStringExtra("patientId");
            patientDob = intent.getStringExtra("patientDob");
            // Replaces the empty list with the names passed by startReferral. These are later
            // turned into media URLs by showReferralDetails.
            attachmentNames = intent.getStringArrayListExtra("attachment");
            ArrayList<String> attachmentType = intent.getStringArrayListExtra("type");

            // A consent of "Yes", compared case-insensitively, hides the switch entirely. Any
            // other value, null included, leaves it visible and unchecked.
            if (patientConsent != null && patientConsent.equalsIgnoreCase("Yes")) {
                consentSwitch.setVisibility(View.GONE);
            } else {
                consentSwitch.setChecked(false);
            }

            showReferralDetails();

        } else {
            // Create mode reads the keys "doctorName" and "episodeId", which startReferral does
            // not write, so callers of this mode must supply them directly.
            doctorName = intent.getStringExtra("doctorName");
            episodeId = intent.getStringExtra("episodeId");

            doctorNameView.setText(doctorName);
            doctorNameView.setVisibility(View.VISIBLE);
            patientNameField.setVisibility(View.VISIBLE);
            patientContactField.setVisibility(View.VISIBLE);
            remarksField.setVisibility(View.VISIBLE);
            attachmentLabel.setVisibility(View.VISIBLE);
            attachmentLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

    }


    /**
     * Validates the three text fields and derives the consent from the switch. With consent "Yes",
     * it uploads every pending attachment as a separate asynchronous form post. With no pending
     * attachments, no request is made. Any validation failure focuses a field instead of sending.
     */
    private void submitReferral() {
        // Makes Android call onPrepareOptionsMenu again, so the refer item's visibility is rebuilt
        // from referralSent.
        invalidateOptionsMenu();

        // Clears errors from an earlier attempt, so only the fields that fail now show a message.
        patientNameField.setError(null);
        patientContactField.setError(null);
        remarksField.setError(null);

        patientName = patientNameField.getText().toString();
        boolean cancel = false;
        View focus = null;
        // Each failing check overwrites focus, so the last empty field wins. For example, with the
        // name and the remarks both empty, focus ends on remarksField, while both fields still
        // show their errors.
        if (TextUtils.isEmpty(patientName) || patientName == null) {
            patientNameField.setError(getString(R.string.patient_name_required));
            focus = patientNameField;
            cancel = true;
        }

        patientContact = patientContactField.getText().toString();
        if (TextUtils.isEmpty(patientContact) || patientContact == null) {
            patientContactField.setError(getString(R.string.contact_info_required));
            focus = patientContactField;
            cancel = true;
        }

        patientRemarks = remarksField.getText().toString();
        if (TextUtils.isEmpty(patientRemarks) || patientRemarks == null) {
            remarksField.setError(getString(R.string.referral_note_required));
            focus = remarksField;
            cancel = true;
        }

        // Consent is stored as the strings "Yes" or "No" to match the values that view mode reads
        // from the "patientconsent" extra.
        if (consentSwitch.isChecked()) {
            patientConsent = "Yes";
        } else {
            patientConsent = "No";
        }

        final int episodeIdInt = parseEpisodeId(episodeId);


        if (!cancel) {
            if (patientConsent.equalsIgnoreCase("Yes")) {
                // One dialog covers all uploads in this round. It is dismissed by whichever
                // response arrives first, not by the last one.
                if (pendingAttachments.size() > 0) {
                    progressDialog = ProgressDialog.show(context, "Uploading Attachments", "Please wait...", false);
                    progressDialog.setCancelable(true);
                    uploadedIds.clear();
                    // The maps stay in pendingAttachments after being sent, so every submit posts
                    // the full list again.
                    for (HashMap<String, String> data : pendingAttachments) {
                        // Each attachment becomes its own form body with the fields filename, type
                        // and data, and each is enqueued without waiting for the previous one.
                        FormBody.Builder builder = new FormBody.Builder();
                        // Each map entry is copied into the request builder; the maps stay whole,
                        // so a later submit uploads them again.
                        for (Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, String> entry = iterator.next();
                            builder.add(entry.getKey(), entry.getValue());
                        }


                        FormBody requestBody = builder.build();
                        episodeApi = retrofit.create(iEpisodeApi.class);
                        episodeApi.performUploadData(requestBody).enqueue(new Callback<UploadResponse>() {
                            @Override
                            public void onResponse(Call<UploadResponse> call, final Response<UploadResponse> response) {
                                // Only the first response finds the dialog showing. Later
                                // responses skip the dismiss.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (response != null && response.toString().length() > 0) {

                                    LogUtils.logDebug("ReferralActivity", "responsedata: " + response);


                                    UploadResponse data = response.body();
                                    // A response counts only when its body parsed and reports
                                    // success. Only then is its id added to uploadedIds.
                                    if (data != null && data.isSuccess()) {
                                        uploadedIds.add(data.getData().getId());
                                        // The count equals pendingAttachments.size() only after
                                        // every upload in this round has succeeded. For example,
                                        // three attachments need three successful responses.
                                        if (uploadedIds.size() == pendingAttachments.size()) {

                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<UploadResponse> call, Throwable t) {
                                t.getCause();

                            }
                        });


                    }


                }

            } else {
                AlertUtils.showAlert(getResources().getString(R.string.patient_consent_error), this);
            }
        } else {
            // focus is set whenever cancel is set, so it is non-null here.
            focus.requestFocus();

        }

    }


    /**
     * Routes by request code. Codes 11 and 12 decode an image and re-encode it as PNG. Code 13
     * reads a file by path and names it .3gp. Code 15 reads a content stream and names it .pdf.
     * Code 16 only checks the returned referral id. Each attachment branch adds a map to
     * pendingAttachments and a name to attachmentNames, then re-renders the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 11) {

            if (resultCode == RESULT_OK) {


                selectedUri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPurgeable = true;
                Bitmap bm = null;
                try {
                    // Any exception is printed and leaves bm null.
                    bm = BitmapLoader.decodeSampledBitmap(context, selectedUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns early so that a failed decode adds neither a pending upload nor a list
                // row.
                if (bm == null) {
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 30 here. The
                // output size depends only on the decoded bitmap.
                bm.compress(Bitmap.CompressFormat.PNG, 30, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output. Every 3
                // bytes become 4 characters, so a 300,000-byte PNG yields about 400,000 characters
                // plus the breaks.
                String img_str = Base64.encodeToString(byteArrayImage, 0);

                LogUtils.logDebug("", "img_str String : " + img_str);

                // The keys "filename", "type" and "data" become the form field names in
                // submitReferral.
                HashMap<String, String> postData = new HashMap<String, String>();
                UUID filename = UUID.randomUUID();
                String fullfilename = filename.toString() + ".png";
                postData.put("filename", fullfilename);
                postData.put("type", "message");
                postData.put("data", img_str);
                pendingAttachments.add(postData);

                UUID filenameArray = UUID.randomUUID();
                String fullfilenameArray = filenameArray.toString() + ".png";
                attachmentNames.add(fullfilenameArray);
                showReferralDetails();

                // The bitmap is no longer needed once its bytes are encoded, so it is recycled to
                // free its pixel memory.
                bm.recycle();
            }

        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {

                LogUtils.logVerbose("ReferralActivity", "onActivityResult() video result ");

                selectedUri = pendingUri;
                // Resolves the Uri to a file path, because this branch reads through File rather
                // than the content resolver.
                String path = FilePathResolver.getFilePath(context, selectedUri);

                File f = new File(path);

                InputStream inputStream = null;
                try {
                    // An unreadable file returns early, so no attachment is added.
                    inputStream = new FileInputStream(f);
                } catch (Exception e) {
                    return;
                }

                // Copies the whole file into memory in 8192-byte chunks. For example, a
                // 10,000-byte file takes two reads (8192, then 1808) before read returns -1.
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String img_str = Base64.encodeToString(output.toByteArray(), 0);
                LogUtils.logInfo("Strng", img_str);

                HashMap<String, String> postData = new HashMap<String, String>();
                UUID filename = UUID.randomUUID();
                String fullfilename = filename.toString() + ".3gp";
                postData.put("filename", fullfilename);
                postData.put("type", "message");
                postData.put("data", img_str);
                pendingAttachments.add(postData);

                UUID filenameArray = UUID.randomUUID();
                String fullfilenameArray = filenameArray.toString() + ".3gp";
                attachmentNames.add(fullfilenameArray);
                showReferralDetails();
            }

        } else if (requestCode == 12) {

            if (resultCode == RESULT_OK) {

                // If decoding fails, bm is null and compress throws. The outer catch absorbs that,
                // so no map or name is added, and the null check below is not reached in that
                // case.
                try {
                    selectedUri = pendingUri;
                    LogUtils.logInfo("ReferralActivity", "selectedattachment " + selectedUri);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inPurgeable = true;
                    Bitmap bm = null;
                    try {
                        bm = BitmapLoader.decodeSampledBitmap(context, selectedUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 30, baos); //bm is the bitmap object
                    byte[] byteArrayImage = baos.toByteArray();

                    String img_str = Base64.encodeToString(byteArrayImage, 0);

                    LogUtils.logDebug("", "img_str String : " + img_str);

                    HashMap<String, String> postData = new HashMap<String, String>();
                    UUID filename = UUID.randomUUID();
                    String fullfilename = filename.toString() + ".png";
                    postData.put("filename", fullfilename);
                    postData.put("type", "message");
                    postData.put("data", img_str);
                    pendingAttachments.add(postData);

                    UUID filenameArray = UUID.randomUUID();
                    String fullfilenameArray = filenameArray.toString() + ".png";
                    attachmentNames.add(fullfilenameArray);
                    showReferralDetails();

                    if (bm == null) {
                        return;
                    }

                    bm.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 15) {

            if (resultCode == RESULT_OK) {

                selectedUri = data.getData();
                LogUtils.logInfo("ReferralActivity", "Selected Uri path " + selectedUri);
                // The MIME type is only logged. The attachment is named .pdf whatever the type is.
                String mimeType = getContentResolver().getType(selectedUri);
                LogUtils.logInfo("ReferralActivity", "mimeType " + mimeType);


                InputStream inputStream = null;
                try {
                    // Reads through the content resolver, so this branch works for content Uris
                    // that have no file path.
                    inputStream = context.getContentResolver().openInputStream(selectedUri);
                } catch (FileNotFoundException e) {
                    LogUtils.logDebug("ReferralActivity", e.getMessage() + e);
                    return;
                }

                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String img_str = Base64.encodeToString(output.toByteArray(), 0);
                LogUtils.logInfo("pdf Strng", img_str);

                HashMap<String, String> postData = new HashMap<String, String>();
                UUID filename = UUID.randomUUID();
                String fullfilename = filename.toString() + ".pdf";
                postData.put("filename", fullfilename);
                postData.put("type", "message");
                postData.put("data", img_str);
                pendingAttachments.add(postData);

                UUID filenameArray = UUID.randomUUID();
                String fullfilenameArray = filenameArray.toString() + ".pdf";
                attachmentNames.add(fullfilenameArray);
                showReferralDetails();


            }
        } else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                // A result without "referralID" is treated as a failed send and shown as a toast.
                // docId is read but not used further here.
                int docId = data.getIntExtra("docID", 0);
                String referralID = data.getStringExtra("referralID");
                if (referralID == null) {
                    Toast.makeText(context, "Referral sent failed due to error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Releases any player after the default back handling.
        super.onBackPressed();

        releaseMediaPlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.btnRefer:
                submitReferral();
                return true;


            case android.R.id.home:


                releaseMediaPlayer();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only create mode inflates the refer menu. View mode returns true with no items of its
        // own.
        if (source.equals("createReferral")) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_refer, menu);
            try {
                MenuItem item = menu.findItem(R.id.btnRefer);
                item.setVisible(!referralSent);
            } catch (Exception e) {

            }
        }
        return true;

    }

    /**
     * Copies the current field values into the read-only labels and rebuilds the attachment rows.
     * It is called both in view mode and after each new attachment in create mode.
     */
    public void showReferralDetails() {
        invalidateOptionsMenu();

        // The doctor row is shown only when the app's current chat group id starts with "group_".
        if (app.currentChatGroupId.startsWith("group_")) {
            doctorLabel.setVisibility(View.VISIBLE);
            doctorNameLabel.setText(doctorName);
            doctorNameLabel.setVisibility(View.VISIBLE);

        }

        patientNameLabel.setText(patientName);
        patientContactLabel.setText(patientContact);
        consentLabel.setText(patientConsent);
        remarksLabel.setText(patientRemarks);


        patientNameLabel.setVisibility(View.VISIBLE);
        patientContactLabel.setVisibility(View.VISIBLE);
        consentLabel.setVisibility(View.VISIBLE);
        remarksLabel.setVisibility(View.VISIBLE);

        // The patient id and date of birth rows appear only when their values are non-null and
        // non-empty.
        if (patientId != null && !patientId.equals("")) {
            patientIdLabel.setText(patientId);
            patientIdTitle.setVisibility(View.VISIBLE);
            patientIdLabel.setVisibility(View.VISIBLE);
        }
        if (patientDob != null && !patientDob.equals("")) {
            patientDobLabel.setText(patientDob);
            patientDobTitle.setVisibility(View.VISIBLE);
            patientDobLabel.setVisibility(View.VISIBLE);

        }

        if (attachmentNames.size() > 0) {
            attachmentLabelView.setVisibility(View.VISIBLE);
            final LinearLayout attachmentList = findViewById(R.id.llAttachmentList);

            // Removes the old rows first, so calling this after each added attachment rebuilds the
            // list instead of duplicating it.
            attachmentList.removeAllViews();
            attachmentList.invalidate();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < attachmentNames.size(); i++) {
                String msgmediaUrl = null;
                // A name that already contains the media path is used as a full URL. Every "api."
                // in it becomes "static.", while "/api/" segments stay unchanged because they have
                // no dot.
                if (attachmentNames.get(i).contains("/api/v2/media/")) {
                    msgmediaUrl = attachmentNames.get(i);
                    msgmediaUrl = msgmediaUrl.replace("api.", "static.");

                } else {
                    // A bare name is appended to the media base URL returned by ServerSetting.url.
                    msgmediaUrl = com.ixdevo.mydocpro.api.ServerSetting.url("https://static.clinic-media.example/api/v2/media/message/") + attachmentNames.get(i);
                }

                View v = inflater.inflate(R.layout.attachment_row_unit, null);

                TextView attachmentID = v.findViewById(R.id.txtAttachmentId);
                TextView attachmentLabel = v.findViewById(R.id.txtAttachmentOpen);
                attachmentID.setText(attachmentNames.get(i));
                // The tag carries the resolved URL to the click listener, so each row opens its
                // own attachment.
                v.setTag(msgmediaUrl);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String mediaurl = view.getTag().toString();

                        openAttachment(mediaurl);
                    }
                });

                attachmentList.addView(v);


            }

        }

    }

    /**
     * Stops, resets and releases the player, then nulls it, so a second call does nothing.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Kept across openAttachment calls. Branches that set a specific MIME type set it to true, and
     * the media branches set it to false. The final catch-all branch leaves it unchanged, so that
     * branch starts the intent only if an earlier call left it true (it starts out false).
     */
    private boolean launchIntent = false;

    /**
     * Opens this screen in read-only mode. Its extra keys match those read by onCreate's
     * non-create branch, and source should not be "createReferral" or the passed details are
     * ignored.
     */
    public static void startReferral(Activity context,
                                     String doctor, String patientname, String patientcontact, String patientconsent,
                                     String patientremarks, String patientid, String patientdob, ArrayList<String> attachment,
                                     ArrayList<String> type, String source) {

        Intent intent = new Intent(context, ReferralActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("patientname", patientname);
        intent.putExtra("patientcontact", patientcontact);
        intent.putExtra("patientconsent", patientconsent);
        intent.putExtra("patientremarks", patientremarks);
        intent.putExtra("attachment", attachment);
        intent.putExtra("patientId", patientid);
        intent.putExtra("patientDob", patientdob);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        ContextCompat.startActivity(context, intent, null);

    }

    /**
     * open the attached Documents
     *
     * @param msgmediaUrl
     */
    void openAttachment(String msgmediaUrl) {
        try {
            Uri url = Uri.parse(msgmediaUrl);
            // Only the PDF branch passes the type "pdf" to the web view.
            if (msgmediaUrl.contains(".pdf")) {

                AppHelper.openWebView(context, msgmediaUrl, context.getResources().getString(R.string.document_label), "pdf");

            } else if (msgmediaUrl.contains(".doc") || msgmediaUrl.contains(".docx") || msgmediaUrl.contains(".xls") || msgmediaUrl.contains(".xlsx") || msgmediaUrl.contains(".csv")) {
                // Word, Excel and CSV documents
                AppHelper.openWebView(context, msgmediaUrl, context.getResources().getString(R.string.document_label), "");

            } else if (msgmediaUrl.contains(".jpg") || msgmediaUrl.contains(".jpeg") || msgmediaUrl.contains(".png")) {
                AppHelper.openWebView(context, msgmediaUrl, context.getResources().getString(R.string.descr_image), "");

            } else {
                // Other formats - file chooser of device will be displayed

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                if (msgmediaUrl.contains(".ppt") || msgmediaUrl.contains(".pptx")) {
                    // PowerPoint file
                    launchIntent = true;
                    intent.setDataAndType(url, "application/vnd.ms-powerpoint");
                } else if (msgmediaUrl.contains(".xls") || msgmediaUrl.contains(".xlsx")) {
                    // Excel file
                    launchIntent = true;
                    intent.setDataAndType(url, "application/vnd.ms-excel");
                } else if (msgmediaUrl.contains(".zip") || msgmediaUrl.contains(".rar")) {
                    // ZIP file
                    launchIntent = true;
                    intent.setDataAndType(url, "application/x-wav");
                } else if (msgmediaUrl.contains(".rtf")) {
                    // RTF file
                    launchIntent = true;
                    intent.setDataAndType(url, "application/rtf");
                } else if (msgmediaUrl.contains(".gif")) {
                    // GIF image
                    launchIntent = true;
                    intent.setDataAndType(url, "image/gif");
                } else if (msgmediaUrl.contains(".txt")) {
                    // Text file
                    launchIntent = true;
                    intent.setDataAndType(url, "text/plain");
                } else if (msgmediaUrl.contains(".3gp") || msgmediaUrl.contains(".mpg") || msgmediaUrl.contains(".mpeg") || msgmediaUrl.contains(".mpe") || msgmediaUrl.contains(".mp4") || msgmediaUrl.contains(".avi")) {
                    // Video and audio go to the in-app player instead of an intent, so
                    // launchIntent is cleared and no activity starts.
                    launchIntent = false;

                    AppHelper.openMediaPlayer(msgmediaUrl, context);
                } else if (msgmediaUrl.contains(".aac") || msgmediaUrl.contains(".mp3") || msgmediaUrl.contains(".wav")) {
                    // Audio file

                    launchIntent = false;

                    AppHelper.openMediaPlayer(msgmediaUrl, context);
                } else {

                    intent.setDataAndType(url, "*/*");
                }

                if (launchIntent == true) {
                    context.startActivity(intent);

                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

}
