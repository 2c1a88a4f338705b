package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProProfileApi;
import com.ixdevo.mydocpro.models.AccountPro;
import com.ixdevo.mydocpro.models.AddressesObj;
import com.ixdevo.mydocpro.models.CountriesData;
import com.ixdevo.mydocpro.models.ProfileResponse;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.BitmapLoader;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Edits the signed-in doctor's own profile: title, names, statement, practice address and contact
 * (with its calling code from CountryCodeActivity), specialties and languages (picked in
 * SpecialitiesLanguageActivity) and the picture. Save sends PUT api/v2/accounts/{id}, then the
 * picture, if a new one was picked, to api/v2/upload/avatar.
 */
public class EditProfileActivity extends BaseActivity {
    private static final String logTag = EditProfileActivity.class.getSimpleName();
    static final int REQUEST_SPECIALITIES = 102;
    static final int REQUEST_LANGUAGES = 103;
    static final int REQUEST_COUNTRY_CODE = 104;
    static final int REQUEST_READ_STORAGE = 2;
    static final int REQUEST_CAMERA = 3;

    private Context context;
    private iProProfileApi profileApi;
    private RoundedImageView profileImageView;
    private EditText titleField, firstNameField, lastNameField, statementField;
    private EditText streetField, cityField, stateField, zipcodeField, countryField, contactField;
    private Button countryCodeButton;
    private TextView specialtiesView, languagesView;
    ArrayList<String> specialties = new ArrayList<>();
    ArrayList<String> languages = new ArrayList<>();
    private AddressesObj address;
    String countryCode = "";
    Uri cameraUri;
    /**
     * Pending picture upload, filled when a picture is picked and sent after the profile is saved.
     */
    HashMap<String, String> uploadParams = new HashMap<>();
    final CharSequence[] pickerOptions = {"Open Camera", "Choose from Gallery"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_profile_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        Retrofit retrofit = new RetrofitClient().getRetrofit();
        profileApi = retrofit.create(iProProfileApi.class);

        profileImageView = findViewById(R.id.profile_image_view);
        titleField = findViewById(R.id.etTitle);
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        statementField = findViewById(R.id.etStatement);
        streetField = findViewById(R.id.etStreet);
        cityField = findViewById(R.id.etCity);
        stateField = findViewById(R.id.etState);
        zipcodeField = findViewById(R.id.etZipcode);
        countryField = findViewById(R.id.etCountry);
        contactField = findViewById(R.id.etMobileNumber);
        countryCodeButton = findViewById(R.id.btnCountryCode);
        specialtiesView = findViewById(R.id.txtSpl);
        languagesView = findViewById(R.id.txtLang);

        // The country list comes from the session; it is loaded here when the start did not load it.
        if (SessionHolder.getUserData().getCountries() == null) {
            loadCountryDetails(countriesUrl);
        }

        Intent intent = getIntent();
        if (intent.getStringArrayListExtra("specialitiesData") != null)
            specialties = intent.getStringArrayListExtra("specialitiesData");
        if (intent.getStringArrayListExtra("languagesData") != null)
            languages = intent.getStringArrayListExtra("languagesData");
        titleField.setText(intent.getStringExtra("title"));
        firstNameField.setText(intent.getStringExtra("firstName"));
        lastNameField.setText(intent.getStringExtra("secondName"));
        statementField.setText(intent.getStringExtra("profStatement"));
        address = new Gson().fromJson(intent.getStringExtra("addressObjJSON"), AddressesObj.class);
        if (address != null) {
            streetField.setText(address.getStreet());
            cityField.setText(address.getCity());
            stateField.setText(address.getState());
            zipcodeField.setText(address.getZipcode());
            countryField.setText(address.getCountry());
            showContact(address.getContact(), address.getCountry());
        }
        showSelections();

        String avatar = intent.getStringExtra("avatar");
        if (avatar != null && avatar.length() > 0) {
            RequestCreator requestCreator = MyDocProApplication.getInstance().getPicasso().load(avatar);
            requestCreator.placeholder(R.drawable.doctor_m);
            requestCreator.resizeDimen(R.dimen.profile_image_size, R.dimen.profile_image_size);
            requestCreator.centerCrop();
            requestCreator.priority(Picasso.Priority.HIGH);
            requestCreator.into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.doctor_m);
        }

        findViewById(R.id.addPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicturePicker();
            }
        });
        countryCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
            }
        });
        specialtiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelection("specialities", specialties, REQUEST_SPECIALITIES);
            }
        });
        languagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelection("languages", languages, REQUEST_LANGUAGES);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.btnSave) {
            saveProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stored contact carries the calling code of the address country in front ("+6561234567"
     * for "SG"); it is split into the code button and the number. Without a match the whole
     * contact stays in the number field.
     */
    private void showContact(String contact, String country) {
        if (contact == null)
            return;
        if (SessionHolder.getUserData().getCountries() != null && country != null) {
            for (CountriesData countryData : SessionHolder.getUserData().getCountries().values()) {
                String code = countryData.getCalling_code() == null ? "" : countryData.getCalling_code().replace("+", "");
                if ((country.equalsIgnoreCase(countryData.getIso_3166_2()) || country.equalsIgnoreCase(countryData.getName()))
                        && code.length() > 0 && contact.startsWith("+" + code)) {
                    setCountryCode(code);
                    contactField.setText(contact.substring(code.length() + 1));
                    return;
                }
            }
        }
        contactField.setText(contact);
    }

    private void setCountryCode(String code) {
        countryCode = code == null ? "" : code.replace("+", "");
        countryCodeButton.setText(countryCode.length() > 0 ? "+" + countryCode : "Code");
    }

    private void showSelections() {
        specialtiesView.setText(specialties.size() > 0 ? TextUtils.join(",", specialties) : getString(R.string.not_provided_label));
        languagesView.setText(languages.size() > 0 ? TextUtils.join(",", languages) : getString(R.string.not_provided_label));
    }

    private void openSelection(String request, ArrayList<String> selectedData, int requestCode) {
        Intent intent = new Intent(context, SpecialitiesLanguageActivity.class);
        intent.putExtra("request", request);
        intent.putStringArrayListExtra("selectedData", selectedData);
        startActivityForResult(intent, requestCode);
    }

    private void showPicturePicker() {
        AlertDialog.Builder picker = new AlertDialog.Builder(context);
        picker.setTitle("Pick your choice");
        picker.setItems(pickerOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without the permission the first tap only asks for it; the next tap opens the
                // camera or the gallery.
                if (pickerOptions[which].equals("Open Camera")) {
                    if (hasPermissions(context, "android.permission.CAMERA"))
                        openCamera();
                    else
                        requestPermission("android.permission.CAMERA", REQUEST_CAMERA);
                } else if (hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 11);
                } else {
                    requestPermission("android.permission.READ_EXTERNAL_STORAGE", REQUEST_READ_STORAGE);
                }
            }
        });
        picker.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = FileProvider.getUriForFile(this, "com.ixdevo.mydocpro.provider",
                new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Request codes: 11 gallery pick, 12 camera capture, 102 specialties, 103 languages, 104 country
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 11 || requestCode == 12) {
            try {
                Uri selectedUri = requestCode == 11 ? data.getData() : cameraUri;
                Bitmap bitmap = BitmapLoader.decodeSampledBitmap(context, selectedUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                byte[] byteArray = stream.toByteArray();
                bitmap.recycle();
                uploadParams = new HashMap<>();
                uploadParams.put("filename", UUID.randomUUID().toString() + ".png");
                uploadParams.put("data", Base64.encodeToString(byteArray, 0));
                profileImageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            } catch (Exception e) {
                LogUtils.logError(logTag, "picture " + e);
                Toast.makeText(context, "The picture could not be read.", Toast.LENGTH_SHORT).show();
            }
        } else if ((requestCode == REQUEST_SPECIALITIES || requestCode == REQUEST_LANGUAGES) && data != null
                && data.getStringArrayListExtra("selectedValues") != null) {
            // SpecialitiesLanguageActivity has already sent its own PUT; the profile reloads.
            DoctorProfileActivity.profileDirty = true;
            if (requestCode == REQUEST_SPECIALITIES)
                specialties = data.getStringArrayListExtra("selectedValues");
            else
                languages = data.getStringArrayListExtra("selectedValues");
            showSelections();
        } else if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            setCountryCode(data.getStringExtra("countryCode"));
        }
    }

    private boolean isFormValid() {
        boolean isFormOK = true;
        if (lastNameField.getText().toString().trim().length() == 0) {
            lastNameField.setError(getString(R.string.required_label));
            lastNameField.requestFocus();
            isFormOK = false;
        }
        if (firstNameField.getText().toString().trim().length() == 0) {
            firstNameField.setError(getString(R.string.required_label));
            firstNameField.requestFocus();
            isFormOK = false;
        }
        return isFormOK;
    }

    /**
     * Sends the whole form in the shape of the specialties/languages PUT: group_id and id, the
     * account fields, the statement, the specialty and language lists and the one practice address.
     */
    private void saveProfile() {
        if (!isFormValid())
            return;
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            AlertUtils.showAlert(getString(R.string.err_no_internet_connection), context);
            return;
        }
        final AccountPro account = SessionHolder.getUserData().getAccount();
        final String title = titleField.getText().toString().trim();
        final String firstName = firstNameField.getText().toString().trim();
        final String lastName = lastNameField.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<>();
        if (account.getGroups() != null && account.getGroups().size() > 0)
            params.put("group_id", account.getGroups().get(0).getId());
        params.put("id", Integer.toString(account.getId()));
        params.put("title", title);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("statement", statementField.getText().toString().trim());
        params.put("specialty", specialties.toArray(new String[0]));
        params.put("language", languages.toArray(new String[0]));

        String number = contactField.getText().toString().trim();
        Map<String, String> addressParams = new HashMap<>();
        addressParams.put("street", streetField.getText().toString().trim());
        addressParams.put("city", cityField.getText().toString().trim());
        addressParams.put("state", stateField.getText().toString().trim());
        addressParams.put("zipcode", zipcodeField.getText().toString().trim());
        addressParams.put("country", countryField.getText().toString().trim());
        addressParams.put("contact", number.length() > 0 && countryCode.length() > 0 && !number.startsWith("+") ? "+" + countryCode + number : number);
        // An empty form adds no address to a profile that had none.
        if (address != null || !TextUtils.join("", addressParams.values()).isEmpty()) {
            addressParams.put("label", address != null && address.getLabel() != null ? address.getLabel() : "Practice");
            List<Map<String, String>> addresses = new ArrayList<>();
            addresses.add(addressParams);
            params.put("addresses", addresses);
        }

        AppHelper.showProgressDialog((AppCompatActivity) context);
        profileApi.updateProfile(account.getId(), params).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                AppHelper.dismissProgressDialog((AppCompatActivity) context);
                if (response.code() == 200) {
                    // The profile screen shows the name from the session and reloads the rest.
                    account.setTitle(title);
                    account.setFirst_name(firstName);
                    account.setLast_name(lastName);
                    account.setDisplay_name((title + " " + firstName + " " + lastName).trim());
                    DoctorProfileActivity.profileDirty = true;
                    setResult(RESULT_OK);
                    if (uploadParams.size() > 0) {
                        uploadAvatar();
                    } else {
                        Toast.makeText(context, "Profile Updated", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                AppHelper.dismissProgressDialog((AppCompatActivity) context);
                LogUtils.logError(logTag, "updateProfile " + String.valueOf(t.getCause()));
                Toast.makeText(context, getString(R.string.unknownerrormsg), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the pending picture as a form (filename, Base64 data); on success the session holds
     * the new picture's address, which the profile screen shows on resume.
     */
    private void uploadAvatar() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : uploadParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        AppHelper.showProgressDialog((AppCompatActivity) context);
        profileApi.performAvatarImageData(form.build()).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                AppHelper.dismissProgressDialog((AppCompatActivity) context);
                UploadResponse uploadResponse = response.body();
                if (uploadResponse != null && uploadResponse.getCode() == 200) {
                    uploadParams.clear();
                    String avatarUrl = uploadResponse.getData().getImage_url();
                    SessionHolder.getUserData().setImage_url(avatarUrl);
                    SessionHolder.getUserData().getAccount().setImage_url(avatarUrl);
                    Toast.makeText(context, "Profile Updated", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                AppHelper.dismissProgressDialog((AppCompatActivity) context);
                Toast.makeText(context, "Error..!! Uploading failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showError(Response<?> response) {
        try {
            JSONObject errObj = new JSONObject(response.errorBody().string());
            LogUtils.logVerbose("Edit Profile", errObj.getString("message"));
            Toast.makeText(context, errObj.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
