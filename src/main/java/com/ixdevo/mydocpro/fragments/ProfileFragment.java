/*
 * Shows a patient's profile screen: a header with the patient's name and avatar above three
 * swipeable tabs for profile, files and case notes. Callers pass the patient's details in through
 * loadPatientArguments, and onResume binds them to the header each time the fragment comes back
 * into view. onCreateView must run first, because it finds the header views that
 * bindPatientDetails writes to and builds the pager and tabs. onDestroy cancels any pending
 * profile request.
 */
package com.ixdevo.mydocpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.tabs.TabLayout;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.adapters.ViewPagerAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProfileApi;
import com.ixdevo.mydocpro.models.ProfileResponse;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ProfileFragment extends androidx.fragment.app.Fragment implements View.OnClickListener{

    private View rootView;
    private Context context;
   	/**
   	 * Drawable id of the fallback avatar, reset to 0 on each bind and then set to the female or
   	 * male image.
   	 */
   	int avatarResId;
   	/**
   	 * Filled by loadPatientArguments and read by bindPatientDetails; all stay null until arguments
   	 * are loaded.
   	 */
   	public String mPatAvatar, mPatName, gender;
    public boolean mPatimgAvailable;
    private RoundedImageView profileImageImageView;
   	private Retrofit retrofit;
    private RetrofitClient apiClientFactory;
   	Call<ProfileResponse> profileCall;

    ViewPager viewPager;
    TabLayout tabLayout;
    TextView profileTab, filesTab, caseNotesTab;
    TextView nameTextView;

    /**
     * Replaces the labels of tabs 0 to 2 with inflated TextViews showing text and an icon on top.
     * It must run after setupWithViewPager has created the tabs from the adapter, since getTabAt
     * returns null for an index that has no tab.
     */
    private void addCustomTabs()  {
       profileTab =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_custom_tab, null);
       profileTab.setText(getResources().getString(R.string.profile_caps_label));
       profileTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_selected, 0,0);
       tabLayout.getTabAt(0).setCustomView(profileTab);

       filesTab =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_custom_tab, null);
       filesTab.setText(getResources().getString(R.string.emc_files_label));
       filesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emcimage,0, 0);
       tabLayout.getTabAt(1).setCustomView(filesTab);

       caseNotesTab =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_custom_tab, null);
       caseNotesTab.setText(getResources().getString(R.string.case_note_label));
       caseNotesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.casenotedoc,0, 0);
       tabLayout.getTabAt(2).setCustomView(caseNotesTab);
    }

    public ProfileFragment(){}
    /**
     * The adapter is set before setupWithViewPager so the three tabs are created from its pages;
     * the custom tab views are added only after that.
     */
    private void initViews() {
        viewPager=rootView. findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout=rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        addCustomTabs();
    }

    
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a profile request held in profileCall when the fragment is destroyed, unless it
        // was already cancelled.
        if (profileCall!=null && !profileCall.isCanceled()) {
            profileCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on every resume, so details loaded while the fragment was paused are shown when
        // it returns.
        bindPatientDetails();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_me_new, container, false);
        context = getContext();

        apiClientFactory = new RetrofitClient();
        retrofit = apiClientFactory.getRetrofit();

        iProfileApi profileApi = retrofit.create(iProfileApi.class);
        profileImageImageView = rootView.findViewById(R.id.profile_image_view);

        nameTextView =rootView.findViewById(R.id.txtPatName);
		TextView txtDateOfBirth = rootView.findViewById(R.id.txtDateofBirth);

        initViews();

        return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
		
	}

    @Override
    public void onClick(View v) {
    }

    /**
     * With an image available, the avatar URL is loaded with a progress placeholder, fitted and
     * center-cropped to the view. Otherwise a gender of "Female" or "FEMALE" picks patient_f,
     * while null, "male" or any other value picks patient_m. nameTextView is only set in
     * onCreateView, so this must not run before it.
     */
    public void bindPatientDetails() {
        avatarResId = 0;
        //check if Patient has image!!
        nameTextView.setText(mPatName);
        if(mPatimgAvailable) {
            RequestCreator patientAvatarRequestCreator = Picasso.with(context)
                                                        .load(mPatAvatar)
                                                        .placeholder(R.drawable.progress)
                                                        .fit()
                                                        .centerCrop();
            patientAvatarRequestCreator.priority(Picasso.Priority.HIGH);
            patientAvatarRequestCreator.into(profileImageImageView);
        } else {
            if(gender != null && gender.equalsIgnoreCase("female")) {
                avatarResId = R.drawable.patient_f;
            }else {
                avatarResId = R.drawable.patient_m;
            }
            RequestCreator avatarRequest = Picasso.with(context)
                    .load(avatarResId);
            avatarRequest.placeholder(avatarResId);
            avatarRequest.priority(Picasso.Priority.HIGH);
            avatarRequest.into(profileImageImageView);
        }
    }

    /**
     * Keys missing from the bundle give null strings and false for mPatimgAvailable, which leads
     * bindPatientDetails to the default avatar.
     */
    public void loadPatientArguments(Bundle bundle) {
        bundle.getInt("mPatId", -1);
        mPatAvatar = bundle.getString("mPatAvatar");
        mPatName = bundle.getString("mPatName");
        gender =bundle.getString("mGender");
        mPatimgAvailable = bundle.getBoolean("mPatimgAvailable");
    }

    /**
     * Page order must match tab indices 0, 1 and 2 in addCustomTabs. The child fragment manager is
     * used because these pages live inside this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PatientProfileFragment(), "PROFILE");
        adapter.addFragment(new EmcFragment(), "FILES");
        adapter.addFragment(new CaseNoteFragment(), "CASE NOTES");
        viewPager.setAdapter(adapter);
    }


}
