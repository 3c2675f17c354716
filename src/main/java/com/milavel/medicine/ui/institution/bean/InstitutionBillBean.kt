/*
 * Holds one bill response: optional totals for order, refund, received and commission money as
 * strings, plus the list of line items that the bill adapter shows, which is empty by default.
 */
package com.milavel.medicine.ui.institution.bean

class InstitutionBillBean {

    var total: TotalBean? = null

    var goods_list: List<BillBean> = listOf()

    class TotalBean {
        var total_order_money: String? = ""
        var total_refund_money: String? = ""
        var total_receive_money: String? = ""
        var total_commission_money: String? = ""
    }

    class BillBean {
        var goods_name: String? = ""
        var money: String? = ""
        var pay_time: String? = ""
        var refund: Int? = 0
    }

}
