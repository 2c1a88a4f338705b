/*
 * Shows the ICD code search layout and adds no behavior or state of its own.
 */
package com.ixdevo.mydocpro.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixdevo.mydocpro.R

class SearchICDCodesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_icdcodes)
    }
}
