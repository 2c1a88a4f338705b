/*
 * Lets the user build or edit one weekly availability rule, made of a set of weekdays plus a begin
 * and end time from fixed slot lists, and returns it to the caller as the activity result.
 * onCreate reads any existing rule from the intent extras and checks its days. It picks the slot
 * list that matches the slot duration and the device's 12- or 24-hour setting, then preselects the
 * begin time. Choosing a begin time rebuilds the end-time list from the slots after it. Save and
 * Delete both go through saveRule, which puts 24-hour times, days and the rule id in the result
 * and finishes.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AvailabilityRuleActivity extends BaseActivity {

    private Spinner fromTimeSpinner;
    private Spinner toTimeSpinner;
    /**
     * Days checked at save time, in Monday-to-Sunday order; filled only by collectSelectedDays and
     * sent as the result's day list.
     */
    private ArrayList<String> selectedDays = new ArrayList<>();
    /**
     * Day abbreviations passed in for an existing rule; used only to check the matching boxes.
     */
    private ArrayList<String> savedRuleDays;
    private CheckBox mondayCheck;
    private CheckBox tuesdayCheck;
    private CheckBox wednesdayCheck;
    private CheckBox thursdayCheck;
    private CheckBox fridayCheck;
    private CheckBox saturdayCheck;
    private CheckBox sundayCheck;
    private Button deleteButton;
    /**
     * Slot length in minutes from the "duration" extra, 30 if absent; it selects which slot
     * resource backs the spinners.
     */
    int slotDuration;
    /**
     * Every slot string in display format, used to derive the end-time choices that follow the
     * chosen begin.
     */
    String[] timeChoices;
    /**
     * Slots after the current begin time; when empty no end time can follow, and Save is refused.
     */
    List<String> endTimeChoices = new ArrayList<>();
    ArrayAdapter<CharSequence> fromTimeAdapter;
    ArrayAdapter<String> toTimeAdapter;
    Context context;
    /**
     * 0 means no rule id was passed in, so saveRule draws a random one.
     */
    int ruleId = 0;
    /**
     * Current spinner picks in display format; saveRule rewrites them to 24-hour text on 12-hour
     * devices.
     */
    private String beginTime;
    private String endTime;
    /**
     * Begin and end from the intent, converted to display format so they match spinner entries.
     */
    private String initialBeginTime;
    private String initialEndTime;
    /**
     * Mirrors the device's clock setting, read in onCreate; it picks which of the two formats
     * below is used for display.
     */
    boolean is24HourFormat = true;
    /**
     * Locale.US fixes digits and AM/PM markers whatever the device locale, so parsing and
     * formatting round-trip: "14:30" formats to "02:30 PM" and back.
     */
    SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm a", Locale.US);
    final Calendar calendar = Calendar.getInstance();
    private int mHour = calendar.get(Calendar.HOUR_OF_DAY);
    private int mMin = calendar.get(Calendar.MINUTE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability_rule);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        fromTimeSpinner = findViewById(R.id.spnFromTime);
        toTimeSpinner = findViewById(R.id.spnToTime);
        mondayCheck = findViewById(R.id.cbMonday);
        tuesdayCheck = findViewById(R.id.cbTuesday);
        wednesdayCheck = findViewById(R.id.cbWednesday);
        thursdayCheck = findViewById(R.id.cbThursday);
        fridayCheck = findViewById(R.id.cbFriday);
        saturdayCheck = findViewById(R.id.cbSaturday);
        sundayCheck = findViewById(R.id.cbSunday);
        deleteButton = findViewById(R.id.btnDelete);
        // Delete returns the rule with isDelete true, without rereading the checkboxes.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRule(true);
            }
        });
        // The end spinner stays unclickable until a begin time has produced its list.
        toTimeSpinner.setClickable(false);
        Intent intent = getIntent();
        // Day extras mark an existing rule: show Delete and check its saved days; otherwise
        // default to Monday to Friday.
        if(intent.getStringArrayListExtra("availRuleDays")!=null){
            deleteButton.setVisibility(View.VISIBLE);
            savedRuleDays = intent.getStringArrayListExtra("availRuleDays");
            for(int i = 0;i<savedRuleDays.size();i++){
                // Strings that match no case are ignored.
                switch (savedRuleDays.get(i)){
                    case "Mon": mondayCheck.setChecked(true); break;
                    case "Tue": tuesdayCheck.setChecked(true); break;
                    case "Wed": wednesdayCheck.setChecked(true); break;
                    case "Thu": thursdayCheck.setChecked(true); break;
                    case "Fri": fridayCheck.setChecked(true); break;
                    case "Sat": saturdayCheck.setChecked(true); break;
                    case "Sun": sundayCheck.setChecked(true); break;
                }
            }
        }else{
            mondayCheck.setChecked(true);
            tuesdayCheck.setChecked(true);
            wednesdayCheck.setChecked(true);
            thursdayCheck.setChecked(true);
            fridayCheck.setChecked(true);
        }
        is24HourFormat = DateFormat.is24HourFormat(this);

        if (intent.getStringExtra("availRuleBegin")!=null){
            initialBeginTime= intent.getStringExtra("availRuleBegin");
            // Extras hold 24-hour text; on a 12-hour device it is converted so it matches entries
            // such as "02:30 PM". A parse failure leaves the 24-hour text as it is.
            if(!is24HourFormat) {
                try {
                    Date date = timeFormat24h.parse(initialBeginTime);
                    initialBeginTime = timeFormat12h.format(date);
                }catch (ParseException e){e.printStackTrace();}
            }
        }
        if (intent.getStringExtra("availRuleEnd")!=null){
            initialEndTime= intent.getStringExtra("availRuleEnd");
            if(!is24HourFormat) {
                try {
                    Date date = timeFormat24h.parse(initialEndTime);
                    initialEndTime = timeFormat12h.format(date);
                }catch (ParseException e){e.printStackTrace();}
            }
        }
        ruleId = intent.getIntExtra("ruleId",0);
        slotDuration = intent.getIntExtra("duration",30);
        // Only 15, 30, 45 and 60 have slot lists; each branch loads timeChoices and the adapter
        // from the same array, so positions agree.
        if (slotDuration==15) {
            timeChoices = is24HourFormat?getResources().getStringArray(R.array.time_array_15mins_24):getResources().getStringArray(R.array.time_array_15mins);
            fromTimeAdapter = ArrayAdapter.createFromResource(this, is24HourFormat?R.array.time_array_15mins_24:R.array.time_array_15mins, android.R.layout.simple_spinner_item);
        } else if(slotDuration==30) {
            timeChoices = is24HourFormat?getResources().getStringArray(R.array.time_array_30mins_24):getResources().getStringArray(R.array.time_array_30mins);
            fromTimeAdapter = ArrayAdapter.createFromResource(this, is24HourFormat?R.array.time_array_30mins_24:R.array.time_array_30mins, android.R.layout.simple_spinner_item);
        }else if(slotDuration==45) {
            timeChoices = is24HourFormat?getResources().getStringArray(R.array.time_array_45mins_24):getResources().getStringArray(R.array.time_array_45mins);
            fromTimeAdapter = ArrayAdapter.createFromResource(this, is24HourFormat?R.array.time_array_45mins_24:R.array.time_array_45mins, android.R.layout.simple_spinner_item);
        }else if(slotDuration==60) {
            timeChoices = is24HourFormat?getResources().getStringArray(R.array.time_array_hour_24):getResources().getStringArray(R.array.time_array_hour);
            fromTimeAdapter = ArrayAdapter.createFromResource(this, is24HourFormat?R.array.time_array_hour_24:R.array.time_array_hour, android.R.layout.simple_spinner_item);
        }

        fromTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromTimeSpinner.setAdapter(fromTimeAdapter);

        // Preselect the saved begin time, or 09:00 in the current format for a new rule.
        String selectedBegin = initialBeginTime;
        if(selectedBegin!=null){
            fromTimeSpinner.setSelection(fromTimeAdapter.getPosition(selectedBegin));
        }else{
            if(!is24HourFormat) {
                fromTimeSpinner.setSelection(fromTimeAdapter.getPosition("09:00 AM"));
            }else{
                fromTimeSpinner.setSelection(fromTimeAdapter.getPosition("09:00"));
            }
        }

        // The spinner also reports its initial selection, so this runs once after setup and fills
        // the end list before any user action.
        fromTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logWarning("item", (String) parent.getItemAtPosition(position));
                beginTime = (String) parent.getItemAtPosition(position);

                // A fresh list is made rather than clearing the old one, so the adapter built on
                // the old list keeps its own data.
                if(endTimeChoices.size()>0){
                    endTimeChoices = new ArrayList<>();
                }
                // end time choices are the slots that come after the chosen begin time
                int beginTimeResCounter = 0;
                // The counter flips once the begin slot is seen, so only later slots are added:
                // with slots 09:00, 09:30, 10:00 and begin 09:00 the list is 09:30, 10:00. If
                // begin is the last slot, the list stays empty.
                for (String toTimeChoice : timeChoices){
                    if(beginTimeResCounter!=0){
                        endTimeChoices.add(toTimeChoice);
                    }
                    if(toTimeChoice.equals(beginTime)){
                        beginTimeResCounter = 1;
                    }
                }

                // A new adapter is set each time because endTimeChoices may be a new list object.
                toTimeAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,endTimeChoices);
                toTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                toTimeSpinner.setAdapter(toTimeAdapter);
                // The saved end time is reselected on every rebuild; for a new rule the spinner
                // keeps its default first entry.
                if(initialEndTime!=null) {
                    toTimeSpinner.setSelection(toTimeAdapter.getPosition(initialEndTime));
                }
                toTimeAdapter.notifyDataSetChanged();
                toTimeSpinner.setClickable(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        toTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logWarning("item", (String) parent.getItemAtPosition(position));
                // endTime stays null until the end spinner has shown an entry.
                endTime = (String) parent.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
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
        int id = item.getItemId();
        switch (id
        ) {
            // Up just closes; no result is set, so the caller sees RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;

            case R.id.btnSave:
                // collectSelectedDays() rebuilds selectedDays from the checkboxes and reports whether any day
                // is checked. It has to run before saveRule so the result carries the current
                // days.
                if (collectSelectedDays()) {
                    // An empty end list means the begin time is the last slot, so no valid range
                    // exists.
                    if (endTimeChoices.size()>0) {
                        saveRule(false);
                        return true;
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("Alert..!!!");
                        alert.setMessage("Please select a valid time slot.");
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Alert..!!!");
                    alert.setMessage("Please select a day.");
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                // A failed check falls through to the superclass handler.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds selectedDays from the checkboxes in Monday-to-Sunday order, whatever order they
     * were ticked in; returns false when none is checked.
     */
    private boolean collectSelectedDays() {
        selectedDays.clear();
        if(mondayCheck.isChecked()){selectedDays.add("Mon");}
        if(tuesdayCheck.isChecked()){selectedDays.add("Tue");}
        if(wednesdayCheck.isChecked()){selectedDays.add("Wed");}
        if(thursdayCheck.isChecked()){selectedDays.add("Thu");}
        if(fridayCheck.isChecked()){selectedDays.add("Fri");}
        if(saturdayCheck.isChecked()){selectedDays.add("Sat");}
        if(sundayCheck.isChecked()){selectedDays.add("Sun");}
        return selectedDays.size()>0;
    }

    /**
     * Builds the result intent with isDelete, ruleId, the days, and the begin and end times under
     * "beginTime" and "toTime". On a 12-hour device the times go back to 24-hour text, e.g. "02:30
     * PM" becomes "14:30"; a parse failure leaves that time as shown.
     */
    private void saveRule(boolean isDelete) {
        Intent intent = new Intent();
        intent.putExtra("isDelete", isDelete);
        if(ruleId==0){
            // Seeded from the clock; the result may be any int, including a negative one.
            ruleId = new Random(System.currentTimeMillis()).nextInt();
        }
        intent.putExtra("ruleId", ruleId);
        intent.putStringArrayListExtra("availRuleDays", selectedDays);
        if(!is24HourFormat) {
            try {
                Date beginDate = timeFormat12h.parse(beginTime);
                beginTime = timeFormat24h.format(beginDate);
                Date endDate = timeFormat12h.parse(endTime);
                endTime = timeFormat24h.format(endDate);
            } catch (ParseException e) {e.printStackTrace();}
        }
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("toTime", endTime);
        // RESULT_OK is used for both save and delete; isDelete tells them apart.
        setResult(RESULT_OK, intent);
        finish();
    }
}
