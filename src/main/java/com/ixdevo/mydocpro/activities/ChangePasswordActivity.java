/*
 * Lets a signed-in user change their password: the form is checked locally, sent to the server,
 * and the screen closes on success. Save in the options menu runs validateForm, which reports only
 * the first problem found. If the form passes, changePassword builds the request parameters,
 * enqueues the call through iLoginApi and shows a loading dialog. The Retrofit callback dismisses
 * that dialog. On a 200 success it re-creates the login session from stored tokens and finishes;
 * otherwise it may show the server's error message.
 */
package com.ixdevo.mydocpro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.NoOpLogger;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LoadingDialog;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangePasswordActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Created per request in changePassword; onBackPressed and the callbacks use it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built once in onCreate; loginApi is the Retrofit service that sendChangeRequest calls.
     */
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iLoginApi loginApi;
    private Context context;
    SessionManager sessionManager;

    /**
     * Checks run in a fixed order and stop at the first failure, shown as a field error or an
     * alert with focus moved to the field. All three empty flags every field. A new password such
     * as "abc" with confirm empty flags only confirm as required. The match and different-from-old
     * checks come last.
     */
    private boolean validateForm() {
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        boolean isFormOK = true;

        if (oldPassword.length() == 0 && newPassword.length() == 0 && confirmPassword.length() == 0) {
            oldPasswordField.setError(getResources().getString(R.string.required_label));
            newPasswordField.setError(getResources().getString(R.string.required_label));
            confirmPasswordField.setError(getResources().getString(R.string.required_label));
            oldPasswordField.requestFocus();
            isFormOK = false;
        } else if (!isValidPassword(oldPassword)) {
            AlertUtils.showAlert("Current Password is invalid.", this);
            isFormOK = false;
            oldPasswordField.requestFocus();
        } else if (!isValidPassword(newPassword)) {
            isFormOK = false;
            if (newPassword.length() == 0) {
                newPasswordField.setError(getResources().getString(R.string.required_label));
                newPasswordField.requestFocus();
            } else if (confirmPassword.length() == 0) {
                if (!newPasswordField.hasFocusable()) {
                    confirmPasswordField.requestFocus();
                }
                confirmPasswordField.setError(getResources().getString(R.string.required_label));
            } else {
                AlertUtils.showAlert(getString(R.string.error_valid_password), this);
                newPasswordField.requestFocus();
            }
        } else if (!isValidPassword(confirmPassword)) {
            AlertUtils.showAlert("Verify Password is invalid.", this);
            isFormOK = false;
            confirmPasswordField.requestFocus();
        } else if (!newPassword.equals(confirmPassword)) {
            AlertUtils.showAlert("Please enter the same password", this);
            isFormOK = false;
            confirmPasswordField.requestFocus();
        } else if(oldPassword.equals(newPassword)){
            AlertUtils.showAlert("Current and new passwords are same", this);
            isFormOK = false;
            newPasswordField.requestFocus();
        }
        return isFormOK;
    }

    /**
     * Requires at least eight characters drawn from letters, digits and the listed symbols, with
     * at least one digit and one letter: "abcdefg1" passes, "abcdefgh" fails for lack of a digit,
     * and null or empty fails before matching.
     */
    public boolean isValidPassword(String password) {
        String expression = "^(?=(.*\\d){1})(?=.*[a-zA-Z])[0-9a-zA-Z!@#$%^&*()-+\\[\\]\\{\\}\\\\\\/\\?\\.\\,<>~`]{8,}";
        return !TextUtils.isEmpty(password) && password.matches(expression);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.label_change_pass));
        context = this;
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        loginApi = retrofit.create(iLoginApi.class);
        sessionManager = new SessionManager(getApplicationContext());

        oldPasswordField = findViewById(R.id.editTextOldPass);
        newPasswordField = findViewById(R.id.editTextNewPass);
        confirmPasswordField = findViewById(R.id.editTextCnfPass);
        confirmPasswordField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_save_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done on the confirm field only hides the keyboard and consumes the action; it does not
     * submit. Other fields and actions get default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == confirmPasswordField && actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isFormOK;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;

            case R.id.btnSave:
                isFormOK = validateForm();
                if (isFormOK) {
                    changePassword();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While loadingDialog exists, Back only cancels it if it is showing and keeps the screen;
     * otherwise the screen closes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        // no super
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Offline, the message is passed to NoOpLogger.log and no request is sent. Online, the
     * username comes from the session account's email and the three fields are sent as typed.
     */
    public void changePassword() {
        boolean isConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isConnected) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionHolder.getUserData().getAccount().getEmail());
            params.put("current_password", oldPasswordField.getText().toString());
            params.put("password", newPasswordField.getText().toString());
            params.put("password_confirmation", confirmPasswordField.getText().toString());
            sendChangeRequest(params);
            // Retrofit on Android delivers enqueue callbacks on the main thread, so they run after
            // this method returns and see the dialog set here.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setProgressMessage("Please Wait...");
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.show();
        } else {
            NoOpLogger.log(getString(R.string.err_no_internet_connection));
        }
    }

    public static void launch(AppCompatActivity activity) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        ContextCompat.startActivity(activity, intent, null);
    }

    /**
     * Posts the parameter map to the change-password call, with the account id passed as text.
     */
    private void sendChangeRequest(HashMap<String, String> params) {
        Call<GeneralResponse> call = loginApi.changePassword(Integer.toString(SessionHolder.userData.getAccount().getId()), params);
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // A network or conversion failure logs the cause, dismisses the dialog and shows a
                // generic error toast.
                String error = String.valueOf(t.getCause());
                LogUtils.logError("ChangePasswordActivity", "registerDeviceCallback " + error);
                loadingDialog.dismiss();
                Toast.makeText(context, getString(R.string.unknownerrormsg), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                loadingDialog.dismiss();
                LogUtils.logVerbose("url", response.raw().request().toString());
                new GsonBuilder().create();
                GeneralResponse generalMedicoResponse = response.body();
                // Retrofit leaves the body null for non-2xx replies, so that branch reads the
                // error body instead.
                if (generalMedicoResponse != null) {
                    // Success needs code "200" and the success flag; any other body only dismisses
                    // the dialog and shows no message.
                    if (generalMedicoResponse.getCode().equals("200") && generalMedicoResponse.isSuccess()) {
                        if (response != null && response.toString().length() > 0) {
                            LogUtils.logDebug("ChangePasswordActivity", "responsedata: " + response);
                            HashMap<String, String> userDetails = sessionManager.getUserDetails();
                            // Re-creates the login session from the tokens already stored under
                            // these keys.
                            sessionManager.createLoginSession(userDetails.get("newmddoctoken").toString(), userDetails.get("newmddocrefreshToken").toString());
                            Toast.makeText(context, getResources().getString(R.string.password_update_success_label), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }else{
                    try {
                        // The error body is read as JSON with a "message" field; any failure
                        // reading or parsing it shows the exception's message instead.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Leave", jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }
}
