/*
 * Data class wrapping one AdressBean; equality compares only that bean.
 */
package com.milavel.medicine.ui.shop.bean

import com.milavel.medicine.ui.address.bean.AdressBean

data class SelectAddressEvent(
    var bean: AdressBean
)
