/*
 * Plain data holder for a person's profile with hospital and department; grade is a Float.
 */
package com.milavel.base.bean

data class DataInfo(
         var id:String,
         var username:String,
    //头像
        var pic:String,
    //医院
        var hospital_name:String,
    //科室
        var department_name:String,
        var isAttention:String,
        var grade:Float
)
