/*
 * Models a comment page as a count string plus items. Both classes are Serializable, which Java
 * serialization needs for the nested items too.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

import java.io.Serializable

data class MBComment(
        var count: String,
        var list: List<CommentItem>
) : Serializable {
    /**
     * One comment, whose two time fields are Int values.
     */
    data class CommentItem(
            var add_time: Int,
            var content: String,
            var grade: String,
            var head_image: String,
            var is_anonymity: String,
            var nickname: String,
            var pic: List<String>,
            var top_time: Int,
            var user_id: String
    ) : Serializable
}
