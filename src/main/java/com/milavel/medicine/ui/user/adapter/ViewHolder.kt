/*
 * Plain RecyclerView holder that wraps an item view and stores nothing else.
 */
package com.milavel.medicine.ui.user.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
