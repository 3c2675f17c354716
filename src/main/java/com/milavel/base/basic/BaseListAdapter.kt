package com.milavel.base.basic

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Every adapter built on this class shares one item callback, which compares items by equality.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : ListAdapter<T, VH>(BaseDiffCallback<T>()) {

    private class BaseDiffCallback<T> : DiffUtil.ItemCallback<T>() {

        override fun areItemsTheSame(oldItem: T, newItem: T) : Boolean{
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: T, newItem: T) :Boolean{
            return oldItem == newItem
        }

    }


}
