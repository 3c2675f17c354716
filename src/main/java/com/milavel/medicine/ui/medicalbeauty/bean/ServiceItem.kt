/*
 * Holds one service's summary fields; unlike ServiceDetail, it is not Serializable.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class ServiceItem(var id: String, var current_price: String, var name: String, var pic: String,var sales: String)
