/*
 * Lets the user create a group chat, or view and edit an existing one: its subject, its
 * participants, its picture and the files shared in it. The launching intent sets the mode. With
 * no extras the screen builds a new group; otherwise it reads the chat id, owner and member ids,
 * and the options menu it shows depends on whether the user is the owner or a participant. Edits
 * are staged in fields (selectedDocIds for members, uploadParams for the picture) and sent on Save
 * or Create through Retrofit calls that chain: subject update, then member additions, then picture
 * upload, and the last stage that runs closes the screen. Archive, delete, leave and member
 * removal are single calls that also update the chat state kept on the shared app object.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.tabs.TabLayout;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.FilesPagerAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEditChatApi;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.models.AllFilesResponse;
import com.ixdevo.mydocpro.models.DoctorsListData;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.NewEpisodeData;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.Professional;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.BitmapLoader;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.FormBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity results use request code 11 for a gallery pick, 12 for a camera capture, 101 for a
 * profile screen and 102 for the participant picker; permission requests use the three constants
 * below.
 */
public class GroupChatActivity extends BaseActivity {
    /**
     * These must stay 1, 2 and 3 because onRequestPermissionsResult switches on those literals,
     * not on the constants.
     */
    static final Integer REQUEST_WRITE_STORAGE = 1;
    static final Integer REQUEST_READ_STORAGE = 2;
    static final Integer REQUEST_CAMERA = 3;
    /**
     * Ids of the participants currently chosen; Save and Create send from it and every participant
     * row is built from it. It starts empty in create mode.
     */
    List<Integer> selectedDocIds = new ArrayList<>();
    EmojiAppCompatEditText groupSubjectEdit;
    LinearLayout participantsLayout;
    LayoutInflater inflater;
    /**
     * Numeric ids parsed from the intent's member chat ids, that is, the members the chat had when
     * the screen opened; showDoctorDialog uses it to decide whether a removal needs a server call.
     */
    private List<Integer> memberIds;
    /**
     * Replaced by the application's doctor list on every refresh; when that list is non-empty it,
     * rather than professionals, supplies the participant rows.
     */
    List<DoctorsListData> doctors = new ArrayList<>();
    /**
     * Members resolved from the application's user groups by chat id; the fallback source of rows
     * when the doctor list is empty.
     */
    List<Professional> professionals;
    private String groupType;
    /**
     * Chat id username of the group's owner, taken from the intent and compared with the signed-in
     * account's chat id username to grant owner actions.
     */
    String owner;
    String chatImageUrl;
    private CircleImageView groupImage;
    TextView addProfessionalsLabel;
    private String chatName;
    ViewPager viewPager;
    private TextView addPhotoLabel;
    String imageName = null;

    private iEpisodeApi episodeApi;
    iEditChatApi chatApi;
    private iEditChatApi filesApi;
    private Retrofit retrofit;
    private RetrofitClient apiClient;
    /**
     * Shared by the chained save calls: saveGroup and createGroup create it, while updateMembers
     * and uploadEpisodeData show one only if this is still null. It is never set back to null
     * after dismissal.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the decoded gallery image only inside onActivityResult, where it is recycled and
     * cleared once the preview is built.
     */
    private Bitmap selectedBitmap = null;
    boolean isOwner=false;
    private String avatarUrl;

    Context context;
    Uri selectedUri;
    Uri cameraUri;
    int episodeId;
    /**
     * Form fields of a staged group picture: filename and base64 data, plus episode_id added just
     * before sending. Non-empty means a picture still has to be uploaded; uploadEpisodeData
     * empties it while building the request, so a finished upload is not repeated.
     */
    HashMap<String, String> uploadParams =new HashMap<>();
    /**
     * Chat id of a newly created group, taken from the server or assembled from type, password and
     * id; it is returned to the caller as the jid extra.
     */
    String chatJid="";


    FilesPagerAdapter tabsAdapter;
    String chatId;
    /**
     * Kept so the Save item can be disabled while a member removal is pending and enabled again
     * afterwards; it stays null in create mode because it is stored only when groupType is set.
     */
    Menu optionsMenu;
    /**
     * The chooser handler matches the picked entry by its text, so renaming an entry must be
     * mirrored in those comparisons.
     */
    final CharSequence[] pickerOptions =
            { "Open Camera", "Choose from Gallery"};

    /**
     * Sets up emoji support, the toolbar and the Retrofit services. If the intent has extras, it
     * then loads the existing chat's subject, picture, files and members, and finally wires the
     * click handlers. When any extras are present, ChatID, owner and members must be present too,
     * because they are used without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EmojiCompat is configured with a downloadable emoji font from the Play Services font
        // provider. init runs before setContentView so the layout's emoji edit text finds an
        // initialized instance.
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(this, fontRequest);
        EmojiCompat.init(config);
        setContentView(R.layout.activity_group_chat);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.label_group_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        episodeApi = retrofit.create(iEpisodeApi.class);
        // chatApi and filesApi are two proxies for the same interface, both created from one
        // Retrofit instance; file listing goes through filesApi.
        chatApi = retrofit.create(iEditChatApi.class);
        filesApi = retrofit.create(iEditChatApi.class);

        getIntent();
        memberIds = new ArrayList<>();
        professionals = new ArrayList<>();
        groupSubjectEdit = findViewById(R.id.groupsubject);
        viewPager=findViewById(R.id.viewpager);
        addPhotoLabel = findViewById(R.id.addPhoto);
        addPhotoLabel.setText("Add Picture");
        addProfessionalsLabel = findViewById(R.id.txtaddprofessionals);
        groupImage = findViewById(R.id.ciGroupImage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatId = extras.getString("ChatID");
            chatName = extras.getString("ChatName");
            groupSubjectEdit.setText(chatName);
            groupType = extras.getString("groupType");
            // The files pager is built with the numeric episode id parsed from the chat id. It is
            // attached to the view pager only once loadFiles gets a 200 with a body.
            tabsAdapter =new FilesPagerAdapter(GroupChatActivity.this,getSupportFragmentManager(),parseEpisodeId(chatId));
            this.loadFiles();

            // Only group conversations get the details title; other types keep the group chat
            // title set above.
            if (groupType != null && groupType.equals("groupConv")) {
                getSupportActionBar().setTitle(R.string.label_group_details);

            }
            owner = extras.getString("owner");
           chatImageUrl= extras.getString("chatImage");
           // Without a picture URL the circle image keeps its layout default; with one, Picasso
           // fits the image to the view and shows the group placeholder while loading.
           if(chatImageUrl!=null) {
               RequestCreator request = Picasso.with(context).load(chatImageUrl);
               request.fit();
               request.placeholder(R.drawable.ic_group_avatar);
               request.priority(Picasso.Priority.HIGH);
               request.into(groupImage);
           }
            // Owners see Update Picture on the label; other users get empty text, though the
            // label's click handler is still attached.
            if(owner.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username())) {
                addPhotoLabel.setText("Update Picture");
                isOwner=true;
            } else {
                addPhotoLabel.setText("");
                isOwner=false;
            }

            // Members arrive as chat id strings and each is parsed with parseProfessionalId, so
            // every entry needs the prefix_id@domain form; for example "pro_25@host" gives 25.
            List<String> members = (List<String>) extras.getSerializable("members");
            for (int i = 0; i < members.size(); i++) {
                memberIds.add(parseProfessionalId(members.get(i)));
            }

            for (int i = 0; i < members.size(); i++) {
                LogUtils.logInfo("GroupChatActivity","members["+i+"]="+members.get(i));
                // Each member chat id is looked up among the application's user groups. A member
                // with no matching group gets no Professional and appears only if the doctor list
                // has it.
                List<PEPUserGroup> professionalsList =new ArrayList<>(app.userGroupsById.values());
                Professional professional=findProfessional(professionalsList,members.get(i));
                if (professional!=null)
                 professionals.add(professional);
            }
            // selectedDocIds is pointed at the same list object as memberIds. Removals made
            // through selectedDocIds therefore also change memberIds, until a picker result
            // replaces selectedDocIds with a new list.
            if (memberIds.size() > 0) {
                selectedDocIds = memberIds;
                refreshParticipants(selectedDocIds);
            }

        }

        // Tapping the subject unlocks editing for the owner, or when there is no owner yet as in a
        // new group; for other users the field's focus-on-touch setting is left unchanged.
        groupSubjectEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (owner!=null && owner.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username()))
                        groupSubjectEdit.setFocusableInTouchMode(true);
                else if(owner==null)
                    groupSubjectEdit.setFocusableInTouchMode(true);

            }
        });


        // Opens the professional picker with the current selection; the chosen ids come back in
        // onActivityResult under request code 102.
        addProfessionalsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AllProfessionalsActivity.class);
                // A brand-new group with nothing picked yet treats the current user as owner, so
                // the picker opens with owner rights.
                if (chatId == null && selectedDocIds.size()==0 && !isOwner ){
                    isOwner = true;
                }
                   intent.putExtra("groupChat","groupChat");
                intent.putExtra("isOwner",isOwner);
                intent.putExtra("docIds", (Serializable) selectedDocIds);
                startActivityForResult(intent, 102);
            }
        });

        addPhotoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A read-storage permission request is sent before the chooser is shown, but its
                // result only reaches onRequestPermissionsResult, where request code 2 sets no
                // flag.
                requestPermission("android.permission.READ_EXTERNAL_STORAGE", REQUEST_READ_STORAGE);
                androidx.appcompat.app.AlertDialog.Builder picker = new androidx.appcompat.app.AlertDialog.Builder(GroupChatActivity.this);
                picker.setTitle("Pick your choice");
                picker.setItems(pickerOptions,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // where the 'which' argument is the index
                                // of selection (0 or 1)
                                if (pickerOptions[which].equals("Open Camera")) {
                                    requestPermission("android.permission.CAMERA", REQUEST_CAMERA);
                                    // thirdPermissionGranted is set in onRequestPermissionsResult
                                    // when the camera permission comes back granted. The camera
                                    // opens here only if that flag is already true at the moment
                                    // the choice is made.
                                    if (thirdPermissionGranted) {
                                        openCamera();
                                    }
                                } else if (pickerOptions[which].equals("Choose from Gallery")) {
                                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", REQUEST_WRITE_STORAGE);

                                    // The gallery follows the same pattern: firstPermissionGranted
                                    // is set by a granted write-storage result, and the picker
                                    // (request code 11) opens only if it is already true.
                                    if (firstPermissionGranted) {
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, 11);
                                    }

                                }
                            }

                        });
                picker.show();

            }
        });

    }
    public Integer parseEpisodeId(String mChatId){
        int episodeId;
        String[] keySplit;
        LogUtils.logInfo("GroupChatActivity","getEpisodeId mChatId="+mChatId);
        keySplit=mChatId.split("_");


        if (mChatId.contains("group")) {
            episodeId = Integer.parseInt(keySplit[keySplit.length-1].split("@")[0]);
        } else {
            episodeId = Integer.parseInt(keySplit[keySplit.length-2]);
        }
        LogUtils.logInfo("GroupChatActivity","getEpisodeId episodeId="+episodeId);
        return  episodeId;
    }

    /**
     * The menu depends on the mode. No groupType means create mode and shows only Create; a
     * groupConv chat shows Save plus the owner's administration menu or the participant menu. Any
     * other groupType shows no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (groupType!=null) {

            optionsMenu = menu;
            if (groupType.equalsIgnoreCase("groupConv") && owner.equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
                getMenuInflater().inflate(R.menu.menu_save_button, menu);
                getMenuInflater().inflate(R.menu.administrate_group_chat, menu);
            } else if (groupType.equalsIgnoreCase("groupConv"))  {
                getMenuInflater().inflate(R.menu.menu_save_button, menu);
                getMenuInflater().inflate(R.menu.menu_group_participant, menu);
            }
        }
           else
       getMenuInflater().inflate(R.menu.menu_create_button, menu);
        return true;
    }

    /**
     * Create and Save run directly. Archive, leave and leave-and-delete each first ask for
     * confirmation in a non-cancelable dialog built from one shared builder, and only Yes sends
     * the server call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        switch (item.getItemId()) {
            case R.id.btnCreate:
                createGroup();
                return true;
            case  R.id.btnSave:
                saveGroup();
                return true;
            case R.id.action_archive:
                alertDialogBuilder.setTitle("Confirm Archiving");
                alertDialogBuilder.setMessage(R.string.confirm_archive_message);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        archiveGroup();
                                    }
                                });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder
                        .create();
                alertDialog.show();
                return true;
            // Leave passes the full chat id; leaveGroup derives the episode key from it itself.
            case R.id.action_leavegroup:
                alertDialogBuilder.setTitle("Confirm Leave Group");
                alertDialogBuilder.setMessage(R.string.confirm_leavegroup_message);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        leaveGroup(chatId);
                                    }
                                });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                androidx.appcompat.app.AlertDialog alertDialogleave = alertDialogBuilder
                        .create();
                alertDialogleave.show();
                return true;
            case R.id.action_leavedeletegroup:
                alertDialogBuilder.setTitle("Confirm Leave and Delete");
                alertDialogBuilder.setMessage(R.string.confirm_leavedeletegroup_message);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        deleteGroup();
                                    }
                                });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                androidx.appcompat.app.AlertDialog alertDialogDelete = alertDialogBuilder
                        .create();
                alertDialogDelete.show();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);


        }
    }
    /**
     * Validates the edit, then sends only what changed: the subject if it differs from the name
     * the screen opened with, then any newly added members, then a staged picture. Each stage
     * starts the next from its success callback, and the last one to run closes the screen. An
     * empty name or an empty selection stops with an alert before any request is sent.
     */
    private void saveGroup() {
        final String groupName = groupSubjectEdit.getText().toString();
        if (groupName == null || groupName.isEmpty()) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage("Please give a group name.");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }


            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

        }
        else if (selectedDocIds.size() == 0) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage("Please add participants to the group.");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }


            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

        } else {
            // A changed subject is sent first; member additions and the picture upload follow only
            // after it succeeds.
            if (!groupName.equals(chatName)) {
                progressDialog = ProgressDialog.show(context, "", "Updating the Group.", false);


                chatApi.updateEpisodeSubject(extractEpisodeKey(chatId),
                        groupName).enqueue(new Callback<GeneralResponse>() {
                    @Override
                    public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                        response.raw().request().toString();
                        LogUtils.logVerbose("createGroupChat", "Code" + response.code() + "Message" + response.message() + response.raw().body());

                        GeneralResponse groupChatResponse;
                        GsonBuilder gson = new GsonBuilder();
                        gson.create();

                        // Only HTTP 200 with a successful body counts. Anything else dismisses the
                        // dialog and shows a retry alert, leaving the screen open.
                        if (response.code() == 200) {
                            groupChatResponse = response.body();

                            if (groupChatResponse.isSuccess() && groupChatResponse!=null) {
                                Toast.makeText(context, "Subject Updated", Toast.LENGTH_SHORT).show();
                                // The cached group is looked up by app.currentChatGroupId, which
                                // must point to this chat and have an entry. New members are those
                                // selected but not in its member list, excluding the signed-in
                                // account's own id. Example: cached members parse to [5, 8], the
                                // selection is [5, 8, 9, 3] and the own id is 3, so newMemberIds
                                // is [9].
                                List<String> members= app.groupsByChatId.get(app.currentChatGroupId).getPayload().getMembers();
                                List<Integer> currentMemberIds=new ArrayList<>();
                                List<Integer> newMemberIds=new ArrayList<>();
                                    for( String member:members) {
                                        currentMemberIds.add(parseProfessionalId(member));
                                    }
                                    for (int i = 0; i < selectedDocIds.size(); i++) {
                                        if (selectedDocIds.get(i)!=SessionHolder.getUserData().getAccount().getId()) {
                                        if (!currentMemberIds.contains(selectedDocIds.get(i)))
                                            newMemberIds.add(selectedDocIds.get(i));

                                        }
                                    }
                                // Copied into an int array because updateEpisode is called with
                                // int[].
                                int[] addMembers = new int[newMemberIds.size()];
                                for (int i = 0; i < newMemberIds.size(); i++) {
                                    addMembers[i] = newMemberIds.get(i);
                                }
                                // Additions go first, and updateMembers uploads any staged picture
                                // itself. Only when there is nothing to add does this branch
                                // upload directly, or close the screen if no picture is staged
                                // either.
                                if (addMembers.length > 0) {
                                    updateMembers(addMembers);
                                } else {
                                    if (uploadParams.size() > 0) {
                                        uploadParams.put("episode_id",extractEpisodeKey(chatId));
                                        uploadEpisodeData(uploadParams);
                                    }
                                    else {
                                        if (progressDialog!=null || progressDialog.isShowing()==true)
                                            progressDialog.dismiss();
                                            finish();
                                    }
                                }

                            } else {
                                progressDialog.dismiss();
                                AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);
                            }

                        } else {
                            if (progressDialog!=null || progressDialog.isShowing()==true)
                                progressDialog.dismiss();
                            AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);

                        }
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse> call, Throwable t) {
                        LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());
                        progressDialog.dismiss();
                        AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);
                    }
                });

            } else{
                    // This is the same member diff as in the subject callback, run at once because
                    // the subject is unchanged. No progress dialog is shown here; updateMembers
                    // and uploadEpisodeData create one if none exists yet. With no new members and
                    // no staged picture, this branch sends nothing and the screen stays open.
                    List<String> members= app.groupsByChatId.get(app.currentChatGroupId).getPayload().getMembers();
                    List<Integer> currentMemberIds=new ArrayList<>();
                    List<Integer> newMemberIds=new ArrayList<>();
                    for( String member:members) {
                        currentMemberIds.add(parseProfessionalId(member));
                    }
                    for (int i = 0; i < selectedDocIds.size(); i++) {
                        if (selectedDocIds.get(i)!=SessionHolder.getUserData().getAccount().getId()) {
                            if (!currentMemberIds.contains(selectedDocIds.get(i)))
                                newMemberIds.add(selectedDocIds.get(i));
                        }
                    }
                    int[] addMembers = new int[newMemberIds.size()];
                    for (int i = 0; i < newMemberIds.size(); i++) {
                        addMembers[i] = newMemberIds.get(i);
                    }
                    if (addMembers.length > 0) {
                        updateMembers(addMembers);

                    } else {
                        if (uploadParams.size() > 0) {
                            uploadParams.put("episode_id",extractEpisodeKey(chatId));
                            uploadEpisodeData(uploadParams);
                        }
                    }
                }
            }
        }



    /**
     * Archives the chat on the server, passing the full chat id rather than the extracted key. On
     * success the conversation is removed from the app's state and RESULT_OK is returned. A
     * non-200 reply shows the error body's JSON message field as a toast, or the exception's
     * message if the body is not such JSON; a network failure is only logged.
     */
    private void archiveGroup() {
        String EpisodeId=chatId;
        chatApi.archiveEpisode(EpisodeId).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                response.raw().request().toString();

                GeneralResponse groupChatResponse;
                GsonBuilder gson = new GsonBuilder();
                gson.create();
                if (response.code() == 200) {
                    groupChatResponse = response.body();

                    if (groupChatResponse.isSuccess() && groupChatResponse!=null) {
                       Toast.makeText(context,"Chat successfully archived.",Toast.LENGTH_SHORT).show();
                        app.removeConversation(chatId);
                        setResult(Activity.RESULT_OK);
                        finish();


                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Archive", jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());

            }
        });

    }

    /**
     * Handled the same way as archiveGroup, except that the request carries only the episode key
     * from extractEpisodeKey.
     */
    private void deleteGroup() {
        chatApi.deleteGroup(extractEpisodeKey(chatId)).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                response.raw().request().toString();

                GeneralResponse groupChatResponse;
                GsonBuilder gson = new GsonBuilder();
                gson.create();
                if (response.code() == 200) {
                    groupChatResponse = response.body();

                    if (groupChatResponse.isSuccess() && groupChatResponse!=null) {
                        Toast.makeText(context,"Chat successfully deleted.",Toast.LENGTH_SHORT).show();
                        app.removeConversation(chatId);
                        setResult(Activity.RESULT_OK);
                        finish();

                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Delete", jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());

            }
        });
        
    }

    /**
     * Requests the first page of up to 30 files for this episode through a path built here;
     * episode 42 gives api/v2/episodes/42/files/?pagesize=30&page=1. The body is not passed on: a
     * 200 with a body only triggers attaching the pager adapter and linking the tabs to it.
     */
    private void loadFiles(){
        String URL="api/v2/episodes/" +parseEpisodeId(chatId)+  "/files/?pagesize="+30+"&page="+1;
        filesApi.getAllFiles(URL).enqueue(new Callback<AllFilesResponse>() {
            @Override
            public void onResponse(Call<AllFilesResponse> call, Response<AllFilesResponse> response) {
                if(response.code()==200){
                    AllFilesResponse receivedEpisodeFiles;
                    if ((receivedEpisodeFiles = response.body()) != null) {
                        viewPager.setAdapter(tabsAdapter);
                        TabLayout tabs = findViewById(R.id.sliding_tabs);
                        tabs.setupWithViewPager(viewPager);

                    }
                } else {
                    try {
                        new JSONObject(response.errorBody().string());
                    } catch (Exception e) {

                    }


                }

            }

            @Override
            public void onFailure(Call<AllFilesResponse> call, Throwable t) {
                LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());


            }
        });
    }

    /**
     * Creates the output file URI first and passes it as EXTRA_OUTPUT, so the camera writes the
     * image there and onActivityResult (code 12) reads it back from cameraUri. The capture intent
     * is launched only if some app can handle it; otherwise nothing happens.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = createImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Only the first permission of the request is checked. Codes 1 and 3 set the flags the picture
     * chooser reads, while code 2 (read storage) is accepted without setting anything. A denial
     * leaves the flags as they were.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllowed = androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        //If permission is allowed.
        if (isAllowed) {
            switch (requestCode) {

                case 1:
                    firstPermissionGranted = true;
                    break;
                case 2:
                    break;
                case 3:
                    thirdPermissionGranted = true;
                    break;
            }
        }
    }

    /**
     * Handles four request codes. Code 11 (gallery pick) and code 12 (camera capture) stage a new
     * group picture, 102 takes the picker's participant ids, and 101 forwards a send-message
     * request from a profile screen. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap=null;
        if (requestCode == 11 && resultCode == RESULT_OK) {
            selectedUri = data.getData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;

            try {
                // BitmapLoader decodes a downsampled bitmap from the URI. Any failure leaves
                // selectedBitmap null, and the method returns without staging anything.
                selectedBitmap = BitmapLoader.decodeSampledBitmap(context, selectedUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (selectedBitmap == null)
                return;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 30. The bytes are then
            // Base64-encoded with DEFAULT flags, which wrap lines, and the same bytes are decoded
            // again for the preview.
            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
            byte[] byte_array = stream.toByteArray();

            /*Get base64 string*/
            String img_str = Base64.encodeToString(byte_array, 0);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length);

            LogUtils.logDebug("", "img_str String : " + img_str);
            UUID imageId = UUID.randomUUID();
            String name = imageId.toString() + ".png";
            imageName=name;
            HashMap<String, String> photoParams = new HashMap<String, String>();
            photoParams.put("filename", UUID.randomUUID().toString() + ".png");
            photoParams.put("type", "image/jpeg");
            photoParams.put("data", img_str);
            // A fresh map replaces any earlier staged picture, so only the latest pick is
            // uploaded. The filename is a new random UUID ending in .png, and episode_id is added
            // later by whichever method starts the upload.
            uploadParams =new HashMap<>();
            uploadParams.put("filename", UUID.randomUUID().toString() + ".png");
            uploadParams.put("data", img_str);
            groupImage.setImageBitmap(decodedByte);
            // The full bitmap is recycled once the preview, decoded from the compressed bytes, is
            // on screen.
            selectedBitmap.recycle();
            selectedBitmap = null;
        } else if(requestCode == 12 && resultCode == RESULT_OK) {
            try {

                // The camera wrote to cameraUri, set by openCamera; the result intent itself is
                // not read.
                selectedUri = cameraUri;
                LogUtils.logInfo("GroupChatActivity","selectedattachment "+ selectedUri);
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

                // If decoding failed, bitmap is still null and compress throws. The outer catch
                // swallows that, and nothing is staged because uploadParams is replaced only after
                // compress.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                byte[] byte_array = stream.toByteArray();

                /*Get base64 string*/
                String img_str = Base64.encodeToString(byte_array, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length);
                LogUtils.logDebug("", "img_str String : " + img_str);
                uploadParams =new HashMap<>();
                uploadParams.put("filename", UUID.randomUUID().toString() + ".png");
                uploadParams.put("data", img_str);
                groupImage.setImageBitmap(decodedByte);
                if (bitmap == null)
                 return;
                 bitmap.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 102 && resultCode == RESULT_OK) {

            if (data != null) {
                // The picker's ids replace the selection outright rather than being merged, which
                // also ends its sharing of one list with memberIds.
                selectedDocIds = data.getIntegerArrayListExtra("docIds");
                refreshParticipants(selectedDocIds);
            }
        }
        else if (requestCode == 101 && resultCode == RESULT_OK) {

            // A profile screen opened with code 101 can ask to message that professional. Its chat
            // id is passed back to this screen's caller as jid, and the screen closes.
            if (data.getExtras()!=null && data.getStringExtra("sendMessage").equals("sendMessage")) {

                String proChatId = data.getStringExtra("proChatId");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sendMessage", "sendMessage");
                resultIntent.putExtra("jid",proChatId);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }

    }

    /**
     * Names the file image followed by the current milliseconds and .png, inside the DCIM folder
     * of external storage, and wraps it in a content URI for the app's FileProvider authority.
     * getUriForFile throws IllegalArgumentException unless that directory is covered by the
     * provider's path configuration.
     */
    public Uri createImageUri() {
        return FileProvider.getUriForFile(this, "com.ixdevo.mydocpro.provider",
                new File(Environment.getExternalStorageDirectory()
                        + "/DCIM/", "image"
                        + new Date().getTime() + ".png"));
    }

    /**
     * Hands the chat id back to the starting activity as the jid extra with RESULT_OK, then closes
     * the screen.
     */
    private void returnChatJid(String ChatJid) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("jid", ChatJid);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    /**
     * Removes a member locally, for members not yet saved: drops the id from the selection,
     * enables Save and rebuilds the rows. participantsLayout is set by the first
     * refreshParticipants call, which runs before any row exists to be clicked.
     */
    public void removeParticipant(int id) {
        for( int i = 0; i < selectedDocIds.size(); i++) {
            if(selectedDocIds.get(i) == id) {
                selectedDocIds.remove(i);
            }
        }
        if(optionsMenu!=null)
            optionsMenu.findItem(R.id.btnSave).setEnabled(true);
        participantsLayout.removeAllViews();
        participantsLayout.invalidate();
        refreshParticipants(selectedDocIds);
    }
    /**
     * Uppercases the first character, so "anna" becomes "Anna". An empty string throws
     * StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    private String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
    /**
     * Detaches the signed-in account from the episode through a path built from its key; key 42
     * gives /api/v2/accounts/episodes/42/members/detach. Success removes the conversation locally
     * and finishes with RESULT_OK, and errors get the same toast handling as in archiveGroup.
     */
    private void leaveGroup(String ChatId){

        String groupKey=extractEpisodeKey(ChatId);
        String url="/api/v2/accounts/episodes/"+groupKey+"/members/detach";
        chatApi.leaveGroup(url, SessionHolder.getUserData().getAccount().getId()).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                response.raw().request().toString();

                GeneralResponse groupChatResponse;
                GsonBuilder gson = new GsonBuilder();
                gson.create();
                if (response.code() == 200) {
                    groupChatResponse = response.body();

                    if (groupChatResponse.isSuccess() && groupChatResponse!=null) {
                        Toast.makeText(context,"You are successfully removed from the chat.",Toast.LENGTH_SHORT).show();
                        app.removeConversation(ChatId);
                        setResult(Activity.RESULT_OK);
                        finish();

                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Leave", jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());

            }
        });
    }
    /**
     * Turns a member chat id into its numeric id: cut at the first '@', split on underscores, and
     * parse the second piece. "pro_25@host" gives [pro, 25] and then 25. The input needs an '@'
     * with at least one underscore before it, or substring or get(1) throws; a non-numeric piece
     * throws too.
     */
    private Integer parseProfessionalId(String professionalPepId) {

        String professionalId;
        LogUtils.logInfo("GroupChatActivity","group chat edit"+professionalPepId);
        professionalPepId = professionalPepId.substring(0, professionalPepId.indexOf("@"));
        ArrayList<String> keySplit = new ArrayList<>(Arrays.asList(professionalPepId.split("_")));
        professionalId = keySplit.get(1);

        LogUtils.logInfo("GroupChatActivity","getEpisodeId episodeId="+professionalId);
        return  Integer.parseInt(professionalId);
    }
    /**
     * Adds the given ids to the episode on the server. saveGroup may already have shown the
     * progress dialog before calling this. On success it uploads a staged picture or, if none is
     * staged, dismisses the dialog and finishes; any failure shows an alert and keeps the screen
     * open.
     */
    public void updateMembers(int[] addMembers) {
        if (progressDialog==null)
        progressDialog = ProgressDialog.show(context, "", "Updating the Group.", false);
        if (imageName == null) {
            imageName = "";
        }
        chatApi.updateEpisode(extractEpisodeKey(chatId),
                addMembers).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                response.raw().request().toString();
                LogUtils.logVerbose("createGroupChat", "Code" + response.code() + "Message" + response.message() + response.raw().body());

                GeneralResponse groupChatResponse;
                GsonBuilder gson = new GsonBuilder();
                gson.create();

                if (response.code() == 200) {
                    groupChatResponse = response.body();
                    if (groupChatResponse.isSuccess() && groupChatResponse != null) {
                        Toast.makeText(context, "Members Added", Toast.LENGTH_SHORT).show();
                        // The members were added, so a staged picture is uploaded next with the
                        // episode key; uploadEpisodeData finishes the screen when that succeeds.
                        if (uploadParams.size() > 0) {
                            uploadParams.put("episode_id",extractEpisodeKey(chatId));
                            uploadEpisodeData(uploadParams);
                        }
                        else {
                            if (progressDialog!=null || progressDialog.isShowing()==true)
                                progressDialog.dismiss();
                            finish();


                        }



                    } else {
                        progressDialog.dismiss();
                        AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);
                    }
                }
                 else {
                    if (progressDialog!=null || progressDialog.isShowing()==true)
                        progressDialog.dismiss();
                    AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);

                }
            }


            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());
                progressDialog.dismiss();
                AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);
            }
        });
    }
    /**
     * Validates the name and participants, then creates a group episode with every selected id. On
     * success the new chat id is returned to the caller and the screen finishes before any staged
     * picture is uploaded. The upload is still enqueued afterwards, keyed by the new chat id.
     */
    private void createGroup() {
        final String groupName = groupSubjectEdit.getText().toString();
        if (groupName == null || groupName.isEmpty()) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage("Please give a group name.");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }


            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

        } else if (selectedDocIds.size() == 0) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage("Please add participants to the group.");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }


            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

        } else {
              progressDialog = ProgressDialog.show(context, "", "Creating new Group.", false);

            int[] memberIds = new int[selectedDocIds.size()];
            for (int i = 0; i < selectedDocIds.size(); i++) {
                memberIds[i] = selectedDocIds.get(i);
            }

            if (imageName == null) {
                imageName = "";
            }

            episodeApi.createEpisode(
                    groupName,
                    "group",

                    memberIds).enqueue(new Callback<GeneralResponse>() {
                @Override
                public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {

                    // The dialog is dismissed before the response is inspected, so a non-200 reply
                    // or an unsuccessful body ends with no dialog and no message.
                    if (progressDialog!=null || progressDialog.isShowing()==true)
                        progressDialog.dismiss();

                    response.raw().request().toString();
                    LogUtils.logVerbose("createGroupChat", "Code" + response.code() + "Message" + response.message() + response.raw().body());

                    GeneralResponse groupChatResponse;
                    GsonBuilder gson = new GsonBuilder();
                    gson.create();

                    if (response.code() == 200) {
                        groupChatResponse = response.body();

                        if (groupChatResponse.isSuccess() && groupChatResponse!=null && groupChatResponse.getData()!=null) {

                            final NewEpisodeData newEpisodeData = groupChatResponse.getData();
                            // When the server gives no chat id, one is assembled as
                            // type_password_id@muc.<account chat domain>; with type group and id
                            // 42 this is group_<password>_42@muc.<domain>, from which
                            // extractEpisodeKey yields 42.
                            if (newEpisodeData.getChat_id_username() != null) {
                                chatJid = newEpisodeData.getChat_id_username();


                            } else {
                                chatJid = newEpisodeData.getType() + "_" + newEpisodeData.getPassword() + "_" + newEpisodeData.getId() + "@muc." + SessionHolder.getUserData().getAccount().getChat_id().getDomain();
                            }
                            episodeId = newEpisodeData.getId();
                            // returnChatJid sets RESULT_OK with the new jid and calls finish, but
                            // this method keeps running, so the toast and the picture upload still
                            // happen.
                            returnChatJid(chatJid);
                            Toast.makeText(context, "New Group Created", Toast.LENGTH_SHORT).show();
                            if (uploadParams.size() > 0) {
                                uploadParams.put("episode_id",extractEpisodeKey(chatJid));
                                uploadEpisodeData(uploadParams);
                        }




                        }

                    }
                }


                @Override

                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                    LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());
                    progressDialog.dismiss();
                }
            });
        }
    }


    private String extractEpisodeKey( String mChatId)
    {
        String groupKey;
        LogUtils.logInfo("GroupChatActivity","getEpisodeId mChatId="+mChatId);
        mChatId = mChatId.substring(1, mChatId.indexOf("@"));
        ArrayList<String> keySplit = new ArrayList<>(Arrays.asList(mChatId.split("_")));
        groupKey = keySplit.get(2);

        LogUtils.logInfo("GroupChatActivity","getEpisodeId episodeId="+groupKey);
        return  groupKey;
    }

    /**
     * Sends the staged picture as a form body through performEpisodeUploadData. Each entry is
     * removed from params as it is copied, so passing uploadParams leaves it empty and later
     * size() checks see no pending picture. On success it sets the returned file as the group
     * avatar, updates the cached conversation for app.currentChatGroupId if there is one, and
     * finishes the screen.
     */
    public void uploadEpisodeData( HashMap<String, String> params) {
        if (progressDialog==null)
        progressDialog = ProgressDialog.show(context, "", "Updating the Group.", false);

        FormBody.Builder req = new FormBody.Builder();

        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            req.add(entry.getKey(), entry.getValue());
            it.remove();
        }

        FormBody request = req.build();

        episodeApi.performEpisodeUploadData(request).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {

                if (progressDialog!=null || progressDialog.isShowing()==true)
                    progressDialog.dismiss();
                if (response.body() != null) {
                    UploadResponse uploadResponse;
                    LogUtils.logDebug("GroupChatActivity", "responsedata: " + response);
                    uploadResponse = response.body();

                    // The response body carries its own code, and only 200 counts as success; any
                    // other value leaves the screen open with no message.
                    if (uploadResponse.getCode() == 200) {
                        Toast.makeText(context, "Avatar Updated", Toast.LENGTH_SHORT).show();


                        // The avatar URL is the server's avatar media base, resolved through
                        // ServerSetting.url, followed by the filename the server stored. Picasso
                        // resizes the image to 150 by 150 and center-crops it before showing it.
                        avatarUrl = com.ixdevo.mydocpro.api.ServerSetting.url("https://api.clinic-chat.example/api/v2/media/avatar/") + uploadResponse.getData().getFilename();
                        RequestCreator avatarRequest = MyDocProApplication.getInstance().getPicasso().load(avatarUrl);
                        avatarRequest.resize(150, 150);
                        avatarRequest.centerCrop();
                        avatarRequest.placeholder(R.drawable.ic_doctor_default);
                        avatarRequest.priority(Picasso.Priority.HIGH);
                        avatarRequest.into(groupImage);
                        // A group just created has its conversation only once the server's socket
                        // frame, which carries the new picture too, has arrived.
                        if (app.chatConversations.get(app.currentChatGroupId) != null)
                            app.chatConversations.get(app.currentChatGroupId).setGroupAvatar(avatarUrl);
                        finish();

                    }
                } else
                { if (progressDialog!=null || progressDialog.isShowing()==true) {
                     progressDialog.dismiss();
                    AlertUtils.showAlert("Alert", "An Error has occurced during updating the group. Please try again Later.", context);
                  }
                }
            }


            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                if (progressDialog!=null || progressDialog.isShowing()==true)
                    progressDialog.dismiss();
                Toast.makeText(context, "Error..!! Uploading failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the participant rows from the given ids, dropping duplicates while keeping order:
     * [4, 7, 4] becomes [4, 7]. Rows come from the application's doctor list when it is non-empty,
     * otherwise from the professionals resolved from the intent's members. Ids found in neither
     * source get no row, and when both sources are empty the existing rows are left as they are.
     */
    private void refreshParticipants(List<Integer> participantIds) {

        //removing duplicates
        List<Integer> distinctIds = new ArrayList<>();
        for (Integer memberId : participantIds) {
            if (!distinctIds.contains(memberId)) {
                distinctIds.add(memberId);
            }
        }
        participantIds=distinctIds;
        doctors = app.doctorsList;
        // The layout and inflater are looked up once, on the first call, and later calls reuse
        // them.
        if(participantsLayout==null && inflater==null) {
            participantsLayout = findViewById(R.id.llgrp_chat_participants);
            participantsLayout.removeAllViews();
            participantsLayout.invalidate();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (doctors.size() > 0) {

            participantsLayout.removeAllViews();
            participantsLayout.invalidate();
            for (Integer id : participantIds) {
                final View view = inflater.inflate(R.layout.group_pro_list_item, null, false);

                RoundedImageView ivProfile = view.findViewById(R.id.ridoclistImage);
                TextView nameTextView = view.findViewById(R.id.txtprolistName);
                TextView groupOwner = view.findViewById(R.id.txtproAdmin);
                String avatar = null;
                String name = null;
                if (doctors != null)
                for (final DoctorsListData doctor :  doctors) {
                    if (doctor.getId() == id) {
                        avatar = doctor.getImage_url();
                        // The display name is an optional title followed by first and last name,
                        // each name with its first letter capitalised. A title stored as the text
                        // "null" is dropped, so title Dr with anna and lee gives "Dr Anna Lee".
                        name = (doctor.getTitle().equalsIgnoreCase("null") ? "" : doctor.getTitle() + " ") +
                                capitalize(doctor.getFirst_name()) + " " +
                                capitalize(doctor.getLast_name());
                        if (doctor.getChat_id_username().equals(SessionHolder.getUserData().getAccount().getChat_id_username()))
                            nameTextView.setText("You");
                        else
                            nameTextView.setText(name);

                        // the group owner's chat id marks this member as owner
                        if (owner!=null && owner.equalsIgnoreCase(doctor.getChat_id_username()))
                            groupOwner.setText("Owner");


                        // Chat ids containing "agent" get the agent placeholder while the avatar
                        // loads; all others get the doctor placeholder.
                        int resource = R.drawable.doctor_m;
                        if (doctor.getChat_id_username().contains("agent")) {
                            resource = R.drawable.agent;
                        }
                        RequestCreator request = Picasso.with(context).load(avatar);
                        request.fit();
                        request.placeholder(resource);
                        request.priority(Picasso.Priority.HIGH);
                        request.into(ivProfile);

                        participantsLayout.addView(view);

                        final String finalName = name;
                        {
                            // In an existing chat, non-owners who tap a row go straight to the
                            // full profile (result code 101). Owners, and anyone building a new
                            // group, get the bottom dialog that can also remove the member.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (chatId!=null && !owner.equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
                                        Intent viewProfile = new Intent(context, DoctorProfileActivity.class);
                                        viewProfile.putExtra("docChatId", doctor.getChat_id_username());
                                        viewProfile.putExtra("docId", doctor.getId());
                                        viewProfile.putExtra("docAvatar", doctor.getImage_url());
                                        viewProfile.putExtra("docName", finalName);
                                        startActivityForResult(viewProfile, 101);
                                    } else {
                                        showDoctorDialog(doctor);
                                    }
                                }
                            });
                            // Stops at the first doctor with this id, so each id yields at most
                            // one row.
                            break;
                        }
                    }
                }
            }
        } else if (professionals.size() > 0) {
            // Keeps the order of participantIds, taking the first professional whose parsed id
            // matches each one.
            List<Professional> finalpro = new ArrayList();
            for (Integer id : participantIds) {
                for (int i = 0; i < professionals.size(); i++) {
                    int proId = parseProfessionalId(professionals.get(i).getId());
                    if (proId == id) {
                        finalpro.add(professionals.get(i));
                       break;
                    }
                }
            }

            participantsLayout.removeAllViews();
            participantsLayout.invalidate();

            for (final Professional pro : finalpro) {
                final View view = inflater.inflate(R.layout.group_pro_list_item, null, false);

                RoundedImageView ivProfile = view.findViewById(R.id.ridoclistImage);
                TextView nameTextView= view.findViewById(R.id.txtprolistName);
                TextView groupOwner= view.findViewById(R.id.txtproAdmin);
                String avatar= pro.getAvatar();

                if (pro.getId().equals(SessionHolder.getUserData().getAccount().getChat_id_username()))
                    nameTextView.setText("You");
                else
                    nameTextView.setText(pro.getName());
                if(owner.equalsIgnoreCase(pro.getId()))
                    groupOwner.setText("Owner");


                int resource = R.drawable.doctor_m;
                if(pro.getId().contains("agent") ) {
                    resource = R.drawable.agent;
                }
                // Without an avatar URL no Picasso request is made, and the row keeps its layout's
                // default image.
                if (pro.getAvatar() != null) {
                    RequestCreator request = Picasso.with(context).load(avatar);
                    request.fit();
                    request.placeholder(resource);
                    request.priority(Picasso.Priority.HIGH);
                    request.into(ivProfile);

                }
                participantsLayout.addView(view);

                {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Non-owners go straight to the profile; the owner gets the dialog
                            // that can also remove.
                            if (!owner.equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {

                                Intent viewProfile = new Intent(context, DoctorProfileActivity.class);
                                viewProfile.putExtra("docChatId", pro.getId());
                                viewProfile.putExtra("docId",  parseProfessionalId(pro.getId()));
                                viewProfile.putExtra("docAvatar", pro.getAvatar());
                                viewProfile.putExtra("docName", pro.getName());
                                startActivityForResult(viewProfile, 101);
                            } else {
                                showProfessionalDialog(pro);
                            }
                        }
                    });
                }

            }
        }



    }

    /**
     * Shows a full-width dialog at the bottom of the screen with View Profile and Remove from
     * Group for a member resolved from the user groups. Remove first deletes the member on the
     * server and updates the local lists only after a successful reply.
     */
    public void showProfessionalDialog(Professional pro) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.getWindow();
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.proinfo_dialog);

        dialog.setCanceledOnTouchOutside(true);

        String proChatId = pro.getId();
        String proAvatar=pro.getAvatar();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();


        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height=WindowManager.LayoutParams.WRAP_CONTENT;

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);


        dialog.show();
        TextView docName = dialog.findViewById(R.id.txtDocName);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView viewProfile = dialog.findViewById(R.id.txtmessage);
        TextView viewremove = dialog.findViewById(R.id.txtprofile);
        viewProfile.setText("View Profile");viewremove.setText("Remove from Group");

        List<Integer> distinctIds = new ArrayList<>();
        // Remove is offered only in an existing chat, never for the signed-in user, and only while
        // more than two distinct ids are selected: three distinct ids allow it, two do not.
        // Without a groupType the item keeps the layout's visibility.
        if (groupType!=null) {
            for (Integer memberId : selectedDocIds) {
                if (!distinctIds.contains(memberId)) {
                    distinctIds.add(memberId);
                }
            }

            boolean disableRemove = pro.getId().equals(SessionHolder.getUserData().getAccount().getChat_id_username());

            if (!disableRemove && distinctIds.size() > 2) {
                if(viewremove.getVisibility()==View.GONE)
                    viewremove.setVisibility(View.VISIBLE);
            }
            else

                viewremove.setVisibility(View.GONE);
        }
        docName.setText(pro.getName());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent viewProfile = new Intent(context, DoctorProfileActivity.class);
                viewProfile.putExtra("docChatId", pro.getId());
                viewProfile.putExtra("docId",  parseProfessionalId(pro.getId()));
                viewProfile.putExtra("docAvatar", pro.getAvatar());
                viewProfile.putExtra("docName", pro.getName());
                startActivityForResult(viewProfile, 101);

                dialog.dismiss();
            }
        });
        viewremove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save is disabled while the removal is in flight and enabled again on success.
                if (optionsMenu!=null)
                    optionsMenu.findItem(R.id.btnSave).setEnabled(false);
                String groupKey=extractEpisodeKey(chatId);
                String mChatId=chatId;
                chatApi.removeMember(extractEpisodeKey(chatId),parseProfessionalId(pro.getId())).enqueue(new Callback<GeneralResponse>() {
                    @Override
                    public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                        response.raw().request().toString();

                        GeneralResponse groupChatResponse;
                        GsonBuilder gson = new GsonBuilder();
                        gson.create();
                        if (response.code() == 200) {
                            groupChatResponse = response.body();

                            if (groupChatResponse.isSuccess() && groupChatResponse!=null) {
                                Toast.makeText(context,"Professional Removed.",Toast.LENGTH_SHORT).show();
                                // Only the first occurrence of the id is removed from each list
                                // before the rows are rebuilt.
                                int id = parseProfessionalId(pro.getId());
                                for (int i = 0; i < selectedDocIds.size(); i++) {
                                    if (selectedDocIds.get(i) == id) {
                                        selectedDocIds.remove(i);
                                        break;
                                    }
                                }
                                for (int i = 0; i < professionals.size(); i++) {

                                    Integer proId = parseProfessionalId(professionals.get(i).getId());
                                    if (proId == id) {
                                        professionals.remove(i);
                                        break;
                                    }
                                }
                                optionsMenu.findItem(R.id.btnSave).setEnabled(true);
                                participantsLayout.removeAllViews();
                                participantsLayout.invalidate();

                                refreshParticipants(selectedDocIds);
                                dialog.dismiss();

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse> call, Throwable t) {
                        LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());

                    }
                });

                // The dialog closes as soon as the request is sent, so the dismiss inside the
                // callback has no visible effect.
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the same bottom dialog for a member from the doctor list. Removing a member who was in
     * the chat when the screen opened goes through the server. A member added only in this
     * session, or any member of a group not yet created, is removed locally with
     * removeParticipant.
     */
    public void showDoctorDialog(DoctorsListData doctor) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.getWindow();
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.proinfo_dialog);

        dialog.setCanceledOnTouchOutside(true);

        String proChatId = doctor.getChat_id_username();
        // The name is built the same way as in the participant rows, so the dialog and the row
        // show the same text.
        String name = (doctor.getTitle().equalsIgnoreCase("null") ? "" : doctor.getTitle() + " ") +
                capitalize(doctor.getFirst_name()) +
                " " +
                capitalize(doctor.getLast_name());

        String avatar= doctor.getImage_url();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();


        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height=WindowManager.LayoutParams.WRAP_CONTENT;

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);


        dialog.show();
        TextView docName = dialog.findViewById(R.id.txtDocName);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView viewProfile = dialog.findViewById(R.id.txtmessage);
        TextView viewremove = dialog.findViewById(R.id.txtprofile);
        viewProfile.setText("View Profile");viewremove.setText("Remove from Group");
        LogUtils.logVerbose("groupid conunt",Integer.toString(selectedDocIds.size()));
        List<Integer> distinctIds = new ArrayList<>();

        if (groupType!=null) {
            for (Integer memberId : selectedDocIds) {
                if (!distinctIds.contains(memberId)) {
                    distinctIds.add(memberId);
                }
            }
            boolean disableRemove = doctor.getChat_id_username().equals(SessionHolder.getUserData().getAccount().getChat_id_username());

            if (!disableRemove && distinctIds.size() > 2) {
                if(viewremove.getVisibility()==View.GONE)
                    viewremove.setVisibility(View.VISIBLE);
            }
            else
                viewremove.setVisibility(View.GONE);
        }
        docName.setText(name);
        final String finalName = name;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent viewProfile = new Intent(context, DoctorProfileActivity.class);
                viewProfile.putExtra("docChatId", proChatId);
                viewProfile.putExtra("docId",  doctor.getId());
                viewProfile.putExtra("docAvatar", avatar);
                viewProfile.putExtra("docName", finalName);
                startActivityForResult(viewProfile, 101);

                dialog.dismiss();
            }
        });
        viewremove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionsMenu!=null)
                    optionsMenu.findItem(R.id.btnSave).setEnabled(false);
                // chatId is null in create mode, where every removal is local.
                if (chatId!=null) {
                    // memberIds holds the ids from the intent (see the list sharing set up in
                    // onCreate), and it decides whether the server already knows this member.
                    if (memberIds.contains(doctor.getId())) {
                        String groupKey = extractEpisodeKey(chatId);
                        String mChatId = chatId;
                        if (groupKey != null) {
                            chatApi.removeMember(groupKey, doctor.getId()).enqueue(new Callback<GeneralResponse>() {
                                @Override
                                public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                                    response.raw().request().toString();

                                    GeneralResponse groupChatResponse;
                                    GsonBuilder gson = new GsonBuilder();
                                    gson.create();
                                    if (response.code() == 200) {
                                        groupChatResponse = response.body();

                                        if (groupChatResponse.isSuccess() && groupChatResponse != null) {
                                            Toast.makeText(context, "Professional Removed.", Toast.LENGTH_SHORT).show();
                                            // Unlike the loop in showProfessionalDialog, this loop
                                            // continues after a match instead of stopping at the
                                            // first one.
                                            for (int i = 0; i < selectedDocIds.size(); i++) {
                                                if (selectedDocIds.get(i) == (doctor.getId())) {
                                                    selectedDocIds.remove(i);
                                                }
                                            }
                                            optionsMenu.findItem(R.id.btnSave).setEnabled(true);
                                            participantsLayout.removeAllViews();
                                            participantsLayout.invalidate();
                                            refreshParticipants(selectedDocIds);

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                                    LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause());

                                }
                            });
                        } else {
                            removeParticipant(doctor.getId());
                        }
                    } else if (selectedDocIds.contains(doctor.getId())) {
                        removeParticipant(doctor.getId());
                    }
                } else
                    removeParticipant(doctor.getId());
                dialog.dismiss();
            }
        });

    }
    /**
     * Searches the user groups in order for one whose object id equals the given chat id. It
     * returns a new Professional built from that group's id, display name and avatar, or null when
     * nothing matches or the list is empty.
     */
    public Professional findProfessional(List<PEPUserGroup> proglist, String adminId) {

        for (int i = 0; i < proglist.size(); i++) {
            PEPUserGroup group = proglist.get(i);
            if (group.getObject_id().equals(adminId)) {
                Professional pro = new Professional(group.getObject_id(),
                        group.getPayload().getDisplay_name(), group.getPayload().getAvatar());
                return pro;
            }
        }

        return null;
    }

}
