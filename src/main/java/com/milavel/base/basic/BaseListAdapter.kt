package com.milavel.base.basic

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Every adapter built on this class shares one item callback, so the list cannot be diffed until
 * both comparisons are given bodies.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : ListAdapter<T, VH>(BaseDiffCallback<T>()) {

    private class BaseDiffCallback<T> : DiffUtil.ItemCallback<T>() {

        override fun areItemsTheSame(oldItem: T, newItem: T) : Boolean{
            // Calling this throws NotImplementedError, so any submitted list that gets compared
            // fails here.
            TODO("not implemented")
        }

        override fun areContentsTheSame(oldItem: T, newItem: T) :Boolean{
            TODO("not implemented")
        }

    }


}
