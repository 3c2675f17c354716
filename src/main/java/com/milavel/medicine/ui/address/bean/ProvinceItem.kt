package com.milavel.medicine.ui.address.bean

import java.io.Serializable

/**
 * next_area has the same element type as in CityItem.
 */
data class ProvinceItem(
	val id: String,
	val name: String,
    val next_area:List<CountryItem>
): Serializable
