package com.ixdevo.mydocpro.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.models.Referral;

/**
 * View binding of layout referral_screen, written by hand in place of the class that Android's
 * data-binding compiler generates: the views ReferralViewActivity uses, and the layout's variable
 * "referral".
 */
public class ReferralScreenBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final EditText doctorName;
    public final EditText referralDate;
    public final EditText patientName;
    public final EditText contactInfo;
    public final EditText referralNote;
    public final EditText additionalNotes;
    public final Button addAttachment;
    public final CheckBox consentCheckBox;
    public final LinearLayout audioLayout;
    public final Button audioCancel;
    public final ImageView audioLevel1;
    public final ImageView audioLevel2;
    public final ImageView audioLevel3;
    public final ImageView audioLevel4;
    public final Button audioRecord;
    public final ImageView audioSend;

    private Referral referral;

    protected ReferralScreenBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        doctorName = root.findViewById(R.id.doctor_name);
        referralDate = root.findViewById(R.id.referral_date);
        patientName = root.findViewById(R.id.patient_name);
        contactInfo = root.findViewById(R.id.contact_info);
        referralNote = root.findViewById(R.id.referral_note);
        additionalNotes = root.findViewById(R.id.additional_notes);
        addAttachment = root.findViewById(R.id.add_attachment);
        consentCheckBox = root.findViewById(R.id.consent_check_box);
        audioLayout = root.findViewById(R.id.audio_layout);
        audioCancel = root.findViewById(R.id.audio_cancel);
        audioLevel1 = root.findViewById(R.id.audio_level1);
        audioLevel2 = root.findViewById(R.id.audio_level2);
        audioLevel3 = root.findViewById(R.id.audio_level3);
        audioLevel4 = root.findViewById(R.id.audio_level4);
        audioRecord = root.findViewById(R.id.audio_record);
        audioSend = root.findViewById(R.id.audio_send);
    }

    public static ReferralScreenBinding bind(View root) {
        return new ReferralScreenBinding(root);
    }

    public void setReferral(Referral referral) {
        this.referral = referral;
    }
}
