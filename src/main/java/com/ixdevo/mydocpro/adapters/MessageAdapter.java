/*
 * Binds a list of MessageView items to RecyclerView rows inflated from the sms_row layout, turning
 * each item into a chat bubble placed for either the sender or the other side. The adapter keeps
 * the caller's list by reference: setMessages refills it in place, and onBindViewHolder reads it
 * by position. Holders are recycled across messages, so each bind resets every view state it
 * touches, including visibility, click listeners, widgets, gravity and margins. Attachment rows
 * swap the text bubble for a shaped image that opens a web view or media player on click. A fixed
 * unsupported-message text routes clicks to a dialog that can start a support e-mail.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.meg7.widget.SvgImageView;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.mask.PorterShapeImageView;
import com.ixdevo.mydocpro.models.MessageView;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>  {
    /**
     * Log tag taken from MessageListAdapter's simple name; the support listener uses it when
     * reading the account id fails.
     */
    private static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * Holds the list passed to the constructor, not a copy, so setMessages and getItemCount act on
     * the caller's own instance.
     */
    private List<MessageView> messages;
    /**
     * Used for inflation, resources, Picasso loads, the clipboard, dialogs and starting
     * activities.
     */
    private Context context;

    public MessageAdapter(Context context, List<MessageView> messages) {
        this.context = context;
        this.messages = messages;
    }
    /**
     * Caches a row's child views once per inflated row so binding does not repeat findViewById. It
     * is an inner class because its long-click handler reads the adapter's context.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView createTimeText;
        TextView userNameText;
        TextView messageTimeText;
        RoundedImageView participantAvatar;
        RoundedImageView selfAvatar;
        SvgImageView bubbleAttachments;
        PorterShapeImageView attachmentImage;
        LinearLayout bubbleLayout;
        LinearLayout widgetsLayout;
        LinearLayout chatViewLayout;
        LinearLayout mainLayout;
        ImageView checkMark;
        public MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.message_text);
            userNameText = view.findViewById(R.id.doc_name_text);
            ProgressBar thumbProgress = view.findViewById(R.id.thumbProgress);
            createTimeText = view.findViewById(R.id.create_time_text);
            messageTimeText = view.findViewById(R.id.message_time);
            checkMark = view.findViewById(R.id.chatCheckMark);
            bubbleAttachments = view.findViewById(R.id.bubbleAttachments);
            attachmentImage = view.findViewById(R.id.bubbleAttachments2);
            ImageView thumb = view.findViewById(R.id.thumb);
            participantAvatar = view.findViewById(R.id.participant_avatar);
            selfAvatar = view.findViewById(R.id.self_avatar);
            bubbleLayout = view.findViewById(R.id.bubbleLL);
            widgetsLayout = view.findViewById(R.id.llWidgets);
            view.findViewById(R.id.list_separator_button);
            chatViewLayout = view.findViewById(R.id.chat_view_ll);
            mainLayout = view.findViewById(R.id.mainLL);
            // A long press copies the text currently in the view, which is whatever message the
            // recycled holder was last bound to, then shows a toast. Returning true consumes the
            // long click, so no normal click follows it.
            messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", messageText.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, context.getResources().getString(R.string.message_copied_msg), Toast.LENGTH_LONG).show();
                    return true;
                }
            });

        }
    }
    /**
     * Empties the held list and refills it in place, so the caller's original list changes too.
     * Nothing here notifies the RecyclerView, so a notify call must follow for rows to refresh.
     * Passing the held list itself leaves it empty, because clear runs before addAll reads it.
     */
    public void setMessages(List<MessageView> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
    }
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses sms_row whatever the viewType. attachToRoot is false because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.sms_row, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Binding runs in fixed stages: structure widgets, header texts, attachment or text body,
        // support click handling, a second widget pass, then sender-dependent colours, avatars and
        // layout params.
        final MessageView msgView = messages.get(position);
        // Structure widgets are View instances owned by the MessageView and may still sit in
        // another row. A View can have only one parent, so each one is detached first; addView
        // would otherwise throw IllegalStateException.
        if (msgView.isHasStructure()) {
            for (View v : msgView.getStructureWidgets()) {
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                holder.widgetsLayout.addView(v);
            }
            holder.widgetsLayout.setVisibility(View.VISIBLE);
        } else {
            // Without structure, any widgets left by an earlier binding of this recycled holder
            // are removed and the area takes no space.
            if (holder.widgetsLayout.getChildCount()>0){
                holder.widgetsLayout.removeAllViews();
            }
            holder.widgetsLayout.setVisibility(View.GONE);
        }
        holder.userNameText.setText(msgView.getUserDisplayName());
        holder.messageTimeText.setText(msgView.getMessageTime());
        holder.createTimeText.setText(msgView.getMessageCreateTime());
        // The date header shows only on the first message of a day; otherwise it is GONE and takes
        // no room.
        holder.createTimeText.setVisibility(msgView.isFirstMessageToday()?View.VISIBLE:View.GONE);

        // Attachment rows hide the text and its bubble and show the shaped image instead. The
        // switch picks a placeholder drawable and a click action per type. Switching on a null
        // String throws NullPointerException, so the message type must be set.
        if (msgView.isHasAttachments()) {
            final String attachmentUrl = msgView.getAttachmentURL();
            int attachment;
            holder.messageText.setVisibility(View.GONE);
            holder.attachmentImage.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setVisibility(View.GONE);
            switch (msgView.getMessageType()) {
                case "image":
                    attachment = R.drawable.attachment_image;
                    // fit() sizes the decode to the view's measured bounds and centerCrop fills
                    // them. The image drawable shows until the download arrives.
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                            .load(msgView.getAttachmentURL());
                    request.fit();
                    request.centerCrop();
                    request.placeholder(R.drawable.attachment_image);
                    request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
                    request.into(holder.attachmentImage);
                    // attachmentUrl is a final local captured at bind time, so the click opens
                    // this message's URL even after the holder is rebound.
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openWebView(context,attachmentUrl,
                                    context.getResources().getString(R.string.descr_image),"" );
                        }
                    });
                    break;
                case "audio":
                    attachment = R.drawable.attachment_audio;
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openMediaPlayer(attachmentUrl, context);
                        }
                    });
                    break;
                case "video":
                    attachment =  R.drawable.attachment_video;
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openMediaPlayer(attachmentUrl, context);
                        }
                    });
                    break;
                case "document":
                    // The sub-type test tolerates null and ignores case. For example, "EMC" gets
                    // the emc placeholder, while null or "pdf" gets the PDF icon.
                    if (msgView.getSub_type()!=null&&msgView.getSub_type().equalsIgnoreCase("emc")){
                        attachment = R.drawable.emc_placeholder;
                    } else {
                        attachment = R.drawable.attachment_pdf;
                    }
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openWebView(context,attachmentUrl,
                                    context.getResources().getString(R.string.document_label),"pdf" );
                        }
                    });
                    break;
                // Types other than the four listed get the unsupported icon.
                default:
                    attachment = R.drawable.ic_attachment_unsupported;
                    break;
            }
            // Image rows are skipped because their content comes from the Picasso request above.
            if (!msgView.getMessageType().equalsIgnoreCase("image")) {
                holder.attachmentImage.setImageResource(attachment);
            }
            // The attachment's shape is the same bubble drawable that backs text bubbles on that
            // side, so both kinds of message share an outline.
            if(msgView.isMyMessage()) {
                holder.attachmentImage.setShape(R.drawable.messagebubblemine);
            } else {
                holder.attachmentImage.setShape(R.drawable.messagebubbletheirs);
            }
        } else {
            // The text path undoes the visibility changes of the attachment path, since this
            // holder may last have shown an attachment. SPANNABLE keeps spans such as links
            // editable in the view.
            holder.messageText.setText(msgView.getMessageText(), TextView.BufferType.SPANNABLE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.bubbleAttachments.setVisibility(View.GONE);
            holder.attachmentImage.setVisibility(View.GONE);
        }
        // Only this exact text, ignoring case, gets the support dialog listener. Every other
        // message clears both listeners, so a recycled row does not keep it.
        if (msgView.getMessageText().equalsIgnoreCase("Message not supported. Please contact support@clinic.example for assistance.")){
            holder.messageText.setOnClickListener(contactSupportListener);
            holder.bubbleLayout.setOnClickListener(contactSupportListener);
        } else {
            holder.messageText.setOnClickListener(null);
            holder.bubbleLayout.setOnClickListener(null);
        }
        // This pass rebuilds the widget area from empty and inserts each widget at index 0, which
        // reverses their order. For example, widgets A, B, C give [A], then [B, A], then [C, B,
        // A].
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
        // The params objects are edited in place and applied again at the end with
        // setLayoutParams, which requests a new layout. The casts assume each view sits in a
        // LinearLayout; any other parent gives ClassCastException.
        LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
        LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.messageTimeText.getLayoutParams();
        LinearLayout.LayoutParams chatViewParams = (LinearLayout.LayoutParams) holder.chatViewLayout.getLayoutParams();
        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();

        // Own messages are right-aligned with white text, the "mine" bubble and the self avatar.
        // Margins are raw pixels: 70 on the left keeps the bubble off the far edge.
        if (msgView.isMyMessage()) {
            holder.messageText.setTextColor(context.getResources().getColor(R.color.white));
            holder.messageText.setLinkTextColor(context.getResources().getColor(R.color.white));
            holder.userNameText.setVisibility(View.GONE);
            holder.bubbleLayout.setBackgroundResource(R.drawable.messagebubblemine);
            // The default avatar is set before the optional load, so a recycled row never keeps
            // the previous sender's picture when no URL is given.
            holder.selfAvatar.setImageResource(R.drawable.doctor_m);
            if (!msgView.getUserAvatar().isEmpty()) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                        .load(msgView.getUserAvatar());
                request.fit();
                request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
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
            holder.messageText.setTextColor(context.getResources().getColor(R.color.meteial_black));
            holder.messageText.setLinkTextColor(context.getResources().getColor(R.color.meteial_black));
            // Group ids starting with "diary_" get the patient default avatar and all others the
            // doctor one. A null group id throws here.
            if (msgView.getMessageChatGroupId().startsWith("diary_")){
                holder.participantAvatar.setImageResource(R.drawable.patient_m);
            } else {
                holder.participantAvatar.setImageResource(R.drawable.doctor_m);
            }
            if (!msgView.getUserAvatar().isEmpty()) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context)
                        .load(msgView.getUserAvatar());
                request.fit();
                request.centerCrop();
                request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
                request.into(holder.participantAvatar);
            }
            holder.selfAvatar.setVisibility(View.GONE);
            holder.participantAvatar.setVisibility(View.VISIBLE);
            holder.userNameText.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setBackgroundResource(R.drawable.messagebubbletheirs);
            txtParams.gravity = Gravity.LEFT;
            chatViewParams.gravity = Gravity.LEFT;
            timeParams.gravity=Gravity.LEFT;
            chatViewParams.rightMargin = 70;
            chatViewParams.topMargin = 1;
            chatViewParams.bottomMargin = 1;
            chatViewParams.leftMargin = 1;
            mainParams.gravity = Gravity.LEFT;
        }
        // The check mark is hidden for every message.
        holder.checkMark.setVisibility(View.GONE);
        holder.messageText.setLayoutParams(txtParams);
        holder.bubbleLayout.setLayoutParams(bubbleParams);
        holder.messageTimeText.setLayoutParams(timeParams);
        holder.chatViewLayout.setLayoutParams(chatViewParams);
        holder.mainLayout.setLayoutParams(mainParams);
    }

    /**
     * Counts the shared list, so a setMessages call shows here at once, while the rows change only
     * after a notify call.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    // Shows the problem dialog with an option to e-mail support.
    private View.OnClickListener contactSupportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click builds a new cancelable dialog from the adapter's context, which must be
            // able to host a dialog, for example an Activity.
            final androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            alertBuilder.setMessage("SC UAT reported an "+ "unexpected problem (ref.: MSG-" + "Malformed JSON Object" + "). Please contact support@samplecare.example if this problem persists.");
            alertBuilder.setTitle("SC UAT");
            alertBuilder.setCancelable(true);
            alertBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.setPositiveButton("Email Support", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_SEND with type message/rfc822 narrows the chooser to mail apps. The
                    // subject and body carry the fixed issue reference and version text built
                    // below.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    String[] to = {"support@samplecare.example"};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    final String version = "4.2.45" + "";
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MSG-" + "Malformed JSON Object" + " from SampleCare Android App v=" + version);
                    // The account id stays empty if the session chain hits a null: the
                    // NullPointerException is caught and only logged. With no user data the body
                    // then reads "Account: " with nothing after it.
                    String accountId = "";
                    try {
                        accountId = SessionHolder.getUserData().getAccount().getId() + "";
                    } catch (NullPointerException e) {
                        LogUtils.logDebug(TAG, "getView: get account id" + e);
                    }
                    String emailContent = "Account: " + accountId + "\nIssue Ref.: MSG-" + "Malformed JSON Object" + " " +
                            "\nComponent: " + "SampleCareComponent" + " " + "Android App" + " " + "Version: " + "SC UAT" + " " +
                            version;
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
                    // createChooser always shows a picker rather than opening a default mail app
                    // directly.
                    context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    };
}
