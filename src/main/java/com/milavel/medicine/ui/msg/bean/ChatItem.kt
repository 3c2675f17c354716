/*
 * Groups an AdapterView, its item View, position and row id; both views may be null.
 */
package com.milavel.medicine.ui.msg.bean

import android.view.View
import android.widget.AdapterView

data class ChatItem(
    var parent: AdapterView<*>?,
    var view: View?,
    var position: Int,
    var id: Long
)
