/*
 * Flips an ICD code's checked flag on each click, treating null as unchecked.
 */
package com.ixdevo.mydocpro.activities

import android.view.View
import com.ixdevo.mydocpro.models.ICDCodeData

class CheckBoxToggleListener(private val data: ICDCodeData) :
    View.OnClickListener
{
    override fun onClick(view: View?) {
        data.isChecked = data.isChecked != true
    }

}
