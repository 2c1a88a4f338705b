/*
 * Builds a menu screen inside ProfessionalEpisodeActivity, sets that host's title and spinner
 * mode, and routes every row's click through one onClick switch. A row either starts another
 * activity through its static launch helper, opens a web page through AppHelper.openWebView with a
 * localized title, or asks the host to log out. The host is cast to ProfessionalEpisodeActivity in
 * onCreateView() and in onClick, so attaching this fragment to any other activity type throws a
 * ClassCastException.
 */
package com.ixdevo.mydocpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.ChangePasswordActivity;
import com.ixdevo.mydocpro.activities.DoctorProfileActivity;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.activities.VideoConsultHoursActivity;
import com.ixdevo.mydocpro.utils.AppHelper;

/**
 * Menu screen whose rows each open an activity or a web page. This fragment is the single click
 * listener for every row, so each id wired in onCreateView() needs a matching case in onClick.
 */
public class ProMoreFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * The row views are looked up in onCreateView() and kept so this fragment can be set as their
     * listener. If an id is missing from fragment_pro_more, findViewById returns null and the
     * setOnClickListener call that follows throws.
     */
    LinearLayout profileButton;

    LinearLayout policyButton;

    LinearLayout videoHoursButton;

    LinearLayout termsButton;

    TextView logoutButton;

    LinearLayout supportButton;

    LinearLayout changePasswordButton;

    /**
     * Shows the app_version label followed by a version string written into the code here, not one
     * read from the build.
     */
    TextView versionText;

    @Override
    public void onDetach() {
        super.onDetach();
    }
    public ProMoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_pro_more, container, false);
        ((ProfessionalEpisodeActivity)getActivity()).setTitleText("More");
        ((ProfessionalEpisodeActivity)getActivity()).updateSpinnerForFragment("ProMoreFragment");
        profileButton = view.findViewById(R.id.btnProfile);
        profileButton.setOnClickListener(this);

        videoHoursButton = view.findViewById(R.id.btnVideoHours);
        videoHoursButton.setOnClickListener(this);

        changePasswordButton = view.findViewById(R.id.btnChangePassword);
        changePasswordButton.setOnClickListener(this);

        policyButton = view.findViewById(R.id.btnPolicy);
        policyButton.setOnClickListener(this);

        termsButton = view.findViewById(R.id.btnterms);
        termsButton.setOnClickListener(this);

        supportButton = view.findViewById(R.id.btnSupport);
        supportButton.setOnClickListener(this);

        logoutButton = view.findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(this);

        versionText = view.findViewById(R.id.txtAppVersion);
        versionText.setText(getResources().getString(R.string.app_version) + " 4.2.45");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

        // setHasOptionsMenu(true) makes the host call onCreateOptionsMenu, which adds no items of
        // its own in this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Logout is left to the host activity, and this fragment does no clean-up of its own.
            case R.id.btnLogout:
                ((ProfessionalEpisodeActivity)getActivity()).requestLogout();
                break;
            case R.id.btnProfile:
                // The launch helpers receive getActivity() cast to androidx.appcompat.app.AppCompatActivity, so the host
                // must be that type as well as ProfessionalEpisodeActivity.
                DoctorProfileActivity.start((androidx.appcompat.app.AppCompatActivity) getActivity());
                break;

            case R.id.btnSupport:
                // Each web row passes the host, a fixed page address, a localized title string and
                // an empty last argument. The three web cases differ only in their address and
                // title resource.
                AppHelper.openWebView(getActivity(), "https://support.clinic.example/", getActivity().getResources().getString(R.string.mydoc_help), "");
                break;

            case R.id.btnPolicy:
                AppHelper.openWebView(getActivity(), "https://clinic.example/privacy-policy/", getActivity().getResources().getString(R.string.privacy_policy), "");
                break;
            case R.id.btnterms:
                AppHelper.openWebView(getActivity(), "https://clinic.example/terms-and-conditions/", getActivity().getResources().getString(R.string.terms_of_use), "");
                break;
            case R.id.btnChangePassword:
                ChangePasswordActivity.launch((androidx.appcompat.app.AppCompatActivity) getActivity());
                break;
            case R.id.btnVideoHours:
                VideoConsultHoursActivity.launch((androidx.appcompat.app.AppCompatActivity) getActivity());
                break;
        }
    }

    /**
     * Only calls the superclass, so the menu shows whatever the host or other fragments inflate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
