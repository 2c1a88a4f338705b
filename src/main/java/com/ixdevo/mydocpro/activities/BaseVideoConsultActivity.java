/*
 * Starts a video consultation after runtime permission, episode and patient identity checks, and
 * keeps a bound WebSocketsService alive while the activity is started. The flow runs
 * startVideoConsult, then loadEpisodeDetails; when the episode's group requires identity
 * verification it continues through handleEpisodeDetails, fetchPatIdRequirements and
 * checkPatIdentity, and otherwise it goes straight to connectVideoConsult and requestVideoConsult,
 * which opens VideoConsultActivity. The asynchronous steps share state through fields: slotId and
 * chatId from startVideoConsult, progressDialog from onCreate, and retrofit and profileApi created
 * in earlier steps and reused by later ones. onStart binds the service and schedules a keep-alive,
 * and onStop unbinds it and cancels the keep-alive.
 */
package com.ixdevo.mydocpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.api.iProfileApi;
import com.ixdevo.mydocpro.api.iVideoConsultationApi;
import com.ixdevo.mydocpro.models.CountryRequirement;
import com.ixdevo.mydocpro.models.Data;
import com.ixdevo.mydocpro.models.EpisodeDetails;
import com.ixdevo.mydocpro.models.JoinVideoConsult;
import com.ixdevo.mydocpro.models.JoinVideoConsultResponse;
import com.ixdevo.mydocpro.models.Member;
import com.ixdevo.mydocpro.models.NEPCommand;
import com.ixdevo.mydocpro.models.PatProfileResponse;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.ProfileIdentity;
import com.ixdevo.mydocpro.models.Requirements;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.EncodedConstants;
import com.ixdevo.mydocpro.utils.LoadingDialog;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class BaseVideoConsultActivity extends BaseActivity {

    private static final String TAG = BaseVideoConsultActivity.class.getSimpleName();

    /**
     * Set in onCreate and again in onResume; used for dialogs, alerts and intents started from
     * network callbacks.
     */
    private Context context;
    /**
     * Created in onCreate, so every flow method must run after onCreate. loadEpisodeDetails shows
     * it, and each step dismisses it before it ends or hands over to connectVideoConsult.
     */
    ProgressDialog progressDialog;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; the keep-alive runnable
     * and sendCommand both read it.
     */
    protected WebSocketsService socketService;
    private RetrofitClient apiProvider;
    private iVideoConsultationApi videoConsultApi;
    /**
     * Set by loadEpisodeDetails and requestVideoConsult. fetchPatIdRequirements reads it without
     * creating one, so it depends on loadEpisodeDetails having run first.
     */
    private Retrofit retrofit;
    private iProfileApi profileApi;
    /**
     * chatId and slotId are stored so the permission callback, the identity checks and
     * onActivityResult can resume the flow with the same values.
     */
    private String chatId;
    private String slotId = "";
    private iEpisodeApi episodeApi;

    Handler handler = new Handler();
    int delay = 15 * 1000; //Delay for 15 seconds.  One second = 1000 milliseconds.
    Runnable aliveRunnable;
    /**
     * Request code that ties the requestPermissions call in startVideoConsult to the check in
     * onRequestPermissionsResult; it covers all four requested permissions, not only storage.
     */
    int PERMISSIONS_REQUEST_STORAGE = 1111;

    private static class PermissionInfo {
        public PermissionInfo(String manifestPermission, @StringRes int rationale, @StringRes int errorMessage) { }
    }

    // The permission table is built once but not kept anywhere.
    static {
        new SparseArray<PermissionInfo>(){{
            append(245, new PermissionInfo(Manifest.permission.CAMERA, R.string.permission_camera_rationale, R.string.permission_camera_granted));
            append(17, new PermissionInfo(Manifest.permission.INTERNET, R.string.permission_internet_rationale, R.string.permission_internet_granted));
            append(53, new PermissionInfo(Manifest.permission.RECORD_AUDIO, R.string.permission_audiorecord_rationale, R.string.permission_audiorecord_granted));
            append(233, new PermissionInfo(Manifest.permission.MODIFY_AUDIO_SETTINGS, R.string.permission_audiosettings_rationale, R.string.permission_audiosettings_granted));
            append(80, new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_writeexternalstorage_rationale, R.string.permission_writeexternalstorage_granted));
        }};
    }

    /**
     * Called on the main thread each time the service binds, which happens after every onStart.
     */
    abstract void onSocketConnected(WebSocketsService socketService);

    private LoadingDialog loadingDialog;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LogUtils.logInfo(TAG, "onServiceConnected");
            // The cast holds only for an in-process bind of WebSocketsService, as made by the
            // explicit intent in onStart.
            WebSocketsService.LocalBinder binder = (WebSocketsService.LocalBinder) service;
            socketService = binder.getService();
            onSocketConnected(socketService);
        }

        public void onServiceDisconnected(ComponentName className) {
            LogUtils.logInfo(TAG, "onServiceDisconnected");
            // While this is null the keep-alive stops reposting itself, and sendCommand must not
            // be called.
            socketService = null;
        }
    };

    /**
     * Entry point of the flow. On API 23 and above it requests the four permissions if any is
     * missing and resumes in onRequestPermissionsResult; on older versions permissions are granted
     * at install, so it loads the episode right away.
     */
    public void startVideoConsult(String slotId, String chatId) {
        this.slotId = slotId;
        this.chatId = chatId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
            };
            if (!hasPermissions(context, permissions)) {
                LogUtils.logVerbose(TAG, "asking for permissions");
                ActivityCompat.requestPermissions(BaseVideoConsultActivity.this, permissions, PERMISSIONS_REQUEST_STORAGE);
            }else{
                loadEpisodeDetails(extractEpisodeId(chatId), this.slotId);
            }
        }
        else{
            loadEpisodeDetails(extractEpisodeId(chatId), this.slotId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106 is the request code checkPatIdentity uses to open AcceptPatIDActivity. RESULT_OK
        // resumes by joining the call with the stored slotId; any other result ends the flow here.
        if(requestCode == 106 && resultCode == Activity.RESULT_OK){
            connectVideoConsult(slotId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current activity is registered on create and on resume and cleared in onPause.
        MyDocProApplication.setCurrentActivity(this);
        context = this;
        progressDialog = new ProgressDialog(context);

    }

    @Override
    protected void onPause() {
        MyDocProApplication.setCurrentActivity(null);
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            // Any denied permission stops the flow with an alert. An empty grantResults array
            // passes, because allPermissionsGranted finds no denial in it.
            if(allPermissionsGranted(grantResults)) {
                loadEpisodeDetails(extractEpisodeId(chatId), slotId);
            }
            else{
                AlertUtils.showAlert(context.getString(R.string.manifestpermissionheader),context.getString(R.string.manifestpermissionerror), context);
            }
        }
    }

    @Override
    protected void onResume() {
        MyDocProApplication.setCurrentActivity(this);
        context = this;

        // When SessionHolder has no account data, the stored token is read from SessionManager and
        // a relogin starts only if that token is present and non-empty.
        Data userData = SessionHolder.userData;
        if(userData == null || userData.getAccount() == null){
            userSession = new SessionManager(getApplicationContext());
            HashMap<String, String> user = userSession.getUserDetails();

            if(user.containsKey("newmddoctoken") && user.get("newmddoctoken") != null) {
                newToken = user.get("newmddoctoken").toString();

                if(!newToken.equalsIgnoreCase("")){
                    reloginUser();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onStart() {

        // Keep-alive loop, first sent one delay after start. The runnable posts itself again only
        // while socketService is set. If the service is not bound when it fires, the chain ends
        // until the next onStart. onStop removes the chain, and each onStart posts a new one.
        handler.postDelayed(new Runnable(){
            public void run(){
                if(BaseVideoConsultActivity.this.socketService != null) {
                    String aliveString = "";
                    socketService.sendRaw(aliveString);
                    LogUtils.logInfo("handler","sendAlive String");
                    aliveRunnable = this;
                    handler.postDelayed(aliveRunnable, delay);
                }
            }
        }, delay);

        super.onStart();

        // BIND_AUTO_CREATE creates the service when needed; the connection then sets socketService
        // and calls onSocketConnected. This bind is paired with the unbindService call in onStop.
        bindService(new Intent(this, WebSocketsService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        // A null token removes every pending callback and message on this handler, which ends the
        // keep-alive chain.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    public void openCaseNote(){
        ((ProfessionalChatViewActivity) this).openChatCaseNote();
    }

    /**
     * The slot id may arrive as the text of a decimal number; removing ".0" turns "12.0" into
     * "12", which parses to 12. A non-numeric slot id makes parseInt throw, and the try block in
     * connectVideoConsult catches it.
     */
    private void requestVideoConsult(JSONObject requestbody, String slotId) {
        apiProvider = new RetrofitClient();
        retrofit = apiProvider.getRetrofit();
        videoConsultApi = retrofit.create(iVideoConsultationApi.class);
        int slotIdInt = Integer.parseInt(slotId.replace(".0", "").trim());

        videoConsultApi.joinVideoConsult(slotIdInt).enqueue(new Callback<JoinVideoConsultResponse>() {
            @Override
            public void onResponse(Call<JoinVideoConsultResponse> call, retrofit2.Response<JoinVideoConsultResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());
                new GsonBuilder().create();

                if (response.isSuccessful()) {
                    if(loadingDialog.isShowing() || loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The session id and the token of the first sessions entry go into static
                    // EncodedConstants fields, and only slotId travels as an intent extra.
                    JoinVideoConsult joinVideoConsults = response.body().getData();
                    EncodedConstants.videoSessionId = joinVideoConsults.getSession_id();
                    EncodedConstants.videoToken = joinVideoConsults.getSessions().get(0).getToken();
                    Intent intent = new Intent(context, VideoConsultActivity.class);
                    intent.putExtra("slotId", BaseVideoConsultActivity.this.slotId);
                    ContextCompat.startActivity(BaseVideoConsultActivity.this, intent, null);
                } else {
                    if(loadingDialog.isShowing() || loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<JoinVideoConsultResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.logError(TAG, "groupChatActivity " + t.getCause().toString());
                }
                // A network failure dismisses the loading dialog and shows an alert instead of
                // opening the call.
                loadingDialog.dismiss();
                AlertUtils.showAlert(getString(R.string.close_current_videocall_error_msg), context);
            }
        });
    }

    /**
     * Last shared step of every path. It closes the progressDialog left by earlier steps and shows
     * a non-cancelable loading dialog, which requestVideoConsult later dismisses; without a
     * network connection it only shows an alert.
     */
    public void connectVideoConsult(String slotId) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadingDialog = LoadingDialog.showProgressDialog(context, "", getString(R.string.initializing_call), false);
            JSONObject requestBody = new JSONObject();

            try {
                requestVideoConsult(requestBody, slotId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertUtils.showAlert(getString(R.string.err_no_internet_connection), context);
        }
    }

    /**
     * Scans the episode members for the patient. When several members have a type containing
     * "patient", the last one wins; for example, with members doctor id 5 and patient id 9,
     * createdById becomes 9.
     */
    public void handleEpisodeDetails(EpisodeDetails episodeDetails)
    {
        int createdById = 0;
        String patientFirstName = "";
        String patientLastName = "";
        for(Member member : episodeDetails.getData().getMembers()) {
            if(member.getType().contains("patient"))
            {
                createdById = member.getId();
                patientFirstName = member.getFirst_name();
                patientLastName = member.getLast_name();
            }
        }
        // A createdById of 0 means no patient member was found, so no requirements request is
        // made.
        if (createdById!=0)
        {
            int groupId = episodeDetails.getData().getGroup_id();
            fetchPatIdRequirements(groupId, createdById, patientFirstName,patientLastName);
        }
    }

    /**
     * Drops the first character and everything from '@', splits on '_' and returns the third part.
     * For example, "xa_b_42@host" gives "a_b_42", then ["a","b","42"], then "42". chatId needs an
     * '@' after index 0 and at least two underscores before it, or this throws an index exception.
     */
    private String extractEpisodeId(String chatId) {
        LogUtils.logInfo(TAG, "getEpisodeId mChatId=" + chatId);
        String jid = chatId.substring(1, chatId.indexOf("@"));
        String episodeId = new ArrayList<String>(Arrays.asList(jid.split("_"))).get(2);
        LogUtils.logInfo(TAG, "getEpisodeId episodeId=" + episodeId);
        return episodeId;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a cancelable progress dialog and fetches the episode through a relative endpoint built
     * from its id. The slotId parameter, not the field, is what the skip branch passes to
     * connectVideoConsult.
     */
    public void loadEpisodeDetails(String episodeId, String slotId)  {

        progressDialog.setTitle("");
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        apiProvider = new RetrofitClient();
        retrofit = apiProvider.getRetrofit();
        episodeApi = retrofit.create(iEpisodeApi.class);
        final String endPoint = "api/v2/accounts/episodes/" + episodeId;
        episodeApi.getEpisodeDetails(endPoint).enqueue(new Callback<EpisodeDetails>() {
            @Override
            public void onResponse(Call<EpisodeDetails> call, Response<EpisodeDetails> response) {
                if (response.isSuccessful()) {
                    EpisodeDetails episodes = response.body();
                    int groupId = episodes.getData().getGroup_id();
                    // Verification defaults to true, so the identity checks run when there is no
                    // account or no account group matches the episode's group. If several groups
                    // share the id, the last one's setting is used.
                    Boolean verifyIds = true;
                    if(SessionHolder.getUserData().getAccount() != null) {
                        for (ProGroup group : SessionHolder.getUserData().getAccount().getGroups()) {
                            if(groupId == group.getId())
                            {
                                verifyIds = group.getGroupSettings().getVerify_identities();
                            }
                        }
                    }
                    if(verifyIds)
                    {
                        handleEpisodeDetails(episodes);
                    }
                    else{
                        connectVideoConsult(slotId);
                    }
                } else {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<EpisodeDetails> call, Throwable t) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requires a bound service; socketService is null before onServiceConnected and after
     * onServiceDisconnected.
     */
    public void sendCommand(NEPCommand nepCommand) {
        socketService.sendCommand(nepCommand);
    }

    public void fetchPatIdRequirements(int groupId, int patId, String patientFirstName, String patientLastName)
    {

        // Uses the retrofit instance from loadEpisodeDetails, and stores profileApi for
        // checkPatIdentity to reuse.
        profileApi = retrofit.create(iProfileApi.class);

        profileApi.getPatIDRequirements(patId, groupId).enqueue(new Callback<Requirements>() {
            @Override
            public void onResponse(Call<Requirements> call, Response<Requirements> response) {

                LogUtils.logVerbose("url", response.raw().request().toString());
                new GsonBuilder().create();

                if (response.isSuccessful()) {
                    Requirements requirements = response.body();
                    // When data, completed fields or the country requirement list is null, no
                    // further call is made. An empty list means there is nothing to verify, so the
                    // call is joined directly.
                    if(requirements.getData() != null && requirements.getData().getCompleted_fields() != null) {
                    if (requirements.getData().getCompleted_fields().getCountry_requirements() != null) {
                        if(requirements.getData().getCompleted_fields().getCountry_requirements().size() > 0) {
                            // The requirements are copied into a new list, which becomes the list
                            // checkPatIdentity matches identities against.
                            List<CountryRequirement> identityRequirements = new ArrayList<>();
                            for(CountryRequirement cRequirement: requirements.getData().getCompleted_fields().getCountry_requirements())
                            {
                                identityRequirements.add(cRequirement);
                            }
                            checkPatIdentity(patId, identityRequirements, patientFirstName, patientLastName, groupId);
                        }
                        else{
                            connectVideoConsult(slotId);
                        }
                    }}

                } else {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<Requirements> call, Throwable t) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Last step of the identity check, reached only when the group requires verification and the
     * country requirement list is not empty. It reuses the profileApi field created in
     * fetchPatIdRequirements.
     */
    public void checkPatIdentity(int patId, List<CountryRequirement> identityRequirements, String patientFirstName, String patientLastName, int groupId)
    {
        profileApi.getProfileData(patId).enqueue(new Callback<PatProfileResponse>() {
            @Override
            public void onResponse(Call<PatProfileResponse> call, Response<PatProfileResponse> response) {
                response.raw().request().toString();
                new GsonBuilder().create();

                // Only status 200 counts as success here; any other code dismisses the dialog.
                if(response.code() == 200) {
                    PatProfileResponse patProfileData = response.body();

                    if(patProfileData != null) {
                        if(patProfileData != null)
                        {
                            // Identities are checked in order. For each identity, the inner loop
                            // looks for the first requirement with the same country id whose id
                            // equals the identity's country_identity_id.
                            if(patProfileData.getData().getIdentities().size() > 0) {
                                Boolean identityFound = false;
                                for(ProfileIdentity patIdentity: patProfileData.getData().getIdentities()){
                                    for(CountryRequirement countryRequirement : identityRequirements){
                                        if(countryRequirement.getCountry_id() != patIdentity.getCountry_id()){
                                            continue;
                                        }
                                        if(countryRequirement.getId() != patIdentity.getCountry_identity_id()){
                                            continue;
                                        }
                                        // A verified value that is null or reads "false" in any
                                        // case opens AcceptPatIDActivity, and its result returns
                                        // through onActivityResult with code 106. A value reading
                                        // "true" joins the call, and any other text skips this
                                        // requirement. For example, Boolean.TRUE connects and null
                                        // opens the review screen.
                                        if (patIdentity.getVerified() != null && !patIdentity.getVerified().toString().equalsIgnoreCase("false"))
                                        {
                                            if (!patIdentity.getVerified().toString().equalsIgnoreCase("true"))
                                            {
                                                continue;
                                            }
                                            if(progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            connectVideoConsult(slotId);
                                        }
                                        else {
                                            if(progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            Intent intent = new Intent(context, AcceptPatIDActivity.class);
                                            intent.putExtra("patIdentity", patIdentity);
                                            intent.putExtra("firstName",patientFirstName);
                                            intent.putExtra("lastName",patientLastName);
                                            intent.putExtra("patID",patId);
                                            startActivityForResult(intent,106);
                                        }
                                        // The first identity that produces an action stops both
                                        // loops, so at most one action is taken.
                                        identityFound = true;
                                        break;
                                    }
                                    if(identityFound)
                                    {
                                        break;
                                    }
                                }
                                // If no identity matched a requirement, the dialog is dismissed
                                // and the flow ends without joining.
                                if(!identityFound)
                                {
                                    if(progressDialog.isShowing())
                                    {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                            else{
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }

                } else {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<PatProfileResponse> call, Throwable t) {
                // Only the cause is logged, and only when the throwable has one; the dialog is
                // dismissed either way.
                if (t.getCause() != null) {
                    LogUtils.logError(TAG, "groupChatActivity " + t.getCause().toString());
                }
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
