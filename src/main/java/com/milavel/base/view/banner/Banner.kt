package com.milavel.base.view.banner

import java.io.Serializable

/**
 * One slide of a BannerNumberView: the picture, and for the home banners (read from the server)
 * where a tap leads: [type] says what [ext] is ("1" a web page URL, "2" a product id, …) and
 * [title] names it. [radius] asks for rounded corners.
 */
data class Banner(
    var picturepath: String = "",
    var type: String = "",
    var title: String = "",
    var ext: String = "",
    var radius: Boolean = false
) : Serializable
