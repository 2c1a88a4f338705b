/*
 * Runs one professional chat screen inside a host activity: it shows the current conversation's
 * messages from MyDocProApplication, reports typing state, marks messages read, and turns photos,
 * camera shots, video, recorded audio and PDFs into Base64 form fields that uploadFile sends
 * before the returned URL goes out as an attachment. Outgoing traffic goes through
 * OnMessageService, which onAttach requires the host to implement. mContext and the views are set
 * in onViewCreated, so initChatFromArguments, refreshChat and uploads need it to have run. Shared
 * state lives on the application object and its static chat-screen flags, and pickers answer
 * through onActivityResult by request code.
 */
package com.ixdevo.mydocpro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.BaseActivity;
import com.ixdevo.mydocpro.activities.EditGroupActivity;
import com.ixdevo.mydocpro.activities.GroupChatActivity;
import com.ixdevo.mydocpro.activities.ProfessionalChatViewActivity;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.activities.ReferralViewActivity;
import com.ixdevo.mydocpro.adapters.MessageAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.api.iVideoConsultationApi;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.GroupFeature;
import com.ixdevo.mydocpro.models.MessageView;
import com.ixdevo.mydocpro.models.PEPState;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.BitmapLoader;
import com.ixdevo.mydocpro.utils.DateUtils;
import com.ixdevo.mydocpro.utils.FilePathResolver;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One onClick serves every button: initViews registers this fragment as the listener and onClick
 * tells the views apart by reference, so a new button needs both a registration there and a branch
 * there.
 */
public class ProfessionalChatViewFragment extends Fragment implements View.OnClickListener
{

    /**
     * Codes 1 to 4 are the case labels in requestPermission and onRequestPermissionsResult that
     * set the matching granted flag; a new permission needs a value here and a case in both
     * switches, and the values must not collide.
     */
    static final Integer WRITE_STORAGE_REQUEST = 0x1;
    static final Integer READ_STORAGE_REQUEST = 0x2;
    static final Integer CAMERA_REQUEST = 0x3;
    static final Integer AUDIO_REQUEST = 0x4;

    private Context mContext;

    /**
     * Code for the four-permission request from the attachment button. Its value is 1, the same as
     * WRITE_STORAGE_REQUEST, so onRequestPermissionsResult handles that answer in case 1 and sets
     * writeStoragePermissionGranted.
     */
    int permissionRequestCode = 1;

    /**
     * Host callback set in onAttach and cleared in onDetach; every use below checks it for null,
     * so actions that arrive while detached, such as a late upload reply or the typing timeout,
     * skip their call.
     */
    private OnMessageService messageService;


    private EditText chatInput;
    private ImageButton sendButton, attachmentButton;
    ImageView audioRecordButton, audioCancelButton;
    ImageView dbIndicator1,dbIndicator2,dbIndicator3,dbIndicator4;
    ImageView audioSendButton;

    private ProgressDialog uploadProgressDialog;
    private ProgressBar conversationProgressBar;
    /**
     * Value of the "before" argument, handed unchanged to OnMessageService.onChatOpened together
     * with chatId.
     */
    String before;

    /**
     * Set to true by requestPermission when the permission is already held, or by
     * onRequestPermissionsResult once it is granted; nothing in this class sets them back to
     * false.
     */
    boolean cameraPermissionGranted = false;
    boolean writeStoragePermissionGranted = false;
    boolean readStoragePermissionGranted = false;
    boolean audioPermissionGranted = false;

    /**
     * Holds the latest typing timeout; afterTextChanged puts a new Timer here on each edit, and
     * onTextChanged cancels the held one while the field has text, before the next one is
     * scheduled.
     */
    private Timer typingTimer = new Timer();

    private MessageAdapter messageAdapter;
    private List<MessageView> messages;

    /**
     * Last typing state sent to the host; the text and focus listeners compare against it, so true
     * and false are each sent only on a change and not on every keystroke.
     */
    boolean isTyping = false;

    private PEPState episodeState;
    /**
     * Guard so checkUnreadMessages does not start a second read request while one is pending; it
     * is set in markMessagesAsRead and cleared only in onResponse when the reply has a body.
     */
    private boolean isMarkingRead = false;


    /**
     * Feature flags filled by initChatFromArguments from the matching account group for diary_ and
     * healthscreening_ chats; onCreateOptionsMenu, refreshChat and openGroupEditor read them.
     * isChatClosed is also updated by refreshChat from the episode status.
     */
    private boolean ePrescriptionEnabled = false;
    private boolean eReferralEnabled = false;

    private boolean isGroupChat;
    private boolean hasOneClickFeature = false;
    private boolean hasEMCFeature;
    private boolean hasCaseNoteFeature;
    private boolean hasCloseReason;
    private boolean isChatClosed = false;

    /**
     * Chat identity taken from the arguments. chatId is the jid passed to every server and host
     * call; chatEpisodeId is the text after the last '_' of the part before '@', and it is set
     * only for diary_ and healthscreening_ group chats.
     */
    private String chatName;
    private String avatarImg;
    private String chatId;
    private String chatEpisodeId;

    // segments of the chat id before '@', split on '_'
    String[] chatIdParts;

    /**
     * Application object, fetched again with getAppContext by most methods before use; its maps
     * hold the conversations, episode states and user and group payloads this screen reads.
     */
    MyDocProApplication app;

    RelativeLayout loadingHeader;
    LinearLayout audioRecordLayout;
    LinearLayout messageInputLayout;
    LinearLayout chatClosedLayout;
    LinearLayout chatViewLayout;
    TextView closedByText;
    TextView caseNoteText;
    private RecyclerView chatList;

    /**
     * Built once in onCreate from one RetrofitClient; episodeApi serves read receipts and uploads,
     * and videoConsultationApi serves the one-click call.
     */
    private RetrofitClient retrofitClient;
    private Retrofit retrofit;
    private iEpisodeApi episodeApi;
    private iVideoConsultationApi videoConsultationApi;

    /**
     * selectedFileUri holds the last picked or captured content; cameraImagePath is the file path
     * behind the photo URI, kept so the code 12 branch can delete that file after the upload
     * starts.
     */
    Uri selectedFileUri;
    String cameraImagePath;

    /*
    * Audio Recording
    * */

    private MediaRecorder mediaRecorder;
    /**
     * Built on the first recording and reused, so every recording overwrites the same file in
     * external storage and the audio send uploads whatever that file holds.
     */
    private String audioFilePath = null;


    /*
    * Camera Capturing with Video quality
    * */

    Uri cameraOutputUri;

    /**
     * Kept so the retry action of the offline snackbar can run initChatFromArguments again with
     * the same Bundle.
     */
    Bundle arguments;


    public ProfessionalChatViewFragment()
    {
    }

    /**
     * Swaps the text input row for the recording row and starts with a disabled send button; only
     * stopping a recording through the record button enables it again in this mode.
     */
    private void showAudioRecordingMode() {
        audioRecordLayout.setVisibility(LinearLayout.VISIBLE);
        messageInputLayout.setVisibility(LinearLayout.GONE);
        audioSendButton.setActivated(false);
        audioSendButton.setBackgroundResource(R.drawable.ic_enter_disabled);
    }

    /**
     * Shows the attachment sheet only once write storage is held. requestPermission sets the flag
     * synchronously only when the permission is already granted, so on first use this call just
     * triggers the system prompt and a later tap opens the sheet.
     */
    private void showAttachmentDialog()
    {

        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_STORAGE_REQUEST);

        if (writeStoragePermissionGranted) {

            // A full-screen translucent dialog is reshaped into a bottom sheet: transparent
            // background, full width, content height, pinned to the bottom edge. The window
            // attributes are set before show, and the buttons can only be found once
            // setContentView has run.
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            Window window = dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.attachments_dialog);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams wmlp = window.getAttributes();
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wmlp);
            dialog.show();
            TextView btn_cancel = dialog.findViewById(R.id.cancel);
            TextView btn_library = dialog.findViewById(R.id.photo_library);
            TextView btn_camera = dialog.findViewById(R.id.camera);
            TextView btn_video = dialog.findViewById(R.id.video_capture);
            TextView btn_audio = dialog.findViewById(R.id.audio_recorder);
            TextView btn_pdf = dialog.findViewById(R.id.pdf_file);
            TextView btn_referral= dialog.findViewById(R.id.referrealForm);
            RelativeLayout dialog_outOfArea = dialog.findViewById(R.id.dialog_cancel);


            dialog_outOfArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            btn_library.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each media button follows the same pattern: ask for its permission, then act
                    // and close the sheet only if the flag is already true; otherwise the sheet
                    // stays open and a later tap, after the prompt is answered, goes through.
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_STORAGE_REQUEST);

                    if (readStoragePermissionGranted) {

                        // Gallery pick; the chosen image's URI comes back in onActivityResult
                        // under code 11.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 11);
                        dialog.cancel();
                    }
                }
            });

            btn_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PDF pick under code 15; no permission is requested here, since
                    // ACTION_GET_CONTENT returns a content URI that onActivityResult opens through
                    // the content resolver.
                    Intent pdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pdfIntent.setType("application/pdf");
                    pdfIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(pdfIntent, "Select PDF document"), 15);
                    dialog.cancel();

                }
            });

            btn_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST);

                    if (cameraPermissionGranted) {

                        // Camera video; the recording lands behind cameraOutputUri and returns
                        // under code 13.
                        launchVideoCapture();
                        dialog.cancel();
                    }
                }
            });

            btn_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST);

                    if (cameraPermissionGranted) {

                        // Camera photo; the full-size output goes to the file behind
                        // cameraOutputUri and returns under code 12.
                        launchImageCapture();
                        dialog.cancel();
                    }
                }
            });

            btn_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    requestPermission(Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST);

                    if (audioPermissionGranted) {
                        // Audio does not leave the screen: it switches the input area to recording
                        // mode, and recording itself starts on the record button.
                        showAudioRecordingMode();
                        dialog.cancel();
                    }
                }
            });

            // The referral entry is shown only when currentChatId starts with neither group_ nor
            // diary_; otherwise it keeps the visibility set in the layout and gets no listener.
            if (!app.currentChatId.startsWith("group_") && !app.currentChatId.startsWith("diary_"))
            {
                btn_referral.setVisibility(View.VISIBLE);

                btn_referral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String display_name = "";
                        List<String> selectedUsers = new ArrayList<>();
                        // Only a chat found in groupsByChatId with a payload starts the referral
                        // screen. The doctor name comes from userGroupsById under the chat id
                        // itself; when that entry is missing the name stays empty and members that
                        // have a user entry are gathered into selectedUsers. The sheet closes
                        // either way.
                        if (app.groupsByChatId.get(app.currentChatId) != null && app.groupsByChatId.get(app.currentChatId).getPayload() != null) {
                            if (app.userGroupsById.get(app.currentChatId) != null) {
                                display_name = app.userGroupsById.get(app.currentChatId).getPayload().getDisplay_name();
                            } else {
                                for (int i = 0; i < app.groupsByChatId.get(app.currentChatId).getPayload().getMembers().size(); ++i) {
                                    String user = app.groupsByChatId.get(app.currentChatId).getPayload().getMembers().get(i);
                                    LogUtils.logInfo("ProChatView", "user=" + user);
                                    if (app.userGroupsById.get(user) != null) {
                                        selectedUsers.add(user);
                                    }
                                }
                            }

                            // The extra named episodeId carries the full current chat id, not only
                            // the numeric episode part.
                            Intent referralViewIntent = new Intent(getActivity(), ReferralViewActivity.class);
                            referralViewIntent.putExtra("source", "createReferral");
                            referralViewIntent.putExtra("episodeId", app.currentChatId);
                            referralViewIntent.putExtra("doctorName", display_name);
                            startActivity(referralViewIntent);

                        }

                        dialog.cancel();

                    }
                });
            }
        }
    }

    /**
     * Puts all four level icons back to level 0 and ends the recorder. It leaves the audio send
     * button alone, so the caller decides whether the take may be sent: the record toggle enables
     * it, cancel does not.
     */
    private void stopAudioRecording() {
        dbIndicator1.setBackgroundResource(R.drawable.ic_db_0_normal);
        dbIndicator2.setBackgroundResource(R.drawable.ic_db_0_normal);
        dbIndicator3.setBackgroundResource(R.drawable.ic_db_0_normal);
        dbIndicator4.setBackgroundResource(R.drawable.ic_db_0_normal);
        // stop must come before release; a recorder that never started fails to stop and is still
        // released. Setting the field to null makes startAudioRecording build a fresh MediaRecorder
        // next time.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            LogUtils.logThrowable(e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        audioRecordButton.setActivated(false);

    }

    /**
     * resolveActivity returns null when no installed app handles the capture intent, and then
     * nothing launches while the sheet still closes. createImageOutputUri also records
     * cameraImagePath, which the code 12 branch later deletes.
     */
    private void launchImageCapture() {

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraOutputUri = createImageOutputUri();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        if (captureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            startActivityForResult(captureIntent, 12);
        }
    }

    /**
     * EXTRA_VIDEO_QUALITY 0 asks the camera app for low quality, EXTRA_SIZE_LIMIT caps the
     * recorded file in bytes, and setFlags replaces any existing flags with the read-URI grant
     * before the output URI is attached.
     */
    private void launchVideoCapture() {

        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraOutputUri = createVideoOutputUri();
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 21966080L);
        if (captureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            startActivityForResult(captureIntent, 13);
        }
    }

    /**
     * The record button's activated flag is the recording state that onClick reads to choose
     * between start and stop. MediaRecorder needs this order: source, then output format, then
     * encoder and output file, then prepare, then start; a step out of order throws
     * IllegalStateException, which the catch turns into a full stop.
     */
    private void startAudioRecording() {
        dbIndicator1.setBackgroundResource(R.drawable.ic_db_1_activated);
        dbIndicator2.setBackgroundResource(R.drawable.ic_db_2_activated);
        dbIndicator3.setBackgroundResource(R.drawable.ic_db_3_activated);
        dbIndicator4.setBackgroundResource(R.drawable.ic_db_4_activated);

        audioRecordButton.setActivated(true);

        audioSendButton.setActivated(false);
        audioSendButton.setBackgroundResource(R.drawable.ic_enter_disabled);

        try {
            if (audioFilePath == null)
            {
                audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/carechat_audio.aac";
            }
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFilePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // Nothing is recording: the recorder goes, and the screen shows it is off.
            stopAudioRecording();
        }
    }

    /**
     * After detaching, pending network callbacks and the typing timeout find messageService null
     * and skip their calls to the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        messageService = null;
    }


    /**
     * chatScreenOpen is set to true only in onCreate, so after a pause and resume it stays false.
     * openChatId is set again only by initChatFromArguments for group chats.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MyDocProApplication.chatScreenOpen = false;
        MyDocProApplication.openChatId = "";
    }

    /**
     * Sends chatIdParts[2] and chatEpisodeId, both set by extractEpisodeId, which runs only for
     * diary_ and healthscreening_ group chats; onCreateOptionsMenu offers the call menu only when
     * hasOneClickFeature, which is set true only on that same path. For diary_12_34_56@host the
     * arguments are "34" and "56". When a body arrives nothing more happens here; a missing body
     * shows the error body's "message" as a toast and an alert; a transport failure is silent.
     */
    public void startOneClickVideoCall()
    {

        final Call<GeneralResponse> oneclickVideoCall = videoConsultationApi.oneClickVideoConsult(chatIdParts[2],chatEpisodeId);

        oneclickVideoCall.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());


                new com.google.gson.GsonBuilder().create();
                GeneralResponse videoSession = response.body();

                if ((videoSession != null)) {

                    if (videoSession.getCode().equals("200"))
                    {
                        videoSession.isSuccess();
                    }


                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        LogUtils.logVerbose("Get Doctor Profile", jObjError.getString("message"));
                        Toast.makeText(mContext, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                        AlertUtils.showAlert(jObjError.getString("message"),mContext);
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
            }
        });

    }

    /**
     * Zeroes the cached unread count before the request goes out, so a second call during the
     * request finds zero, and isMarkingRead also blocks it. No request is made when statesById has
     * no state for this chat.
     */
    public void checkUnreadMessages()
    {
        app = (MyDocProApplication) MyDocProApplication.getAppContext();
        if ((app.statesById != null) && (app.statesById.containsKey(chatId))) {
            episodeState = app.statesById.get(chatId);

            if ((episodeState.getUnread_count() > 0) && (!isMarkingRead)) {
                app.statesById.get(chatId).setUnread_count(0);

                markMessagesAsRead();
            }
        }
    }

    public void clearInputField()
    {
        chatInput.setText("");
    }

    /**
     * Posts the jid as "chatJid". On a body with code "200" and success, it clears the unread
     * count on the first of conversations or diaryConversations that holds the chat, clears
     * statesById, drops currentChatId from both unread lists and stamps lastReadDate with the
     * device's current time. The guard resets on any reply with a body, even an unsuccessful one,
     * but not in onFailure.
     */
    public void markMessagesAsRead()
    {
        LogUtils.logVerbose("ProChatView", "executeMessageRead called::");
        isMarkingRead = true;

        HashMap params = new HashMap<String, String>();
        params.put("chatJid", chatId);

        final Call<GeneralResponse> readStatus = episodeApi.perfromReadForEpisode(params);
        readStatus.enqueue(new Callback<GeneralResponse>()
        {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response)
            {
                LogUtils.logVerbose("url", response.raw().request().toString());
                new com.google.gson.GsonBuilder().create();
                GeneralResponse responseStatus = response.body();

                if (responseStatus != null)
                {
                    if (responseStatus.getCode().equals("200") && responseStatus.isSuccess()) {
                        LogUtils.logInfo("ProChatView", "executeMessageRead " + response.toString());
                        app = (MyDocProApplication) MyDocProApplication.getAppContext();

                        if (app.conversations.get(chatId) != null) {
                            app.conversations.get(chatId).setUnreadCount(0);
                        } else if (app.diaryConversations.get(chatId) != null) {
                            app.diaryConversations.get(chatId).setUnreadCount(0);
                        }
                        if (app.statesById.get(chatId) != null) {
                            app.statesById.get(chatId).setUnread_count(0);
                        }

                        try {
                            app.unreadChatIds.remove(app.currentChatId);
                            app.unreadDiaryIds.remove(app.currentChatId);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            AlertUtils.showAlert(getString(R.string.unknownerrormsg), mContext);
                        }

                        Date postDateObj = new Date();


                        SimpleDateFormat sdfDate = null;

                        if (Build.VERSION.SDK_INT >= 21) {
                            sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.ENGLISH);
                        } else {
                            sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        }

                        app.lastReadDate = postDateObj;

                        LogUtils.logDebug("ProChatView", "responsedata: " + response);
                    }
                    isMarkingRead = false;

                }

            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t)
            {

                if (t.getCause() != null)
                {
                    LogUtils.logError("ProChatView", "registerDeviceCallback " + t.getCause().toString());
                }

            }
        });

    }

    /**
     * Builds Movies/SMW_VIDEO/VID_ plus a yyyyMMdd_HHmmss stamp plus .3gp and returns a
     * FileProvider URI for it, or null when the folder cannot be created.
     * FileProvider.getUriForFile throws IllegalArgumentException when the authority's configured
     * paths do not cover the file, so the folder and the provider paths must change together.
     */
    public Uri createVideoOutputUri() {
        if (Environment.getExternalStorageState() == null) {
            return null;
        } else {

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    LogUtils.logVerbose("ProChatView", "failed to create directory");
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".3gp");

            return FileProvider.getUriForFile(
                    mContext,
                    "com.ixdevo.mydocpro.provider", mediaFile);
        }
    }

    /**
     * The name carries the current epoch milliseconds, so each shot gets its own file; the full
     * path goes to cameraImagePath for the delete after upload. Unlike the video path, the DCIM
     * folder is not created here.
     */
    public Uri createImageOutputUri() {
        String path = Environment.getExternalStorageDirectory() + "/DCIM/image" + new Date().getTime() + ".png";
        File file = new File(path);
        cameraImagePath = path;
        return FileProvider.getUriForFile(
                mContext,
                "com.ixdevo.mydocpro.provider",
                file);
    }

    /**
     * Opens the editor that fits the chat, always with request code 17, so onActivityResult can
     * refresh or finish on return. A chat found in groupsByChatId whose jid contains none of
     * doctor_, agent_, patient_ or admin_ sends its members that have a user entry, without
     * duplicates, and its owner; group_ chats go to GroupChatActivity, others to EditGroupActivity
     * with the feature flags. Any other chat goes to EditGroupActivity as one-to-one, or nowhere
     * when userGroupsById has no payload for it.
     */
    public void openGroupEditor()
    {
        if ((chatName != null) && (chatId != null))
        {

            Bundle args = new Bundle();
            args.putString("ChatName", chatName);

            app = (MyDocProApplication) MyDocProApplication.getAppContext();

            if(app.conversations.get(app.currentChatId) != null) {
                args.putString("ChatImage", app.conversations.get(app.currentChatId).getChatGroupImage());
            }

            PEPUserGroup chat = app.groupsByChatId.get(chatId);

            List<String> mDoctors = new ArrayList<String>();
            String owner = "";
            Boolean hasOwner = false;

            if ((chat != null) && (!chatId.contains("doctor_")) && (!chatId.contains("agent_")) && (!chatId.contains("patient_")) && (!chatId.contains("admin_"))) {

                Conversation chatModel=app.conversations.get(app.currentChatId);
                String image="";

                if(app.conversations.get(app.currentChatId) != null) {
                    image =  app.conversations.get(app.currentChatId).getChatGroupImage();
                }

                if (app.groupsByChatId.get(app.currentChatId).getPayload() != null && app.groupsByChatId.get(app.currentChatId).getPayload().getMembers() != null) {
                    for (int i = 0; i < app.groupsByChatId.get(app.currentChatId).getPayload().getMembers().size(); ++i)
                    {
                        String user = app.groupsByChatId.get(app.currentChatId).getPayload().getMembers().get(i);
                        LogUtils.logInfo("ProChatView", "user=" + user);
                        if ((app.userGroupsById.get(user) != null) && (!mDoctors.contains(user))) {
                            mDoctors.add(user);
                        }
                    }
                }
                LogUtils.logInfo("ProChatView", "mDoctors=" + mDoctors.size());

                // The owner is the last listed owner that has a user entry; hasOwner tells
                // GroupChatActivity whether any was found, and owner stays empty when none was.
                if (app.groupsByChatId.get(app.currentChatId).getPayload() != null && app.groupsByChatId.get(app.currentChatId).getPayload().getOwners() != null) {
                    for (int i = 0; i < app.groupsByChatId.get(app.currentChatId).getPayload().getOwners().size(); ++i)
                    {
                        String user = app.groupsByChatId.get(app.currentChatId).getPayload().getOwners().get(i);
                        LogUtils.logInfo("ProChatView", "user=" + user);
                        if ((app.userGroupsById.get(user) != null)) {
                            owner = user;
                            hasOwner = true;
                        }
                    }
                }
                LogUtils.logInfo("ProChatView", "mDoctors=" + mDoctors.size());

                if (chatId.startsWith("group_"))
                {
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                    intent.putExtra("members", (ArrayList<String>) mDoctors);
                    intent.putExtra("groupType", "groupConv");
                    intent.putExtra("isOwner", hasOwner);
                    intent.putExtra("owner", owner);
                    intent.putExtra("chatImage", image);
                    intent.putExtra("ChatID", chatId);
                    intent.putExtra("ChatName", chatName);

                    startActivityForResult(intent, 17);

                }else {
                    Intent intent = new Intent(getActivity(), EditGroupActivity.class);
                    intent.putExtra("members", (ArrayList<String>) mDoctors);
                    intent.putExtra("groupType", "notDocConv");
                    intent.putExtra("ChatID", chatId);
                    intent.putExtra("ChatName", chatName);
                    intent.putExtra("hasEMCFeature",hasEMCFeature);
                    intent.putExtra("hasCaseNoteFeature",hasCaseNoteFeature);
                    intent.putExtra("hasCloseReason",hasCloseReason);
                    intent.putExtra("isChatClosed",isChatClosed);
                    intent.putExtra("ePrescriptionEnabled",ePrescriptionEnabled);
                    intent.putExtra("eReferalEnabled",eReferralEnabled);
                    startActivityForResult(intent, 17);
                }

            } else {
                Intent intent = new Intent(getActivity(), EditGroupActivity.class);

                if (!app.userGroupsById.containsKey(chatId)) {
                    return;
                }

                if (app.userGroupsById.get(chatId).getPayload() != null) {
                    mDoctors.add(app.userGroupsById.get(chatId).getPayload().getDisplay_name());
                }else
                {
                    return;
                }

                intent.putExtra("members", (ArrayList<String>) mDoctors);
                intent.putExtra("groupType", "docConv");
                intent.putExtra("ChatID", chatId);
                intent.putExtra("ChatName", chatName);
                intent.putExtra("isOneOneDocConv", true);

                startActivityForResult(intent, 17);
            }
        }

    }

    /**
     * Reads the chat's identity and options from the Bundle, then, for diary_ and healthscreening_
     * group chats with an '@', finds the account group whose id equals the episode id and reads
     * its e-document settings and features. It then announces the chat to the host, installs the
     * typing listeners and rebuilds the menu. It needs onViewCreated to have run, since it uses
     * mContext, chatInput and conversationProgressBar.
     */
    public void initChatFromArguments(Bundle arguments)
    {
        this.arguments = arguments;
        String episodeIdFromArgument = arguments.getString("episodeId");
        //check if its a group conversation
        isGroupChat = arguments.getBoolean("IsGroupChat", false);
        chatName = arguments.getString("ChatName");
        avatarImg = arguments.getString("AvatarImg");
        boolean isFromPeer = arguments.getBoolean("isFromPeers", false);

        before = arguments.getString("before");

        if (isGroupChat)
        {
            chatId = arguments.getString("groupID");

            MyDocProApplication.openChatId = chatId;

            // For diary_12_34_56@host, extractEpisodeId returns "56" and fills chatIdParts; that
            // string is then compared with each ProGroup id written in decimal.
            if ((chatId != null && !chatId.equalsIgnoreCase("")) && (chatId.contains("@")) && (chatId.startsWith("diary_") || chatId.startsWith("healthscreening_")))
            {
                chatEpisodeId = extractEpisodeId(chatId);

                if (SessionHolder.getUserData().getAccount() != null)
                {
                    for (ProGroup pgroup : SessionHolder.getUserData().getAccount().getGroups())
                    {
                        if (chatEpisodeId.equalsIgnoreCase(Integer.toString(pgroup.getId())))
                        {

                            ePrescriptionEnabled = pgroup.getGroupSettings().getEdocs().getPrescriptions().getEnabled();
                            eReferralEnabled = pgroup.getGroupSettings().getEdocs().getReferrals().getEnabled();
                            pgroup.getGroupSettings().getVerify_identities();

                            List<GroupFeature> gFeatures = pgroup.getFeatures();

                            if (gFeatures != null)
                            {
                                for (GroupFeature gf : gFeatures) {

                                    // Feature names are compared, ignoring case, with strings from
                                    // resources, so the names sent by the server must match those
                                    // resource values.
                                    if (gf.getName().equalsIgnoreCase(getResources().getString(R.string.one_click_feature))) {
                                        hasOneClickFeature = true;
                                        // episodeState holds whatever checkUnreadMessages or
                                        // refreshChat last loaded; while it is still null the
                                        // feature stays on and isChatClosed keeps its value, and
                                        // refreshChat later sets isChatClosed from fresh state.
                                        if (episodeState != null) {
                                            if (episodeState.getStatus() != null && episodeState.getStatus().equals("closed"))
                                            {
                                                isChatClosed = true;
                                                hasOneClickFeature = false;
                                            }else
                                                {
                                                isChatClosed = false;
                                                hasOneClickFeature = true;
                                                }
                                        }
                                    }

                                    if (gf.getName().equalsIgnoreCase(getResources().getString(R.string.emc)))
                                        {
                                            hasEMCFeature = true;
                                        }

                                    if (gf.getName().equalsIgnoreCase(getResources().getString(R.string.caseNote_Feature)))
                                    {
                                        // && binds tighter than ||, so this reads as
                                        // health-screening case notes enabled, or diary case notes
                                        // enabled, each behind its own null check. A later
                                        // case-note feature in the list overwrites the result of
                                        // an earlier one.
                                        if (((gf.getSettings().getCasenotes().getHealthscreening() != null) && (gf.getSettings().getCasenotes().getHealthscreening().getEnabled())) ||
                                                ((gf.getSettings().getCasenotes().getDiaryCasenote() != null)) && (gf.getSettings().getCasenotes().getDiaryCasenote().getEnabled())) {
                                            hasCaseNoteFeature = true;
                                        } else {
                                            hasCaseNoteFeature = false;
                                        }
                                    }


                                    if (gf.getName().equalsIgnoreCase(getResources().getString(R.string.close_reason_label))) {
                                        hasCloseReason = true;
                                    }

                                }
                            }

                        }
                    }
                }


            } else {
                // Group chats whose id is not a diary_ or healthscreening_ jid get no one-click
                // call; non-group chats keep the field's value, false from its initializer.
                hasOneClickFeature = false;
            }


        }

        LogUtils.logVerbose("ProChatView", "ChatName: " + chatName + " mGroupID: " + chatId + " mAvatarImg: " + avatarImg);

        // Offline, the spinner is not shown; the snackbar stays until its retry, which reruns this
        // whole method, including onChatOpened and the listener setup.
        if (NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            conversationProgressBar.setVisibility(View.VISIBLE);
        } else {
            Snackbar snackbar = Snackbar.make(chatViewLayout,getResources().getString(R.string.No_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initChatFromArguments(ProfessionalChatViewFragment.this.arguments);
                        }
                    });
            snackbar.show();
        }

        if (messageService != null) {
            messageService.onChatOpened(chatId, before);
        }

        // Losing focus ends the typing state at once instead of waiting for the timeout.
        chatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if ((messageService != null) && (isTyping)) {
                        isTyping = false;
                        messageService.sendTypingState(chatId, isTyping);
                    }
                }
            }
        });

        // onTextChanged runs before afterTextChanged for each edit. An insertion (count above 0)
        // sends true once and cancels the pending timeout; afterTextChanged then schedules a new
        // 4000 ms timeout that sends false. Typing "a" and stopping thus sends true at once and
        // false four seconds later. The timeout runs on the Timer's own thread, not the UI thread.
        chatInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // stop the typing indicator after a pause in typing
                typingTimer = new Timer();
                typingTimer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        if ((messageService != null) && (isTyping))
                        {
                            isTyping = false;
                            messageService.sendTypingState(chatId, isTyping);
                        }
                    }
                }, 4000);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The send button follows the field: non-empty text activates it with the send
                // icon, empty text deactivates it, and onClick sends only while it is activated.
                // An edit that removes characters but leaves text (count 0) sends false if typing
                // was on.
                if (chatInput.getText().toString().length() > 0)
                {
                    sendButton.setActivated(true);
                    sendButton.setImageResource(R.drawable.send_button_selector);
                    if (typingTimer != null)
                    {
                        typingTimer.cancel();
                    }
                    if (messageService != null) {
                        if (count > 0) {
                            if (!isTyping) {
                                isTyping = true;
                                messageService.sendTypingState(chatId, isTyping);
                            }
                        } else {
                            if (isTyping) {
                                isTyping = false;
                                messageService.sendTypingState(chatId, isTyping);
                            }
                        }
                    }
                } else
                    {
                        sendButton.setActivated(false);
                        sendButton.setImageResource(R.drawable.ic_send_disabled_holo_light);
                    }
            }
        });

        // Rebuilds the options menu so onCreateOptionsMenu sees the hasOneClickFeature and
        // isChatClosed values just set.
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Any exception thrown in a branch is caught here and only printed, so a failure midway, such
     * as a chat missing from groupsByChatId on the case-note path, ends the tap without any
     * message to the user.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v == sendButton) {
                if (sendButton.isActivated()) {

                    // The text is trimmed before sending, and the field is cleared even when no
                    // host is attached; the list scrolls to position 0 after a send.
                    String message = chatInput.getText().toString().trim();

                    if (messageService != null)
                    {
                        messageService.sendMessage(chatId, message);

                        chatList.scrollToPosition(0);

                    }

                    clearInputField();
                }
            }else if (v ==attachmentButton) {

                // The keyboard is hidden before any permission prompt or sheet appears.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);


                // request permissions
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // requestPermissions returns before the user answers, so the check below
                    // normally still sees the old state. In that case the dialog opens on a later
                    // tap.
                    String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

                    // When all four permissions are already held, the sheet opens at once; below
                    // M, install-time permissions are already granted, so the sheet opens directly
                    // and its own checks find them held.
                    if (!BaseActivity.hasPermissions(mContext, permissions)) {
                        LogUtils.logVerbose("ProChatView", "asking for permissions");
                        ActivityCompat.requestPermissions(getActivity(), permissions, permissionRequestCode);

                        if (BaseActivity.hasPermissions(mContext,permissions) ) {
                            showAttachmentDialog();
                        }
                    } else {
                        showAttachmentDialog();
                    }

                } else {
                    showAttachmentDialog();
                }

            }else if (v == audioRecordButton) {
                // Stopping enables the audio send button with its normal icon; starting goes
                // through startAudioRecording, which activates the record button.
                if (audioRecordButton.isActivated())
                {
                    stopAudioRecording();

                    audioSendButton.setActivated(true);
                    audioSendButton.setBackgroundResource(R.drawable.ic_enter);

                } else {
                    startAudioRecording();
                }
            } else if (v == audioCancelButton) {
                // Cancelling leaves the last file at audioFilePath in place; the next recording
                // overwrites it.
                if (audioRecordButton.isActivated()) {
                    stopAudioRecording();
                }
                audioRecordLayout.setVisibility(LinearLayout.GONE);
                messageInputLayout.setVisibility(LinearLayout.VISIBLE);
            } else if (v == audioSendButton) {

                // Reads the whole recording into memory, Base64-encodes it with DEFAULT flags
                // (which wrap lines), names it with a random UUID plus .aac and uploads it as
                // audio. The recording row closes right after the upload starts, before its result
                // arrives.
                if (audioSendButton.isActivated()) {

                    File audioFile = new File(audioFilePath);
                    InputStream inputStream = null;

                    try {
                        inputStream = new FileInputStream(audioFile);
                    } catch (Exception e) {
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
                    String strAudio = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
                    LogUtils.logInfo("audio Strng", strAudio);

                    UUID uuid = UUID.randomUUID();
                    HashMap params = new HashMap<String, String>();
                    params.put("filename", uuid + ".aac");
                    params.put("type", "message");
                    params.put("data", strAudio);

                    uploadFile(params, "audio");

                    audioRecordLayout.setVisibility(LinearLayout.GONE);
                    messageInputLayout.setVisibility(LinearLayout.VISIBLE);
                }
            } else if (v == caseNoteText)
            {
                // Builds the case-note query from the chat's first owner as patient (display name
                // and the id from getPatientId), the group name, the signed-in doctor's e-mail and
                // full name, the consult date and the chat's numeric id, then opens it in a web
                // view. Every piece after the first starts with '&', so the order of concatenation
                // matters.
                String patientName = "";
                String patientId = "";
                String doctorName = "";
                String consultDate = "";
                String doctorEmail = "";
                int episodeId = 0;
                String groupName = "";

                PEPUserGroup chat = app.groupsByChatId.get(chatId);

                // The first owner of the group is taken as the patient; a chat with no owners or
                // no user entry for that owner throws here, and the outer catch ends the tap.
                patientName = app.userGroupsById.get(chat.getPayload().getOwners().get(0)).getPayload().getDisplay_name();

                try {
                    String patientNameParam = URLEncoder.encode(patientName, "UTF-8");
                    patientNameParam = "patientname=" + patientNameParam;

                    patientId = "&patientid=" + URLEncoder.encode(getPatientId(chat.getPayload().getOwners().get(0)), "UTF-8");
                    groupName = "&groupname=" + URLEncoder.encode(getGroupName(chatId), "UTF-8");
                    doctorEmail = "&doctoremail=" + SessionHolder.userData.getAccount().getEmail();
                    doctorName = "&doctorname=" + URLEncoder.encode(SessionHolder.userData.getAccount().getFirst_name() + " " + SessionHolder.userData.getAccount().getLast_name(), "UTF-8");

                    // created_at goes through DateUtils.toMillis and this pattern, then formatDate
                    // turns it into the device's medium date style; when parsing fails consultDate
                    // stays empty and the parameter is left out of the query.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                    try {
                        Date consultDates = parseFormat.parse(DateUtils.toMillis(chat.getCreated_at()));
                        String formattedTime = formatDate(consultDates);
                        consultDate = "&consultdate=" +
                                URLEncoder.encode(formattedTime, "UTF-8");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    episodeId = chat.getId();
                    String episode = "&episodeid=" + episodeId;

                    String feedbackURL = "https://feedback.clinic.example/s3/SURVEY_ID?";
                    feedbackURL = feedbackURL + patientNameParam + patientId + groupName + doctorEmail + doctorName + consultDate + episode;
                    AppHelper.openWebView(mContext, feedbackURL, mContext.getResources().getString(R.string.radiology_results), "pdf");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this chat's case-note page, as a tap on the case-note text does. The chat screen calls
     * it for a message's "casenote" link.
     */
    public void openCaseNote() {
        onClick(caseNoteText);
    }

    /**
     * Takes the part of the jid before '@', splits it on '_' and reads the fourth segment as a
     * group id: for x_y_z_9@host the account group with id 9 supplies the name. Fewer than four
     * segments or no matching group gives "Not Provided"; a jid without '@' or a non-numeric
     * fourth segment throws.
     */
    private String getGroupName(String jid)
    {
        String episodeArray[]=jid.substring(0,jid.indexOf("@")).split("_");

        if (episodeArray.length>=4)
        {
            for(ProGroup pgroup:SessionHolder.userData.getAccount().getGroups())
            {
                if(pgroup.getId()==Integer.parseInt(episodeArray[3]))
                {
                    return pgroup.getName();
                }
            }
        }
        return "Not Provided";
    }

    /**
     * Returns the second '_' segment of the part before '@': p_77@host gives "77", and a jid with
     * no '_' before '@' gives "Not Provided".
     */
    private String getPatientId(String jid)
    {
        String patientId="";
        String episodeArray[]=jid.substring(0,jid.indexOf("@")).split("_");

        if (episodeArray.length>=2)
        {
            patientId=episodeArray[1];
        }
        else
            patientId="Not Provided";
        return patientId;
    }

    /**
     * Re-reads messages from the application and redraws the list; on the first call after opening
     * it also hides the spinner and header and clears this episode's notifications. For diary_ and
     * healthscreening_ jids with state in statesById it then shows or hides the closed banner and
     * input row from the episode status and rebuilds the menu. sender is used only in the log
     * line.
     */
    public void refreshChat(String sender)
    {
        LogUtils.logInfo("ProChatView", "Called from --> " + sender);

        // The application reference is fetched again only while online; offline, the reference
        // from an earlier call is used.
        if(NetworkUtils.isNetworkAvailable(mContext))
            app = (MyDocProApplication) MyDocProApplication.getAppContext();

        if (conversationProgressBar.getVisibility() == View.VISIBLE) {
            conversationProgressBar.setVisibility(View.GONE);
            loadingHeader.setVisibility(View.GONE);
            AppHelper.clearEpisodeNotifications(mContext, app.currentChatId);

        }

        messages = app.getCurrentMessages();

        messageAdapter.setMessages(messages);

        messageAdapter.notifyDataSetChanged();

        if (app.statesById.containsKey(chatId))
        {
            episodeState = app.statesById.get(chatId);

            if ((chatId != null) && (!chatId.equalsIgnoreCase("")) && (chatId.startsWith("diary_") || chatId.startsWith("healthscreening_")) && (chatId.contains("@")))
            {

                if ((episodeState.getStatus() != null) && (episodeState.getStatus().equals("closed")))
                {
                    isChatClosed = true;

                    LogUtils.logVerbose("ProChatView","case note feature=="+hasCaseNoteFeature);

                    // The closed branch acts only while the banner is hidden, so repeated
                    // refreshes do not reset the text or rebuild the menu. The text names whoever
                    // closed the episode when status_by has a user entry, and the local "you"
                    // label otherwise.
                    if (chatClosedLayout.getVisibility() != View.VISIBLE)
                    {
                        getActivity().invalidateOptionsMenu();
                        chatClosedLayout.setVisibility(View.VISIBLE);
                        if ((episodeState.getStatus_by() != null) && (app.userGroupsById.containsKey(episodeState.getStatus_by())))
                        {
                            closedByText.setText(getResources().getString(R.string.consult_close_message) + " " + app.userGroupsById.get(episodeState.getStatus_by()).getPayload().getDisplay_name());
                        } else {
                            closedByText.setText(getResources().getString(R.string.consult_close_message) + " " + getResources().getString(R.string.you_label));
                        }
                        messageInputLayout.setVisibility(View.GONE);
                    }

                } else
                {

                    // An open episode always gets the input row back and the banner hidden, and
                    // the menu is rebuilt so onCreateOptionsMenu can offer the call menu again.
                    if (!hasOneClickFeature)
                    {
                        getActivity().invalidateOptionsMenu();
                    }
                    chatClosedLayout.setVisibility(View.GONE);
                    messageInputLayout.setVisibility(View.VISIBLE);
                    isChatClosed = false;

                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * setHasOptionsMenu makes this fragment's onCreateOptionsMenu and onOptionsItemSelected take
     * part in the host's menu; the Retrofit services are created here once per instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        retrofitClient = new RetrofitClient();
        retrofit = retrofitClient.getRetrofit();
        episodeApi = retrofit.create(iEpisodeApi.class);
        videoConsultationApi =retrofit.create(iVideoConsultationApi.class);
        MyDocProApplication.chatScreenOpen = true;
    }

    /**
     * The host activity must implement OnMessageService; any other context fails at attach time
     * with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnMessageService) {
            messageService = (OnMessageService) context;

        } else {
            throw new ClassCastException(context.toString() + " must implemenet PEPChatViewFragment.OnMessageService");
        }
    }

    /**
     * Wires the list to an adapter over an empty list that refreshChat replaces, stacks items from
     * the bottom with stackFromEnd, finds every view by id and routes all six clickable views to
     * onClick. The send button starts activated with the disabled icon; onTextChanged sets both
     * from the text after the first edit.
     */
    private void initViews(View view)
    {
        chatList = view.findViewById(R.id.chat_list);
        messages = new ArrayList<>();
        List<String>chatImages = new ArrayList<>();
        messageAdapter = new MessageAdapter(getActivity(), messages);

        chatList.setAdapter(messageAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setStackFromEnd(true);

        chatList.setLayoutManager(mLayoutManager);
        chatList.setItemAnimator(new DefaultItemAnimator());

        chatInput = view.findViewById(R.id.chatET);
        sendButton = view.findViewById(R.id.sendBtn);
        attachmentButton = view.findViewById(R.id.attachment_btn);
        audioRecordLayout = view.findViewById(R.id.audiorecord_layout);
        messageInputLayout = view.findViewById(R.id.linearLayout2);
        chatViewLayout = view.findViewById(R.id.llPEPChatView);
        chatClosedLayout = view.findViewById(R.id.linearLayoutChatClose2);
        audioRecordButton = view.findViewById(R.id.audio_record);
        audioCancelButton = view.findViewById(R.id.audio_cancel);
        dbIndicator1 = view.findViewById(R.id.imageViewDb1);
        dbIndicator2 = view.findViewById(R.id.imageViewDb2);
        dbIndicator3 = view.findViewById(R.id.imageViewDb3);
        dbIndicator4 = view.findViewById(R.id.imageViewDb4);
        audioSendButton = view.findViewById(R.id.audio_send);
        loadingHeader = view.findViewById(R.id.loading_header);
        closedByText = view.findViewById(R.id.closeChatBy);
        caseNoteText = view.findViewById(R.id.caseNote);
        conversationProgressBar = view.findViewById(R.id.proConversationProgressBar);

        audioSendButton.setOnClickListener(this);
        audioRecordButton.setOnClickListener(this);
        audioCancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        caseNoteText.setOnClickListener(this);

        sendButton.setActivated(true);
        sendButton.setImageResource(R.drawable.ic_send_disabled_holo_light);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_professional_chat_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // mContext is the host activity, assigned here rather than in onAttach, so nothing that
        // uses it may run before the view exists.
        mContext = this.getActivity();
        PreferenceStore.getInstance(mContext);

        initViews(view);

    }

    /**
     * Two menus: the one-click call menu while the feature is on and the episode is open, the
     * group menu otherwise. Each invalidateOptionsMenu in this class re-runs this choice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        if(hasOneClickFeature && !isChatClosed) {
            inflater.inflate(R.menu.chat_callclick_info, menu);
        }else{

            inflater.inflate(R.menu.group_chat, menu);
    }}

    /**
     * Formats with the device's medium date style from the application context, so the consult
     * date in the case-note query follows the user's locale.
     */
    public String formatDate(Date dateVal) {
        SimpleDateFormat mdformat = new SimpleDateFormat();
        return android.text.format.DateFormat.getMediumDateFormat(MyDocProApplication.getAppContext()).format(dateVal);
    }

    /**
     * When the permission is missing, both branches only start the system request, with no
     * rationale shown, and return with the flag unchanged; the answer arrives later in
     * onRequestPermissionsResult. When it is held, the flag for requestCode is set at once, which
     * is the only case in which a caller checking the flag right afterwards sees true.
     */
    private void requestPermission(String permission, Integer requestCode) {
        // if permission is not granted
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
        {
            // should we show a rationale?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
            {
                // ask the permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            } else
            {
                // ask the permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            }
        } else {
            switch (requestCode)
            {
                case 1:
                    writeStoragePermissionGranted = true;
                    break;
                case 2:
                    readStoragePermissionGranted = true;
                    break;
                case 3:
                    cameraPermissionGranted = true;
                    break;
                case 4:
                    audioPermissionGranted = true;
                    break;
            }

        }
    }

    /**
     * Decides by asking checkSelfPermission about the first permission of the request, then sets
     * the flag for the code; a denial leaves every flag as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(getActivity(),permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    writeStoragePermissionGranted = true;
                    break;
                case 2:
                    readStoragePermissionGranted = true;
                    break;
                case 3:
                    cameraPermissionGranted = true;
                    break;
                case 4:
                    audioPermissionGranted = true;
                    break;
            }
        }
    }

    /**
     * Both actions need the network; offline, a no-internet alert is shown instead. The edit item
     * opens the matching editor, and the call item asks for confirmation before
     * startOneClickVideoCall. The superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if(NetworkUtils.isNetworkAvailable(mContext)) {
            switch (item.getItemId()) {
                case R.id.edit_group:
                    openGroupEditor();
                    break;

                case R.id.clickvideo_call_icon:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(getResources().getString(R.string.one_click_videocall_confirm_msg));
                    builder.setPositiveButton(
                            "Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startOneClickVideoCall();
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
            }


        }else {
            AlertUtils.showAlert(getResources().getString(R.string.err_no_internet_connection),mContext);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch handles one request code and only RESULT_OK; a cancelled picker or camera falls
     * through with nothing uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Code 11, gallery pick: BitmapLoader decodes a sampled bitmap from the URI, which is
        // written as PNG (PNG is lossless, so the quality value 30 has no effect), Base64-encoded
        // and uploaded under a random UUID name as an image. The bitmap is recycled only after its
        // bytes are encoded.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {


            Bitmap bmp = null;
            String img_str = "";


            selectedFileUri = intent.getData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;

            try {
                bmp = BitmapLoader.decodeSampledBitmap(mContext, selectedFileUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A pick that is no picture, or one that cannot be read, sends nothing.
            if (bmp == null)
                return;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 30, baos);

            img_str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);


            LogUtils.logDebug("", "img_str String : " + img_str);

            UUID uuid = UUID.randomUUID();
            HashMap params = new HashMap<String, String>();
            params.put("filename", uuid + ".png");
            params.put("type", "message");
            params.put("data", img_str);

            uploadFile(params, "image");



            bmp.recycle();

        }
        else if (requestCode == 13 && resultCode == Activity.RESULT_OK)
        {

            // Code 13, camera video: reads the file at the fixed Movies/SMW_VIDEO prefix joined
            // with the name FilePathResolver gives for cameraOutputUri, uploads it as video and
            // deletes the local file, since its bytes are already in the form data.
            LogUtils.logVerbose("ProChatView", "onActivityResult() video result ");


            selectedFileUri= cameraOutputUri;
            String path="storage/emulated/0/Movies/SMW_VIDEO/"+ FilePathResolver.getFilePath(mContext,selectedFileUri);
            File videoFile = new File(path);
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(videoFile);
            } catch (Exception e) {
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
            String strVideo = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            LogUtils.logInfo("Strng", strVideo);

            UUID uuid = UUID.randomUUID();
            HashMap params = new HashMap<String, String>();
            params.put("filename", uuid + ".3gp");
            params.put("type", "message");
            params.put("data", strVideo);

            uploadFile(params, "video");

            if (videoFile.getAbsoluteFile().delete()) {
                LogUtils.logVerbose("Video deleted","yes");

            } else {

                LogUtils.logVerbose("Video deleted","No");
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK)
        {
            // Code 12, camera photo: decodes the full-size file behind cameraOutputUri, uploads it
            // the same way as a gallery image, then deletes the file recorded in cameraImagePath.
            // Every failure in this branch is caught and only printed.
            try {

                Bitmap bmp = null;
                String img_str = "";

                selectedFileUri = cameraOutputUri;
                LogUtils.logInfo("ProChatView","selectedattachment "+selectedFileUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPurgeable = true;

                try {
                    bmp = BitmapLoader.decodeSampledBitmap(mContext, selectedFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 30, baos);

                img_str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                LogUtils.logDebug("", "img_str String : " + img_str);

                UUID uuid = UUID.randomUUID();
                HashMap params = new HashMap<String, String>();
                params.put("filename", uuid + ".png");
                params.put("type", "message");
                params.put("data", img_str);

                uploadFile(params, "image");


                File imgFile = new File(cameraImagePath);
                if (imgFile.getAbsoluteFile().delete()) {
                    LogUtils.logVerbose("Image deleted", "yes");

                } else {

                    LogUtils.logVerbose("Image deleted", "No");
                }


                if (bmp == null)
                    return;

                bmp.recycle();
            } catch(Exception e){
                e.printStackTrace();
            }

        }else if (requestCode == 15 && resultCode == Activity.RESULT_OK)
        {

            // Code 15, PDF: the content resolver opens the picked URI whichever provider serves
            // it, and the bytes are uploaded as a document under a random UUID name. The MIME type
            // is only logged.
            selectedFileUri = intent.getData();

            LogUtils.logInfo("ProChatView","Selected Uri path "+selectedFileUri);
            String mimeType=getActivity().getContentResolver().getType(selectedFileUri);

            LogUtils.logInfo("ProChatView","mimeType "+mimeType);

            InputStream inputStream = null;

            try {
                inputStream = mContext.getContentResolver().openInputStream(selectedFileUri);
            } catch (FileNotFoundException e) {
                LogUtils.logDebug("ProChatView",e.getMessage()+e);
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
            String strFile = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            LogUtils.logInfo("pdf Strng", strFile);

            UUID uuid = UUID.randomUUID();
            HashMap params = new HashMap<String, String>();
            params.put("filename", uuid + ".pdf");
            params.put("type", "message");
            params.put("data", strFile);

            uploadFile(params, "document");

        }else if(requestCode == 16 && resultCode == Activity.RESULT_OK)
        {
            // Code 16: a result without a referralID shows a failure toast.
            int docId = intent.getIntExtra("docID",0);
            String referralId=intent.getStringExtra("referralID");

            if(referralId==null)
               Toast.makeText(mContext, "Referral sent failed due to error", Toast.LENGTH_SHORT).show();
        }
        else if(requestCode == 17 && resultCode == Activity.RESULT_OK)
        {

            // Code 17 is the editor's return. In the episode activity the chat is refreshed and
            // the title reset; in the chat activity a sendMessage marker and its jid are passed on
            // as this activity's result, a "fetchReceived" broadcast goes out through
            // LocalBroadcastManager, and the activity finishes.
            if(getActivity() instanceof ProfessionalEpisodeActivity) {
                refreshChat("PEPChatViewFragment near request exit code and result ok");
                getActivity().invalidateOptionsMenu();
                getActivity().setTitle("CareChat");
            }


            if (getActivity() instanceof ProfessionalChatViewActivity)
            {
                if((intent!=null)&&(intent.getExtras().getString("sendMessage","").equals("sendMessage")))
                {
                    String jid=intent.getStringExtra("jid");

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("sendMessage", "sendMessage");
                    resultIntent.putExtra("jid", jid);


                    // The host receives the "jid" together with the "sendMessage" marker.
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);

                }

                Intent intentEpisodeData = new Intent("fetchReceived");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentEpisodeData);
                getActivity().finish();
            }

        }
    }

    /**
     * For diary_12_34_56@host the prefix is diary_12_34_56, chatIdParts becomes diary, 12, 34 and
     * 56, and the return value is "56". chatIdParts is filled as a side effect that
     * startOneClickVideoCall relies on; a chat id without '@' makes substring throw.
     */
    private String extractEpisodeId(String mChatId) {
        LogUtils.logInfo("ProChatView", "getEpisodeId mChatId=" + mChatId);
        String episodeId = "";
        String episodeIdValues = mChatId.substring(0, mChatId.indexOf("@"));
        chatIdParts = episodeIdValues.split("_");

        episodeId = episodeIdValues.substring(episodeIdValues.lastIndexOf("_") + 1);
        LogUtils.logInfo("ProChatView", "getEpisodeId episodeId=" + episodeId);
        return episodeId;
    }


    /**
     * Shows a cancelable progress dialog and turns params into a form body; the iterator removes
     * each entry as it is copied, so the caller's map is empty afterwards. On a successful reply a
     * PDF content type becomes "document" and anything else takes the type named in the reply, so
     * the reply decides the type; the returned URL then goes to the host as an attachment for
     * chatId. Dismissing the dialog does not stop the request.
     */
    public void uploadFile(HashMap<String, String> params, String messageType)
    {

        uploadProgressDialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", false);
        uploadProgressDialog.setCancelable(true);
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            formBuilder.add(entry.getKey(), entry.getValue());

            it.remove();
        }
        okhttp3.FormBody requestBody = formBuilder.build();
        final Call<UploadResponse> call;
        episodeApi = retrofit.create(iEpisodeApi.class);
        call = episodeApi.performUploadData(requestBody);
        call.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {

                uploadProgressDialog.dismiss();

                // A reply that is not a success, or one with no body, only dismisses the dialog,
                // with no message to the user.
                if (response != null && response.toString().length() > 0) {
                    LogUtils.logDebug("ProChatView", "responsedata: " + response);

                    UploadResponse responsedata = response.body();

                    if (responsedata != null && responsedata.isSuccess()) {
                        if (messageService != null) {
                            String mType = messageType;

                            if(responsedata.getData().getContent_type().equalsIgnoreCase("application/pdf"))
                                mType = "document";
                            else
                                mType = responsedata.getData().getType();
                            messageService.sendAttachment(chatId,responsedata.getData().getImage_url(), mType);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                LogUtils.logDebug("ProChatView", "upload failure::" + t.toString());
                uploadProgressDialog.dismiss();
                AppHelper.showToast(mContext,"File Upload error");
            }
        });
    }


    /**
     * Callbacks the host activity implements; every call in this class passes chatId as jid.
     * sendMessage and sendAttachment carry content, sendTypingState carries the typing flag and
     * may be called from the timer thread, and onChatOpened announces the chat with the "before"
     * argument.
     */
    public interface OnMessageService
    {
        void sendMessage(String jid, String msg);

        void sendAttachment(String jid, String url, String type);

        void sendTypingState(String jid, boolean status);

        void onChatOpened(String jid, String before);
    }
}
