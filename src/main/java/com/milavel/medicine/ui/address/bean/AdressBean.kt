package com.milavel.medicine.ui.address.bean

import java.io.Serializable

/**
 * Serializable so it can be passed whole between screens; is_default is the string "1" for the
 * default address.
 */
data class AdressBean(
	var id: String,		// 数据主键
	var name: String,		// 收货人姓名
	var phone: String,		// 收货人联系方式
	var province: String,		// 省
	var city: String,		// 市
	var county: String,		// 区县
	var address: String,		// 街道地址
	var is_default: String,		// 是否是默认地址
	var add_time: Long		// 添加时间
) : Serializable
