/*
 * Shows one patient's profile and medical record inside NewPatientProfileActivity. onCreateView
 * inflates the layout, builds the Retrofit profile API, binds the fields and reads the patient id
 * from the host activity's arguments. Each onResume then sends two independent asynchronous
 * requests, one for the profile (contact, gender, allergies, addresses, emergency contacts,
 * government IDs) and one for the record (blood type, conditions, medications, weight, height,
 * BMI); either reply can arrive first. Both callbacks write into the fields bound in onCreateView,
 * showing weight in kg and height in cm, while calculateBmi converts the raw values again. Tapping
 * the consults row or a government ID row opens another activity with the patient id or the chosen
 * identity.
 */
package com.ixdevo.mydocpro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.NewPatientProfileActivity;
import com.ixdevo.mydocpro.activities.ProViewIdentityActivity;
import com.ixdevo.mydocpro.activities.SpecificPatientConsultActivity;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProfileApi;
import com.ixdevo.mydocpro.models.AddressesObj;
import com.ixdevo.mydocpro.models.CountriesData;
import com.ixdevo.mydocpro.models.EmergencyContactsProfile;
import com.ixdevo.mydocpro.models.PatProfileResponse;
import com.ixdevo.mydocpro.models.PatientRecord;
import com.ixdevo.mydocpro.models.PatientRecordResponse;
import com.ixdevo.mydocpro.models.ProfileIdentity;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Registers itself as the click listener for the all-consults row in onCreateView, so onClick
 * handles only that view; government ID rows get their own anonymous listeners.
 */
public class PatientProfileFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Used as the log tag by both failure callbacks and by the catch blocks of the two list
     * builders.
     */
    protected static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Spinner hidden by the profile callback on any HTTP reply and on failure; the record request
     * does not touch it.
     */
    private ProgressBar progressBar;
    /**
     * Made visible only when the profile has no emergency contacts; a later reply that has
     * contacts leaves it visible.
     */
    private TextView noEmergencyContactText;
    private TextView noGovIdText;

    // member variables carrying patient's data
    String gender;

    // fields holding patient Data
    private EditText genderField;
    private EditText addressField;
    private EditText medicalConditionField;
    private EditText medicationField;
    private EditText allergiesField;
    private EditText weightField;
    private EditText heightField;
    private EditText bmiField;
    private EditText bloodTypeField;
    private EditText mobileField;
    /**
     * Set only when the record has a height with values, so a later reply without height keeps the
     * earlier unit; the BMI check reads these two fields.
     */
    private String heightUnit;
    private String weightUnit;

    /**
     * No required integer digit and up to two fraction digits, so a BMI of 22.857 prints as
     * "22.86".
     */
    private static DecimalFormat bmiFormat = new DecimalFormat(".##");

    // member variables for api calls
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iProfileApi profileApi;
    Call<PatProfileResponse> profileCall;
    Call<PatientRecordResponse> recordCall;

    // Avatar Image
    String imageUrl;

    // Default Avatar Image
    int defaultAvatarRes;

    /**
     * Filled from the host's "mPatId" argument (-1 when absent); used as the request parameter for
     * both calls and passed on to the consults screen.
     */
    public int patientId;

    // UI Components
    private RelativeLayout allConsultsLayout;
    private LinearLayout profileContainer;

    /**
     * Kept so showEmergencyContacts and showGovIds can find their containers after the network
     * replies arrive.
     */
    private View rootView;

    /**
     * Captured in onCreateView and used for toasts and for the identity intent, so it stays valid
     * only while the fragment is attached.
     */
    private Context context;

    private LinearLayout govIdContainer;
    private LinearLayout emergencyContainer;

    /**
     * Holds the identity of the most recently tapped government ID row, read back from that row's
     * tag.
     */
    private ProfileIdentity selectedIdentity;

    /**
     * Gets one street line for each address passed through formatAddress whose street is not
     * exactly three newlines; nothing in this class clears it, so each reload adds entries again.
     */
    ArrayList<String> addressList = new ArrayList<>();

    public PatientProfileFragment() {
        new AddressesObj();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on first display and again after returning from the consults or identity screens, so
     * the shown data is refreshed each time.
     */
    @Override
    public void onResume() {
        // The isAdded guard keeps requests from starting when the fragment is no longer attached
        // to an activity.
        super.onResume();
        // fetch latest data
        if (isAdded()) {
                loadProfile();
                loadPatientRecord();
        }
    }

    /**
     * Retrofit on Android delivers onResponse and onFailure on the main thread, so the callbacks
     * can update views directly. HTTP 200 fills the fields; any other code shows the server's
     * message as a toast. The spinner is hidden on every reply, but the profile container is shown
     * only after onResponse, not after onFailure.
     */
    public void loadProfile() {
        // Replaces the stored call each time, so profileCall refers only to the latest request.
        profileCall = profileApi.getProfileData(patientId);
        profileCall.enqueue(new Callback<PatProfileResponse>() {
            @Override
            public void onResponse(Call<PatProfileResponse> call, Response<PatProfileResponse> response) {
                response.raw().request().toString();
                new com.google.gson.GsonBuilder().create();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    PatProfileResponse patProfileResponse = response.body();

                    // A null body or a detached fragment skips all field updates and drops into
                    // the default-avatar branch below.
                    if (patProfileResponse != null && isAdded()) {

                        // Addresses are joined with a newline between entries and none after the
                        // last, e.g. two addresses give "A\nB". Each formatAddress call also
                        // writes its full line into addressField, so the field ends up showing the
                        // last address.
                        if (patProfileResponse.getData().getAddresses() != null && patProfileResponse.getData().getAddresses().size() > 0) {
                            StringBuilder addressBuilder = new StringBuilder();
                            List<AddressesObj> addressesList = patProfileResponse.getData().getAddresses();
                            for (int i = 0; i < addressesList.size(); i++) {
                                if (i == addressesList.size() - 1)
                                    addressBuilder.append(formatAddress(addressesList.get(i)));
                                else
                                    addressBuilder.append(formatAddress(addressesList.get(i)) + "\n");
                            }
                        }
                        // Allergies are written only when the extras list is non-empty; otherwise
                        // the field keeps whatever text it had.
                        if (patProfileResponse.getData().getExtras().size() > 0) {
                            if (patProfileResponse.getData().getAllergies() != null && !patProfileResponse.getData().getAllergies().isEmpty()) {
                                allergiesField.setText(patProfileResponse.getData().getAllergies().toString());
                            } else {
                                allergiesField.setText(getResources()
                                        .getString(R.string.not_specified_label));
                            }
                        }

                        // Gender comes from the nested patient account; a null account, null
                        // gender or empty string shows "Not Provided".
                        if (patProfileResponse.getData().getInfo().getPatientAccount() != null && patProfileResponse.getData().getInfo().getPatientAccount().getGender() != null && !patProfileResponse.getData().getInfo().getPatientAccount().getGender().equalsIgnoreCase("")) {
                            gender = patProfileResponse.getData().getInfo().getPatientAccount().getGender();
                            genderField.setText(gender);
                        } else {
                            genderField.setText("Not Provided");
                        }

                        // keep patient avatar url
                        if (patProfileResponse.getData().getImage_url() != null) {
                            imageUrl = patProfileResponse.getData().getImage_url();
                        }
                        mobileField.setText(patProfileResponse.getData().getContact());

                        // A null or empty list shows the placeholder text instead of building
                        // rows.
                        if (patProfileResponse.getData().getEmergency_contacts() != null && patProfileResponse.getData().getEmergency_contacts().size() > 0)
                            showEmergencyContacts(patProfileResponse.getData().getEmergency_contacts());
                        else
                            noEmergencyContactText.setVisibility(View.VISIBLE);
                        // The identities list must not be null here, since size() is called on it
                        // directly.
                        if (patProfileResponse.getData().getIdentities().size() > 0)
                            showGovIds(patProfileResponse.getData().getIdentities());
                        else
                            noGovIdText.setVisibility(View.VISIBLE);
                    } else {
                        // pick default avatar by gender
                        defaultAvatarRes = 0;
                        // Reached when the body is null or the fragment is detached. The default
                        // avatar follows the logged-in session user's gender, not the patient's:
                        // "female" in any case picks patient_f, and any other value or null picks
                        // patient_m.
                        if (SessionHolder.userData.getAccount().getGender() != null) {
                            if (SessionHolder.userData.getAccount().getGender().equalsIgnoreCase("Female")) {
                                defaultAvatarRes = R.drawable.patient_f;

                            } else {
                                defaultAvatarRes = R.drawable.patient_m;
                            }
                        }
                        else {
                            defaultAvatarRes = R.drawable.patient_m;
                        }
                    }
                } else {
                    // Expects a JSON error body with a "message" key; if the body is missing, not
                    // JSON or lacks the key, the exception's own message is toasted instead.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("getSpecialitiesList", jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after both the success and error branches, so the spinner does not stay up
                // after any HTTP reply.
                progressBar.setVisibility(View.GONE);
                profileContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<PatProfileResponse> call, Throwable t) {
                // Network or conversion failure: the spinner is hidden but the profile container
                // is left as it was; the cause is logged only when one exists.
                progressBar.setVisibility(View.GONE);
                if (t.getCause() != null) {
                    LogUtils.logError(TAG, "groupChatActivity " + t.getCause().toString());
                }
            }
        });
    }

    /**
     * Fills the medical fields from the record endpoint. Non-200 replies and failures change no
     * field and show nothing to the user. Unit strings decide how weight and height are converted
     * for display, and BMI is computed from the raw values.
     */
    public void loadPatientRecord() {
        recordCall = profileApi.getPatientRecord(patientId);
        recordCall.enqueue(new Callback<PatientRecordResponse>() {
            @Override
            public void onResponse(Call<PatientRecordResponse> call, Response<PatientRecordResponse> response) {
                response.raw().request().toString();
                new com.google.gson.GsonBuilder().create();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    PatientRecordResponse recordResponse = response.body();
                    // A null body or a detached fragment leaves every field unchanged.
                    if (recordResponse != null && isAdded()) {
                        PatientRecord patientRecordData = recordResponse.getData();
                        // A reply with no record data sets all six medical fields to the
                        // not-specified label in the else branch below.
                        if (patientRecordData != null) {
                            // blood type
                            if (patientRecordData.getBlood_type() != null)
                                bloodTypeField.setText(patientRecordData.getBlood_type().equalsIgnoreCase("") ? getResources().getString(R.string.not_Specified_label) : patientRecordData.getBlood_type());
                            else
                                bloodTypeField.setText(getResources().getString(R.string.not_Specified_label));

                            // medical conditions
                            if (patientRecordData.getMedical_conditions() != null)
                                medicalConditionField.setText(patientRecordData.getMedical_conditions().equalsIgnoreCase("") ? getResources().getString(R.string.not_Specified_label) : patientRecordData.getMedical_conditions());
                            else
                                medicalConditionField.setText(getResources().getString(R.string.not_Specified_label));

                            // medications
                            if (patientRecordData.getMedications() != null) {
                                // Only a String value is displayed; a non-null value of any other
                                // type leaves the field unchanged.
                                if (patientRecordData.getMedications().getClass() == String.class)
                                    medicationField.setText(
                                            patientRecordData.getMedications().toString().equalsIgnoreCase("") ?
                                                    getResources().getString(R.string.not_Specified_label) :
                                                    patientRecordData.getMedications().toString());
                            }
                            else
                                medicationField.setText(getResources().getString(R.string.not_Specified_label));

                            // weight
                            if (patientRecordData.getWeight() != null && patientRecordData.getWeight().getValues() != null) {
                                // Displayed weight is always in kg with two decimals. A unit
                                // matching none of the three cases leaves the field unchanged,
                                // though weightUnit is still stored.
                                Double weightKg = 0.0;
                                weightUnit = patientRecordData.getWeight().getUnit();
                                // Matched with contains, so any unit text containing "stone/lbs"
                                // counts. Two values are stone and pounds: [10, 7] gives 63.50288
                                // + 3.175144 = 66.678 and shows "66.68 kg". One value is stone
                                // alone, rounded to whole kg: [10] gives 63.50288, rounded to 64,
                                // shown as "64.00 kg".
                                if (patientRecordData.getWeight().getUnit().contains("stone/lbs")) {
                                    if (patientRecordData.getWeight().getValues().size() == 2) {
                                        weightKg = patientRecordData.getWeight().getValues().get(0) * (6.350288) + patientRecordData.getWeight().getValues().get(1) * (0.453592);
                                    } else {
                                        weightKg = (double) Math.round(patientRecordData.getWeight().getValues().get(0) * (6.350288) + 0.0);
                                    }
                                    // String.format uses the device's default locale, so the
                                    // decimal separator can be a comma.
                                    weightField.setText(String.format("%.2f", weightKg) + " kg");
                                } else if (patientRecordData.getWeight().getUnit().equalsIgnoreCase("lbs")) {
                                    weightKg = patientRecordData.getWeight().getValues().get(0) * 0.453592;
                                    weightField.setText(String.format("%.2f", weightKg) + " kg");
                                } else if (patientRecordData.getWeight().getUnit().equalsIgnoreCase("kg")) {
                                    weightField.setText(String.format("%.2f", patientRecordData.getWeight().getValues().get(0)) + " kg");
                                }
                            } else {
                                weightField.setText(getResources().getString(R.string.not_provided_label));
                            }

                            // height
                            if (patientRecordData.getHeight() != null && patientRecordData.getHeight().getValues() != null) {
                                // Heights containing "feet/inches" need two values; every other
                                // unit is treated as centimetres and shown from the first value.
                                heightUnit = patientRecordData.getHeight().getUnit();
                                if (patientRecordData.getHeight().getUnit().contains("feet/inches")) {
                                    // Feet and inches become cm rounded to a whole number: [5, 10]
                                    // gives 152.4 + 25.4 = 177.8, rounded to 178 and shown as
                                    // "178.00 cm".
                                    Double heightCm = (double) Math.round(patientRecordData.getHeight().getValues().get(0) * (30.48) + patientRecordData.getHeight().getValues().get(1) * (2.54));
                                    heightField.setText(String.format("%.2f", heightCm) + " cm");
                                } else {
                                        heightField.setText(String.format("%.2f", patientRecordData.getHeight().getValues().get(0)) + " cm");
                                }
                            } else {
                                heightField.setText(getResources().getString(R.string.not_Specified_label));
                            }

                            // bmi = weight / (height in meters)sq
                            if (heightUnit != null && !heightUnit.equalsIgnoreCase("") && (weightUnit != null && !weightUnit.equalsIgnoreCase(""))) {
                                // Uses the record's raw height and weight lists, not the rounded
                                // display values, so the BMI can differ slightly from one computed
                                // from the shown numbers.
                                bmiField.setText(bmiFormat.format(calculateBmi(heightUnit, weightUnit, patientRecordData.getHeight().getValues(), patientRecordData.getWeight().getValues())));
                            } else {
                                bmiField.setText(getResources().getString(R.string.not_Specified_label));
                            }

                        } else {
                            if (isAdded()) {
                                bloodTypeField.setText(getResources().getString(R.string.not_Specified_label));
                                medicalConditionField.setText(getResources().getString(R.string.not_Specified_label));
                                medicationField.setText(getResources().getString(R.string.not_Specified_label));
                                weightField.setText(getResources().getString(R.string.not_Specified_label));
                                heightField.setText(getResources().getString(R.string.not_Specified_label));
                                bmiField.setText(getResources().getString(R.string.not_Specified_label));
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<PatientRecordResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.logError(TAG, "groupChatActivity " + t.getCause().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the consults row is registered with this listener; the patient id goes under the
        // "patId" key.
        if (v.getId() == R.id.allconsults_layout) {
            LogUtils.logVerbose("TAG", "Clickedd");
            Intent intent = new Intent(getActivity(), SpecificPatientConsultActivity.class);
            intent.putExtra("patId", patientId);
            startActivity(intent);
        }
    }

    /**
     * Reads the host activity's bundle; a missing "mPatId" leaves patientId at -1, which is then
     * sent as-is in both requests.
     */
    private void readArguments(Bundle args) {
        patientId = args.getInt("mPatId", -1);
        args.getString("mPatAvatar");
        args.getString("mPatName");
    }

    /**
     * The fragment's own arguments do not set patientId; that comes from the host activity in
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    /**
     * Order matters: profileApi is created here, before onResume calls either loader, and the
     * fields are bound before any callback can write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_profile, container, false);

        context = getContext();

        // A new client and API proxy are built each time the view is created.
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        profileApi = retrofit.create(iProfileApi.class);

        // declare ui components
        genderField = rootView.findViewById(R.id.etGender);

        noEmergencyContactText = rootView.findViewById(R.id.txtNoEmerContact);
        noGovIdText = rootView.findViewById(R.id.txtNoGovid);
        addressField = rootView.findViewById(R.id.etAddress);
        medicalConditionField = rootView.findViewById(R.id.etMedicalCondition);
        medicationField = rootView.findViewById(R.id.etMedication);
        allergiesField = rootView.findViewById(R.id.etAllergires);
        weightField = rootView.findViewById(R.id.etWeight);
        heightField = rootView.findViewById(R.id.etHeight);
        bmiField = rootView.findViewById(R.id.etBMI);
        bloodTypeField = rootView.findViewById(R.id.etBloodType);
        mobileField = rootView.findViewById(R.id.etMobileNumber);


        // progressbar
        progressBar = rootView.findViewById(R.id.patMyProfProgressBar);

        // profile container
        profileContainer = rootView.findViewById(R.id.llProfile);

        allConsultsLayout = rootView.findViewById(R.id.allconsults_layout);

        // Casts the host to NewPatientProfileActivity, so attaching this fragment to any other
        // activity throws ClassCastException here.
        readArguments(((NewPatientProfileActivity) getActivity()).getFragmentArgs());

        allConsultsLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Returns kg divided by metres squared, or 0.0 for a weight unit other than kg, lbs or
     * stone/lbs. Unlike the display code, units are matched exactly. Heights not given as "cm" or
     * "Centimeters" are read as feet and inches and need two values. Example: 70 kg and 175 cm
     * give 70 / 1.75² = 70 / 3.0625 ≈ 22.857.
     */
    private double calculateBmi(String heightUnit, String weightUnit, List<Double> height, List<Double> weight) {
        Double bmi = 0.0;
        if (weightUnit.equalsIgnoreCase("kg")) {
            if (heightUnit.equalsIgnoreCase("cm") || heightUnit.equalsIgnoreCase("Centimeters")) {
                bmi = weight.get(0) / (Math.pow((height.get(0) / 100), 2));
            } else {
                Double heightCm = height.get(0) * (30.48) + height.get(1) * (2.54);
                bmi = weight.get(0) / (Math.pow((heightCm / 100), 2));
            }
        } else if (weightUnit.equalsIgnoreCase("lbs")) {
            if (heightUnit.equalsIgnoreCase("cm") || heightUnit.equalsIgnoreCase("Centimeters")) {
                Double weightKg = weight.get(0) * (0.453592);
                bmi = weightKg / (Math.pow((height.get(0) / 100), 2));
            } else {
                Double weightKg = weight.get(0) * (0.453592);
                Double heightCm = height.get(0) * (30.48) + height.get(1) * (2.54);
                bmi = weightKg / (Math.pow((heightCm / 100), 2));
            }
        } else if (weightUnit.equalsIgnoreCase("stone/lbs")) {
            if (heightUnit.equalsIgnoreCase("cm") || heightUnit.equalsIgnoreCase("Centimeters")) {
                Double weightKg = 0.0;
                // With a cm height, a single stone value is accepted and pounds count as zero.
                if (weight.size() == 2) {
                    weightKg = weight.get(0) * (6.350288) + weight.get(1) * (0.453592);
                } else {
                    weightKg = weight.get(0) * (6.350288) + 0;
                }
                bmi = weightKg / (Math.pow((height.get(0) / 100), 2));
            } else {
                // With a feet/inches height, this branch reads two weight values, so a stone-only
                // list does not fit here.
                Double weightKg = weight.get(0) * (6.350288) + weight.get(1) * (0.453592);
                Double heightCm = height.get(0) * (30.48) + height.get(1) * (2.54);
                bmi = weightKg / (Math.pow((heightCm / 100), 2));
            }

        }
        return bmi;
    }

    /**
     * Rebuilds the emergency-contact list: clears the container so reloads don't duplicate rows,
     * then inflates one row per contact with the name as the input hint and the number as its
     * text. Any exception is logged and swallowed, so rows added before the error stay visible.
     */
    private void showEmergencyContacts(List<EmergencyContactsProfile> patProfileECProfiles) {
        try {
            LayoutInflater inflater;
            emergencyContainer = rootView.findViewById(R.id.llEC);
            if (emergencyContainer != null) {
                emergencyContainer.removeAllViews();
                emergencyContainer.invalidate();
            }
            for (EmergencyContactsProfile emergencyContact : patProfileECProfiles) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.emergency_contact_profile_layout, null);
                // Initialize text view and set text data of Emergency Contacts to list
                TextInputLayout emergName = view.findViewById(R.id.txtInputEC);
                emergName.setPadding(0, 0, -35, 0);
                EditText emergContact = view.findViewById(R.id.etEC);

                emergName.setHint(emergencyContact.getName());
                emergContact.setText(emergencyContact.getContact());
                emergencyContainer.addView(view);
            }
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "when adding the emergency contacts");
        }
    }

    /**
     * Rebuilds the government ID rows the same way. Each row gets a verification label and
     * background, a country-prefixed ID name and its value, and keeps its ProfileIdentity as the
     * view tag for the click handler. Any exception is logged and swallowed, leaving the rows
     * added so far.
     */
    private void showGovIds(List<ProfileIdentity> identities) {
        try {
            LayoutInflater inflater;
            govIdContainer = rootView.findViewById(R.id.llGovID);
            if (govIdContainer != null) {
                govIdContainer.removeAllViews();
                govIdContainer.invalidate();
            }
            for (ProfileIdentity patIdentity : identities) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.profile_gov_id_layout, null);
                // Initialize text views of the government ID row
                TextView govID = view.findViewById(R.id.txtIDtype);
                TextView govIDvalue = view.findViewById(R.id.txtIDVaue);
                TextView verificationFlag = view.findViewById(R.id.txtVerified);
                LinearLayout verificationColor = view.findViewById(R.id.llVerificationColor);
                // The verified value is compared through toString: "true" marks it verified,
                // "false" marks it invalid, and anything else or null marks it unverified, each
                // with a matching background drawable.
                if (patIdentity.getVerified() != null) {
                    if (patIdentity.getVerified().toString().equalsIgnoreCase("true")) {
                        verificationFlag.setText(getResources().getString(R.string.verified_label));
                        verificationColor.setBackground(getResources().getDrawable(R.drawable.rounded_text_bg));
                        // The label is also written back into the identity, so the object passed
                        // to ProViewIdentityActivity carries the display text.
                        patIdentity.setIsVerified(getResources().getString(R.string.verified_label));
                    } else if (patIdentity.getVerified().toString().equalsIgnoreCase("false")) {
                        verificationFlag.setText(getResources().getString(R.string.invalid_label));
                        verificationColor.setBackground(getResources().getDrawable(R.drawable.rounded_text_bg_red));
                        patIdentity.setIsVerified(getResources().getString(R.string.invalid_label));

                    } else {
                        verificationFlag.setText(getResources().getString(R.string.unverified_label));
                        verificationColor.setBackground(getResources().getDrawable(R.drawable.rounded_text_bg_gray));
                        patIdentity.setIsVerified(getResources().getString(R.string.unverified_label));
                    }
                } else {
                    verificationFlag.setText(getResources().getString(R.string.unverified_label));
                    verificationColor.setBackground(getResources().getDrawable(R.drawable.rounded_text_bg_gray));
                    patIdentity.setIsVerified(getResources().getString(R.string.unverified_label));
                }
                String countryName = "";
                // Looks up the country name in the session user's country map by the identity's
                // country id; a missing map or id leaves it empty, so the shown label starts with
                // a space.
                if (SessionHolder.userData.getCountries() != null && SessionHolder.userData.getCountries().size() > 0) {
                    if (SessionHolder.userData.getCountries().containsKey(patIdentity.getCountry_id())) {
                        CountriesData selCountry = SessionHolder.userData.getCountries().get(patIdentity.getCountry_id());
                        countryName = selCountry.getName();
                    }
                }

                patIdentity.setCountryName(countryName);
                // set the ID type and value texts
                govID.setText(countryName + " " + patIdentity.getName());
                govIDvalue.setText(patIdentity.getValue());
                view.setTag(patIdentity);
                govIdContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the identity from the tapped row's tag rather than the loop
                        // variable, so each row opens its own identity.
                        selectedIdentity = (ProfileIdentity) view.getTag();
                        Intent govIdIntent = new Intent(context, ProViewIdentityActivity.class);
                        govIdIntent.putExtra("govId", selectedIdentity);
                        // Opens the identity screen with request code 106; onResume reloads both
                        // requests when the user comes back.
                        startActivityForResult(govIdIntent, 106);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "Gov id section");
        }
    }

    /**
     * Joins street, city, state, zip code and country, each followed by a space; null parts are
     * skipped and empty ones add only a space. As a side effect it writes that line into
     * addressField. It returns the street followed by a newline, so a null street gives "null\n".
     */
    private String formatAddress(AddressesObj address) {
        StringBuilder formatAddress = new StringBuilder();
        if (address.getStreet() != null) {
            formatAddress.append((address.getStreet().equalsIgnoreCase("") ? "" : address.getStreet()) + " ");
        }
        if (address.getCity() != null) {
            formatAddress.append((address.getCity().equalsIgnoreCase("") ? "" : address.getCity()) + " ");
        }
        if (address.getState() != null) {
            formatAddress.append((address.getState().equalsIgnoreCase("") ? "" : address.getState()) + " ");
        }
        if (address.getZipcode() != null) {
            formatAddress.append((address.getZipcode().equalsIgnoreCase("") ? "" : address.getZipcode()) + " ");
        }
        if (address.getCountry() != null) {
            formatAddress.append((address.getCountry().equalsIgnoreCase("") ? "" : address.getCountry()) + " ");
        }
        addressField.setText(formatAddress.toString());
        String streetLine = address.getStreet() + "\n";
        // Only a street that is exactly three newlines matches here; that case returns the
        // not-specified label and adds nothing to addressList.
        if (streetLine.equalsIgnoreCase("\n\n\n\n")) {
            streetLine = getResources().getString(R.string.not_Specified_label);
        } else {
            addressList.add(streetLine);
            new com.google.gson.Gson().toJson(address);
        }

        return streetLine;
    }
}
