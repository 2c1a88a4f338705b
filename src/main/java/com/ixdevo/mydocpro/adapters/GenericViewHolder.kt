/*
 * Wraps any inflated row view so a RecyclerView can hold it.
 */
package com.ixdevo.mydocpro.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GenericViewHolder(val view: View) : RecyclerView.ViewHolder(view)
