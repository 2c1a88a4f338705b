/*
 * Backs a ListView of peer conversations, each row showing the chat title, an avatar, an unread
 * marker, the last message and its time. getView reuses rows through a PeerViewHolder kept as the
 * view tag and fills every field from the Conversation at that position. Unread state comes from
 * the application's unreadChatIds and unreadDiaryIds collections rather than from the conversation
 * itself, so whoever changes read state must keep those current. updateConversations logs its
 * source and swaps the list without notifying.
 */
package com.ixdevo.mydocpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PeerConversationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MyDocProApplication app;
    private Context context;
    private List<Conversation> conversations;
    public PeerConversationAdapter(Context context, List<Conversation> conversations,
                                   Activity activity, MyDocProApplication application){
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.conversations = conversations;
        app = application;
    }

    /**
     * Replaces the list of conversations.
     */
    public void updateConversations(List<Conversation> conversations, String fromWhere){
        // Logs the label the caller gives for where the update came from.
        LogUtils.logInfo("source",fromWhere);
        // Stores the list by reference; the list view redraws only after the caller calls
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
        PeerViewHolder holder;
        final Conversation conv = getItem(position);

        // A row's views are looked up only when it is first inflated; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = new PeerViewHolder();
            vi = inflater.inflate(R.layout.list_peer_message, parent, false);
            holder.nameText = (TextView) vi.findViewById(R.id.list_am_name_top);
            holder.contentText = (TextView) vi.findViewById(R.id.list_am_content);
            holder.timeText = (TextView) vi.findViewById(R.id.list_am_time);
            holder.avatar = (RoundedImageView) vi.findViewById(R.id.imageView1);
            ImageView attachmentClip = (ImageView) vi.findViewById(R.id.list_attachment_clip);
            holder.unreadIcon = (TextView)vi.findViewById(R.id.unread_icon);

            vi.setTag(holder);
        } else {
            holder = (PeerViewHolder) vi.getTag();
        }

        holder.nameText.setText(conv.getChatGroupTitle());
        // getChatGroupImage must be non-null here, since isEmpty is called on it first. A
        // non-empty URL loads through a Picasso instance for this context, with a progress
        // placeholder, and is scaled to fill the avatar with a centre crop.
        if (!conv.getChatGroupImage().isEmpty()) {
            LogUtils.logInfo("url", conv.getChatGroupImage());
            RequestCreator request = Picasso.with(context).load(conv.getChatGroupImage());
            request.placeholder(R.drawable.progress);
            request.fit();
            request.centerCrop();
            request.priority(Picasso.Priority.HIGH);
            request.into(holder.avatar);
        } else if(conv.getChatGroupImage()!=null && ( ! conv.getChatGroupImage().equalsIgnoreCase(""))) {
            LogUtils.logInfo("url", conv.getChatGroupImage());
            try{
                RequestCreator request = MyDocProApplication.getInstance().getPicasso().load(conv.getChatGroupImage());
                request.placeholder(R.drawable.doctor_m);
                request.fit();
                request.priority(Picasso.Priority.HIGH);
                request.into(holder.avatar);
            }catch (NullPointerException e){
                LogUtils.logDebug("NPE", e.getLocalizedMessage());
                holder.avatar.setImageResource(R.drawable.doctor_m);
            }
        }else{
           // An empty image string lands here and shows the default doctor avatar.
           holder.avatar.setImageResource(R.drawable.doctor_m);
        }

        // A conversation is unread when its chat id is in either the chat or the diary collection.
        if(app.unreadChatIds.contains(conv.getChatGroupId())||app.unreadDiaryIds.contains(conv.getChatGroupId())) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        }else{
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        }

        // The last message is rendered as HTML and cut to two lines with a trailing ellipsis.
        if (conv.getMessageView() != null) {
            holder.contentText.setText(Html.fromHtml(conv.getLastMessageBody()));
            holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
            holder.contentText.setMaxLines(2);
        }
        holder.timeText.setText(conv.getLastMessageTimeString());

        return vi;
    }

    private static class PeerViewHolder {
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView unreadIcon;
        RoundedImageView avatar;
    }
}
