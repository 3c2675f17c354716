/*
 * A named city whose next_area holds its CountryItem children; serializable.
 */
package com.milavel.medicine.ui.address.bean

import java.io.Serializable

data class CityItem(
	val id: String,
	val name: String,
	val next_area: List<CountryItem>
):Serializable
