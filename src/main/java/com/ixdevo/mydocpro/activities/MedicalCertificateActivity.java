/*
 * Builds an electronic medical certificate for the patient of a chat episode and then sends it on.
 * The launching intent gives the group, the episode and a list of participants, and the doctor and
 * patient are picked from that list by id substring and shown. A spinner of 0 to 100 days and two
 * date pickers share the start and end fields. Picking a start date or a day count recomputes the
 * end date in updateEndDate, while picking an end date moves the spinner, which recomputes it in
 * turn. Submitting chains two calls, create then send, under one progress dialog, and a successful
 * send finishes with RESULT_OK.
 */
package com.ixdevo.mydocpro.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEMCApi;
import com.ixdevo.mydocpro.databinding.ActivityMedicalCertificateBinding;
import com.ixdevo.mydocpro.models.CreateEMCResponse;
import com.ixdevo.mydocpro.models.EMedicalCertificate;
import com.ixdevo.mydocpro.models.Professional;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MedicalCertificateActivity extends BaseActivity {
    public ActivityMedicalCertificateBinding binding;

    /**
     * patientId and doctorId come from parseEpisodeId on the participant ids; they stay 0 when no
     * matching participant is in the list.
     */
    private int groupId, patientId, doctorId;
    private String episodeId, patName, patAvatar, docAvatar;
    private String docChatId, issueDate,docName,patChatId, startDate, endDate;
    private RetrofitClient apiClient;
    private iEMCApi emcApi;
    private Intent intent;
    private List<Professional> professionals;
    private ProgressDialog progressDialog;
    private Retrofit retrofit;
    private Context context;
    /**
     * Spinner position, which equals the number of days of leave; 0 means no date range.
     */
    int selectedPosition;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Holds the strings "0" to "100", filled in onCreate, so position n shows n days.
     */
    private ArrayList<String> spinnerItems = new ArrayList<>();
    /**
     * Starts as now; selectStartDate resets it to the picked start and updateEndDate then advances
     * it, so after a start pick it holds the end date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set to the start date only in selectEndDate; updateEndDate uses it as a lower bound.
     */
    final Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Format of every date shown and sent.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Kept as plain ints (month 0-based, as in Calendar) so the pickers open at the current values
     * and the calendars can be rebuilt from them.
     */
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;


    /**
     * Issue, start and end dates all become today, both as picker ints and as formatted strings;
     * onCreate calls it before the spinner listener is attached.
     */
    private void setDatesToToday() {
        startYear = endYear = calendar.get(Calendar.YEAR);
        startMonth = endMonth = calendar.get(Calendar.MONTH);
        startDay = endDay = calendar.get(Calendar.DAY_OF_MONTH);
        binding.startDateText.setText(dateFormat.format(calendar.getTime()));
        binding.endDateText.setText(dateFormat.format(calendar.getTime()));
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());
        issueDate = dateFormat.format(calendar.getTime());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EMedicalCertificate emc=new EMedicalCertificate();
        // The layout is bound to a new, empty EMedicalCertificate.
        binding= DataBindingUtil.setContentView(this, R.layout.activity_medical_certificate);
        binding.setCertificate(emc);

        Toolbar toolbar=binding.toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Medical Certificate");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        //Get intent data
        intent = getIntent();
        if (intent != null) {
            // groupId falls back to 0 when the extra is missing.
            groupId = intent.getIntExtra("groupId", 0);
            episodeId = intent.getStringExtra("episodeId");
            // The participant list that the loop at the end of onCreate reads.
            professionals = intent.getParcelableArrayListExtra("userdata");

        }
        // 101 entries, so the spinner offers 0 to 100 days.
        for (int i = 0; i <=100; i++)
            spinnerItems.add(String.valueOf(i));

        apiClient = new RetrofitClient();
        //get client & retrofitInstance
        retrofit = apiClient.getRetrofit();

        //Create an apiInterface instance
        emcApi = retrofit.create(iEMCApi.class);


        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);

        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        binding.daysSpinner.setAdapter(spinnerAdapter);

        setDatesToToday();
        // Every change of day count recomputes the end date from the stored start date.
        binding.daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Zero days means no date range. The layout is hidden, and submitMedicalCertificate() leaves
                // start_date and end_date out of the request.
                if (position == 0) {
                    binding.dateLayout.setVisibility(android.view.View.GONE);
                } else {
                    binding.dateLayout.setVisibility(android.view.View.VISIBLE);
                }
                selectedPosition = position;
                // updateEndDate moves the calendar it is given, so a fresh instance, set to the
                // start date, keeps the field calendar untouched.
                Calendar calendar = Calendar.getInstance();
                calendar.set(startYear, startMonth, startDay);
                updateEndDate(selectedPosition, calendar);



            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //iterate the users
        for(Professional user : professionals) {
            //if user is doctor
            if(user.getId().contains("doctor_")){
                // If more than one participant matches a prefix, the last one wins for the name,
                // avatar and ids.
                docChatId=user.getId();
                doctorId=parseEpisodeId(docChatId);
                //get doc profile
                docName=user.getName();
                binding.doctorName.setText(docName);
                //set doc avatar
                docAvatar=user.getAvatar();
                // Picasso loads the avatar asynchronously, showing the placeholder until then and
                // scaling the image to the view.
                RequestCreator creator = Picasso.with(this).load(docAvatar);
                creator.placeholder(R.drawable.doctor_m);
                creator.fit();
                creator.priority(Picasso.Priority.HIGH);
                creator.into(binding.doctorAvatar);

            }
            else if(user.getId().contains("patient_")){

                patChatId=user.getId();
                // patientId is sent as patient_id when the certificate is submitted.
                patientId=parseEpisodeId(patChatId);
                patName=user.getName();
                //set patient name
                binding.patientName.setText(patName);
                //setup avatar
                patAvatar=user.getAvatar();
                RequestCreator creator = Picasso.with(this).load(patAvatar);
                creator.placeholder(R.drawable.patient_m);
                creator.fit();
                creator.priority(Picasso.Priority.HIGH);
                creator.into(binding.patientAvatar);
            }
        }




    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_check supplies the check_item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_check, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            // The check item submits the certificate through submitMedicalCertificate().
            case R.id.check_item:
                submitMedicalCertificate();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends patient, group, reason and issue date, plus the range when a day count is chosen, to
     * createEMC. If the reply succeeds, the new certificate id and the episode go to sendEmc.
     * Otherwise the server's error messages are shown.
     */
    public void submitMedicalCertificate() {
        // The dialog stays up across both calls; it is dismissed on failure, on an error code or
        // by sendEmc on success.
        progressDialog = ProgressDialog.show(context, "",
                "Sending eMC...", false);
        progressDialog.setCancelable(true);
        HashMap<String, Object> reqBody = new HashMap<>();
        reqBody.put("patient_id",patientId);
        reqBody.put( "group_id",groupId);
        reqBody.put("reason",binding.reasonInput.getText().toString());
        reqBody.put("issue_date",issueDate);
        if (selectedPosition != 0) {
            reqBody.put("start_date",startDate);
            reqBody.put("end_date",endDate);
        }

        // enqueue runs the request in the background, and Retrofit delivers the callbacks on the
        // main thread, so they may touch views.
        Call<CreateEMCResponse> call = emcApi.createEMC(reqBody);

        call.enqueue(new Callback<CreateEMCResponse>() {
            @Override
            public void onFailure(Call<CreateEMCResponse> call, Throwable t) {
                if (progressDialog!= null && progressDialog.isShowing())
                    progressDialog.dismiss();

                t.getCause();
            }

            @Override
            public void onResponse(Call<CreateEMCResponse> call, Response<CreateEMCResponse> response) {


                if (response.code() == 200) {
                    LogUtils.logDebug("MedicalCertificate", "responsedata: " + response);
                    CreateEMCResponse resp= response.body();
                    // The create reply's data id is the certificate id that the send call needs.
                    if(resp.isSuccess()) {
                        HashMap<String, Object> reqBody = new HashMap<>();
                        reqBody.put("emc",resp.data.getId());
                        // episodeId must be a decimal integer string; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        reqBody.put("episode_id",Integer.valueOf(episodeId));
                        sendEmc(resp.data.getId(),reqBody);
                    }
                }
                else {
                    if (progressDialog!= null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {
                        // The error body is read as JSON with a "message" string and an "errors"
                        // object whose values are strings.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        LogUtils.logVerbose("Get Doctor Profile",jObjError.getString("message"));
                        JSONObject errors=(JSONObject)jObjError.get("errors");
                        StringBuilder builder=new StringBuilder();
                        JSONArray errKeys=errors.names();
                        // Each field's message goes on its own line; for example errors
                        // {"reason":"required"} gives "required" followed by a line separator.
                        for(int i=0;i<errKeys.length();i++) {
                            if ((errors.get((String) errKeys.get(i))!=null)) {
                                builder.append((String) errors.get((String) errKeys.get(i)) +System.lineSeparator());

                            }
                        }
                        AlertUtils.showAlert(jObjError.getString("message"), builder.toString(), context);
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    /**
     * Opens at the current end date. A picked date is turned into a day count from the start date
     * and selected in the spinner, so the end date itself is set by the spinner listener.
     */
    public void selectEndDate(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                startCalendar.set(startYear, startMonth, startDay);
                endCalendar.set(y, m, d);

                long start = startCalendar.getTime().getTime();
                long end = endCalendar.getTime().getTime();
                // Whole days, rounded. Both calendars keep the current time of day, so only the
                // date part counts, and a daylight-saving change does not cost a day. Example:
                // 345,600,000 ms / 86,400,000 = 4, which selects position 5, since the start day
                // counts as day one.
                long diff = Math.round((end - start) / (1000.0 * 60 * 60 * 24));
                if (diff > 0) {
                    binding.endDateText.setTextColor(getResources().getColor(R.color.black));
                    // Example: a start on the 10th and an end on the 14th give diff 4 and position
                    // 5, and the listener then sets the end back to the 14th.
                    binding.daysSpinner.setSelection((int) diff + 1);

                }
            }
        }, endYear, endMonth, endDay);
        // No date before today can be picked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }
    /**
     * Stores the picked start as ints and text, then moves the end date so the chosen day count
     * still holds.
     */
    public void selectStartDate(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                calendar.set(y, m, d);
                startYear = y;
                startMonth = m;
                startDay = d;
                startDate = dateFormat.format(calendar.getTime());
                binding.startDateText.setText(startDate);
                // The field calendar is passed, so updateEndDate advances it from the start to the
                // end date.
                updateEndDate(selectedPosition, calendar);


            }
        }, startYear, startMonth, startDay);
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * The extras come from the participant loop in onCreate; without a doctor participant they are
     * null or 0.
     */
    public void showDocProfile (View view) {
        Intent i = new Intent(context, DoctorProfileActivity.class);
        i.putExtra("docChatId", docChatId);
        i.putExtra("docId",doctorId );
        i.putExtra("docAvatar", docAvatar);
        i.putExtra("docName", docName);
        startActivity(i);
    }

    /**
     * As with the doctor, the extras stay null or 0 without a patient participant.
     */
    public void showPatProfile (View view) {
        Intent i = new Intent(context, PatientProfileActivity.class);
        i.putExtra("patChatId", patChatId);
        i.putExtra("patId",patientId );
        i.putExtra("patAvatar", patAvatar);
        i.putExtra("patName", patName);
        startActivity(i);

    }
    /**
     * Adds one day less than the count to the given calendar. Example: a start on the 10th with
     * position 5 gives the 14th, and positions 0 and 1 both give the start day. When the given
     * calendar is before startCalendar, startCalendar itself is advanced and used.
     */
    private void updateEndDate(int selectedPosition, Calendar calendar) {
        if (calendar.before(startCalendar)) {
            calendar = startCalendar;
        }
        // the start day counts as the first day of leave
        calendar.add(calendar.DATE, selectedPosition > 0 ? selectedPosition - 1 : selectedPosition);
        binding.endDateText.setText(dateFormat.format(calendar.getTime()));
        // The end ints let the end-date picker open at this date.
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        endDate = dateFormat.format(calendar.getTime());
    }

    /**
     * Second step: posts the certificate id and episode id to the send endpoint for that
     * certificate. On success it closes the dialog and finishes with RESULT_OK so the caller can
     * react.
     */
    private void sendEmc(int emcId, HashMap<String, Object> reqBody) {
        Call<CreateEMCResponse> call = emcApi.sendEMC(emcId,reqBody);

        call.enqueue(new Callback<CreateEMCResponse>() {
            @Override
            public void onFailure(Call<CreateEMCResponse> call, Throwable t) {
                if (progressDialog!= null && progressDialog.isShowing())
                    progressDialog.dismiss();

                t.getCause();
            }

            @Override
            public void onResponse(Call<CreateEMCResponse> call, Response<CreateEMCResponse> response) {


                if (response.code() == 200) {
                    LogUtils.logDebug("MedicalCertificate", "responsedata: " + response);
                    CreateEMCResponse resp= response.body();
                    if(resp.isSuccess()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();

                    }
                }
               else {
                    if (progressDialog!= null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {
                        // Only the top-level "message" is shown here; the "errors" object is not
                        // read.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        LogUtils.logVerbose("Get Doctor Profile",jObjError.getString("message"));
                        Toast.makeText(context, jObjError.getString("message"), Toast.LENGTH_LONG).show();


                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

}
