/*
 * Holds one inflated ICD code row for the adapter to fill.
 */
package com.ixdevo.mydocpro.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ICDCodeViewHolder(val view: View): RecyclerView.ViewHolder(view) {
}
