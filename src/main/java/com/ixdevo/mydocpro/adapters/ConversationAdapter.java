/*
 * Backs a ListView of consult conversations, building each row from a Conversation plus lookups
 * into the application's group maps and the session's account groups. getView reuses rows through
 * a ConversationViewHolder stored as the view tag. It fills in the titles, patient name, group
 * name, avatar, unread marker, last message and time, and then applies archive-selection styling,
 * which replaces the avatar when a row is checked. The avatar comes from the conversation image
 * when there is one; otherwise it follows the gender from a participant's user group.
 * updateConversations only swaps the list and does not notify.
 */
package com.ixdevo.mydocpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.Users;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Map;

public class ConversationAdapter extends BaseAdapter {

    private static final String TAG = PeerConversationAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private MyDocProApplication app;
    private Context context;
    private List<Conversation> conversations;

    public ConversationAdapter(Context context, List<Conversation> conversations,
                               Activity activity, MyDocProApplication application) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.conversations = conversations;
        app = application;
    }

    /**
     * For example "a_b_c_12@host" has the local part "a_b_c_12", whose fourth part "12" is matched
     * against the account's group ids. An id without "@" makes substring throw, and a non-numeric
     * fourth part makes parseInt throw. Fewer than four parts, or no matching group, gives "Not
     * Provided".
     */
    private String getGroupName(String chatId) {
        // the group id is the fourth "_"-separated part of the chat id before "@"
        String localPart = chatId.substring(0, chatId.indexOf("@"));
        String parts[] = localPart.split("_");
        String groupName = "Not Provided";

        if (parts.length >= 4) {
            List<ProGroup> groups = SessionHolder.userData.getAccount().getGroups();
            for (ProGroup group : groups) {
                if (group.getId() == Integer.parseInt(parts[3])) {
                    groupName = group.getName();
                    break;
                }
            }
        }

        return groupName;
    }

    /**
     * Replaces the list of conversations.
     */
    public void updateConversations(List<Conversation> conversations, String
            fromWhere) {
        // Stores the given list by reference; the list view redraws only after the caller calls
        // notifyDataSetChanged.
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int arg0) {
        return conversations.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow positions rather than conversations.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ConversationViewHolder holder;
        final Conversation conv = getItem(position);

        // A row's views are looked up only when it is first inflated; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new ConversationViewHolder();
            vi = inflater.inflate(R.layout.list_consult_message, parent, false);
            holder.rootLayout = (RelativeLayout) vi.findViewById(R.id.rlPeerList);
            holder.docNameText = (TextView) vi.findViewById(R.id.list_doc_name_top);
            holder.groupNameText = (TextView) vi.findViewById(R.id.list_group_name_bottom);
            holder.subNameText = (TextView) vi.findViewById(R.id.list_sub_name_bottom);
            holder.contentText = (TextView) vi.findViewById(R.id.list_am_content);
            holder.timeText = (TextView) vi.findViewById(R.id.list_am_time);
            holder.avatar = (RoundedImageView) vi.findViewById(R.id.imageView1);
            ImageView attachmentClip = (ImageView) vi.findViewById(R.id.list_attachment_clip);
            holder.unreadIcon = (TextView) vi.findViewById(R.id.unread_icon);

            vi.setTag(holder);
        } else {
            holder = (ConversationViewHolder) vi.getTag();
        }

        holder.subNameText.setText(conv.getChatGroupTitle());
        holder.groupNameText.setText(getGroupName(conv.getChatGroupId()));
        String patientName = getPatientName(conv.getChatGroupId());

        // With no patient found, the chat title fills the top line as well as the sub-name line.
        if (patientName.equalsIgnoreCase("")) {
            holder.docNameText.setText(conv.getChatGroupTitle());
        } else {
            holder.docNameText.setText(patientName);
        }

        if (conv.getChatGroupId().contains("diary_")) {
            LogUtils.logInfo("diary_ url", conv.getChatGroupImage());
        }

        // getChatGroupImage must be non-null, since isEmpty is called on it directly.
        if (!conv.getChatGroupImage().isEmpty()) {

            RequestCreator request = Picasso.with(context).load(conv.getChatGroupImage());
            request.placeholder(R.drawable.patient_m);
            request.fit();
            request.centerCrop();
            request.priority(Picasso.Priority.HIGH);
            request.into(holder.avatar);
        } else {
            // The text "null" is the fallback; it does not equal "male", so a conversation with no
            // matching user group shows the female patient avatar.
            String gender = "null";

            LogUtils.logVerbose(TAG, "conv.getChatGroupId()==" + conv.getChatGroupId());
            // Reads the first user, so the conversation must have at least one user here.
            LogUtils.logVerbose(TAG, "usersss-===" + conv.getUsers().get(0).getId());

            for (Users user : conv.getUsers()) {
                // User ids are numeric strings, compared as ints with the signed-in account's id
                // to skip the current user.
                if (Integer.parseInt(user.getId()) != SessionHolder.getUserData().getAccount().getId())
                {
                    LogUtils.logVerbose(TAG, "usersss-=== not current  user" + user.getId());

                    for (Map.Entry<String, PEPUserGroup> entry : MyDocProApplication.getInstance().userGroupsById.entrySet()) {
                        System.out.println("conv.getChatGroupId()===>" + entry.getKey() + " = " + entry.getValue());

                        // A key matches when it merely contains the user id, so id "7" also
                        // matches a key containing "17". The first match found ends the inner
                        // loop, although the outer loop goes on to any further users.
                        if (entry.getKey().toString().contains(user.getId())) {
                            gender = entry.getValue().getPayload().getGender();

                            LogUtils.logVerbose(TAG, "gender====>::" + gender);
                            break;
                        }
                    }
                }
            }
            // getGender may return null, hence the null check before comparing ignoring case.
            if (gender != null && gender.equalsIgnoreCase("male"))
                holder.avatar.setImageResource(R.drawable.patient_m);
            else
                holder.avatar.setImageResource(R.drawable.patient_f);
        }

        holder.unreadIcon.setVisibility(conv.getHasUnreadLastMessageState() ? View.VISIBLE : View.INVISIBLE);

        // The last message is rendered as HTML and cut to two lines with a trailing ellipsis.
        if (conv.getMessageView() != null) {
            holder.contentText.setText(Html.fromHtml(conv.getLastMessageBody()));
            holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
            holder.contentText.setMaxLines(2);
        }
        holder.timeText.setText(conv.getLastMessageTimeString());

        // for archive items
        if (conv.isCheckedForArchive()) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#C6C8C9"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.rootLayout.setElevation(7);
            }
            holder.avatar.setImageResource(R.drawable.tick_archive);
        } else {
            // Resets the background and elevation so that a recycled row does not keep the
            // archive-selected look.
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.rootLayout.setElevation(0);
            }
        }
        return vi;
    }

    /**
     * Looks up the group for the chat id, which must be present in groupsByChatId. It returns the
     * display name of the first member whose name contains "patient_" and that has an entry in
     * userGroupsById. For example, members ["doctor_3", "patient_9"] give the display name stored
     * under "patient_9". With no such member, it returns an empty string.
     */
    public String getPatientName(String chatGroupId) {
        String name = "";

        if (app.groupsByChatId.get(chatGroupId).getPayload().getMembers().size() > 0) {
            for (String userName : app.groupsByChatId.get(chatGroupId).getPayload().getMembers()) {
                if (userName.contains("patient_")) {
                    if (app.userGroupsById.containsKey(userName))
                        return app.userGroupsById.get(userName).getPayload().getDisplay_name();
                }
            }
        }

        return name;
    }

    private static class ConversationViewHolder {
        TextView subNameText;
        TextView docNameText;
        TextView groupNameText;
        TextView contentText;
        TextView timeText;
        TextView unreadIcon;
        RoundedImageView avatar;
        RelativeLayout rootLayout;
    }
}
