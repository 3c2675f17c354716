/*
 * Mutable data holder pairing an image's url with its width and height.
 */
package com.milavel.medicine.ui.subject.bean

data class Image(
        var width:Int,
        var height:Int,
        var url:String
)
