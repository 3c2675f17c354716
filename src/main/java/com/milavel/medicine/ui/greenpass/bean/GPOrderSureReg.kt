/*
 * Holds an order's money, code and type, all kept as strings.
 */
package com.milavel.medicine.ui.greenpass.bean

data class GPOrderSureReg(var money: String,
                          var orderCode: String,
                          var type: String
)
