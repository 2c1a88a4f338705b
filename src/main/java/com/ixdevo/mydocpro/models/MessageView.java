/*
 * Turns one PEPMessage into a display model for a chat list. The constructor copies ids, times,
 * author and payload, and checks the payload_type: it is a media attachment, a structured JSON
 * message or plain text. For structured payloads, generateStructureText builds the visible text
 * and fills structureWidgets with inflated buttons and separators. Their click handlers open
 * referral, results, web or video-consult screens, or send commands and HTTP calls. Author name
 * and avatar come from a matching PEPUserGroup, at construction or later through addAuthorInfo.
 * compareTo sorts by chat group id, then newest first.
 */
package com.ixdevo.mydocpro.models;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.BaseVideoConsultActivity;
import com.ixdevo.mydocpro.activities.ReferralActivity;
import com.ixdevo.mydocpro.activities.ScreeningResultsActivity;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iAppointmentApi;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MessageView implements Comparable<MessageView>
{

	private static final String TAG = MessageView.class.getSimpleName();
	/**
	 * payload_type values treated as media attachments; hasAttachments matches them exactly and
	 * case-sensitively through List.contains.
	 */
	private static final String[] attachmentTypes = new String[]{
			"image",
			"video",
			"audio",
			"document"
	};

	/**
	 * Never computed here; only setFirstMessageToday writes it.
	 */
	private boolean isFirstMessageToday;
	/**
	 * Two independent last-message flags: the int is written by setLastMessage(int) and the
	 * boolean by setLastMessage(boolean), so the argument type decides which field changes.
	 */
	private int lastMessage;
	private boolean isLastMessage;
	private String strlastMessage,sub_type;

	public void setStrlastMessage(String strlastMessage) {
		this.strlastMessage = strlastMessage;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public void setLastMessage(int lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getLastMessage() {
		return lastMessage;
	}

	public boolean isLastMessage() {
		return isLastMessage;
	}

	public void setLastMessage(boolean lastMessage) {
		isLastMessage = lastMessage;
	}



	private String messageId;
	private String messageAuthorId;
	private String messageText;
	/**
	 * Raw payload from PEPMessage; for the json type generateStructureText casts it to a Gson
	 * LinkedTreeMap, and for other types its toString becomes messageText.
	 */
	private Object messagePayload;
	private String messageType;
	private String messageChatGroupId;
	private String messageOriginalTime;
	/**
	 * Used only by compareTo; when it is null, messages in the same group compare as equal.
	 */
	private Date messageDate;
	private String messageCreateTime;
	private String messageTime;
	/**
	 * True when the author id equals the logged-in account's chat id, ignoring case; it chooses
	 * the background shape of every generated button.
	 */
	private boolean isMyMessage;
	private boolean hasAttachments;
	private boolean hasStructure;
	private String attachmentURL;
	/**
	 * Captures the start and end timestamps of a date-range tag; the same pattern string is reused
	 * by replaceFirst to swap the whole tag for formatted dates.
	 */
	private String xdaterangeRegExp = "<x-date-range start=\"([^>]+)\" end=\"([^>]+)\">";
	/**
	 * Accepts a space or a hyphen before end; the captured time is never used, because the tag is
	 * simply replaced with the word soon.
	 */
	private String xcountdownRegExp = "<x-countdown[ \\-]end=\"([^>]+)\">";
	private RetrofitClient apiClient;
	private Retrofit retrofit;
	/**
	 * Reassigned on every widget tap that issues an HTTP call.
	 */
	private iAppointmentApi apiService;
	/**
	 * Both default to empty so hasAuthor and the getters never see null unless a group supplies a
	 * null display name.
	 */
	private String UserAvatar = "";
	private String userDisplayName = "";
    /**
     * Shared application object: its videoConsultLinks map is filled while widgets are built, and
     * its currentChatGroupId is read when a video-consult button is tapped.
     */
    MyDocProApplication application = (MyDocProApplication)MyDocProApplication.getAppContext();

	/**
	 * Filled only by generateStructureText during construction and returned as the same live list;
	 * the views are inflated with a null parent.
	 */
	private    List<View> structureWidgets = new ArrayList<>();
    /**
     * The chained constructor runs first because findAuthorUser needs messageAuthorId; if no
     * member matches, name and avatar stay empty.
     */
    public MessageView(PEPMessage pepMessage, List<PEPUserGroup> groupUsers)
    {
		this(pepMessage);
		PEPUserGroup pepUserGroup = findAuthorUser(groupUsers, messageAuthorId);
		doAddUserInformation(pepUserGroup);
    }
	/**
	 * Holds the link of the last deep-link widget built; each such link is also stored in the
	 * application map when its path carries a numeric id.
	 */
	VideoConsultsLink videoConsultsLink;
	/**
	 * Upper-cases only the first character; an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	private String capitalize(String str)
	{
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
	/**
	 * Returns the first member, in list order, whose object_id equals authorId ignoring case, or
	 * null when none matches; a null object_id or authorId throws NullPointerException.
	 */
	private PEPUserGroup findAuthorUser(List<PEPUserGroup> userGroupList, final String authorId)
	{
		Collection<PEPUserGroup> validCollection =  CollectionUtils.select(userGroupList, new Predicate<PEPUserGroup>() {
			@Override
			public boolean evaluate(PEPUserGroup pepUserGroup) {
				return pepUserGroup.getObject_id().toLowerCase().equals(authorId.toLowerCase());
			}
		});
		if(validCollection != null && validCollection.size() > 0)
		{
			return IteratorUtils.toList(validCollection.iterator()).get(0);
		}
		return null;
	}
	/**
	 * Chainable, and unlike doAddUserInformation it needs a non-null group; the name is always
	 * overwritten, while an existing avatar is kept when the new one is null.
	 */
	public MessageView addAuthorInfo(PEPUserGroup pepUserGroup)
	{
		if (pepUserGroup.getPayload().getAvatar() != null) {
			UserAvatar = pepUserGroup.getPayload().getAvatar();
		}
		userDisplayName = pepUserGroup.getPayload().getDisplay_name();
		return this;
	}

    /**
     * Null-tolerant variant used by the constructors, so an unknown author simply leaves the
     * defaults.
     */
    private void doAddUserInformation(PEPUserGroup pepUserGroup)
    {
        if (pepUserGroup != null)
        {
            userDisplayName = pepUserGroup.getPayload().getDisplay_name();
            if (pepUserGroup.getPayload().getAvatar() != null) {
                UserAvatar = pepUserGroup.getPayload().getAvatar();
            }
        }
    }
	/**
	 * Called only from the constructor, after isMyMessage and messagePayload are set. It returns
	 * the message text and, as a side effect, appends views to structureWidgets. A top-level type
	 * key (referral, laboratory, radiology, or anything else) produces one button. Otherwise a
	 * per-recipient entry supplies localized body text and widgets. Any exception is logged, and
	 * the text set so far is returned.
	 */
	private String generateStructureText()
	{

		String structureText = "";
		PreferenceStore prefs = PreferenceStore.getInstance(MyDocProApplication.getAppContext());
		try
		{
			LinkedTreeMap jsonObject;
			// A payload that is not a map throws ClassCastException, caught at the bottom, so
			// messageText ends up empty.
			jsonObject = (LinkedTreeMap) messagePayload;

			if (jsonObject.containsKey("type"))
			{
				final String mType = jsonObject.get("type").toString();
				// Inflated with no parent and shared by every typed case; it reaches
				// structureWidgets only at the end of the switch.
				Button strucutureButton = (Button) LayoutInflater.from(MyDocProApplication.getAppContext()).inflate(R.layout.buttonwithtitleandimage, null);

				switch (mType){

					case "referral":
						LinkedTreeMap referralObject = (LinkedTreeMap) jsonObject.get("referral");

                        // Always non-null, so the click handler iterates an empty list when the
                        // referral has no attachments.
                        List<LinkedTreeMap> attachments = new ArrayList<>() ;

						String patientName = referralObject.get("patient_name").toString();
						String patientConsented = referralObject.get("patient_consented").toString();
						// Optional fields fall back to defaults: contact to -, patient_id and dob
						// to empty. A missing required field such as patient_name or notes throws
						// and aborts the whole message.
						String patientContact = referralObject.get("contact")==null?"-": referralObject.get("contact").toString();
						String notes = referralObject.get("notes").toString();
						String patientId = referralObject.get("patient_id")==null?"":referralObject.get("patient_id").toString();
						String dob=referralObject.get("dob")==null?"":referralObject.get("dob").toString();
						// The string is used only to test presence; the list itself is read again
						// below as an ArrayList of maps.
						String referalAttachments = referralObject.get("attachments")==null?null:referralObject.get("attachments").toString();

						if(referalAttachments!=null){
							ArrayList<LinkedTreeMap> referralAttachments = (ArrayList<LinkedTreeMap>) referralObject.get("attachments");

							for (int j = 0; j < referralAttachments.size(); j++) {
								attachments.add(referralAttachments.get(j));
							}
						}

						LinkedTreeMap referrerObject = (LinkedTreeMap) referralObject.get("referrer");
						String referrerChatId = referrerObject.get("chat_id_username").toString();
						String referrerTitle = referrerObject.get("title")==null?"":referrerObject.get("title").toString();
						String referrerFirstName = referrerObject.get("first_name").toString();
						String referrerLastName = referrerObject.get("last_name").toString();

						LinkedTreeMap referreeObject = (LinkedTreeMap) referralObject.get("referree");
						String referreeTitle = referreeObject.get("title")==null?"":referreeObject.get("title").toString();
						String referreeFirstName = referreeObject.get("first_name").toString();
						String referreeLastName = referreeObject.get("last_name").toString();
						String referreeChatId = referreeObject.get("chat_id_username").toString();

						// Three wordings. If the referrer's chat id equals the stored PEPUserID,
						// the text reads "You have referred X to Dr A B". If the referree is the
						// logged-in account, it reads "X has been referred to you by …". Otherwise
						// both parties are named.
						if (referrerChatId.equalsIgnoreCase(prefs.getString("PEPUserID", "")))
						{
							structureText = String.format("You have referred %s to %s %s %s",
									patientName,
									referreeTitle,
									referreeFirstName,
									referreeLastName);
						}
						else if (referreeChatId.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username()))
						{
							structureText = String.format("%s has been referred to you by %s %s %s",
									patientName,
									referrerTitle,
									referrerFirstName,
									referrerLastName);
						}
						else
						{
							structureText = String.format("%s has been referred to %s %s %s by %s %s %s",
									patientName,
									referreeTitle,
									referreeFirstName,
									referreeLastName,
									referrerTitle,
									referrerFirstName,
									referrerLastName);
						}

						try
						{
							String doctorName = referreeTitle + " " + referreeFirstName + " " + referreeLastName;

							if (isMyMessage)
							{
								// Own messages get the bottom-left rounded shape and others the
								// fully rounded one; the same rule is repeated for every button in
								// this method.
								strucutureButton.setBackgroundResource(R.layout.btmleftroundbtn);
							}
							else
							{
								strucutureButton.setBackgroundResource(R.layout.roundshapebtn);
							}

							strucutureButton.setText("View Referral");
							// The attachment maps travel in the view tag and are only unpacked
							// when the button is tapped.
							strucutureButton.setTag(attachments);
							strucutureButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									List<LinkedTreeMap> attachmentMaps = (List<LinkedTreeMap>)v.getTag();
									ArrayList<String> attachmentsList = new ArrayList<>();
									ArrayList<String> typesList = new ArrayList<>();
									// filename and type are checked separately and null entries
									// are skipped, so the two lists passed on can differ in
									// length.
									for(LinkedTreeMap data:attachmentMaps)
									{
										if(data!=null)
										{
											if (data.containsKey("filename"))
												attachmentsList.add(data.get("filename").toString());
											if (data.containsKey("type"))
												typesList.add(data.get("type").toString());
										}
									}

									// Uses whichever activity is current at tap time, not when the
									// message was built; the values captured at build time are
									// passed unchanged.
									ReferralActivity.startReferral(MyDocProApplication.getCurrentActivity(), doctorName, patientName, patientContact, patientConsented, notes, patientId, dob, attachmentsList, typesList, "messageView");
								}
							});

						}
						catch (Exception e)
						{
							// the referral button is dropped when it cannot be set up
							LogUtils.logDebug(TAG, "json parse" + e);
							// Leaving here skips the add at the end of the switch, so
							// structureWidgets gets nothing for this message.
							return structureText;
						}

						break;
                    case "laboratory":
						LinkedTreeMap laboratoryObject = (LinkedTreeMap) jsonObject.get("laboratory");
						LinkedTreeMap laboratoryPatientObject = (LinkedTreeMap) laboratoryObject.get("patient");
						String patientId_chat = laboratoryPatientObject.get("chat_id_username").toString();
						if (patientId_chat.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username()))
							structureText = String.format("Hello %s. Your health screening results are now ready to view.", laboratoryPatientObject.get("first_name").toString());
						else
							structureText = String.format("The health screening results for %s are now ready to view.", laboratoryPatientObject.get("first_name").toString());

						strucutureButton.setText("View Results");
						// The laboratory map is serialized with Gson into a JSON string once, at
						// build time; the tap passes that snapshot to ScreeningResultsActivity.
						final String mJsonObjectResults = new JSONObject(new Gson().toJson(jsonObject.get("laboratory"))).toString();
						if (isMyMessage)
						{
							strucutureButton.setBackgroundResource(R.layout.btmleftroundbtn);
						}
						else
						{
							strucutureButton.setBackgroundResource(R.layout.roundshapebtn);
						}

						strucutureButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								ScreeningResultsActivity.start(MyDocProApplication.getCurrentActivity(), mJsonObjectResults);
							}
						});
						break;
					case "radiology":

						LinkedTreeMap radiologyObject = (LinkedTreeMap) jsonObject.get("radiology");
						LinkedTreeMap radiologyPatientObject = (LinkedTreeMap) radiologyObject.get("patient");
						String patientIdChat = radiologyPatientObject.get("chat_id_username").toString();
						if (patientIdChat.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username()))
							structureText = String.format("Hello %s. Your radiology results are now ready to view.",
									radiologyPatientObject.get("first_name").toString());
						else
							structureText = String.format("The radiology results for %s are now ready to view.",
									radiologyPatientObject.get("first_name").toString());

						strucutureButton.setText("View Results");
						// The link is read at build time; a missing link throws before the button
						// is added, leaving only the greeting text.
						final String radiologyLink = ((LinkedTreeMap) jsonObject.get("radiology")).get("link").toString();
						strucutureButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{

								AppHelper.openWebView(MyDocProApplication.getCurrentActivity(), radiologyLink, MyDocProApplication.getCurrentActivity().getResources().getString(R.string.radiology_results), "pdf");
							}
						});
						break;
					default:
						// Unknown types keep a fallback text, and the button is still added but
						// INVISIBLE, so it takes layout space without showing.
						structureText = "Message not supported. Please contact support@clinic.example for assistance.";
						strucutureButton.setVisibility(View.INVISIBLE);
						break;
				}
				// Reached only when the switch completes without an exception.
				structureWidgets.add(strucutureButton);
			}

			else
			{
				LinkedTreeMap bodyObject;

				// An entry keyed by the current account's chat id wins over the shared _ entry; if
				// neither exists, bodyObject is null and the exception handler returns empty text.
				if (jsonObject.containsKey(SessionHolder.getUserData().getAccount().getChat_id_username()))
					bodyObject = (LinkedTreeMap) jsonObject.get(SessionHolder.getUserData().getAccount().getChat_id_username());
				else
					bodyObject = (LinkedTreeMap) jsonObject.get("_");

				if (bodyObject.containsKey("body"))
				{
					LinkedTreeMap bodyArray = (LinkedTreeMap) bodyObject.get("body");
					// The body map holds one string per language tag; localizedMessageString picks
					// one and expands its tags.
					structureText = localizedMessageString(bodyArray);
				}

				if (bodyObject.containsKey("widgets"))
				{
					ArrayList<LinkedTreeMap> widgetsArray = (ArrayList<LinkedTreeMap>) bodyObject.get("widgets");
					// Set once the first widget with an onclick is seen and never reset. Every
					// widget processed after that, including ones with no onclick, is followed by
					// a separator view.
					boolean separator=false;
					// Walks the widgets from last to first, so structureWidgets holds them
					// reversed: widgets [A, B, C] are added as C, B, A.
					for (int i = (widgetsArray.size()-1); i >= 0; i--)
					{

						
						// A fresh layout for each widget; its button_option and
						// list_separator_button children are what most branches use.
						LinearLayout widgetButton = (LinearLayout) LayoutInflater.from(MyDocProApplication.getAppContext()).inflate(R.layout.button, null);
						// Standalone separator; both onclick branches replace it with
						// widgetButton's own separator child.
						View view = LayoutInflater.from(MyDocProApplication.getAppContext()).inflate(R.layout.seperator, null);
						LinkedTreeMap object = widgetsArray.get(i);
						String widgetText = localizedMessageString((LinkedTreeMap) object.get("text"));
						TextView button;


						if (object.containsKey("onclick"))
						{
							separator=true;
							LinkedTreeMap onclickObject = (LinkedTreeMap) object.get("onclick");
							// url takes precedence over casenote; with neither, actionValue stays
							// empty and the generic-button branch is used.
							String actionValue = "";
							if (onclickObject.containsKey("url"))
								actionValue = onclickObject.get("url").toString();
							else if (onclickObject.containsKey("casenote"))
								actionValue = onclickObject.get("casenote").toString();

							if (actionValue.startsWith("my-doc://"))
							{
								button = (TextView) LayoutInflater.from(MyDocProApplication.getAppContext()).inflate(R.layout.buttonwithtitleandimage, null);
								int pos=   widgetsArray.size()-1;


								// Only the last widget in the array, which is processed first,
								// gets a shaped background in this branch.
								if ( pos==i) {
									if (isMyMessage)
									{
										button.setBackgroundResource(R.layout.btmleftroundbtn);
									}
									else
									{
										button.setBackgroundResource(R.layout.roundshapebtn);
									}

								}

								view = widgetButton.findViewById(R.id.list_separator_button);


								videoConsultsLink = new VideoConsultsLink();
								videoConsultsLink.setChat_Id(messageChatGroupId);
								videoConsultsLink.setVideoConsultLink(object.get("onclick"));

							String actionValueParts[] = actionValue.split("/");

							if (actionValueParts.length > 3 && actionValueParts[3].matches("\\d+")) {
							  Integer  linkTag =  Integer.valueOf(actionValueParts[3]);
								application.videoConsultLinks.put(linkTag, videoConsultsLink);
							}

								button.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{

										JSONObject object = null;
										Object tag = v.getTag();
										// The tag is the onclick map set further down, after the
										// listener; reading it at tap time makes sure it is
										// already present.
										if (tag instanceof LinkedTreeMap)
										{
											object = new JSONObject((LinkedTreeMap) tag);
											String actionValue = object.optString("url");
											// The consult id is the text after the last slash, and
											// the chat id comes from the application's
											// currentChatGroupId rather than this message's group.
											if (actionValue.contains("my-doc://videoconsult/"))
											{

												String currentChatId = application.currentChatGroupId;


												Activity activity = MyDocProApplication.getCurrentActivity();
												if (activity instanceof BaseVideoConsultActivity)
												{
													((BaseVideoConsultActivity) activity).startVideoConsult(actionValue.substring(actionValue.lastIndexOf("/") + 1), currentChatId);

													v.setClickable(true);
												}
											}
											else
											{
												if (actionValue.contains("my-doc://groups") && actionValue.length() > 16)
												{
													String objectId = actionValue.substring(16);
												}
											}
										}
									}
								});

							}
							else
							{
								// In this branch, button refers to a child view inside
								// widgetButton, not to the inflated layout itself.
								button = widgetButton.findViewById(R.id.button_option);
								if (isMyMessage)
								{
									button.setBackgroundResource(R.layout.btmleftroundbtn);
								}
								else
								{
									button.setBackgroundResource(R.layout.roundshapebtn);
								}

								view = widgetButton.findViewById(R.id.list_separator_button);

								button.setTextColor(MyDocProApplication.getAppContext().getResources().getColor(R.color.colorPrimary));
								button.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
						// The listener removes itself on the first tap, so later taps on this
						// button do nothing.
						button.setOnClickListener(null);
										Object valueOnClick = v.getTag();
										if (valueOnClick instanceof LinkedTreeMap)
										{
											final LinkedTreeMap optionValues = (LinkedTreeMap) valueOnClick;

											if (optionValues.containsKey("category"))
											{
												Activity activity = MyDocProApplication.getCurrentActivity();
												// Web links open only when the current activity is a
												// BaseVideoConsultActivity. A URL containing ? or
												// pdf opens as a document with the e_docs title; any
												// other URL gets the help title.
												if (optionValues.get("category").toString().equalsIgnoreCase("web"))
												{
													String urlToOpen = optionValues.get("url").toString();
													if ((activity instanceof BaseVideoConsultActivity))
													{
														LogUtils.logVerbose(TAG, "URL to open==" + urlToOpen);
														if (urlToOpen.contains("?") || urlToOpen.toLowerCase().contains("pdf"))
															AppHelper.openWebView(activity, urlToOpen, activity.getResources().getString(R.string.e_docs), "pdf");
														else
															AppHelper.openWebView(activity, urlToOpen, activity.getResources().getString(R.string.mydoc_help), "");
													}
												}
												else if (optionValues.get("category").toString().equalsIgnoreCase("command"))
												{
													// Params and category are read from onclickObject
													// captured at build time, not from the tapped tag.
													// The bot_id param becomes the command's recipient,
													// and the command is sent only from a
													// BaseVideoConsultActivity.
													if (onclickObject.containsKey("params"))
													{
														LinkedTreeMap params = (LinkedTreeMap) onclickObject.get("params");
														Set<String> keys = params.keySet();
														HashMap<String, Object> payload = new HashMap<String, Object>();
														for (String key : keys)
														{
															if (params.containsKey(key))
																payload.put(key, params.get(key));
														}
														NEPCommand nepCommand = new NEPCommand();
														nepCommand.setObject_type(onclickObject.get("category").toString());
														nepCommand.setPayload(payload);
														nepCommand.setTo((String) payload.get("bot_id"));
														if ((MyDocProApplication.getCurrentActivity() instanceof BaseVideoConsultActivity))
															((BaseVideoConsultActivity) activity).sendCommand(nepCommand);
													}
												}
												else
												{
													if (optionValues.get("link_type").toString().equalsIgnoreCase("casenote"))
													{
														if ((activity instanceof BaseVideoConsultActivity))
														{
															((BaseVideoConsultActivity) activity).openCaseNote();
															v.setClickable(true);

														}
													}
												}
											}
											else if (optionValues.containsKey("url"))
											{
												String actionValue = optionValues.get("url").toString();
												if (optionValues.containsKey("method"))
												{
													String method = optionValues.get("method").toString();
													if (method != null && optionValues.containsKey("params"))
													{
														// For GET, params become a query string: {a:1, b:2}
														// gives ?a=1&b=2 once the trailing & is cut. With no
														// params, the cut removes the ? itself and leaves an
														// empty string.
														String params = "?";
														if (method.equalsIgnoreCase("get"))
														{
															Set<String> keysPayload = ((LinkedTreeMap) optionValues.get("params")).keySet();
															for (String key : keysPayload)
															{
																params += key + "=" + ((LinkedTreeMap) optionValues.get("params")).get(key) + "&";
															}
															params = params.substring(0, params.length() - 1);
															// A new client is built on each tap; the response is
															// only logged.
															apiService = new RetrofitClient().getRetrofit().create(iAppointmentApi.class);
															apiService.getAppointment(actionValue + params).enqueue(new Callback<GeneralResponse>()
															{
																@Override
																public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response)
																{
																	LogUtils.logVerbose("url", response.raw().request().toString());
																}

																@Override
																public void onFailure(Call<GeneralResponse> call, Throwable t)
																{
																	LogUtils.logError(TAG, "widget get " + t);
																}
															});
														}
														else
														{
															apiClient = new RetrofitClient();
															retrofit = apiClient.getRetrofit();
															apiService = retrofit.create(iAppointmentApi.class);
															button.setOnClickListener(null);
															// For other methods, params are copied into a
															// request body. Only put sends putAppointment; any
															// other method builds the body but sends nothing.
															HashMap<String, Object> payload = new HashMap<>();
															if (optionValues.containsKey("params"))
															{
																LinkedTreeMap param = (LinkedTreeMap) optionValues.get("params");
																Set<String> keys = param.keySet();
																for (String key : keys)
																{
																	payload.put(key, param.get(key));
																}
															}
															if (!method.equalsIgnoreCase("post") && method.equalsIgnoreCase("put"))
															{
																apiService.putAppointment(actionValue, payload).enqueue(new Callback<GeneralResponse>()
																{
																	@Override
																	public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response)
																	{
																		LogUtils.logVerbose("url", response.raw().request().toString());
																		new GsonBuilder().create();
																		GeneralResponse result = response.body();
																		if (result != null)
																		{
																			result.isSuccess();
																		}
																	}

																	@Override
																	public void onFailure(Call<GeneralResponse> call, Throwable t)
																	{
																		LogUtils.logError(TAG, "groupChatActivity " + String.valueOf(t.getCause()));
																	}
																});
															}
														}
													}
												}
											}
										}
									}
								});
							}

							// Applied to both onclick branches after their listeners exist, so
							// each handler finds the onclick map in the tag.
							button.setTag(object.get("onclick"));

						}

						else
						{
							// Widgets without an onclick become plain, non-clickable options with
							// a different text colour.
							button = widgetButton.findViewById(R.id.button_option);
							if (isMyMessage)
							{
								button.setBackgroundResource(R.layout.btmleftroundbtn);
							}
							else
							{
								button.setBackgroundResource(R.layout.roundshapebtn);
							}
							button.setTextColor(MyDocProApplication.getAppContext().getResources().getColor(R.color.bottom_dialog_header));
						}
						button.setText(widgetText);
						structureWidgets.add(button);
						if(separator)
						{
							structureWidgets.add(view);
						}


					}




				}

			}

		}
		catch (Exception e)
		{
			// Catches every failure in parsing and view building; the text assembled before the
			// failure is still returned.
			LogUtils.logDebug(TAG, "json parse" + e);
		}

		return structureText;
	}

	/**
	 * Picks the first non-empty text for lang_COUNTRY, then lang, then en; on a de_CH device, {de:
	 * …, en: …} yields the de text. Then the first date-range tag is expanded and the first
	 * countdown tag becomes soon. A map with none of these keys returns an empty string.
	 */
	private String localizedMessageString(LinkedTreeMap pStructureMessage)
	{
		Resources res = MyDocProApplication.getAppContext().getResources();
		Configuration config = res.getConfiguration();
		String[] langTags = new String[3];
		langTags[0] = config.locale.getLanguage() + "_" + config.locale.getCountry();
		langTags[1] = config.locale.getLanguage();
		langTags[2] = "en";

		String retVal = "";
		for (String tag : langTags)
		{
			if (pStructureMessage.containsKey(tag))
				retVal = pStructureMessage.get(tag).toString();
			if (!retVal.isEmpty())
				break;
		}

		Pattern xdaterangeRegExpr = Pattern.compile(xdaterangeRegExp);
		SimpleDateFormat defaultDateFormatter = new SimpleDateFormat("dd MMMM yyyy", config.locale);
		// With a 12-hour clock, the start time has no AM/PM marker but the end time below does.
		SimpleDateFormat shortDateFormatter = new SimpleDateFormat(DateFormat.is24HourFormat(MyDocProApplication.getAppContext()) ? "HH:mm" : "hh:mm", config.locale);
		SimpleDateFormat shortDateTo = new SimpleDateFormat(DateFormat.is24HourFormat(MyDocProApplication.getAppContext()) ? "HH:mm" : "hh:mm aa", config.locale);
		Matcher matcher = xdaterangeRegExpr.matcher(retVal); // get a matcher object
		if (matcher.find())
		{
			if (matcher.groupCount() == 2)
			{
				try
				{
					String match1 = matcher.group(1);
					String match2 = matcher.group(2);
					// The string returned by DateUtils.toMillis must match this pattern; a
					// ParseException is only printed, and the tag stays in the text unchanged.
					SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
					parser.setTimeZone(TimeZone.getDefault());
					Date fromDate = parser.parse(DateUtils.toMillis(match1));
					String fromDateString = String.format("%s at %s", defaultDateFormatter.format(fromDate), shortDateFormatter.format(fromDate));
					Date toDate = parser.parse(DateUtils.toMillis(match2));
					String toDateString = null;
					long interval = toDate.getTime() - fromDate.getTime();
					// A range shorter than 86,400,000 ms (24 hours) shows only the end time, e.g.
					// "<date> at 09:00 – 10:30"; longer ranges repeat the full date for the end.
					if (interval < 1000 * 60 * 60 * 24)
						toDateString = shortDateTo.format(toDate);
					else
						toDateString = String.format("%s at %s", defaultDateFormatter.format(toDate), shortDateTo.format(toDate));
					String dateString = String.format("%s \u2013 %s", fromDateString, toDateString);
					// Only the first date-range tag is replaced; any later ones stay as raw
					// markup.
					retVal = retVal.replaceFirst(xdaterangeRegExp, dateString);

				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}


		// Runs even when no date range was found, and replaces only the first countdown tag.
		retVal = retVal.replaceFirst(xcountdownRegExp, "soon");

		return retVal;
	}

	/**
	 * Same selection and tag expansion as the map version, reading an org.json object with has and
	 * optString instead.
	 */
	private String localizedMessageString(JSONObject pStructureMessage)
	{
		Resources res = MyDocProApplication.getAppContext().getResources();
		Configuration config = res.getConfiguration();
		String[] langTags = new String[3];
		langTags[0] = config.locale.getLanguage() + "_" + config.locale.getCountry();
		langTags[1] = config.locale.getLanguage();
		langTags[2] = "en";

		String retVal = "";
		for (String tag : langTags)
		{
			if (pStructureMessage.has(tag))
				retVal = pStructureMessage.optString(tag);
			if (!retVal.isEmpty())
				break;
		}

		Pattern xdaterangeRegExpr = Pattern.compile(xdaterangeRegExp);
		SimpleDateFormat defaultDateFormatter = new SimpleDateFormat("dd MMMM yyyy", config.locale);
		SimpleDateFormat shortDateFormatter = new SimpleDateFormat(DateFormat.is24HourFormat(MyDocProApplication.getAppContext()) ? "HH:mm" : "hh:mm", config.locale);
		SimpleDateFormat shortDateTo = new SimpleDateFormat(DateFormat.is24HourFormat(MyDocProApplication.getAppContext()) ? "HH:mm" : "hh:mm aa", config.locale);
		Matcher matcher = xdaterangeRegExpr.matcher(retVal); // get a matcher object
		if (matcher.find())
		{
			if (matcher.groupCount() == 2)
			{
				try
				{
					String match1 = matcher.group(1);
					String match2 = matcher.group(2);
					SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
					parser.setTimeZone(TimeZone.getDefault());
					Date fromDate = parser.parse(DateUtils.toMillis(match1));
					String fromDateString = String.format("%s at %s", defaultDateFormatter.format(fromDate), shortDateFormatter.format(fromDate));
					Date toDate = parser.parse(DateUtils.toMillis(match2));
					String toDateString = null;
					long interval = toDate.getTime() - fromDate.getTime();
					if (interval < 1000 * 60 * 60 * 24)
						toDateString = shortDateTo.format(toDate);
					else
						toDateString = String.format("%s at %s", defaultDateFormatter.format(toDate), shortDateTo.format(toDate));
					String dateString = String.format("%s \u2013 %s", fromDateString, toDateString);
					retVal = retVal.replaceFirst(xdaterangeRegExp, dateString);

				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}


		retVal = retVal.replaceFirst(xcountdownRegExp, "soon");

		return retVal;
	}

	private boolean hasAttachments(String messagePayloadType)
	{
		// Exact match, so a type such as Image with a capital letter is not an attachment.
		return Arrays.asList(attachmentTypes).contains(messagePayloadType);
	}

	private boolean hasStructure(String messagePayloadType)
	{
		// The json comparison ignores case; a null type passes the attachment check and then
		// throws NullPointerException here.
		return !hasAttachments(messagePayloadType) && messagePayloadType.equalsIgnoreCase("json");
	}

	/**
	 * Attaches the given group's name and avatar after the base constructor; a null group leaves
	 * them empty.
	 */
	public MessageView(PEPMessage pepMessage, PEPUserGroup pepUserGroup)
	{
		this(pepMessage);
		doAddUserInformation(pepUserGroup);
	}
	/**
	 * The order matters: isMyMessage and messagePayload must be set before generateStructureText
	 * reads them. A null author id or payload throws NullPointerException, and SessionHolder must
	 * already hold user data. For attachment types, the payload text is turned into a static media
	 * URL.
	 */
	public MessageView(PEPMessage pepMessage)
	{
		messageId = pepMessage.getObject_id();
		messageChatGroupId = pepMessage.getTo();
		messageAuthorId = pepMessage.getFrom();
		messageDate = pepMessage.getObjectTime();
		messageOriginalTime = pepMessage.getObject_time();
		sub_type= pepMessage.getSub_type();
		messageTime = pepMessage.getDisplayTime();
		messageCreateTime = pepMessage.getDisplayDate();
		PreferenceStore prefs = PreferenceStore.getInstance(MyDocProApplication.getAppContext());
		isMyMessage = messageAuthorId.equalsIgnoreCase(SessionHolder.getUserData().getAccount().getChat_id_username());
		messagePayload = pepMessage.getPayload();
		messageType = pepMessage.getPayload_type();
		hasAttachments = hasAttachments(messageType);
		hasStructure = hasStructure(messageType);

		if (!hasStructure)
		{
			messageText = messagePayload.toString();
		}
		else
		{
			messageText = generateStructureText();
		}

		if (hasAttachments)
		{
			attachmentURL = AppHelper.toStaticMediaUrl(messageText, messageType);
		}
	}

	public String getAttachmentURL()
	{
		return attachmentURL;
	}

	public String getMessageAuthorId()
	{
		return messageAuthorId;
	}

	public String getMessageCreateTime()
	{
		return messageCreateTime;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getMessageOriginalTime()
	{
		return messageOriginalTime;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public String getMessageTime()
	{
		return messageTime;
	}

	public String getMessageType()
	{
		return messageType;
	}


	public boolean isHasAttachments()
	{
		return hasAttachments;
	}

	public boolean isHasStructure()
	{
		return hasStructure;
	}

	public boolean isMyMessage()
	{
		return isMyMessage;
	}

	/**
	 * True only after a non-empty display name has been set by a constructor or addAuthorInfo.
	 */
	public boolean hasAuthor()
	{
		return !userDisplayName.isEmpty();
	}

	public String getUserDisplayName()
	{
		return userDisplayName;
	}

	public String getUserAvatar()
	{
		return UserAvatar;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller are seen by this instance.
	 */
	public List<View> getStructureWidgets()
	{
		return structureWidgets;
	}

	public String getMessageChatGroupId()
	{
		return messageChatGroupId;
	}

	public Date getMessageDate()
	{
		return messageDate;
	}
	public String getStrlastMessage() {
		return strlastMessage;
	}

	public String getSub_type() {
		return sub_type;
	}

	/**
	 * Groups are ordered by chat group id, case-sensitively, but the equality test ignores case.
	 * Within a group the order is newest first: a date of 10:05 sorts before 10:00, and a missing
	 * date on either side compares as 0.
	 */
	@Override
	public int compareTo(MessageView messageView)
	{
		if (getMessageChatGroupId().equalsIgnoreCase(messageView.getMessageChatGroupId()))
		{
			if (getMessageDate() != null && messageView.getMessageDate() != null)
				return messageView.getMessageDate().compareTo(getMessageDate());
			else
				return 0;
		}
		else
			return getMessageChatGroupId().compareTo(messageView.getMessageChatGroupId());

	}

	/**
	 * Chainable setter, so it can be called inline while building a list.
	 */
	public MessageView setFirstMessageToday(boolean firstMessageToday)
	{
		isFirstMessageToday = firstMessageToday;
		return this;
	}

	public boolean isFirstMessageToday()
	{
		return isFirstMessageToday;
	}
}
