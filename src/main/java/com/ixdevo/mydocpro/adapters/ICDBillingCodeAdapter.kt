/*
 * Lists ICD codes with a checkbox each, keeping the checked state on the ICDCodeData items
 * themselves. Binding copies item.isChecked into the checkbox and a checkbox click flips it, so
 * getCheckedCodes can rebuild the selection at any time by scanning all items.
 */
package com.ixdevo.mydocpro.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.models.ICDCodeData

import java.util.ArrayList

class ICDBillingCodeAdapter(private val items: List<ICDCodeData>?, listener:(List<ICDCodeData>)-> Unit) : RecyclerView.Adapter<CodeViewHolder>() {

    /**
     * Replaced on every getCheckedCodes call.
     */
    private var checkedCodes = ArrayList<ICDCodeData>()

    override fun onBindViewHolder(holder: CodeViewHolder, position: Int) {
        val item = items!!.get(position)

        holder.view?.findViewById<TextView>(R.id.iCDdStartcode)?.text = item.code

        holder.view?.findViewById<TextView>(R.id.iCDdvalues)?.text = item.name

        holder.view?.findViewById<LinearLayout>(R.id.lvICDItem)?.setOnClickListener {
        }

        // A recycled row takes its checkbox state from the model flag, so a checkbox never shows a
        // previous item's state.
        holder.view?.findViewById<CheckBox>(R.id.cb_billingcode)?.isChecked = item.isChecked

        holder.view?.findViewById<CheckBox>(R.id.cb_billingcode)?.setOnClickListener {
            // The checkbox toggles itself on click, so flipping the flag here keeps model and
            // widget in step.
            item.isChecked = !item.isChecked
        }
    }

    fun getCheckedCodes(): List<ICDCodeData> {
        // A fresh list each call, so lists returned earlier are not changed, and order follows
        // items; for example, flags true, false, true return the first and third codes.
        checkedCodes = ArrayList<ICDCodeData>()
        for (value in items!!) {
            if (value.isChecked){
                checkedCodes.add(value)
            }
        }
        return checkedCodes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.icd_billingcode_item, parent, false)
        return CodeViewHolder(view)
    }

    override fun getItemCount() = items!!.size
}
