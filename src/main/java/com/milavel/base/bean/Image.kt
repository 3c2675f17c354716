/*
 * Data holder pairing an integer width and height with a URL string.
 */
package com.milavel.base.bean

data class Image(
        var width: Int,
        var height: Int,
        var url: String) {

}
