package com.milavel.medicine.ui.address.bean

import java.io.Serializable

/**
 * Provinces hold their cities as next_area.
 */
data class ProvinceItem(
	val id: String,
	val name: String,
    val next_area:List<CityItem>
): Serializable
