package com.milavel.medicine.ui.address.bean

import java.io.Serializable

/**
 * Districts, the last level of the region tree.
 */
data class CountryItem(
	val id: String,
	val name: String
):Serializable
