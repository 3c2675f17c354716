/*
 * Describes one hospital entry by photo, address, id, name and a list of label strings.
 */
package com.milavel.medicine.ui.greenpass.bean

data class GPHospitalListBean(var door_photos: String,
                              var hospital_address: String,
                              var id: String,
                              var labels: List<String>,
                              var name: String)
