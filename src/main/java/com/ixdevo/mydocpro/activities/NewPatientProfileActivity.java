/*
 * Hosts a ProfileFragment for one patient and passes it the patient id, name, avatar, gender and
 * image flag taken from the launching intent. The same arguments bundle goes to the fragment and
 * is returned by getFragmentArgs(). When a result with RESULT_OK and data arrives here, its
 * "SelectJID" value is handed to this activity's caller and the activity closes.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.ProfileFragment;

public class NewPatientProfileActivity extends BaseActivity {
    private int patId;
    private String patName, patAvatar,gender;
    Fragment fragment ;
    private boolean patImgAvailable;
    Bundle fragmentArgs;
    private Toolbar toolbar;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK or carry no data are ignored, and the screen stays open.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Intent profileIntent = new Intent();
                profileIntent.putExtra("SelectJID", data.getStringExtra("SelectJID"));
                setResult(RESULT_OK, profileIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_patient_profile);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Edit Height");
        // patId is -1 when the extra is absent; the fragment keys below carry an "m" prefix.
        patId = getIntent().getIntExtra("patId", -1);
        patAvatar = getIntent().getStringExtra("patAvatar");
        patName = getIntent().getStringExtra("patName");
        gender= getIntent().getStringExtra("gender");
        patImgAvailable = getIntent().getBooleanExtra("mPatimgAvailable", false);


        // Kept in a field so that getFragmentArgs() can return the same bundle given to the fragment.
        fragmentArgs = new Bundle();
        fragmentArgs.putInt("mPatId", patId);
        fragmentArgs.putString("mPatAvatar", patAvatar);
        fragmentArgs.putString("mPatName", patName);
        fragmentArgs.putString("mGender", gender);



        fragmentArgs.putBoolean("mPatimgAvailable", patImgAvailable);


        // On recreation the fragment manager restores the added fragment itself, so one is added
        // only on first creation, and the tag lookup keeps it from being added twice; the fragment
        // field then stays null.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragment = fragmentManager.findFragmentByTag("myFragmentTag");
            if (fragment == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new ProfileFragment();
                ((ProfileFragment) fragment).loadPatientArguments(fragmentArgs);
                fragmentTransaction.add(R.id.main_fragment, fragment, "myFragmentTag");
                fragmentTransaction.commit();

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    public Bundle getFragmentArgs() {
        return fragmentArgs;

    }

}
