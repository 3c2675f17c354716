package com.milavel.medicine.ui.action.bean

/**
 * 个人收益的实体类
 */
data class WithdrawInfo(val total_money: Double,
                        val use_money: Double,
                        val no_money: Double,
                        val name: String,
                        val pic: String)
