/*
 * Models one comment as a mutable data class whose childComments list holds its child comments as
 * ChildBean values.
 */
package com.milavel.medicine.ui.subject.bean

/**
 * 评论实体，childComments 为其下的子评论
 */
data class SubjectCommentBean  (
        var id:String,
        var byname:String,
        var name:String,
        var pic:String,
        var content:String,
        var is_anonymity:String,
        var add_time:Long,
        var num:Int,
        var childComments:List<ChildBean>
){
    /**
     * Has no num or childComments field, so child comments cannot nest any further.
     */
    data class ChildBean(
            var id:String,
            var byname:String,
            var name:String,
            var pic:String,
            var content:String,
            var is_anonymity:String,
            var add_time:Long
    )
}
