/*
 * Shows a doctor's profile screen. It reads the doctor's identity from intent extras and shows the
 * avatar and name at once, then fetches details from the profile API to fill the address,
 * languages, specialties and statement. If docChatId matches the session account's chat id, the
 * screen is the user's own profile: it offers an edit menu item, enabled only after a load has
 * finished, that passes the collected fields to the edit screen. For anyone else it offers a
 * send-message button that registers a conversation in the application's shared maps and returns a
 * result to the caller. When the public static profileDirty flag is true at resume, the lists are
 * cleared and the profile is fetched again.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iDoctorProfileApi;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.PEPPayload;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.AddressesObj;
import com.ixdevo.mydocpro.models.v4.DoctorProfileResponse;
import com.ixdevo.mydocpro.models.ExtrasObj;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DoctorProfileActivity extends BaseActivity {
	private static final String logTag = DoctorProfileActivity.class
			.getSimpleName();

	private RoundedImageView profileImageView;
	private TextView profileNameView;
	private TextView statementView;
	private TextView languagesView;
	private TextView specialtiesView;
	private TextView practiceAddressView;
	private TextView sendMessageButton; 
	private LinearLayout detailsLayout;
	private RetrofitClient retrofitProvider;
	private Retrofit retrofit;
	private iDoctorProfileApi profileApi;
	private Context context;
	/**
	 * Compared with the session account's chat id to decide between the own-profile and
	 * other-profile behaviour.
	 */
	String docChatId;
	/**
	 * Holds -1 when the "docId" extra is absent, and loadDoctorProfile refuses to call the API in
	 * that case.
	 */
	int docId;
	String docAvatar, docName;
	/**
	 * Chosen once in onCreate and reused in onResume, so both image loads show the same
	 * placeholder.
	 */
	int placeholderResId;
	/**
	 * Holds the URL most recently given to Picasso, and this is the avatar handed to the edit
	 * screen.
	 */
	String avatarUrl;
	/**
	 * Filled from the "language" and "specialty" extras of each response; openEditProfile forwards
	 * them as they are.
	 */
	ArrayList<String> specialties = new ArrayList<String>();
	ArrayList<String> languages = new ArrayList<String>();
	ArrayList<String> addressTexts = new ArrayList<String>();
	/**
	 * statement stays null until a response carries a non-empty "statement" extra, and it keeps
	 * the last such value.
	 */
	String title = "", firstName = "", lastName = "", statement;
	/**
	 * Overwritten by each formatAddress call, so with several addresses only the last one's JSON
	 * reaches the edit screen.
	 */
	private String addressJson;
	String notProvidedText = "Not Provided";
	public static boolean profileDirty = false;

	/**
	 * Gates the edit menu item; onPrepareOptionsMenu enables it only when this is true.
	 */
	boolean profileLoaded = false;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_doctor_profile);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.profile));

		retrofitProvider = new RetrofitClient();
		retrofit = retrofitProvider.getRetrofit();
		profileApi = retrofit.create(iDoctorProfileApi.class);

		this.context = this;

		bindViews();
		getIntent().getStringExtra("source");
		this.docChatId = getIntent().getStringExtra("docChatId");
		docId = getIntent().getIntExtra("docId", -1);
		this.docAvatar = getIntent().getStringExtra("docAvatar");
		this.docName = getIntent().getStringExtra("docName");

		detailsLayout = findViewById(R.id.detailsLayout);
		languagesView = findViewById(R.id.txtLang);
		specialtiesView = findViewById(R.id.txtSpl);

		// The placeholder is an agent image when the current chat group id contains "agent",
		// otherwise a doctor image.
		if (app.currentChatGroupId.contains("agent")) {
			placeholderResId = R.drawable.agent;
		} else {
			placeholderResId = R.drawable.doctor_m;
		}
		// Picasso shows the placeholder while loading, resizes to a square of profile_image_size
		// and centre-crops; with no avatar, the placeholder is set directly.
		if(docAvatar!=null && docAvatar.length()>0) {
			avatarUrl = this.docAvatar;
			RequestCreator requestCreator = MyDocProApplication.getInstance()
					.getPicasso().load(avatarUrl);
			requestCreator.placeholder(placeholderResId);
			requestCreator.resizeDimen(
					R.dimen.profile_image_size,
					R.dimen.profile_image_size);
			requestCreator.centerCrop();
			requestCreator.priority(Picasso.Priority.HIGH);
			requestCreator.into(profileImageView);			
		}
		else {			
			profileImageView
					.setImageResource(placeholderResId);
		}
		
		// Only offer messaging when viewing another user's profile
		if(SessionHolder.userData != null && 
			SessionHolder.userData.getAccount() != null &&  
			SessionHolder.userData.getAccount()
			.getChat_id_username() != null){
			// When the session has no chat id, this block is skipped and the button keeps its
			// layout visibility.
			if (!docChatId.equals(SessionHolder
					.getUserData().getAccount()
					.getChat_id_username())) {
				sendMessageButton.setVisibility(View.VISIBLE);
				sendMessageButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// A conversation and group are created only when none exists for
								// this chat id, so tapping again never replaces existing chat
								// state.
								if (!app.chatConversations
										.containsKey(docChatId)) {
									Conversation convObj = new Conversation(
											docChatId, docName, docAvatar);
									// A group with an empty second field and a payload holding
									// only name and avatar is made when the app has no group for
									// this id.
									if (app.userGroupsById.get(docChatId) == null) {
										PEPPayload payloadObj = new PEPPayload(
												docName, docAvatar, null, null);
										PEPUserGroup pepUserObj = new PEPUserGroup(
												docChatId, "", payloadObj);
										app.userGroupsById.put(
												docChatId, pepUserObj);
									}
									app.groupsByChatId
											.put(docChatId,
													app.userGroupsById
															.get(docChatId));
									app.chatConversations.put(docChatId,
											convObj);
								}
								// The caller reads "sendMessage" and "proChatId" from this result
								// to go on to the chat; finishing closes the profile.
								Intent intent = new Intent();
								intent.putExtra("sendMessage", "sendMessage");
								intent.putExtra("proChatId", docChatId);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
			}
		}

		loadProfileIfOnline();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit button is inflated only for the user's own profile.
		if (docChatId.equals(SessionHolder
				.getUserData().getAccount()
				.getChat_id_username())) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_edit_button, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.btnedit) {
			openEditProfile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs again after each invalidateOptionsMenu, so the item follows
		// profileLoaded as loads start and finish.
		if (docChatId.equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
			MenuItem item = menu.findItem(R.id.btnedit);
			if (profileLoaded)
				item.setEnabled(true);
			else
				item.setEnabled(false);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String imageUrl = SessionHolder.getUserData().getImage_url();
		// Only for the user's own profile: if the session image URL is non-empty and differs,
		// ignoring case, from the avatar passed in, it is reloaded so a changed photo shows on
		// return from editing.
		if(docId == SessionHolder.getUserData().getAccount().getId()) {
		if (imageUrl != null
				&& !imageUrl.equalsIgnoreCase("")) {
			if(docAvatar == null || !docAvatar.equalsIgnoreCase(SessionHolder.getUserData().getImage_url())){
				avatarUrl = SessionHolder
						.getUserData().getImage_url();
				RequestCreator requestCreator = MyDocProApplication.getInstance()
						.getPicasso().load(avatarUrl);
				requestCreator.placeholder(placeholderResId);
				requestCreator.resizeDimen(
						R.dimen.profile_image_size,
						R.dimen.profile_image_size);
				requestCreator.centerCrop();
				requestCreator.priority(Picasso.Priority.HIGH);
				requestCreator.into(profileImageView);
			}

		}
	}
		// Called on every resume so a name changed in the session is shown.
		showDisplayName();
		// Reload the profile after it was edited
		if(profileDirty){
			profileDirty = false;
		
		// The profile handler appends to these lists without clearing them, so they are emptied
		// before a reload to keep it from listing each entry twice; editing waits for the reload.
		languages.clear();
		specialties.clear();
		profileLoaded = false;
		invalidateOptionsMenu();
		loadProfileIfOnline();
		}
	}

	/**
	 * Request code 101 identifies the edit screen's result; the last name goes under the key
	 * "secondName".
	 */
	public void openEditProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		intent.putStringArrayListExtra("specialitiesData", specialties);
		intent.putStringArrayListExtra("languagesData", languages);
		intent.putExtra("profStatement", statement);
		intent.putExtra("firstName", firstName);
		intent.putExtra("secondName", lastName);
		intent.putExtra("title", title);
		intent.putExtra("addressObjJSON", addressJson);
		intent.putExtra("avatar", avatarUrl);
		startActivityForResult(intent, 101);
	}

	/**
	 * The progress dialog is shown before docId is checked. The request is asynchronous; Retrofit
	 * on Android delivers both callbacks on the main thread, where they touch the views, and each
	 * callback dismisses the dialog first.
	 */
	private void loadDoctorProfile() {
		AppHelper.showProgressDialog((AppCompatActivity) context);
		if (docId != -1) {
			Call<DoctorProfileResponse> call = profileApi
					.getDoctorProfile(docId);
			call.enqueue(new retrofit2.Callback<DoctorProfileResponse>() {
				@Override
				public void onFailure(Call<DoctorProfileResponse> call, Throwable t) {
					AppHelper
							.dismissProgressDialog((AppCompatActivity) context);
					LogUtils.logError(logTag, "groupChatActivity "
							+ String.valueOf(t.getCause()));
					Toast.makeText(context, getString(R.string.error_loading_msg),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onResponse(
						Call<DoctorProfileResponse> call,
						Response<DoctorProfileResponse> response) {
					AppHelper
							.dismissProgressDialog((AppCompatActivity) context);
					// Only status 200 counts as success; any other code, even 201, takes the error
					// branch below.
					if (response.code() == 200) {
						DoctorProfileResponse doctorProfileResponseObj = response
								.body();
						detailsLayout.setVisibility(View.VISIBLE);
						if (doctorProfileResponseObj.getAddresses() != null
								&& doctorProfileResponseObj.getAddresses()
										.size() > 0) {
							// Address blocks are joined with a newline between them and none after
							// the last, so two addresses A and B give "A\nB", each block itself
							// spanning several lines.
							StringBuilder addresses = new StringBuilder();
							List<AddressesObj> addressList = doctorProfileResponseObj
									.getAddresses();
							for (int m = 0; m < addressList.size(); m++) {
								if (m == addressList.size() - 1) {
									addresses
											.append(formatAddress(addressList
													.get(m)));
								} else
									addresses
											.append(formatAddress(addressList
													.get(m)) + "\n");
							}
							practiceAddressView.setText(addresses.toString());
						} else {
							practiceAddressView.setText(notProvidedText);
						}
						// Languages and specialties are re-rendered on every pass of the loop, so
						// once it ends they show the whole list joined by commas without spaces,
						// e.g. "English,French". An empty extras list leaves the three views
						// unchanged.
						if (doctorProfileResponseObj.getExtras() != null) {
							for (ExtrasObj extra : doctorProfileResponseObj
									.getExtras()) {
								if (extra.getType().equalsIgnoreCase("language")) {
									String lang = extra.getValue();
									if (!lang.equalsIgnoreCase(""))
										languages.add(lang);
								}

								if (languages.size() > 0) {
									languagesView.setText(TextUtils.join(",",
											languages));
								} else {
									languagesView.setText(notProvidedText);
								}
								if (extra.getType().equalsIgnoreCase(
										"statement")) {
									String statementStr = extra.getValue();
									// A blank statement shows "Not Provided" but leaves the
									// statement field holding its earlier value.
									if (!statementStr.equalsIgnoreCase("")) {
										statementView
												.setText(statementStr);
										statement = statementStr;
									} else {
										statementView.setText(notProvidedText);
									}
								}
								if (extra.getType()
										.equalsIgnoreCase("specialty")) {
									String specialty = extra.getValue();
									if (!specialty.equalsIgnoreCase(""))
										specialties.add(specialty);
								}
								if (specialties.size() > 0) {
									specialtiesView.setText(TextUtils.join(",",
											specialties));
								} else {
									specialtiesView.setText(notProvidedText);
								}
							}
						} else {
							// A null extras list marks languages, specialties and statement as not
							// provided.
							languagesView.setText(notProvidedText);
							specialtiesView.setText(notProvidedText);
							statementView.setText(notProvidedText);
						}

						// Marking the load done and invalidating the menu enables the edit item.
						profileLoaded = true;
						invalidateOptionsMenu();
					} else {
						practiceAddressView.setText(notProvidedText);
						languagesView.setText(notProvidedText);
						specialtiesView.setText(notProvidedText);
						statementView.setText(notProvidedText);
						profileLoaded = true;
						invalidateOptionsMenu();
						// The error body is parsed as JSON and its "message" shown; if parsing or
						// reading fails, the exception's message is shown instead.
						try {
							JSONObject errObj = new JSONObject(response
									.errorBody().string());
							LogUtils.logVerbose("Get Doctor Profile",
									errObj.getString("message"));
							Toast.makeText(context,
									errObj.getString("message"),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		} else {
			AlertUtils.showAlert("Unable to process your request.Please try again later.", context);
		}

	}

	/**
	 * Builds seven newline-separated lines in the order label, street, city, zipcode, country,
	 * state, contact. As a side effect it appends the text to addressTexts and stores the address
	 * as Gson JSON in addressJson.
	 */
	private String formatAddress(AddressesObj address) {
		String addressStr = "";
		addressStr = address.getLabel() + "\n";
		addressStr = addressStr + address.getStreet() + "\n";
		addressStr = addressStr + address.getCity() + "\n";
		addressStr = addressStr + address.getZipcode() + "\n";
		addressStr = addressStr + address.getCountry() + "\n";
		addressStr = addressStr + address.getState() + "\n";
		addressStr = addressStr + address.getContact();
		addressTexts.add(addressStr);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		addressJson = gson.toJson(address);
		return addressStr;
	}

	/**
	 * Must run before onCreate loads the avatar, since the image load and the send button use
	 * these views.
	 */
	private void bindViews() {
		profileImageView = findViewById(R.id.profile_image_view);
		profileNameView = findViewById(R.id.profile_name);
		practiceAddressView = findViewById(R.id.practice_place_text_view_value);
		RelativeLayout statementHeaderView = findViewById(R.id.professional_statement_expand);
		statementView = findViewById(R.id.professional_statement_text_view_value);
		sendMessageButton = findViewById(R.id.txtSendMesasge);
	}

	/**
	 * Without a network connection no request is made; an alert is shown and the views keep their
	 * layout text.
	 */
	public void loadProfileIfOnline() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
			loadDoctorProfile();
		else
			AlertUtils.showAlert(
					getString(R.string.err_no_internet_connection),
					DoctorProfileActivity.this);
	}

	/**
	 * For the user's own profile the name is built from the session's title and capitalized names.
	 * For example, "Dr", "anna", "lee" gives "Dr Anna Lee"; a null part keeps its previous value,
	 * initially "". For others, docName from the intent is shown.
	 */
	private void showDisplayName() {
		if (docChatId.equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
			if (SessionHolder.getUserData().getAccount()
					.getTitle() != null)
				title = SessionHolder.getUserData().getAccount()
						.getTitle();
			if (SessionHolder.getUserData().getAccount()
					.getFirst_name() != null)
				firstName = capitalize(SessionHolder
						.getUserData().getAccount().getFirst_name());
			if (SessionHolder.getUserData().getAccount()
					.getLast_name() != null)
				lastName = capitalize(SessionHolder
						.getUserData().getAccount().getLast_name());
			docName = title + " " + firstName + " " + lastName;
		}
		profileNameView.setText(docName);
	}

	/**
	 * Only the first character is upper-cased and the rest is left alone, so "o'neil" becomes
	 * "O'neil"; an empty string is returned unchanged.
	 */
	private String capitalize(String string) {
		if (string.isEmpty())
			return string;
		return Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}

	/**
	 * Opens the signed-in user's own profile from the session account's id, chat id, image and
	 * display name, and does nothing if the session has no user data or account.
	 */
	public static void start(AppCompatActivity context) {		
		if(SessionHolder.getUserData() != null && SessionHolder.getUserData().getAccount() != null){
			Intent intent = new Intent(context, DoctorProfileActivity.class);
			intent.putExtra("docChatId", SessionHolder.getUserData().getAccount().getChat_id_username());
			intent.putExtra("docId", SessionHolder.getUserData().getAccount().getId());
			intent.putExtra("docAvatar", SessionHolder.getUserData().getAccount().getImage_url());
			intent.putExtra("docName", SessionHolder.getUserData().getAccount().getDisplay_name());
			ContextCompat.startActivity(context, intent, null);
		}
	}	
}
