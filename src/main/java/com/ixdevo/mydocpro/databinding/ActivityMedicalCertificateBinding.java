package com.ixdevo.mydocpro.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.models.EMedicalCertificate;

/**
 * View binding of layout activity_medical_certificate, written by hand in place of the class that
 * Android's data-binding compiler generates: the views MedicalCertificateActivity uses, and the
 * layout's variable "certificate".
 */
public class ActivityMedicalCertificateBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView doctorAvatar;
    public final TextView doctorName;
    public final ImageView patientAvatar;
    public final TextView patientName;
    public final EditText reasonInput;
    public final Spinner daysSpinner;
    public final LinearLayout dateLayout;
    public final TextView startDateText;
    public final TextView endDateText;

    private EMedicalCertificate certificate;

    protected ActivityMedicalCertificateBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        doctorAvatar = root.findViewById(R.id.doctor_avatar);
        doctorName = root.findViewById(R.id.doctor_name);
        patientAvatar = root.findViewById(R.id.patient_avatar);
        patientName = root.findViewById(R.id.patient_name);
        reasonInput = root.findViewById(R.id.reason_input);
        daysSpinner = root.findViewById(R.id.days_spinner);
        dateLayout = root.findViewById(R.id.date_layout);
        startDateText = root.findViewById(R.id.start_date_text);
        endDateText = root.findViewById(R.id.end_date_text);
    }

    public static ActivityMedicalCertificateBinding bind(View root) {
        return new ActivityMedicalCertificateBinding(root);
    }

    public void setCertificate(EMedicalCertificate certificate) {
        this.certificate = certificate;
    }
}
