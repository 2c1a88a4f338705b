/*
 * Supplies rows for a list of professionals, each with a name and a circular avatar. getView
 * reuses a recycled row and its tagged holder when one is passed in; otherwise it inflates a row
 * and caches its views. The name reads "You" when the professional's id matches the signed-in
 * account's chat username from SessionHolder. The avatar is either loaded by Picasso from the
 * avatar field or set straight to a placeholder chosen from the id and gender.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.models.Professional;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfessionalListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Professional> professionals;

    private static class ProfessionalViewHolder {
        TextView nameView;
        CircleImageView avatarView;
    }

    public ProfessionalListAdapter(Context context, List<Professional> list, MyDocProApplication myDocProApplication) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.professionals = list;
    }

    public int getCount() {
        return this.professionals.size();
    }

    public Object getItem(int i) {
        return this.professionals.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ProfessionalViewHolder professionalViewHolder;
        Professional professional = this.professionals.get(i);
        if (view == null) {
            professionalViewHolder = new ProfessionalViewHolder();
            rowView = this.inflater.inflate(R.layout.list_professional, viewGroup, false);
            professionalViewHolder.nameView = rowView.findViewById(R.id.professional_name);
            professionalViewHolder.avatarView = rowView.findViewById(R.id.professional_avatar);
            rowView.setTag(professionalViewHolder);
        } else {
            rowView = view;
            professionalViewHolder = (ProfessionalViewHolder) view.getTag();
        }
        // SessionHolder must already hold user data with an account, since it is read on every
        // bind.
        if (!professional.getId().equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
            professionalViewHolder.nameView.setText(professional.getName());
        } else {
            professionalViewHolder.nameView.setText("You");
        }
        // Placeholders are checked in order: an id containing "agent" comes before a "doctor_"
        // prefix, and gender matters only for other ids. For example, id "doctor_agent1" still
        // gets the agent image. Only "female", in any case, gives the female picture.
        int placeholder = R.drawable.patient_m;
        if (professional.getId().contains("agent")) {
            placeholder = R.drawable.agent;
        } else if (professional.getId().startsWith("doctor_")) {
            placeholder = R.drawable.doctor_m;
        } else if (!(professional.getGender() == null || !professional.getGender().equalsIgnoreCase("female"))) {
            placeholder = R.drawable.patient_f;
        }
        if (!(professional.getAvatar() == null || professional.getAvatar().isEmpty())) {
            String avatarBase = "";
            // An avatar value that already contains "avatar/" is used as it stands. Any other
            // value is treated as a file name and prefixed with the avatar base URL from
            // ServerSetting.
            if (!professional.getAvatar().contains("avatar/")) {
                avatarBase = com.ixdevo.mydocpro.api.ServerSetting.url("https://api.telehealth.example/api/v2/media/avatar/");
            }
            StringBuilder sb = new StringBuilder();
            sb.append(avatarBase);
            sb.append(professional.getAvatar());
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(this.context).load(sb.toString());
            request.fit();
            request.placeholder(placeholder);
            request.centerCrop();
            request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
            request.into(professionalViewHolder.avatarView);
            return rowView;
        }
        // A null or empty avatar skips Picasso and shows the placeholder at once.
        professionalViewHolder.avatarView.setImageResource(placeholder);
        return rowView;
    }
}
