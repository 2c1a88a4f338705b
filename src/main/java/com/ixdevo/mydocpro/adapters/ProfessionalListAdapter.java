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

/**
 * ListView adapter whose item ids are simply the positions.
 */
public class ProfessionalListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Professional> professionals;

    private static class ProfessionalViewHolder {
        TextView nameView;
        CircleImageView avatarView;
    }

    public ProfessionalListAdapter(Context context2, List<Professional> list, MyDocProApplication myDocProApplication) {
        this.context = context2;
        this.inflater = LayoutInflater.from(context2);
        this.professionals = list;
    }

    public int getCount() {
        return this.professionals.size();
    }

    public Object getItem(int i) {
        return this.professionals.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        ProfessionalViewHolder professionalViewHolder;
        Professional professional = this.professionals.get(i);
        // The holder is created and stored as the tag only on inflate. Recycled views reuse the
        // stored holder.
        if (view == null) {
            professionalViewHolder = new ProfessionalViewHolder();
            view2 = this.inflater.inflate(R.layout.list_professional, viewGroup, false);
            professionalViewHolder.nameView = view2.findViewById(R.id.professional_name);
            professionalViewHolder.avatarView = view2.findViewById(R.id.professional_avatar);
            view2.setTag(professionalViewHolder);
        } else {
            view2 = view;
            professionalViewHolder = (ProfessionalViewHolder) view.getTag();
        }
        // The signed-in account's own entry is labelled "You". It is matched by comparing the id
        // with the account's chat id username, so session user data must be present.
        if (!professional.getId().equals(SessionHolder.getUserData().getAccount().getChat_id_username())) {
            professionalViewHolder.nameView.setText(professional.getName());
        } else {
            professionalViewHolder.nameView.setText("You");
        }
        // Placeholder precedence: an id containing "agent", then an id starting with "doctor_",
        // then female gender ignoring case, else patient_m. For example, "doctor_agent_1" gets the
        // agent drawable.
        int i2 = R.drawable.patient_m;
        if (professional.getId().contains("agent")) {
            i2 = R.drawable.agent;
        } else if (professional.getId().startsWith("doctor_")) {
            i2 = R.drawable.doctor_m;
        } else if (!(professional.getGender() == null || !professional.getGender().equalsIgnoreCase("female"))) {
            i2 = R.drawable.patient_f;
        }
        // An avatar without "avatar/" in it is treated as a bare name and prefixed with the media
        // avatar base path. One that already contains it is used unchanged.
        if (!(professional.getAvatar() == null || professional.getAvatar().isEmpty())) {
            String str = "";
            if (!professional.getAvatar().contains("avatar/")) {
                str = com.ixdevo.mydocpro.api.ServerSetting.url("https://api.telehealth.example/api/v2/media/avatar/");
            }
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append(professional.getAvatar());
            com.squareup.picasso.RequestCreator a2 = com.squareup.picasso.Picasso.with(this.context).load(sb.toString());
            a2.fit();
            a2.placeholder(i2);
            a2.centerCrop();
            a2.priority(com.squareup.picasso.Picasso.Priority.HIGH);
            a2.into(professionalViewHolder.avatarView);
            return view2;
        }
        // With a null or empty avatar the placeholder is set directly. This also replaces the
        // image left over on a recycled row.
        professionalViewHolder.avatarView.setImageResource(i2);
        return view2;
    }
}
