package com.milavel.medicine.ui.healthy.bean

data class HealthyDiseaseSchemeBean (
	var overviews: String,//疾病概述
	var pathogenesis: String,//疾病病因
	var treatment: String,//疾病护理
	var pinyin: String,//拼音
	var fa_name: String,//治疗方案名称
	var new_option: List<String>?
){
	/**
	 * Declared in the body, so equals, hashCode, toString and copy ignore it; defaults to "0".
	 */
	var goods_id: String? = "0"//商品信息
}
