/*
 * Data class wrapping one Int count; equality compares only that value.
 */
package com.milavel.medicine.ui.shop.bean

data class  UpdateCountEvent(
    var count:Int
)
