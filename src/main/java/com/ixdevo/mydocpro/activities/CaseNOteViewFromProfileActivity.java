/*
 * Shows a read-only case note for one consultation, filling checkboxes, text fields, a diagnosis
 * list and a participant list from server data. onCreate reads an episode id, a patient id and a
 * same-doctor flag from the intent extras, then takes one of two paths. With the flag set, it
 * fetches the episode's details and builds the participants from the cached group-chat members of
 * that episode. Otherwise it fetches the patient's profile and looks for the received case note
 * whose episode id matches. Both paths read the last revision of the case note and resolve
 * participants against the application's cached user groups into the shared professionals list,
 * which showParticipants turns into clickable rows.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEpisodeApi;
import com.ixdevo.mydocpro.api.iPatientProfileApi;
import com.ixdevo.mydocpro.models.EpisodeDetails;
import com.ixdevo.mydocpro.models.ICDCodeData;
import com.ixdevo.mydocpro.models.Icd10Code;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.PatientProfileResponse;
import com.ixdevo.mydocpro.models.Professional;
import com.ixdevo.mydocpro.models.Revision;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CaseNOteViewFromProfileActivity extends BaseActivity {

	/**
	 * Set to the activity itself in onCreate; the progress dialog helpers receive it cast to
	 * AppCompatActivity.
	 */
	private Context context;
	private TextView consultedOnLabel, consultedOn, gotoConsultButton,
			privateNotesPat, postConsultNotesPat, followupEdit,
			consultedForText, diagnosisText, participantsIdText,
			presentingComplaint, consultDateText;

	private ScrollView scrollView;
	private iEpisodeApi episodeApi;
	private RetrofitClient apiClient;
	private Retrofit retrofit;
	private iPatientProfileApi patientProfileApi;
	private EpisodeDetails episodeDetails;

	private CheckBox visitAdviceBox, aeAdviceBox, specialistAdviceBox,
			referWithinMyDocBox, alliedProfBox, prescriptionBox, medicalCertBox;

	private EditText specialistReferEdit, alliedReferEdit, mydocReferEdit;

	private LinearLayout participantsLayout, aeAdviceLayout, gpAdviceLayout,
			referredSpecialistLayout, referredAlliedLayout,
			referredMydocLayout, emcIssuedLayout;

	/**
	 * Replaced on each load with the codes built from the shown revision's ICD-10 entries.
	 */
	List<ICDCodeData> icdCodes;
	MyDocProApplication app;
	/**
	 * Both come from the extras; a missing key reads as 0, and without any extras both stay 0.
	 */
	private int episodeId, patientId;
	/**
	 * Created only in onCreate, so every addExactMembers or addMatchingMembers call appends to the
	 * entries already there rather than replacing them.
	 */
	private List<Professional> professionals;
	private RelativeLayout rootView;
	ProgressBar progressBar;
	/**
	 * Recreated by each loadParticipants call; holds the chat members that have an entry in
	 * userGroupsById, without duplicates.
	 */
	private List<String> memberIds = new ArrayList<String>();

	/**
	 * Chooses between the episode and the patient-profile load path, and whether the go-to-consult
	 * button starts visible.
	 */
	private boolean fromSameDoctor = false;

	private String logTag = CaseNOteViewFromProfileActivity.class
			.getCanonicalName();

	/**
	 * Stays empty unless the episode response has a body; goToConsult hands it back to the caller
	 * as SelectJID.
	 */
	private String chatIdUsername = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_note_view_from_profile);
		context = this;
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.case_note_label);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		app = (MyDocProApplication) getApplication();

		// Both API interfaces are created from this one Retrofit instance.
		apiClient = new RetrofitClient();
		retrofit = apiClient.getRetrofit();
		patientProfileApi = retrofit.create(iPatientProfileApi.class);
		episodeApi = retrofit.create(iEpisodeApi.class);

		consultedOnLabel = findViewById(R.id.txtConsultedOnLabel);
		consultedOn = findViewById(R.id.txtConsultedOn);
		privateNotesPat = findViewById(R.id.txtprivate_notes_pat);
		postConsultNotesPat = findViewById(R.id.txtpost_consult_notes_pat);
		progressBar = findViewById(R.id.pbEditProfile);
		scrollView = findViewById(R.id.svEditGroup);
		gotoConsultButton = findViewById(R.id.gotoConsult);
		followupEdit = findViewById(R.id.txtFollowup);
		consultedForText = findViewById(R.id.txt_consulted_for);
		diagnosisText = findViewById(R.id.txtSelectDiagnosis);
		participantsIdText = findViewById(R.id.txt_participantsid);
		presentingComplaint = findViewById(R.id.txt_prstng_complaint);
		consultDateText = findViewById(R.id.txt_dateof_consul);

		alliedProfBox = findViewById(R.id.cballiedProf);
		visitAdviceBox = findViewById(R.id.cbVisitlAdvice);
		aeAdviceBox = findViewById(R.id.cbAEAdvice);
		specialistAdviceBox = findViewById(R.id.cbSpecialistAdvice);
		referWithinMyDocBox = findViewById(R.id.cbReferWithinMyDoc);
		prescriptionBox = findViewById(R.id.cbPresIssued);
		medicalCertBox = findViewById(R.id.cdMCissued);

		mydocReferEdit = findViewById(R.id.etReferedWithinMyDoc);
		alliedReferEdit = findViewById(R.id.etReferedToAlliedPro);
		specialistReferEdit = findViewById(R.id.etReferedTospl);

		aeAdviceLayout = findViewById(R.id.ll_aeadvice_layout);
		gpAdviceLayout = findViewById(R.id.ll_gpadvice_layout);
		referredSpecialistLayout = findViewById(R.id.ll_refered_spl_layout);
		referredAlliedLayout = findViewById(R.id.ll_referedprof_spl_layout);
		referredMydocLayout = findViewById(R.id.ll_referedmydoc_layout);
		LinearLayout prescriptionLayout = findViewById(R.id.ll_prescissued_layout);
		emcIssuedLayout = findViewById(R.id.ll_emcissued_layout);
		rootView = findViewById(R.id.RootView);
		// The content stays hidden until either request gets a response; both onResponse callbacks
		// show it, while onFailure leaves it hidden.
		rootView.setVisibility(View.GONE);
		consultedOn.setVisibility(View.VISIBLE);
		consultedOnLabel.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		professionals = new ArrayList<>();

		// Without extras, both ids stay 0 and fromSameDoctor stays false, so the patient-profile
		// path runs with patient id 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			episodeId = Integer.valueOf(bundle.getInt("episodeid"));
			patientId = Integer.valueOf(bundle.getInt("patid"));
			fromSameDoctor = Boolean.valueOf(bundle
					.getBoolean("isfromsamedoctor"));
		}

		// Only the same-doctor path fills chatIdUsername, which the go-to-consult button needs, so
		// the button is shown only there.
		if (fromSameDoctor) {
			gotoConsultButton.setVisibility(View.VISIBLE);
			loadEpisodeCaseNote(episodeId);
		} else {
			gotoConsultButton.setVisibility(View.GONE);
			loadPatientCaseNote(patientId);
		}
	}

	/**
	 * Returns RESULT_OK with "caseNote" under "from" and the episode's chat id under "SelectJID",
	 * then closes; the chat id is empty if the episode response had no body.
	 */
	public void goToConsult(View view) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("from", "caseNote");
		resultIntent.putExtra("SelectJID", chatIdUsername);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * The up arrow closes the screen; true is returned for every item, so none reaches the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	// Skips the first character, cuts at "@" and reads the second "_"-separated part as a number.
	private int parseNumericId(String chatIdUsername) {
		// Example: "patient_42@chat" becomes "atient_42", which splits into ["atient", "42"] and
		// yields 42. With no "@", substring throws; with fewer than two parts, get(1) throws; a
		// non-numeric part makes valueOf throw.
		String source = chatIdUsername.substring(1,
				chatIdUsername.indexOf("@"));
		List<String> list = new ArrayList<>(Arrays.asList(source.split("_")));
		return Integer.valueOf(list.get(1));
	}

	/**
	 * Shows a progress dialog, which every branch of both callbacks dismisses. The episode is
	 * fetched through a path relative to the Retrofit base URL.
	 */
	private void loadEpisodeCaseNote(int episodeId) {
		AppHelper.showProgressDialog((AppCompatActivity) context);
		// Episode 57 gives the path "api/v2/accounts/episodes/57".
		String url = "api/v2/accounts/episodes/"
				+ episodeId;
		Call<EpisodeDetails> episodeCall = episodeApi.getEpisodeDetails(url);

		episodeCall.enqueue(new Callback<EpisodeDetails>() {

			@Override
			public void onFailure(Call<EpisodeDetails> call, Throwable t) {
				LogUtils.logVerbose(logTag,
						"availRule " + t.getCause());
				AppHelper.dismissProgressDialog((AppCompatActivity) context);
			}

			@Override
			public void onResponse(Call<EpisodeDetails> call,
					Response<EpisodeDetails> response) {

				String resCall = response.raw().request().toString();
				rootView.setVisibility(View.VISIBLE);
				LogUtils.logVerbose("url", resCall);
				new GsonBuilder().create();
				// chatIdUsername is taken before the success check, so it is kept even when the
				// server reports failure, as long as a body arrived.
				episodeDetails = response.body();
				if (episodeDetails != null) {
					chatIdUsername = episodeDetails.getData().getChat_id_username();
				}

				// Only a parsed body with a true success flag is displayed; anything else falls to
				// the error-message branch.
				if (episodeDetails != null && episodeDetails.getSuccess()) {

					AppHelper.dismissProgressDialog((AppCompatActivity) context);
					// The participants come from the cached group for this chat handle, not from
					// the response itself.
					loadParticipants(episodeDetails.getData()
							.getChat_id_username());

					// The boxes are only ever ticked here, never cleared. They are made
					// unclickable but stay enabled, so they look active while the user cannot
					// toggle them.
					if (episodeDetails.getData().getPrescription() == true) {
						prescriptionBox.setChecked(true);
						prescriptionBox.setClickable(false);
						prescriptionBox.setEnabled(true);
					}

					if (episodeDetails.getData().getMedical_certificate() == true) {
						medicalCertBox.setChecked(true);
						medicalCertBox.setClickable(false);
						medicalCertBox.setEnabled(true);
					}

					// formatConsultDate returns an empty string if the date cannot be formatted,
					// including when it is null.
					consultDateText.setText(formatConsultDate(episodeDetails
							.getData().getConsultation_date()));

					// An empty revision list gives lastIndex -1, which skips the whole block so
					// the fields keep their layout defaults. With three revisions, index 2, the
					// last in the list, is shown.
					if (episodeDetails.getData().getCase_notes() != null) {
						int lastIndex = episodeDetails.getData()
								.getCase_notes().getRevisions().size() - 1;
						if (lastIndex >= 0) {
							Revision revision = episodeDetails.getData()
									.getCase_notes().getRevisions()
									.get(lastIndex);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MMM dd, yyy 'at' h:mm a");
							// Shows the creation time of the case note itself, not that of the
							// chosen revision.
							consultedOn.setText(sdf.format(
									episodeDetails.getData().getCase_notes()
											.getCreated_at()).toString());
							consultedOn.setVisibility(View.VISIBLE);
							consultedOnLabel.setVisibility(View.VISIBLE);

							privateNotesPat.setText(revision.getPro_note());
							postConsultNotesPat.setText(revision
									.getPatient_note());

							if (revision.getGp_visit() == 1)
								visitAdviceBox.setChecked(true);

							if (revision.getAe_visit() == 1) {
								aeAdviceBox.setChecked(true);
							}

							// Referral values can arrive as Integer or String. Any Integer ticks
							// the box; a non-empty String ticks it and shows the text; an empty
							// String ticks it but hides the text field. Any other runtime type
							// leaves the box as it was.
							if (revision.getSpecialist_referred() != null)
								if (revision.getSpecialist_referred().getClass() == Integer.class) {
									specialistAdviceBox.setChecked(true);

								} else if (revision.getSpecialist_referred()
										.getClass() == String.class) {
									if ((!(revision.getSpecialist_referred()
											.toString()
											.equalsIgnoreCase("")))) {
										specialistAdviceBox.setChecked(true);
										specialistReferEdit
												.setVisibility(View.VISIBLE);
										specialistReferEdit
												.setText(revision
														.getSpecialist_referred()
														.toString());
									} else {
										specialistAdviceBox.setChecked(true);
										specialistReferEdit
												.setVisibility(View.GONE);
									}
								}

							// Same Integer and String rules as the specialist referral, applied to
							// the allied-health box and field.
							if (revision.getAllied_health_referred() != null)
								if (revision.getAllied_health_referred()
										.getClass() == Integer.class) {
									alliedProfBox.setChecked(true);
								} else if (revision.getAllied_health_referred()
										.getClass() == String.class) {
									if ((!(revision
											.getAllied_health_referred()
											.toString().equalsIgnoreCase("")))) {
										alliedProfBox.setChecked(true);
										alliedReferEdit
												.setVisibility(View.VISIBLE);
										alliedReferEdit
												.setText(revision
														.getAllied_health_referred()
														.toString());
									} else {
										alliedProfBox.setChecked(true);
										alliedReferEdit
												.setVisibility(View.GONE);
									}
								}

							// Same Integer and String rules again, for the referral within the
							// service.
							if (revision.getMydoc_referred() != null)
								if (revision.getMydoc_referred().getClass() == Integer.class) {
									referWithinMyDocBox.setChecked(true);

								} else if (revision.getMydoc_referred()
										.getClass() == String.class) {
									if ((!(revision.getMydoc_referred()
											.toString().equalsIgnoreCase("")))) {
										referWithinMyDocBox.setChecked(true);
										mydocReferEdit
												.setVisibility(View.VISIBLE);
										mydocReferEdit
												.setText(revision
														.getMydoc_referred()
														.toString());
									} else {
										referWithinMyDocBox.setChecked(true);
										mydocReferEdit.setVisibility(View.GONE);
									}
								}

							// Follow-up shows the date only, with a four-digit year; if it is
							// null, the field keeps its layout text.
							if (revision.getFollowup() != null) {
								SimpleDateFormat followupDate = new SimpleDateFormat(
										"MMM dd, yyyy");
								followupEdit.setText(followupDate.format(
										revision.getFollowup()).toString());
							}

							consultedForText.setText(revision
									.getConsult_for());
							presentingComplaint.setText(revision
									.getPresenting_complaint());

							// Each ICD-10 entry becomes an ICDCodeData with 0 as its second
							// argument and true as its last; showDiagnoses uses only the names.
							List<ICDCodeData> codes = new ArrayList<>();

							for (Icd10Code icdCode : revision.getIcd10Codes()) {
								codes.add(new ICDCodeData(icdCode.getId(), 0,
										icdCode.getName(), icdCode.getCode(),
										icdCode.getCreated_at(), icdCode
												.getUpdated_at(), icdCode
												.getDeleted_at(), true));
							}
							icdCodes = codes;
							showDiagnoses(codes);
						}
					}
					// Reached only on success; the error branch leaves scroll and progress
					// visibility as onCreate set them.
					scrollView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);

				} else {
					// Reads the error body as JSON and toasts its "message". If the HTTP call
					// succeeded but the success flag was false, there is no error body, so the
					// exception is only logged and no toast appears.
					AppHelper.dismissProgressDialog((AppCompatActivity) context);
					JSONObject jObjError;
					try {
						jObjError = new JSONObject(response.errorBody()
								.string());
						LogUtils.logVerbose("getSpecialitiesList",
								jObjError.getString("message"));
						Toast.makeText(context,
								jObjError.getString("message"),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						LogUtils.logDebug("updateAdderror", e.getMessage());
					}
				}

			}
		});
	}

	/**
	 * Fetches the whole patient profile and scans its received case notes for the current
	 * episodeId; if none matches, only the content view becomes visible and the fields keep their
	 * defaults.
	 */
	private void loadPatientCaseNote(int patientId) {
		AppHelper.showProgressDialog((AppCompatActivity) context);
		Call<PatientProfileResponse> patientResponseCall = patientProfileApi
				.getPatientProfile(patientId);

		patientResponseCall.enqueue(new Callback<PatientProfileResponse>() {

			@Override
			public void onFailure(Call<PatientProfileResponse> call,
					Throwable t) {
				// The cause is logged only when present; the content view stays hidden.
				AppHelper.dismissProgressDialog((AppCompatActivity) context);
				if (t.getCause() != null) {
					LogUtils.logError(logTag, "groupChatActivity "
							+ t.getCause().toString());
				}
			}

			@Override
			public void onResponse(Call<PatientProfileResponse> call,
					Response<PatientProfileResponse> response) {

				response.raw().request().toString();
				rootView.setVisibility(View.VISIBLE);
				new GsonBuilder().create();
				// Only an HTTP 200 reaches the case note lookup. Any other code shows the server's
				// message.
				if (response.code() == 200) {
					// A 200 with a null body dismisses the dialog and shows nothing further.
					AppHelper.dismissProgressDialog((AppCompatActivity) context);
					PatientProfileResponse patientResponse = response.body();
					if (patientResponse != null) {

						// The size check keeps get(0) from running on an empty list.
						if (!patientResponse.getData().getCasenotes().getReceived().isEmpty())
							LogUtils.logVerbose(
									logTag,
									"Casenote==="
											+ patientResponse.getData()
													.getCasenotes().getReceived()
													.get(0).getEpisode_id());

						// The loop does not stop at a match. If several received notes share the
						// episode id, each is applied in turn: later ones overwrite the text
						// fields, and their participants are added to the list.
						for (int i = 0; i < patientResponse.getData()
								.getCasenotes().getReceived().size(); i++) {
							if (patientResponse.getData().getCasenotes()
									.getReceived().get(i).getEpisode_id() == episodeId) {
								LogUtils.logVerbose(
										logTag,
										"casenote found::"
												+ patientResponse.getData()
														.getCasenotes()
														.getReceived().get(i)
														.getEpisode_id());

								if (patientResponse.getData().getCasenotes()
										.getReceived().get(i).getPrescription() == true) {
									prescriptionBox.setChecked(true);
									prescriptionBox.setClickable(false);
									prescriptionBox.setEnabled(true);
								}

								// Holds the patient id first, then the professional id, both as
								// decimal strings.
								List<String> members = new ArrayList<>();
								members.add(String.valueOf(patientResponse
										.getData().getCasenotes()
										.getReceived().get(i).getPatient_id()));
								members.add(String.valueOf(patientResponse
										.getData().getCasenotes()
										.getReceived().get(i).getPro_id()));

								// Patient and professional ids are matched against the id part of
								// cached object ids, so patient id 12 matches "patient_12@chat" but
								// not "doctor_120@chat".
								addMatchingMembers(members);

								// Same rule as the episode path: an empty revision list gives -1
								// and the block is skipped.
								int lastIndex = patientResponse.getData()
										.getCasenotes().getReceived()
										.get(i).getRevisions().size() - 1;
								if (lastIndex >= 0) {
									Revision revision = patientResponse
											.getData().getCasenotes()
											.getReceived().get(i)
											.getRevisions().get(lastIndex);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"MMM dd, yyy 'at' h:mm a");
									consultedOn
											.setText(sdf.format(
													patientResponse
															.getData()
															.getCasenotes()
															.getReceived()
															.get(i)
															.getCreated_at())
													.toString());
									consultedOn
											.setVisibility(View.VISIBLE);
									consultedOnLabel
											.setVisibility(View.VISIBLE);

									privateNotesPat.setText(revision
											.getPro_note());
									postConsultNotesPat.setText(revision
											.getPatient_note());

									// Unlike the episode path, this path hides the layout of every
									// advice row that is not ticked and of every referral that is
									// null.
									if (revision.getGp_visit() == 1) {
										visitAdviceBox.setChecked(true);
									} else {
										gpAdviceLayout
												.setVisibility(View.GONE);
									}

									if (revision.getAe_visit() == 1) {
										aeAdviceBox.setChecked(true);
									} else {
										aeAdviceLayout
												.setVisibility(View.GONE);
									}

									// The medical-certificate row is always hidden in this path,
									// and its checkbox is never set here.
									emcIssuedLayout
											.setVisibility(View.GONE);

									if (revision.getSpecialist_referred() != null) {
										if (revision
												.getSpecialist_referred()
												.getClass() == Integer.class) {
											specialistAdviceBox
													.setChecked(true);
										} else if (revision
												.getSpecialist_referred()
												.getClass() == String.class) {
											if ((!(revision
													.getSpecialist_referred()
													.toString()
													.equalsIgnoreCase("")))) {
												specialistAdviceBox
														.setChecked(true);
												specialistReferEdit
														.setVisibility(View.VISIBLE);
												specialistReferEdit
														.setText(revision
																.getSpecialist_referred()
																.toString());
											} else {
												specialistAdviceBox
														.setChecked(true);
												specialistReferEdit
														.setVisibility(View.GONE);
											}
										}
									} else {
										// A null specialist referral hides its whole section; the
										// Integer and String rules match the episode path.
										referredSpecialistLayout
												.setVisibility(View.GONE);
									}

									if (revision
											.getAllied_health_referred() != null) {
										if (revision
												.getAllied_health_referred()
												.getClass() == Integer.class) {
											alliedProfBox.setChecked(true);

										} else if (revision
												.getAllied_health_referred()
												.getClass() == String.class) {
											if ((!(revision
													.getAllied_health_referred()
													.toString()
													.equalsIgnoreCase("")))) {
												alliedProfBox
														.setChecked(true);
												alliedReferEdit
														.setVisibility(View.VISIBLE);
												alliedReferEdit
														.setText(revision
																.getAllied_health_referred()
																.toString());
											} else {
												alliedProfBox
														.setChecked(true);
												alliedReferEdit
														.setVisibility(View.GONE);
											}
										}
									} else {
										// A null allied-health referral hides its section.
										referredAlliedLayout
												.setVisibility(View.GONE);
									}

									if (revision.getMydoc_referred() != null) {
										if (revision.getMydoc_referred()
												.getClass() == Integer.class) {
											referWithinMyDocBox
													.setChecked(true);

										} else if (revision
												.getMydoc_referred()
												.getClass() == String.class) {
											if ((!(revision
													.getMydoc_referred()
													.toString()
													.equalsIgnoreCase("")))) {
												referWithinMyDocBox
														.setChecked(true);
												mydocReferEdit
														.setVisibility(View.VISIBLE);
												mydocReferEdit
														.setText(revision
																.getMydoc_referred()
																.toString());
											} else {
												referWithinMyDocBox
														.setChecked(true);
												mydocReferEdit
														.setVisibility(View.GONE);
											}
										}
									} else {
										// A null referral within the service hides its section.
										referredMydocLayout
												.setVisibility(View.GONE);
									}
									if (revision.getFollowup() != null) {
										SimpleDateFormat followupDate = new SimpleDateFormat(
												"MMM dd, yyyy");
										followupEdit.setText(followupDate
												.format(revision
														.getFollowup())
												.toString());
									}

									// Only consult_for is filled here; the presenting-complaint
									// view keeps its layout text in this path.
									consultedForText.setText(revision
											.getConsult_for());

									List<ICDCodeData> codes = new ArrayList<>();

									for (Icd10Code icdCode : revision
											.getIcd10Codes()) {
										codes.add(new ICDCodeData(icdCode
												.getId(), 0, icdCode
												.getName(), icdCode
												.getCode(), icdCode
												.getCreated_at(),
												icdCode.getUpdated_at(),
												icdCode.getDeleted_at(),
												true));
									}
									icdCodes = codes;
									showDiagnoses(codes);
								}

							}
						}

					}
				} else {
					// Unlike the episode path, a failure to read the error body is itself shown to
					// the user as a toast with the exception message.
					AppHelper.dismissProgressDialog((AppCompatActivity) context);
					JSONObject jObjError;
					try {
						jObjError = new JSONObject(response.errorBody()
								.string());
						LogUtils.logVerbose(logTag,
								jObjError.getString("message"));
						Toast.makeText(context,
								jObjError.getString("message"),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(context, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Called when loadParticipants throws. Removes any rows and hides both the participants label
	 * and the go-to-consult button, so a same-doctor note without a cached group loses the button.
	 */
	private void hideParticipants() {
		participantsLayout = findViewById(R.id.llParticipants);
		participantsLayout.removeAllViews();
		participantsLayout.invalidate();
		participantsIdText.setVisibility(View.GONE);
		gotoConsultButton.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds every row from the professionals list on each call, so the rows always reflect
	 * everything added so far.
	 */
	public void showParticipants() {
		participantsLayout = findViewById(R.id.llParticipants);
		participantsLayout.removeAllViews();
		participantsLayout.invalidate();

		for (Professional p : professionals) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.chat_details_list_professional,
					null);
			TextView professionalName = view
					.findViewById(R.id.professional_name);
			RoundedImageView professionalImage = view
					.findViewById(R.id.professional_avatar);
			professionalName.setText(p.getName());

			// The empty-string check is null-safe, so its order with the null check does not
			// matter. A non-empty avatar loads through the shared Picasso instance with a
			// placeholder. Without one, an id ending in "0" gets the blue circle and any other id
			// gets the default doctor image.
			if (!"".equals(p.getAvatar()) && p.getAvatar() != null) {
				String professionalImageAddr = p.getAvatar();
				RequestCreator request = MyDocProApplication.getInstance()
						.getPicasso()
						.load(professionalImageAddr);
				request.placeholder(R.drawable.doctor_m);
				request.fit();
				request.priority(Picasso.Priority.HIGH);
				request.into(professionalImage);
			} else if (p.getId().endsWith("0")) {
				professionalImage.setImageResource(R.drawable.blue_circle);
			} else {
				professionalImage.setImageResource(R.drawable.doctor_m);
			}

			// The Professional is stored as the tag so the click listener can read it back from
			// the view that was clicked.
			view.setTag(p);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routing on click: ids not starting with "patient_" open the doctor profile
					// with request code 101. A patient id equal to the signed-in user's chat id
					// also opens it. Any other patient id opens the patient profile with the
					// number taken by parseNumericId. Without a network connection, only an alert
					// is shown.
					if (NetworkUtils.isNetworkAvailable(context)) {
						Professional professional = (Professional) v.getTag();
						if (!professional.getId().startsWith("patient_")) {
							Intent intent = new Intent(context,
									DoctorProfileActivity.class);
							intent.putExtra("docChatId", professional.getId());
							intent.putExtra("docId",
									parseEpisodeId(professional.getId()));
							intent.putExtra("docAvatar",
									professional.getAvatar());
							intent.putExtra("docName", professional.getName());
							startActivityForResult(intent, 101);
						} else if (professional.getId().equalsIgnoreCase(
								SessionHolder.getUserData().getAccount()
										.getChat_id_username())) {
							Intent intent = new Intent(context,
									DoctorProfileActivity.class);
							intent.putExtra("docChatId", professional.getId());
							intent.putExtra("docId",
									parseEpisodeId(professional.getId()));
							intent.putExtra("docAvatar",
									professional.getAvatar());
							intent.putExtra("docName", professional.getName());
							startActivityForResult(intent, 101);
						} else {
							String avatarPath = "";
							if (professional.getAvatar() != null) {
								// A null avatar leaves an empty path. An avatar already containing
								// "avatar/" is used as is; any other value gets the server's
								// avatar base address from ServerSetting.url placed in front of
								// it.
								avatarPath = (professional.getAvatar()
										.contains("avatar/") ? "" : com.ixdevo.mydocpro.api.ServerSetting.url("https://api.clinic.example/api/v2/media/avatar/"))
										+ professional.getAvatar();
							}
							Intent intent = new Intent(context,
									NewPatientProfileActivity.class);
							intent.putExtra("patId",
									parseNumericId(professional.getId()));
							intent.putExtra("patAvatar", avatarPath);
							intent.putExtra("patName", professional.getName());
							startActivity(intent);
						}
					} else {
						com.ixdevo.mydocpro.utils.AlertUtils.showAlert(
								getString(R.string.err_no_internet_connection),
								context);
					}

				}
			});
			participantsLayout.addView(view);
		}
	}

	/**
	 * Any exception here, such as no cached group for this chat handle, is caught and hides the
	 * participants section. A null payload or member list leaves the section untouched, without
	 * adding or hiding anything.
	 */
	private void loadParticipants(String chatHandle) {
		try {

			memberIds = new ArrayList<String>();

			if (app.groupsByChatId.get(chatHandle).getPayload() != null) {
				if (app.groupsByChatId.get(chatHandle).getPayload()
						.getMembers() != null) {
					for (int i = 0; i < app.groupsByChatId.get(chatHandle)
							.getPayload().getMembers().size(); i++) {

						String user = app.groupsByChatId.get(chatHandle)
								.getPayload().getMembers().get(i);
						LogUtils.logInfo(logTag, "user=" + user);
						// Members with no entry in the cached user groups are skipped, since
						// findProfessionalById could not resolve them.
						if (app.userGroupsById.get(user) != null) {
							if (!memberIds.contains(user))
								memberIds.add(user);
						}
					}
					// Called only when the group lists its members; it resolves each id by exact
					// match and then redraws the rows.
					addExactMembers(memberIds);
				}

			}
		} catch (Exception e) {
			hideParticipants();
			LogUtils.logVerbose(
					logTag,
					"Assuming episode for the corresponding casenote is not in the memmory,just hide the participants section::"
							+ e.toString());
		}

	}

	/**
	 * Scans the list in order and builds a Professional from the first group whose object id
	 * equals jid exactly; returns null when none does.
	 */
	public Professional findProfessionalById(List<PEPUserGroup> list,
			String jid) {
		Professional professional = null;
		for (int i = 0; i < list.size(); i++) {
			PEPUserGroup group = list.get(i);
			if (group.getObject_id().equals(jid)) {
				professional = new Professional(group.getObject_id(), group
						.getPayload().getDisplay_name(), group.getPayload()
						.getAvatar());
				return professional;
			}
		}

		return professional;
	}

	public void addExactMembers(List<String> memberIds) {

		for (int i = 0; i < memberIds.size(); i++) {
			LogUtils.logInfo(logTag,
					"members[" + i + "]=" + memberIds.get(i) + "");

			// A list copy of all cached groups is made for each member; members that resolve to
			// null are left out.
			Professional professional = findProfessionalById(
					new ArrayList<PEPUserGroup>(app.userGroupsById.values()),
					memberIds.get(i));
			if (professional != null)
				professionals.add(professional);

		}
		// Redraws once, after all members are added, rather than once per member.
		showParticipants();
	}

	/**
	 * Same as addExactMembers, but the lookup matches a numeric id through
	 * findProfessionalContaining.
	 */
	public void addMatchingMembers(List<String> memberIds) {

		for (int i = 0; i < memberIds.size(); i++) {
			LogUtils.logInfo(logTag,
					"members[" + i + "]=" + memberIds.get(i) + "");

			Professional professional = findProfessionalContaining(
					new ArrayList<PEPUserGroup>(app.userGroupsById.values()),
					memberIds.get(i));
			if (professional != null)
				professionals.add(professional);

		}
		showParticipants();
	}

	// Searches all known user groups of the application for an object id of the form
	// "type_<jid>@domain"; the list argument is not used.
	public Professional findProfessionalContaining(List<PEPUserGroup> list,
			String jid) {
		Professional professional = null;
		List<PEPUserGroup> groups = new ArrayList<>(app.userGroupsById.values());
		for (int i = 0; i < groups.size(); i++) {
			PEPUserGroup group = groups.get(i);
			// Example: jid "7" matches "doctor_7@host" but not "doctor_17@host", because the
			// underscore must come directly before the digits. The first match in the collection's
			// iteration order wins, so groups of different types that share a number resolve to
			// whichever comes first.
			if (group.getObject_id().contains("_" + jid + "@")) {
				professional = new Professional(group.getObject_id(), group
						.getPayload().getDisplay_name(), group.getPayload()
						.getAvatar());
				return professional;
			}
		}

		return professional;
	}

	/**
	 * Each name is followed by two line separators, so names are separated by a blank line and the
	 * text ends with one; an empty list clears the view.
	 */
	private void showDiagnoses(List<ICDCodeData> codes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < codes.size(); i++) {
			stringBuilder.append(codes.get(i).getName());
			stringBuilder.append(System.getProperty("line.separator"));
			stringBuilder.append(System.getProperty("line.separator"));
		}

		diagnosisText.setText(stringBuilder.toString());

	}

	/**
	 * A null date makes toString throw, and the catch returns an empty string. A non-null date's
	 * toString is never empty, so the check passes and the date is formatted in the device's
	 * current time zone.
	 */
	private String formatConsultDate(Date date) {

		String formattedConsultDate = "";
		SimpleDateFormat dateFormat = null;

		try {

			if (!TextUtils.isEmpty(date.toString())) {

				dateFormat = new SimpleDateFormat("MMM dd, yyy 'at' h:mm a");
				dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
				formattedConsultDate = dateFormat.format(date);

			}

		} catch (Exception e) {
			LogUtils.logVerbose(logTag, "Date Parsing Exception::" + e);
		}
		return formattedConsultDate;
	}
}
