package com.ixdevo.mydocpro.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds a row's inflated view so adapters can look up its child widgets when binding.
 */
class CodeViewHolder(val view: View) : RecyclerView.ViewHolder(view)
