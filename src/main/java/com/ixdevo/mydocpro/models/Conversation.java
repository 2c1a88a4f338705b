/*
 * Builds a chat-list entry either from a user group or from a plain id, title and avatar, and
 * later attaches a message and an unread count. The group constructor chooses the row image by
 * looking up owners or members among all user groups the application holds. When that finds
 * nothing usable, it falls back to drawable resource ids stored as strings, so ChatGroupImage
 * holds either a URL or a resource number. addLastMessageInfo must run before the message getters
 * return anything but defaults, and those getters rebuild their text from the stored message on
 * each call. compareTo orders conversations newest message first.
 */
package com.ixdevo.mydocpro.models;

import android.os.Build;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.utils.DateUtils;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Conversation implements Comparable<Conversation> {

    /**
     * Log tag, used only when avatar resolution throws.
     */
    private String TAG = Conversation.class.getCanonicalName();
    private String ChatGroupTitle = "";
    /**
     * Either a media URL or the decimal string of a drawable resource id; starts empty and is only
     * ever replaced with non-null values.
     */
    private String ChatGroupImage = "";
    private String ChatGroupId = "";
    /**
     * addLastMessageInfo fills this as dd/MM/yyyy, but getLastMessageTimeString computes its text
     * afresh and never reads it.
     */
    private String LastMessageTimeString = "";
    private String LastMessageBody = "";
    private String gender;


    private MessageView messageView;
    /**
     * Stored exactly as passed to setUnreadCount, including negative values, which count as no
     * unread.
     */
    private int LastMessageUreadCount = 0;
    private Boolean hasUnreadLastMessageState = false;
    /**
     * True when the group constructor sees more than one member or more than one owner; stays
     * false for the string constructor.
     */
    private Boolean isGroupChat = false;
    /**
     * Plain selection flag set and read through its accessors; nothing else in the class touches
     * it.
     */
    private boolean checkedForArchive;


    /**
     * Copies id, display name and the user list from the group, then resolves the avatar; both
     * branches resolve it the same way and differ only in flagging a group chat. Example: two
     * members and one owner sets isGroupChat to true.
     */
    public Conversation(PEPUserGroup usersGroup) {
        this.ChatGroupId = usersGroup.getObject_id();
        this.ChatGroupTitle = usersGroup.getPayload().getDisplay_name();
        this.users = usersGroup.users;
        this.setUsers(users);
        if (usersGroup.getPayload().getMembers().size() > 1 || usersGroup.getPayload().getOwners().size() > 1) {
            isGroupChat = true;
            this.setGroupAvatar(usersGroup);

        } else {
            this.setGroupAvatar(usersGroup);

        }


    }

    /**
     * Builds an entry without a user group; a null or empty avatar leaves ChatGroupImage as the
     * empty string.
     */
    public Conversation(String object_id, String payload, String avatar) {
        this.ChatGroupId = object_id;
        this.ChatGroupTitle = payload;
        if (avatar != null)
            if (!avatar.isEmpty())
                setGroupAvatar(avatar);
    }


    /**
     * Resolves ChatGroupImage in this order: a non-empty payload avatar, then a lookup by id kind
     * (diary, group, other) in the application's user groups, then drawable fallbacks. Any
     * exception, for example a null payload or an empty member list, is logged and keeps whatever
     * image was set before it.
     */
    public void setGroupAvatar(PEPUserGroup usersGroup) {

        try {

            String chatAvatar = "";
            if (usersGroup.getPayload().getAvatar() != null &&
                    !usersGroup.getPayload().getAvatar().equalsIgnoreCase("")) {
                // An explicit payload avatar takes precedence. getStaticMediaUrl turns anything that is
                // not a media URL into "".
                ChatGroupImage = getStaticMediaUrl(usersGroup.getPayload().getAvatar());

            } else {

                MyDocProApplication app = (MyDocProApplication) MyDocProApplication.getAppContext();
                // Diary groups that a patient owns take the avatar of their single owner, the
                // patient, or of a matching agent, bot or doctor owner; other diaries take the
                // owner lookup of the last branch.
                if (usersGroup != null && usersGroup.getObject_id() != null &&
                        usersGroup.getObject_id().contains("diary") && !isPatientNotOwner(usersGroup)) {
                    // One owner is looked up directly; several owners with no members use the
                    // agent, bot or doctor owner lookup; any other shape leaves chatAvatar empty.
                    if (usersGroup.getPayload().getOwners().size() == 1) {
                        chatAvatar = getAvatarForGroup(new ArrayList<>(app.userGroupsById.values()),
                                usersGroup.getPayload().getOwners().get(0));
                    } else if (usersGroup.getPayload().getMembers().size() == 0) {
                        chatAvatar = getNonPatientOwnerAvatar(new ArrayList<>(app.userGroupsById.values()),
                                usersGroup);
                    }
                    if (chatAvatar != null && !chatAvatar.equalsIgnoreCase("")) {
                        ChatGroupImage = getStaticMediaUrl(chatAvatar);

                    } else {

                        // Resource ids are stored as decimal strings so the same field can carry
                        // either a URL or a drawable reference.
                        ChatGroupImage = Integer.toString(R.drawable.patient_m);
                    }
                } else if (usersGroup.getObject_id().contains("group")) {
                    // Two or fewer members take the first member's avatar; with zero members
                    // get(0) throws and the catch below absorbs it.
                    if (usersGroup.getPayload().getMembers().size() <= 2) {
                        chatAvatar = getAvatarForGroup(new ArrayList<>(app.userGroupsById.values()),
                                usersGroup.getPayload().getMembers().get(0));

                    }
                    // Only episode media avatars are rewritten through getStaticMediaUrl here.
                    if (chatAvatar != null && chatAvatar.contains("api/v2/media/episode")) {
                        ChatGroupImage = getStaticMediaUrl(chatAvatar);

                    }
                    if (chatAvatar == null || chatAvatar.equalsIgnoreCase("")) {
                        ChatGroupImage = Integer.toString(R.drawable.group_icon);

                    }
                } else {

                    // Other ids take an agent, bot or doctor owner's avatar; a null result on a
                    // doctor_ id gives the doctor drawable.
                    if (usersGroup.getPayload().getOwners().size() > 0) {
                        chatAvatar = getNonPatientOwnerAvatar(new ArrayList<>(app.userGroupsById.values()),
                                usersGroup);

                        if (chatAvatar == null && usersGroup.getObject_id().contains("doctor_")) {
                            ChatGroupImage = Integer.toString(R.drawable.doctor_m);
                        }

                    }
                }
                // Runs after every branch. A non-empty chatAvatar is stored as found, replacing
                // any rewritten URL set above. A null one on a diary id gives the patient
                // drawable.
                if (chatAvatar == null && usersGroup.getObject_id().contains("diary")) {
                    ChatGroupImage = Integer.toString(R.drawable.patient_m);

                } else {

                    if (chatAvatar != null && !chatAvatar.equals("")) {
                        ChatGroupImage = chatAvatar;
                    }

                }

                // An empty result on a doctor_ id also falls back to the doctor drawable; a null
                // chatAvatar throws here and ends in the catch, keeping the image chosen so far.
                if (chatAvatar.equalsIgnoreCase("") && usersGroup.getObject_id().contains("doctor_")) {
                    ChatGroupImage = Integer.toString(R.drawable.doctor_m);
                }

            }

        } catch (Exception ex) {
            LogUtils.logVerbose(TAG, "Exception in  setGroupAvatar::" + ex);

        }
    }

    /**
     * Stores the string as is, URL or not; null is ignored.
     */
    public void setGroupAvatar(String imageURL) {
        if (imageURL != null) {
            ChatGroupImage = imageURL;
        }
    }

    /**
     * Checks every group against every owner id and returns the avatar of the last group, in list
     * order, whose id contains agent, bot or doctor and equals an owner. Returns empty when none
     * match, and may return null if that group has no avatar. Example: owners [doctor_1,
     * patient_2] with doctor_1 in the list yields doctor_1's avatar.
     */
    public String getNonPatientOwnerAvatar(List<PEPUserGroup> patients, PEPUserGroup usersGroup) {
        String patientAvatar = "";

        for (int i = 0; i < patients.size(); i++) {
            for (int j = 0; j < usersGroup.getPayload().getOwners().size(); j++) {
                if (patients.get(i).getObject_id().contains("agent") || patients.get(i).getObject_id().contains("bot")
                        || patients.get(i).getObject_id().contains("doctor")) {
                    if (patients.get(i).getObject_id().equals(usersGroup.getPayload().getOwners().get(j))) {
                        patientAvatar = patients.get(i).getPayload().getAvatar();
                        if (patients.get(i).getObject_id().contains("agent") || patients.get(i).getObject_id().contains("bot"))

                            patientAvatar = patients.get(i).getPayload().getAvatar();

                    }

                }

            }

        }

        return patientAvatar;

    }

    /**
     * Checks owners in order and returns the avatar of the first id starting with patient_ that
     * has a matching group; returns empty if none match.
     */
    public String getPatientAvatar(List<PEPUserGroup> patients, List<String> ownerUsers) {
        String patientAvatar = "";

        for (String user : ownerUsers) {
            if (user.startsWith("patient_")) {
                for (int i = 0; i < patients.size(); i++) {

                    if (patients.get(i).getObject_id().equals(user)) {
                        patientAvatar = patients.get(i).getPayload().getAvatar();

                        return patientAvatar;

                    }

                }

            }

        }

        return patientAvatar;

    }

    /**
     * Returns the avatar of the first group whose id equals owner and whose avatar is non-null,
     * else empty, so the result is never null.
     */
    public String getAvatarForGroup(List<PEPUserGroup> patients, String owner) {

        for (int i = 0; i < patients.size(); i++) {
            PEPUserGroup mem = patients.get(i);
            if (mem.getObject_id().equals(owner)) {
                if (mem.getPayload().getAvatar() != null)
                    return patients.get(i).getPayload().getAvatar();

            }

        }

        return "";

    }

    /**
     * Builds the preview as "sender: text", with You as the sender for the current user's
     * messages. An attachment switches it to "sender sent a type". A structured message goes back
     * to the colon form but keeps the type as its text. Example: an own message with an attachment
     * of type photo gives "You sent a photo".
     */
    private String generateBodyText() {
        String usertext = "";
        String text = "";
        String format = "%s: %s";
        if (messageView.isMyMessage()) {
            usertext = "You";
            text = messageView.getMessageText();


        } else {
            usertext = messageView.getUserDisplayName();
            text = messageView.getMessageText();


        }


        if (messageView.isHasAttachments()) {
            format = "%s sent a %s";
            text = messageView.getMessageType();

        }

        if (messageView.isHasStructure()) {
            format = "%s: %s";

        }

        return String.format(format, usertext, text);

    }

    /**
     * Variant preview that cuts own messages to 40 characters plus an ellipsis and, for other
     * senders, prefixes the name only in group chats. Example: a 50-character own message becomes
     * its first 40 characters followed by "...".
     */
    private String generateBodyTextOld() {
        String usertext = "";
        String text = "";
        String format = "%s: %s";
        if (messageView.isMyMessage()) {
            usertext = "You";
            text = messageView.getMessageText().length() < 40 ? messageView.getMessageText() : messageView.getMessageText().substring(0, 40) + "...";

        } else {
            usertext = isGroupChat ? messageView.getUserDisplayName() + ": " : "";
            text = messageView.getMessageText();
            format = "%s%s";
        }


        if (messageView.isHasAttachments()) {
            format = "%s sent a %s";
            text = messageView.getMessageType();

        }

        if (messageView.isHasStructure()) {
            format = "%s: %s";

        }

        return String.format(format, usertext, text);

    }

    /**
     * Keeps the message for later getters and refreshes the stored body; a message without an
     * author keeps the previous body text. Returns this for chaining.
     */
    public Conversation addLastMessageInfo(MessageView messageView) {
        this.messageView = messageView;
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        LastMessageTimeString = format1.format(messageView.getMessageDate());
        if (this.messageView.hasAuthor()) {
            LastMessageBody = generateBodyText();
        }

        return this;
    }

    /**
     * A count of zero or below clears the unread state; returns this so it can chain after
     * addLastMessageInfo.
     */
    public Conversation setUnreadCount(int unreadCount) {
        LastMessageUreadCount = unreadCount;
        hasUnreadLastMessageState = unreadCount > 0;

        return this;
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public String getChatGroupImage() {
        return ChatGroupImage;
    }

    public String getChatGroupTitle() {
        return ChatGroupTitle;
    }


    /**
     * For URLs containing /api/v2/media/, replaces every occurrence of "api." with "static."; any
     * other URL gives empty, and null throws. Example: a host beginning with api. under that path
     * becomes one beginning with static.
     */
    public String getStaticMediaUrl(String url) {
        if (url.contains("/api/v2/media/")) {
            return url.replace("api.", "static.");
        }

        return "";
    }


    public String getChatGroupId() {
        return this.ChatGroupId;


    }


    /**
     * Formats the message time for the list: time of day if today, abbreviated weekday if within
     * the last seven days, otherwise dd/MM/yyyy. Returns empty when no message is attached.
     * Example: a message from three days ago shows its weekday name.
     */
    public String getLastMessageTimeString() {

        SimpleDateFormat formater = new SimpleDateFormat();
        Boolean is24Hour = android.text.format.DateFormat.is24HourFormat(MyDocProApplication.getAppContext());
        String dateFormat = null;
        java.text.DateFormat dateFormatter = android.text.format.DateFormat.getTimeFormat(MyDocProApplication.getAppContext());
        if (messageView != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, -7);

            if (!DateUtils.isToday(messageView.getMessageDate())) {
                // The cutoff is now minus seven days to the moment, not midnight, so a message
                // exactly seven days old falls to the date form.
                if (c.getTime().compareTo(messageView.getMessageDate()) < 0) {
                    dateFormat = "EEE";

                    SimpleDateFormat newformat = new SimpleDateFormat(dateFormat);
                    return newformat.format(messageView.getMessageDate());

                }

                formater = new SimpleDateFormat("dd/MM/yyyy");
                return formater.format(messageView.getMessageDate());
            } else {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The system 24-hour setting selects the platform time format; otherwise the
                    // 12-hour h:mm a pattern is used.
                    if (is24Hour) {
                        return dateFormatter.format(messageView.getMessageDate());
                    }

                    formater = new SimpleDateFormat("h:mm a");
                    return formater.format(messageView.getMessageDate());
                }
                Calendar c1 = Calendar.getInstance();
                c1.setTime(messageView.getMessageDate());
                c1.add(Calendar.HOUR, 8);

                if (is24Hour) {
                    return dateFormatter.format(c1.getTime());
                }

                formater = new SimpleDateFormat("h:mm a");
                return formater.format(c1.getTime());
            }
        } else {
            return "";
        }
    }

    public Boolean getHasUnreadLastMessageState() {
        return hasUnreadLastMessageState;
    }

    /**
     * Rebuilds the preview on every call while an authored message is held; otherwise returns the
     * last stored body, empty by default.
     */
    public String getLastMessageBody() {
        if (messageView != null && messageView.hasAuthor()) {
            LastMessageBody = generateBodyText();
        }


        return LastMessageBody;
    }

    public int getLastMessageUreadCount() {
        return LastMessageUreadCount;
    }

    // User getter methods
    public List<Users> getUsers() {
        return users;
    }

    // User setter methods
    public void setUsers(List<Users> users) {
        this.users = users;
    }

    /**
     * Package-private and assigned by reference, so the list given to setUsers or the constructor
     * is the one returned.
     */
    List<Users> users;


    /**
     * Sorts newest first by swapping the operands; a missing message or date on either side
     * compares as equal.
     */
    @Override
    public int compareTo(final Conversation other) {
        if (getMessageView() != null && other.getMessageView() != null) {
            if (getMessageView().getMessageDate() == null || other.getMessageView().getMessageDate() == null) {
                return 0;
            }
            return other.getMessageView().getMessageDate().compareTo(getMessageView().getMessageDate());
        } else {
            return 0;
        }


    }

    /**
     * Returns false as soon as any owner id contains "patient"; a group with no owners gives true.
     */
    public Boolean isPatientNotOwner(PEPUserGroup usersGroup) {
        boolean isPatientNotAnOwner = true;
        for (int i = 0; i < usersGroup.getPayload().getOwners().size(); i++) {
            if (usersGroup.getPayload().getOwners().get(i).contains("patient")) {
                isPatientNotAnOwner = false;
                break;


            }

        }

        return isPatientNotAnOwner;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isCheckedForArchive() {
        return checkedForArchive;
    }

    public void setCheckedForArchive(boolean checkedForArchive) {
        this.checkedForArchive = checkedForArchive;
    }
}
