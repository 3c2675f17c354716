package com.milavel.medicine.ui.medicalrecords.bean

/**
 * Patient profile fields, all held as strings, including numeric ones such as age, height, weight
 * and bmi, so no parsing or unit handling happens here.
 */
data class PatientDetail(
    /**
     * id : 数据库ID
    name : 姓名
    relation_type : 关系类型
    relation : 关系
    card_id : 身份证号
    nation : 名族
    blood_type : 血型
    city : 现居住地
    age : 年龄
    height : 身高
    weight : 体重
    allergy : 过敏史
    note : 备注
    bmi : bmi
     */
    var id: String,
    var name: String,
    var relation_type: String,
    var relation: String,
    var card_id: String,
    var nation: String,
    var blood_type: String,
    var city: String,
    var age: String,
    var height: String,
    var weight: String,
    var allergy: String,
    var note: String,
    var bmi: String
)
