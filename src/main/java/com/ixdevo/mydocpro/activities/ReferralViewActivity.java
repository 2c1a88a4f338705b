/*
 * Runs a referral form where the user enters patient name, contact info, a referral note, an
 * optional date and consent, and attaches gallery images, camera photos, videos, PDFs or
 * microphone recordings. Each attachment is read fully into memory, Base64 encoded and queued as a
 * map in attachmentPayloads, with a display name added to attachmentNames and shown by
 * showAttachmentList. Request codes link each launched picker or capture intent to its branch in
 * onActivityResult, and tempUri and imagePath carry the capture location from launch to result. On
 * submit, submitReferral validates the form and uploads every queued payload through the episode
 * API, collecting the returned ids in uploadedIds. When the id count matches the payload count,
 * sendReferral posts the referral with those ids, or it posts at once when nothing is queued.
 */
package com.ixdevo.mydocpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.api.iReferralApi;
import com.ixdevo.mydocpro.databinding.ReferralScreenBinding;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.Referral;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so the three audio panel buttons share one onClick handler that
 * dispatches on view id; every other button gets its own anonymous listener.
 */
public class ReferralViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in onCreate; both API interfaces are created from it, and the upload and send
     * paths create fresh interface instances from it again before each call.
     */
    private Retrofit retrofit;
    private iEpisodeApi episodeApi;
    private iReferralApi referralApi;
    private RetrofitClient apiFactory;
    /**
     * Read from the launch intent; passed to parseEpisodeId, whose result is stored in doctorId,
     * both in onCreate and again on every submit.
     */
    private String episodeId;
    /**
     * Intent extra that controls prefilling; only the value "createReferral" fills in the doctor
     * name and episode.
     */
    private String source;
    /**
     * Sent in sendReferral as the doctor the referral is addressed to.
     */
    private int doctorId;
    private String doctorName;
    private String patientName;
    private String contactInfo;
    private String referralNote;
    /**
     * Set to "Yes" or "No" from the consent checkbox in submitReferral; only "Yes" lets the upload
     * and send go ahead.
     */
    private String patientConsent;
    private Context context;
    private ReferralScreenBinding binding;
    /**
     * Display names listed by showAttachmentList, one appended per payload; image, video and PDF
     * names each get their own random UUID, separate from the filename stored inside the matching
     * payload.
     */
    private ArrayList<String> attachmentNames;
    /**
     * Uri of the most recent attachment result; for camera and video results it is copied from
     * tempUri.
     */
    private Uri selectedUri;
    /**
     * Output location handed to the photo or video capture intent; onActivityResult reads it back
     * for request codes 12 and 13 because those results leave the file at this Uri rather than
     * returning it in the Intent.
     */
    private Uri tempUri;
    int permissionRequestCode = 1;
    /**
     * Every entry must already be granted before the attachment sheet opens: storage for gallery,
     * files and captures, camera for photos and video, and microphone for the audio recorder.
     */
    String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO

    };

    /**
     * Absolute path of the photo file named by createImageFileUri; the request-code 12 branch
     * deletes this file after encoding it.
     */
    String imagePath;
    /**
     * Together with month and day, the date the picker opens on; set to today in onCreate from the
     * calendar field.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Day-month-year text built in the date listener as input to the parse there.
     */
    private String dateString;
    Date selectedDate = null;

    /**
     * Year-month-day text sent as the referral date; sendReferral overwrites it from selectedDate
     * when a date was picked, so it stays null if the user never picked one.
     */
    private String formattedDate = null;
    /**
     * Server ids returned by successful attachment uploads; cleared at the start of each upload
     * round, and its size reaching attachmentPayloads.size() is what triggers sendReferral.
     */
    private List<Integer> uploadedIds = new ArrayList<>();
    /**
     * One map per attachment with keys filename, type and data, the last holding the Base64
     * content; each map becomes one form-encoded upload in submitReferral. Nothing in this class
     * removes entries.
     */
    private List<HashMap<String, String>> attachmentPayloads = new ArrayList<>();

    /**
     * Read only in onCreate to seed year, month and day.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Display pattern of a two-digit day, abbreviated month name and four-digit year, used by
     * formatSelectedDate in the default locale.
     */
    String dateFormatPattern = "dd MMM yyyy";
    /**
     * Shared by the upload phase and the send phase; whichever callback runs dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the active recorder while recording; stopAudioRecording releases it and sets it back
     * to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Where the current recording is written inside app-private files storage; the send button
     * reads this file to build the audio payload.
     */
    private String audioFilePath = null;
    /**
     * UUID used as both payload filename and display name for the recording; it differs from the
     * UUID inside audioFilePath.
     */
    String audioFileName = "";

    /**
     * Sets up the data-bound layout, toolbar, Retrofit interfaces and listeners, then prefills the
     * doctor name and episode from the intent when launched to create a referral.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil both inflates the layout and returns the binding that every later view
        // access in this class goes through.
        binding = DataBindingUtil.setContentView(this, R.layout.referral_screen);
        // A fresh empty Referral model backs the form's bound fields.
        binding.setReferral(new Referral());

        // The three audio controls route to this class's onClick, which switches on the view id.
        binding.audioRecord.setOnClickListener(this::onClick);
        binding.audioCancel.setOnClickListener(this::onClick);
        binding.audioSend.setOnClickListener(this::onClick);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.label_refferal_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiFactory = new RetrofitClient();
        retrofit = apiFactory.getRetrofit();
        episodeApi = retrofit.create(iEpisodeApi.class);
        referralApi = retrofit.create(iReferralApi.class);

        // Doctor name and referral date are display-only: focus and keyboard input are disabled,
        // so the date only changes through the picker in selectStartDate.
        binding.doctorName.setFocusable(false);
        binding.doctorName.setInputType(InputType.TYPE_NULL);

        binding.referralDate.setFocusable(false);
        binding.referralDate.setInputType(InputType.TYPE_NULL);

        context = this;
        // The launching intent is expected to carry a source extra, since equals is called on it
        // directly.
        Intent intent = getIntent();
        attachmentNames = new ArrayList<>();
        source = intent.getStringExtra("source");
        if (intent != null && source.equals("createReferral")) {
            doctorName = intent.getStringExtra("doctorName");
            episodeId = intent.getStringExtra("episodeId");

            if (doctorName != null && !doctorName.equalsIgnoreCase("")) {
                binding.doctorName.setText(doctorName);
                // Removing the key listener also blocks typed edits of the prefilled name.
                binding.doctorName.setKeyListener(null);

            }
            if (episodeId != null && !episodeId.equalsIgnoreCase("")) {
                // This doctorId is recomputed from episodeId in submitReferral before anything is
                // sent.
                doctorId = parseEpisodeId(episodeId);
            }

        }

        // Each tap re-checks permissions before opening the attachment sheet.
        binding.addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               checkPermissionsAndShowDialog();
            }
        });

        // Today's date seeds the date picker's first selection.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Opens the attachment sheet directly when every entry of requiredPermissions is granted;
     * otherwise starts the system permission prompt. requestPermissions returns before the user
     * answers, so the check right after it still sees the earlier state, and the user taps the add
     * button again once the grants are in place.
     */
    private void checkPermissionsAndShowDialog() {
        if(!hasPermissions(context, requiredPermissions)){

            LogUtils.logVerbose("ReferralViewActivity","asking for permissions");
            ActivityCompat.requestPermissions(ReferralViewActivity.this, requiredPermissions, permissionRequestCode);
            if(hasPermissions(context, requiredPermissions))
                showAttachmentDialog();
        }else{
           showAttachmentDialog();
        }
    }

    /**
     * Builds a full-width sheet anchored to the bottom with one button per attachment source; each
     * button launches its source and then cancels the sheet. Gallery uses request code 11 and PDF
     * uses 15 here, while camera and video use 12 and 13 inside openCamera and openVideoCamera,
     * and audio opens the in-screen recorder panel instead of another activity.
     */
    private void showAttachmentDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background with the translucent theme leaves only the layout's
        // own panel visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.attachments_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // MATCH_PARENT width, WRAP_CONTENT height and BOTTOM gravity pin the sheet to the bottom
        // edge at its natural height.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        dialog.show();
        TextView cancel_button = dialog.findViewById(R.id.cancel);
        TextView photo_library_button = dialog.findViewById(R.id.photo_library);
        TextView camera_button = dialog.findViewById(R.id.camera);
        TextView video_capture_button = dialog.findViewById(R.id.video_capture);
        TextView audio_recorder_button = dialog.findViewById(R.id.audio_recorder);
        TextView pdf_upload_button = dialog.findViewById(R.id.pdf_file);
        TextView referrealForm = dialog.findViewById(R.id.referrealForm);
        // The referral-form entry of the shared dialog layout is hidden on this screen.
        referrealForm.setVisibility(View.GONE);
        // Tapping the backdrop container cancels the sheet, in addition to
        // setCanceledOnTouchOutside.
        RelativeLayout dialog_cancel = dialog.findViewById(R.id.dialog_cancel);

        dialog_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        photo_library_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // ACTION_PICK over external image content; the chosen image's content Uri comes
                // back in data for request code 11.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 11);
                dialog.cancel();
            }
        });

        pdf_upload_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // GET_CONTENT with the PDF MIME type and the OPENABLE category limits the chooser
                // to documents that can be opened as a stream, which the code 15 branch does
                // through the content resolver.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Select PDF document"), 15);

                dialog.cancel();


            }
        });

        video_capture_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoCamera();
                dialog.cancel();
            }
        });

        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.cancel();
            }
        });

        audio_recorder_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is recorded in the panel on this screen; recording and sending go through
                // onClick rather than onActivityResult.
                showAudioPanel();
                dialog.cancel();
            }
        });
    }

    /**
     * Returns a file Uri for a new timestamped .3gp file in a SMW_VIDEO folder under the public
     * Movies directory, creating the folder first when needed; returns null when the folder cannot
     * be created, and that null becomes tempUri in openVideoCamera.
     */
    public Uri createVideoFileUri() {
        Uri file = null;
        if (Environment.getExternalStorageState() == null) {
            return file;
        } else {

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES), "SMW_VIDEO");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    LogUtils.logVerbose("ReferralViewActivity", "failed to create directory");
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            file = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".3gp"));


            return file;
        }
    }

    /**
     * Shows the recorder panel with the send button disabled; send becomes active only after a
     * recording is stopped in onClick.
     */
    private void showAudioPanel() {
        binding.audioLayout.setVisibility(View.VISIBLE);
        binding.audioSend.setActivated(false);
        binding.audioSend.setBackgroundResource(R.drawable.ic_enter_disabled);

    }

    /**
     * Lights all four level icons, marks the record button active and disables send, then records
     * microphone audio as AAC to a new file in app-private storage. If setup or start fails, it
     * calls stopAudioRecording to reset the icons and release the recorder.
     */
    private void startAudioRecording() {

        try {

            binding.audioLevel1.setBackgroundResource(R.drawable.ic_db_1_activated);
            binding.audioLevel2.setBackgroundResource(R.drawable.ic_db_2_activated);
            binding.audioLevel3.setBackgroundResource(R.drawable.ic_db_3_activated);
            binding.audioLevel4.setBackgroundResource(R.drawable.ic_db_4_activated);

            binding.audioRecord.setActivated(true);
            binding.audioSend.setActivated(false);
            binding.audioSend.setBackgroundResource(R.drawable.ic_enter_disabled);

            try {
                // audioFileName and the name of the file on disk come from two separate random
                // UUIDs.
                audioFileName = UUID.randomUUID().toString();
                audioFilePath =
                        getFilesDir().getAbsolutePath() + "/" +
                                UUID.randomUUID().toString() + ".aac";

                // MediaRecorder must be configured in this order, source, output format, encoder
                // and output file, and prepared before start, or it throws IllegalStateException.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(audioFilePath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (RuntimeException | IOException e) {
                // Resets the panel and releases the partly configured recorder, which also leaves
                // the record button inactive.
                stopAudioRecording();
            }

        } catch (Exception exception) {
            LogUtils.logThrowable(exception);
        }

    }


    /**
     * Resets the level icons, stops and releases the recorder and marks the record button
     * inactive. stop throws a RuntimeException when no valid audio was captured, such as after a
     * very short recording; that is logged and release still runs.
     */
    private void stopAudioRecording() {
        try {
            binding.audioLevel1.setBackgroundResource(R.drawable.ic_db_0_normal);
            binding.audioLevel2.setBackgroundResource(R.drawable.ic_db_0_normal);
            binding.audioLevel3.setBackgroundResource(R.drawable.ic_db_0_normal);
            binding.audioLevel4.setBackgroundResource(R.drawable.ic_db_0_normal);

            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtils.logThrowable(e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
            binding.audioRecord.setActivated(false);
        } catch (Exception exception) {
            LogUtils.logThrowable(exception);
        }

    }


    /**
     * Turns each returned attachment into a Base64 payload map, appends it with a display name and
     * refreshes the list, choosing the branch by request code. A result other than RESULT_OK adds
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery image: decoded at reduced size through BitmapLoader, re-encoded as PNG, then
        // Base64; a failed decode leaves bitmap null and returns before anything is queued.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            selectedUri = data.getData();
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            try {

                bitmap = BitmapLoader.decodeSampledBitmap(context, selectedUri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == bitmap) return;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Base64.DEFAULT wraps the output with line breaks every 76 characters; this text is
            // what the server receives as the data field.
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            LogUtils.logDebug("", "img_str length : " + encoded.length());

            HashMap<String, String> hashMap = new HashMap<>();
            // The keys filename, type and data are the form fields submitReferral sends for every
            // attachment, and type is "message" for every kind of attachment in this class.
            hashMap.put("filename", UUID.randomUUID().toString() + ".png");
            hashMap.put("type", "message");
            hashMap.put("data", encoded);
            attachmentPayloads.add(hashMap);
            attachmentNames.add(UUID.randomUUID().toString() + ".png");
            showAttachmentList();


            // Recycling frees the bitmap's pixel memory once its PNG bytes are captured.
            bitmap.recycle();

        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            LogUtils.logVerbose("ReferralViewActivity", "onActivityResult() video result ");
            selectedUri = tempUri;
            InputStream iStream = null;
            // Converts tempUri to a filesystem path so it can be opened with FileInputStream.
            String filename = FilePathResolver.getFilePath(context, selectedUri);
            File file = new File(filename);

            try {
                iStream = new FileInputStream(file);
            } catch (Exception ex) {
                LogUtils.logDebug("videoinputerror", ex.getMessage());
                return;
            }

            // Each read fills up to 8192 bytes and only bytesRead of them are copied, so a short
            // final chunk is written exactly; -1 ends the loop. For a 20000-byte file with full
            // reads, that is chunks of 8192, 8192 and 3616 bytes.
            byte[] inputData = new byte[8192];
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bytesRead;
            try {
                while ((bytesRead = iStream.read(inputData)) != -1) {
                    byteBuffer.write(inputData, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String encoded = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
            // the encoded file is queued and uploaded when the referral is sent
            LogUtils.logInfo("Strng", "length " + encoded.length());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("filename", UUID.randomUUID().toString() + ".3gp");
            hashMap.put("type", "message");
            hashMap.put("data", encoded);
            attachmentPayloads.add(hashMap);
            attachmentNames.add(UUID.randomUUID().toString() + ".3gp");
            // Once the bytes live in the payload the capture file is no longer needed; the delete
            // result is only logged.
            if (file.getAbsoluteFile().delete()) {
                LogUtils.logVerbose("Video deleted referral", "yes");
            } else {
                LogUtils.logVerbose("Video deleted referral", "No");
            }
            showAttachmentList();

        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            try {

                selectedUri = tempUri;
                LogUtils.logInfo("ReferralViewActivity", "selectedattachment " + selectedUri);

                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPurgeable = true;
                try {

                    bitmap = BitmapLoader.decodeSampledBitmap(context, selectedUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                LogUtils.logDebug("", "img_str length : " + encoded.length());
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("filename", UUID.randomUUID().toString() + ".png");
                hashMap.put("type", "message");
                hashMap.put("data", encoded);
                attachmentPayloads.add(hashMap);
                attachmentNames.add(UUID.randomUUID().toString() + ".png");

                // Deleting via imagePath removes the full-size capture from external storage; the
                // result is only logged.
                if (new File(imagePath).getAbsoluteFile().delete()) {
                    LogUtils.logVerbose("Image deleted referral", "yes");
                } else {
                    LogUtils.logVerbose("Image deleted referral", "No");
                }
                showAttachmentList();
                if (null == bitmap) return;
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            selectedUri = data.getData();

            LogUtils.logInfo("ReferralViewActivity", "Selected Uri path " + selectedUri);

            // The MIME type is only logged.
            String mimeType = getContentResolver().getType(selectedUri);

            LogUtils.logInfo("ReferralViewActivity", "mimeType " + mimeType);


            InputStream iStream = null;

            try {
                iStream = context.getContentResolver().
                        openInputStream(selectedUri);
            } catch (FileNotFoundException e) {
                LogUtils.logDebug("ReferralViewActivity", e.getMessage() + e);
                return;
            }

            byte[] inputData = new byte[8192];
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bytesRead;
            try {
                while ((bytesRead = iStream.read(inputData)) != -1) {
                    byteBuffer.write(inputData, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String encoded = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
            // the encoded file is queued and uploaded when the referral is sent

            LogUtils.logInfo("pdf Strng", "length " + encoded.length());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("filename", UUID.randomUUID().toString() + ".pdf");
            hashMap.put("type", "message");
            hashMap.put("data", encoded);
            attachmentPayloads.add(hashMap);
            attachmentNames.add(UUID.randomUUID().toString() + ".png");
            showAttachmentList();


        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            int referralID = data.getIntExtra("docID", 0);
            String refID = data.getStringExtra("referralID");
            if (refID == null) {
                Toast.makeText(context, "Referral sent failed due to error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the attachment list from attachmentNames by clearing llAttachmentList and inflating
     * one row per name, each tagged with a URL. Names containing the media path have every "api."
     * replaced with "static."; other names are appended to the value ServerSetting.url returns for
     * a fixed message-media base. With an empty list the view is left as it was.
     */
    public void showAttachmentList() {
        if (attachmentNames.size() > 0) {
            LinearLayout layout = findViewById(R.id.llAttachmentList);
            // Clearing first makes each call show the whole list once rather than appending
            // duplicates of earlier rows.
            layout.removeAllViews();
            layout.invalidate();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < attachmentNames.size(); i++) {

                // A generated name such as a UUID plus .png has the base prepended, while a full
                // media URL keeps its path and only has its host prefix swapped.
                String fileUrl = attachmentNames.get(i).contains("/api/v2/media/") ?
                        attachmentNames.get(i).replace("api.", "static.") :
                        com.ixdevo.mydocpro.api.ServerSetting.url("https://static.medapp.example/api/v2/media/message/") + attachmentNames.get(i);
                View view = inflater.inflate(R.layout.attachment_row_unit, null);
                TextView txtAttachmentId = view.findViewById(R.id.txtAttachmentId);
                TextView txtAttachmentOpen = view.findViewById(R.id.txtAttachmentOpen);
                txtAttachmentId.setText(attachmentNames.get(i));
                // A weight of 10 lets the name take the remaining row width beside its sibling
                // views.
                LinearLayout.LayoutParams layoutParam =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 10.f);
                txtAttachmentId.setLayoutParams(layoutParam);
                txtAttachmentId.setTextColor(context.getResources().getColor(R.color.gray_text));
                view.setTag(fileUrl);
                layout.addView(view);
            }
        }
    }

    /**
     * Drives the audio panel on the activated flags of the record and send buttons: record toggles
     * between recording and stopped, stopping enables send, send encodes the file into a payload,
     * and cancel stops any recording and hides the panel.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.audio_cancel:
                // Stops only while recording, since stopAudioRecording works on mediaRecorder.
                if (binding.audioRecord.isActivated()) {
                    stopAudioRecording();
                }
                binding.audioLayout.setVisibility(View.GONE);

                break;

            case R.id.audio_record:
                if (binding.audioRecord.isActivated()) {
                    stopAudioRecording();
                    // Stopping a recording is the only place that makes send active.
                    binding.audioSend.setActivated(true);
                    binding.audioSend.setBackgroundResource(R.drawable.ic_enter);

                } else {
                    startAudioRecording();
                }

                break;

            case R.id.audio_send:
                // An inactive send does nothing, so a press before any finished recording adds no
                // attachment.
                if (binding.audioSend.isActivated()) {
                    File audioFile = new File(audioFilePath);
                    InputStream iStream = null;
                    try {
                        iStream = new FileInputStream(audioFile);
                    } catch (Exception ex) {
                        // If the recording file cannot be opened, the tap adds nothing and the
                        // panel stays open.
                        return;
                    }

                    byte[] inputData = new byte[8192];
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                    int bytesRead;
                    try {
                        while ((bytesRead = iStream.read(inputData)) != -1) {

                            byteBuffer.write(inputData, 0, bytesRead);

                        }
                    } catch (IOException e) {

                    }

                    String encoded = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
                    HashMap<String, String> files = new HashMap<>();
                    // audioFileName serves as both payload filename and display name, so for audio
                    // the listed name matches the uploaded filename.
                    files.put("filename", audioFileName + ".aac");
                    files.put("type", "message");
                    files.put("data", encoded);
                    attachmentPayloads.add(files);
                    attachmentNames.add(audioFileName + ".aac");
                    showAttachmentList();
                    binding.audioLayout.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Opens a date picker starting at the year, month and day fields with future dates blocked; a
     * pick goes through formatSelectedDate, which sets selectedDate, formattedDate and the
     * displayed text.
     */
    public void selectStartDate(View v) {
        final DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                dateString = day + "-" + (month + 1) + "-" + year;
                formattedDate = year + "-" + (month + 1) + "-" + day;

                SimpleDateFormat format = null;
                try {
                    format = new SimpleDateFormat("dd-mm-yyyy");
                    format.setTimeZone(TimeZone.getDefault());
                    Date date = format.parse(dateString);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
                    String formattedDate = displayFormat.format(date);
                    // The shown text comes from formatSelectedDate; if the parse above throws
                    // ParseException, this line is skipped and the field keeps its old text.
                    binding.referralDate.setText(formatSelectedDate(year, month, day));


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, year, month, day);

        DatePicker picker = datePickerDialog.getDatePicker();
        // A maximum of the current time keeps future days unselectable.
        picker.setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    /**
     * The toolbar refer action starts validation and sending; home, the up arrow enabled in
     * onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.btnRefer:

                submitReferral();
                return true;

            case android.R.id.home:

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the referral fields with the uploaded attachment ids as an Integer array while a
     * progress dialog shows. Success finishes the activity; an unsuccessful body, an error
     * response or a network failure dismisses the dialog and shows an error toast. submitReferral
     * calls it directly when no attachments are queued, and the upload callback calls it once
     * every attachment has an id.
     */
    public void sendReferral() {

        // toArray into a correctly sized array fills and returns that array; with no uploads it is
        // empty.
        Integer[] alertIDs = new Integer[uploadedIds.size()];
        alertIDs = uploadedIds.toArray(alertIDs);

        progressDialog = ProgressDialog.show(context, "Sending Referral", "Please wait...", false);
        progressDialog.setCancelable(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A picked date takes precedence and is formatted yyyy-MM-dd with zero-padded month and
        // day, so day 5 of the third month ends in -03-05.
        if (selectedDate != null) {
            formattedDate = simpleDateFormat.format(selectedDate);
        }

        referralApi = retrofit.create(iReferralApi.class);
        // Argument order must match iReferralApi.sendRefferal's declared parameters; consent goes
        // as the literal "Yes" because this method is only reached from the consent branch of
        // submitReferral.
        Call<GeneralResponse> requestReferral =
                referralApi.sendRefferal(binding.contactInfo.getText().toString(),
                        binding.referralNote.getText().toString(),
                        formattedDate,
                        "Yes",
                        binding.additionalNotes.getText().toString(),
                        binding.patientName.getText().toString(),
                        doctorId,
                        alertIDs);
        requestReferral.enqueue(new Callback<GeneralResponse>() {
                                    @Override
                                    public void onResponse(@NonNull Call<GeneralResponse> call, @NonNull retrofit2.Response<GeneralResponse> response) {
                                        GeneralResponse data;
                                        // A non-null body decides the outcome by isSuccess.
                                        // Without a body the error body is parsed as JSON and its
                                        // message only logged; the user sees the generic error, or
                                        // the exception message if reading or parsing fails.
                                        if (response.body() != null && response.toString().length() > 0) {
                                            LogUtils.logDebug("ReferralViewActivity", "responsedata: " + response);

                                            data = response.body();
                                            if (data.isSuccess()) {
                                                finish();
                                            } else {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, getResources().getString(R.string.api_referral_error_msg), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();
                                            JSONObject jObjError = null;
                                            try {
                                                jObjError = new JSONObject(response.errorBody().string());
                                                LogUtils.logVerbose("Send Referral", jObjError.getString("message"));
                                                Toast.makeText(context, getResources().getString(R.string.api_referral_error_msg), Toast.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull final Call<GeneralResponse> call, @NonNull Throwable t) {
                                        t.getCause();
                                        progressDialog.dismiss();
                                        Toast.makeText(context, getResources().getString(R.string.api_referral_error_msg), Toast.LENGTH_LONG).show();
                                    }
                                }
        );
    }

    /**
     * Validates the three required fields, marking each empty one with an error and focusing the
     * last one flagged, so the referral note wins over contact info and contact info over patient
     * name. With valid input and consent checked, it uploads every queued attachment and sends
     * once all ids are back, or sends straight away when none are queued; without consent it shows
     * an alert and sends nothing.
     */
    private void submitReferral() {
        invalidateOptionsMenu();
        // Clearing earlier errors makes only the current round's problems visible.
        binding.patientName.setError(null);
        binding.contactInfo.setError(null);
        binding.referralNote.setError(null);
        boolean cancel = false;
        View focusView = null;
        patientName = binding.patientName.getText().toString();
        if ((patientName.equalsIgnoreCase("")) || (patientName == null)) {
            binding.patientName.setError(getString(R.string.patient_name_required));
            focusView = binding.patientName;
            cancel = true;
        }

        contactInfo = binding.contactInfo.getText().toString();
        if ((contactInfo.equalsIgnoreCase("")) || (contactInfo == null)) {
            binding.contactInfo.setError(getString(R.string.contact_info_required));
            focusView = binding.contactInfo;
            cancel = true;
        }

        referralNote = binding.referralNote.getText().toString();
        if ((referralNote.equalsIgnoreCase("")) || (referralNote == null)) {
            binding.referralNote.setError(getString(R.string.referral_note_required));
            focusView = binding.referralNote;
            cancel = true;
        }
        // The checkbox maps to "Yes" or "No"; only "Yes" proceeds below.
        if (binding.consentCheckBox.isChecked()) {
            patientConsent = "Yes";
        } else {
            patientConsent = "No";
        }

        // doctorId is recomputed from episodeId on every submit.
        doctorId = parseEpisodeId(episodeId);

        if (!cancel) {

            if (patientConsent.equalsIgnoreCase("Yes")) {
                if (attachmentPayloads.size() > 0) {
                    // One progress dialog covers all uploads, and the first upload callback to
                    // arrive dismisses it.
                    progressDialog = ProgressDialog.show(context, "Uploading Attachments", "Please wait...", false);
                    // Clearing restarts the count, so a resubmit compares fresh ids against the
                    // full payload list.
                    uploadedIds.clear();
                    for (HashMap<String, String> hashMap : attachmentPayloads) {
                        FormBody.Builder body = new FormBody.Builder();
                        // copy each field of the attachment into the request body; the map stays
                        // whole, so a later submit uploads it again
                        for (Iterator<Map.Entry<String, String>> it = hashMap.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<String, String> entry = it.next();
                            body.add(entry.getKey(), entry.getValue());
                        }
                        FormBody multipartbody = body.build();

                        episodeApi = retrofit.create(iEpisodeApi.class);
                        // Each upload is enqueued at once, so they run concurrently; callbacks
                        // arrive on the main thread in completion order, which sets the order of
                        // ids in uploadedIds.
                        Call<UploadResponse> uploadDataService = episodeApi.performUploadData(multipartbody);
                        uploadDataService.enqueue(new Callback<UploadResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<UploadResponse> call, @NonNull retrofit2.Response<UploadResponse> response) {

                                UploadResponse data;
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (response != null && response.toString().length() > 0) {
                                    LogUtils.logDebug("ReferralViewActivity", "responsedata: " + response);
                                    data = response.body();
                                    // Only a successful body adds an id; a failed or empty upload
                                    // adds none, so the count cannot reach the payload size and
                                    // that round sends no referral.
                                    if (data != null && data.isSuccess()) {
                                        uploadedIds.add(data.getData().getId());
                                        // With three payloads, the third successful callback
                                        // brings the count to 3 and triggers sendReferral once.
                                        if (uploadedIds.size() == attachmentPayloads.size()) {
                                            sendReferral();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<UploadResponse> call, Throwable t) {
                                t.getCause();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, getResources().getString(R.string.api_referral_error_msg), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    sendReferral();
                }

            } else {
                // Without consent nothing is uploaded or sent.
                String message = getResources().getString(R.string.patient_consent_error);
                AlertUtils.showMessage(message, ReferralViewActivity.this);
            }
        } else {
            // Focus the form field with an error.
            focusView.requestFocus();
        }

    }

    /**
     * Inflates the refer action into the toolbar menu; returning true shows it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refer, menu);
        return true;

    }

    /**
     * Builds a file Uri in the DCIM folder of external storage named image plus the current epoch
     * milliseconds and .png, and records the path in imagePath for the later delete; the camera
     * app writes the file itself.
     */
    public Uri createImageFileUri() {
        String imageFilePath = Environment.getExternalStorageDirectory() + "/DCIM/image" + new Date().getTime() + ".png";
        File file = new File(imageFilePath);
        imagePath = imageFilePath;
        return Uri.fromFile(file);
    }

    /**
     * Launches image capture writing to a fresh file Uri, with its result handled under request
     * code 12.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        tempUri = createImageFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        // On a device with no app that handles the intent, nothing is launched and no result
        // arrives.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Takes a zero-based month as Calendar expects, stores the chosen day in selectedDate and
     * returns it formatted with dateFormatPattern in the default locale. The formattedDate it sets
     * uses the raw month, and sendReferral replaces it from selectedDate before sending.
     */
    public String formatSelectedDate(int year, int month, int date) {
        this.formattedDate = year + "-" + month + "-" + date;
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // clear() resets every field, so the time of day is midnight and no value from the current
        // time carries over.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, date);
        DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
        selectedDate = cal.getTime();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Launches video capture to the Uri from createVideoFileUri with EXTRA_VIDEO_QUALITY 0, the
     * low-quality setting, and a size limit, with its result handled under request code 13.
     */
    private void openVideoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        tempUri = createVideoFileUri();
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 21966080L);
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 13);
        }
    }

}
