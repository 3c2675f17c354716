/*
 * Serializable order details read by PayActivity from its "param" extra.
 */
package com.milavel.medicine.ui.shop.activity

import java.io.Serializable

data class PayParams(
    var code: String,
    var type: String,
) : Serializable {

    var payType: Int? = 0
}
