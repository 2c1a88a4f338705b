/*
 * Shows the case note detail layout; the activity only sets its content view.
 */
package com.ixdevo.mydocpro.activities;

import android.os.Bundle;

import com.ixdevo.mydocpro.R;

public class CaseNoteDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_note_detail);
    }
}
