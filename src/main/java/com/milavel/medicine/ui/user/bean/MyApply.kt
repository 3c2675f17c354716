/*
 * Holds one order record with doctor, patient, timing, status and business fields as strings and
 * longs, plus two nullable fields set after construction.
 */
package com.milavel.medicine.ui.user.bean

data class MyApply(
    var order_code: String,//订单号
    var doctor_name: String,//接诊医生
    var doctor_pic: String,//医生头像
    var patient_id: String,//就诊人
    var patient_name: String,//就诊人
    var patient_relation: String,//就诊人关系
    var money: String,
    var start_time: Long,
    var end_time: Long,
    var status: String,
    var refund: String,
    var doctor_accepts_time_id: String,
    var change_time: String,//获取订单状态变更时间
    var add_time: Long,//下单的时间戳
    var is_prescribe: String,
    var is_comment: String,
    var recipe_id: String,
    var type: String,//类型
    var source: String,
    var phone: String,
    var hos_name: String,
    var doctor_id: String,
    var dep_name: String,
    var business_type: String//业务类型
) {
    /**
     * Being declared in the body, media and hx_username are left out of the generated equals,
     * hashCode, toString and copy, and they start as null until assigned.
     */
    var media: String? = null
    var hx_username: String? = null
}
