package com.milavel.medicine.ui.search.fragment

import com.milavel.base.bean.DataInfo

/**
 * Receives the view model's outputs from the list fragment: the DataInfo form carries the
 * doctorData result (null when no doctor matched) and the Int form carries the count.
 */
interface Callback {

    fun callback(info: DataInfo?)

    fun callback(num: Int)
}
