/*
 * Binds MessageView items to ListView rows built from the sms_row layout, using the view-holder
 * pattern. A new row is inflated, its child views are cached in a MessageRowHolder and the holder
 * is stored as the row's tag; a recycled row reads the holder back from that tag. On every call
 * getView then sets the texts, the attachment or HTML body, the structure widgets, and
 * sender-dependent colours, avatars, gravity and margins, since a recycled row still carries the
 * last message's state. Images, audio and video open through ACTION_VIEW intents, and documents
 * open in a web view.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meg7.widget.SvgImageView;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.mask.PorterShapeImageView;
import com.ixdevo.mydocpro.models.MessageView;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount, getItem and getView all index into this same list.
     */
    private List<MessageView> messages;

    private Context context;

    public MessageListAdapter(Context context, List<MessageView> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageView getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed earlier in
        // the list.
        return position;
    }

    /**
     * Static holder for a row's child views, filled once at inflation and kept as the row's tag.
     */
    private static class MessageRowHolder {
        TextView messageText;
        TextView createTimeText;
        TextView userNameText;
        TextView messageTimeText;
        RoundedImageView participantAvatar;
        RoundedImageView selfAvatar;
        SvgImageView bubbleAttachments;
        PorterShapeImageView attachmentImage;
        ImageView checkMark;
        LinearLayout bubbleLayout;
        LinearLayout chatViewLayout;
        LinearLayout widgetsLayout;
        LinearLayout mainLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageRowHolder holder;
        final MessageView msgView = messages.get(position);
        // Only fresh rows are inflated and looked up. The tag set here is what the else branch
        // reads back on later recycled calls.
        if (convertView == null) {
            holder = new MessageRowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sms_row, parent, false);
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            holder.userNameText = (TextView) convertView.findViewById(R.id.doc_name_text);
            ProgressBar thumbProgress = (ProgressBar) convertView.findViewById(R.id.thumbProgress);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.create_time_text);
            holder.messageTimeText = (TextView) convertView.findViewById(R.id.message_time);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.chatCheckMark);
            holder.bubbleAttachments = (SvgImageView) convertView.findViewById(R.id.bubbleAttachments);
            holder.attachmentImage = (PorterShapeImageView) convertView.findViewById(R.id.bubbleAttachments2);
            convertView.setTag(holder);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.participantAvatar = convertView.findViewById(R.id.participant_avatar);
            holder.selfAvatar = convertView.findViewById(R.id.self_avatar);
            holder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLL);
            holder.widgetsLayout = (LinearLayout) convertView.findViewById(R.id.llWidgets);
            convertView.findViewById(R.id.list_separator_button);
            holder.chatViewLayout = convertView.findViewById(R.id.chat_view_ll);
            holder.mainLayout = convertView.findViewById(R.id.mainLL);
            // Widgets are attached on fresh rows here as well. The later pass clears and adds them
            // again, so that pass decides what the row finally shows.
            if (msgView.isHasStructure()) {
                for (View v : msgView.getStructureWidgets()) {
                    if (v.getParent() != null) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    holder.widgetsLayout.addView(v);
                }
                holder.widgetsLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.widgetsLayout.getChildCount()>0){
                    holder.widgetsLayout.removeAllViews();
                }
                holder.widgetsLayout.setVisibility(View.GONE);
            }
        }else{
            holder = (MessageRowHolder) convertView.getTag();
        }
        holder.userNameText.setText(msgView.getUserDisplayName());
        holder.messageTimeText.setText(msgView.getMessageTime());
        holder.createTimeText.setText(msgView.getMessageCreateTime());
        // The date header appears only on the first message of a day.
        holder.createTimeText.setVisibility(msgView.isFirstMessageToday()?View.VISIBLE:View.GONE);

        if (msgView.isHasAttachments()) {
            final String attachmentUrl = msgView.getAttachmentURL();
            // Starts at the unsupported icon; each known type overrides it in the switch.
            int attachment = R.drawable.ic_attachment_unsupported;
            holder.messageText.setVisibility(View.GONE);
            holder.attachmentImage.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setVisibility(View.GONE);
            switch (msgView.getMessageType()) {
                case "image":
                    attachment = R.drawable.attachment_image_placeholder;
                    // Thumbnails are resized to a fixed 150 by 150 pixels and center-cropped, so
                    // the decode size does not depend on the view's measured size.
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                            .load(msgView.getAttachmentURL());
                    request.resize(150, 150);
                    request.centerCrop();
                    request.into(holder.attachmentImage);
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.setDataAndType(Uri.parse(attachmentUrl), "image/*");
                            context.startActivity(i);
                        }
                    });


                    break;
                case "audio":
                    attachment = R.drawable.attachment_audio_placeholder;
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.setDataAndType(Uri.parse(attachmentUrl), "audio/*");
                            context.startActivity(i);
                        }
                    });
                    break;
                case "video":
                    attachment =  R.drawable.attachment_video_placeholder;
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.setDataAndType(Uri.parse(attachmentUrl), "video/*");
                            context.startActivity(i);
                        }
                    });
                    break;
                case "document":
                    // Every document gets the PDF placeholder and opens in the app's web view with
                    // the "pdf" argument; there is no sub-type check here.
                    attachment = R.drawable.attachment_pdf_placeholder;
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openWebView(context,attachmentUrl,
                                    context.getResources().getString(R.string.document_label),"pdf" );
                        }
                    });
                    break;
                default:
                    attachment = R.drawable.ic_attachment_unsupported;
                    break;
            }
            // Image rows are skipped because the Picasso request above fills them.
            if (!msgView.getMessageType().equalsIgnoreCase("image")) {
                holder.attachmentImage.setImageResource(attachment);
            }
            // bg_go_sms1 and bg_come_sms1 shape the attachment here and also back text bubbles for
            // own and others' messages.
            if(msgView.isMyMessage()) {
                holder.attachmentImage.setShape(R.drawable.bg_go_sms1);
            } else {
                holder.attachmentImage.setShape(R.drawable.bg_come_sms1);
            }
        } else {

            // The text is parsed as HTML, so tags become formatting and entities are decoded. For
            // example, "a &amp; b" shows as "a & b".
            holder.messageText.setText(Html.fromHtml(msgView.getMessageText()), TextView.BufferType.SPANNABLE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.bubbleAttachments.setVisibility(View.GONE);
            holder.attachmentImage.setVisibility(View.GONE);
        }
        // Rows matching this fixed text, ignoring case, get contactSupportListener. All other rows
        // clear both listeners that a recycled row may still carry.
        if (msgView.getMessageText().equalsIgnoreCase("Message not supported. Please contact support@samplecare.example for assistance.")){
            holder.messageText.setOnClickListener(contactSupportListener);
            holder.bubbleLayout.setOnClickListener(contactSupportListener);
        } else {
            holder.messageText.setOnClickListener(null);
            holder.bubbleLayout.setOnClickListener(null);
        }
        // Widgets are inserted at index 0, so their order is reversed: A, B, C show as C, B, A.
        if (msgView.isHasStructure()){
            holder.widgetsLayout.removeAllViews();
            for (View v:msgView.getStructureWidgets()){
                if (v.getParent()!=null){
                    ((ViewGroup)v.getParent()).removeView(v);
                }
                holder.widgetsLayout.addView(v,0);
            }
            holder.widgetsLayout.setVisibility(View.VISIBLE);
        } else {
            if (holder.widgetsLayout.getChildCount()>0){
                holder.widgetsLayout.removeAllViews();
            }
            holder.widgetsLayout.setVisibility(View.GONE);
        }
        // The params are edited in place and applied again below. The casts require a LinearLayout
        // parent for each view.
        LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
        LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.messageTimeText.getLayoutParams();
        LinearLayout.LayoutParams chatViewParams = (LinearLayout.LayoutParams) holder.chatViewLayout.getLayoutParams();
        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();

        // Own messages sit on the right with white text and the self avatar. The 70-pixel left
        // margin keeps the bubble off the opposite edge; other messages mirror this on the left.
        if (msgView.isMyMessage()) {
            holder.messageText.setTextColor(context.getResources().getColor(R.color.white));
            holder.messageText.setLinkTextColor(context.getResources().getColor(R.color.white));
            holder.userNameText.setVisibility(View.GONE);
            holder.bubbleLayout.setBackgroundResource(R.drawable.bg_go_sms1);
            // The default avatar is set before the optional load, so a recycled row never shows
            // the previous sender's picture.
            holder.selfAvatar.setImageResource(R.drawable.ic_default_avatar);
            if (!msgView.getUserAvatar().isEmpty()) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                        .load(msgView.getUserAvatar());
                request.resize(150, 150);
                request.centerCrop();
                request.into(holder.selfAvatar);
            }
            holder.selfAvatar.setVisibility(View.VISIBLE);
            holder.participantAvatar.setVisibility(View.GONE);
            txtParams.gravity = Gravity.RIGHT;
            chatViewParams.gravity = Gravity.RIGHT;
            timeParams.gravity=Gravity.RIGHT;
            chatViewParams.leftMargin = 70;
            chatViewParams.topMargin = 1;
            chatViewParams.bottomMargin = 1;
            chatViewParams.rightMargin = 1;
            mainParams.gravity = Gravity.RIGHT;

        } else {
            // Other senders get dark text, the participant avatar and a visible user name.
            holder.messageText.setTextColor(context.getResources().getColor(R.color.meteial_black));
            holder.messageText.setLinkTextColor(context.getResources().getColor(R.color.meteial_black));
            holder.participantAvatar.setImageResource(R.drawable.ic_default_avatar);
            if (!msgView.getUserAvatar().isEmpty()) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                        .load(msgView.getUserAvatar());
                request.resize(150, 150);
                request.centerCrop();
                request.into(holder.participantAvatar);
            }
            holder.selfAvatar.setVisibility(View.GONE);
            holder.participantAvatar.setVisibility(View.VISIBLE);
            holder.userNameText.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setBackgroundResource(R.drawable.bg_come_sms1);
            txtParams.gravity = Gravity.LEFT;
            chatViewParams.gravity = Gravity.LEFT;
            timeParams.gravity=Gravity.LEFT;
            chatViewParams.rightMargin = 70;
            chatViewParams.topMargin = 1;
            chatViewParams.bottomMargin = 1;
            chatViewParams.leftMargin = 1;
            mainParams.gravity = Gravity.LEFT;
        }
        holder.checkMark.setVisibility(View.GONE);
        holder.messageText.setLayoutParams(txtParams);
        holder.bubbleLayout.setLayoutParams(bubbleParams);
        holder.messageTimeText.setLayoutParams(timeParams);
        holder.chatViewLayout.setLayoutParams(chatViewParams);
        holder.mainLayout.setLayoutParams(mainParams);
        // Returns the recycled row, or the newly inflated one, for the ListView to show at this
        // position.
        return convertView;
    }

    // Never assigned, so rows with the unsupported-message text get no click handler.
    private View.OnClickListener contactSupportListener;
}
