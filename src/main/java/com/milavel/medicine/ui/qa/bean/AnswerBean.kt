package com.milavel.medicine.ui.qa.bean

/**
 * Answer entry whose list holds ChildBean replies; flags such as is_best and answer_type are kept
 * as strings, while add_time is a Long.
 */
data class AnswerBean(
        var id: String,
        var name: String,
        var pic: String,
        var answer_type: String,
        var is_best: String,
        var content: String,
        var user_doctor_id: String,
        var add_time: Long,
        //回复列表
        var list: MutableList<ChildBean>
) {
    /**
     * Same fields as the answer, but it drops user_doctor_id and list and adds pid, so nesting
     * stops at one level.
     */
    data class ChildBean(
            var id: String,
            var name: String,
            var pic: String,
            var answer_type: String,
            var pid: String,
            var content: String,
            var is_best: String,
            var add_time: Long

    )

}
