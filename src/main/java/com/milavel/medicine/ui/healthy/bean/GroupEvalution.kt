/*
 * Plain data holder for one evaluation group's title, name, image and introduction.
 */
package com.milavel.medicine.ui.healthy.bean

data class GroupEvalution(
    var id: String,
    var title: String,
    var name: String,
    var img: String,
    var intro: String

)
