/*
 * Mutable per-item comment state holding an oid, optional texts and a pic string that defaults to
 * empty.
 */
package com.milavel.medicine.ui.user.bean

import com.milavel.base.view.PicturesPreviewer

data class ShopCommentCommitInfo(
    var oid: String,
    var desVal: String? = null,
    var content: String? = null,
    var pic: String = "",
    @Transient var previewer: PicturesPreviewer? = null
)
