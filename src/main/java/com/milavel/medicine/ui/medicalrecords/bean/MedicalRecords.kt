package com.milavel.medicine.ui.medicalrecords.bean

/**
 * describe 病历记录
 */
data class MedicalRecords(
                          var id: String,
                          var name: String,
                          var relation_type: String,
                          var relation: String,
                          var sex: String,
                          var age: String,
                          var blood_type: String,
                          var height: String,
                          var weight: String,
                          var allergy: String,
                          var note: String)
