/*
 * Shows a patient's received case notes in a RecyclerView, one row per note with a fixed document
 * icon, the note's pro_name and its formatted creation time. Rows use the emclistitem layout held
 * in ICDCodeViewHolder, and tapping a row passes that note to the caller's listener.
 */
package com.ixdevo.mydocpro.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdevo.mydocpro.R
import com.ixdevo.mydocpro.models.CaseNoteReceived

import java.text.SimpleDateFormat

class CaseNoteAdapter(private val items: List<CaseNoteReceived>?, context: Context?, val listener:(CaseNoteReceived)-> Unit) : RecyclerView.Adapter<ICDCodeViewHolder>() {

    /**
     * Pattern gives abbreviated month, two-digit day, year, the literal word at, then 12-hour time
     * with an AM/PM marker, all in the default locale.
     */
    private val dateFormat = SimpleDateFormat("MMM dd, yyy 'at' h:mm a")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ICDCodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.emclistitem, parent, false)
        return ICDCodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ICDCodeViewHolder, position: Int) {
        // items must be non-null before the RecyclerView counts or binds rows, since both paths
        // force-unwrap it.
        val item = items!!.get(position)

        holder.view.findViewById<ImageView>(R.id.rvDocImage)?.setImageResource(R.drawable.casenotedoc)
        holder.view.findViewById<TextView>(R.id.emcID)?.text = item.pro_name
        holder.view.findViewById<TextView>(R.id.emcDate)?.text = dateFormat.format(item.created_at).toString()
        holder.view.findViewById<RelativeLayout>(R.id.rvEMClistitem)?.setOnClickListener {
            listener(item)
        }

    }

    override fun getItemCount() = items!!.size
}
