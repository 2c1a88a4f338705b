/*
 * Shows ICD code ranges, each row with start code, end code and name, and reports a tapped row to
 * the listener. A header layout is wired to view type 1, but getItemViewType returns 0 for every
 * position, so all rows take the item path and each adapter position maps straight onto items.
 */
package com.ixdevo.mydocpro.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.models.ICData

class ICDListAdapter(private val items: List<ICData>?, val listener:(ICData)-> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type that selects the icdcode_header layout; header holders are left unbound.
     */
    private val headerViewType = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == headerViewType) {
            val view = inflater.inflate(R.layout.icdcode_header, parent, false)
            GenericViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.icd_list_item, parent, false)
            GenericViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            headerViewType -> {
            }
            else -> bindItem(holder as GenericViewHolder, position)
        }
    }

    /**
     * Always 0, so headerViewType never occurs and bindItem needs no position shift for a header.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    private fun bindItem(holder: GenericViewHolder, position: Int) {
        // Uses the adapter position unchanged as the index into items; a null items list throws.
        val item = items!!.get(position)

        holder.view.findViewById<TextView>(R.id.iCDdStartcode)?.text = item.start_code
        holder.view.findViewById<TextView>(R.id.iCDdEndcode)?.text = item.end_code
        holder.view.findViewById<TextView>(R.id.iCDdvalues)?.text = item.name

        holder.view.findViewById<LinearLayout>(R.id.lvICDItem)?.setOnClickListener {
            listener(item)
        }

    }

    override fun getItemCount(): Int {
        return items!!.size
    }

}
