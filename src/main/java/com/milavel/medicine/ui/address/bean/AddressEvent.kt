/*
 * Carries a row action's type code, address and list position.
 */
package com.milavel.medicine.ui.address.bean

data class AddressEvent(var type:Int,var item:AdressBean,var pos:Int)
