/*
 * Shows ICD codes in a list: each row displays a code and a name, and tapping a row passes that
 * row's item to onItemClick.
 */
package com.ixdevo.mydocpro.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.models.ICDCodeData

class ICDCodeAdapter(private var items: List<ICDCodeData>?,val onItemClick:(ICDCodeData) -> Unit) : RecyclerView.Adapter<ICDCodeViewHolder>(){

    /**
     * Items must be non-null by the time the list asks for its size, or this call throws.
     */
    override fun getItemCount(): Int {
        return items!!.size
    }
    override fun onBindViewHolder(holder: ICDCodeViewHolder, position: Int) {
        val item = items!![position]
        holder.view?.findViewById<TextView>(R.id.iCDdStartcode)?.text = item.code
        holder.view?.findViewById<TextView>(R.id.iCDdvalues)?.text = item.name
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        holder.view?.findViewById<LinearLayout>(R.id.lvICDItem)?.setOnClickListener {
            onItemClick(item)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ICDCodeViewHolder {
        val cellForRow = LayoutInflater.from(parent.context).inflate(R.layout.icd_codelist_item, parent, false)
        return ICDCodeViewHolder(cellForRow)

    }
}
