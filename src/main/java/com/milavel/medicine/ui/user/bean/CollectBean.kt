/*
 * Holds one record of string fields (id, sourceId, isValid, type) and exactly one nested SWBean
 * and one GDBean; being data classes, all three get value equality, copy and toString.
 */
package com.milavel.medicine.ui.user.bean

data class CollectBean(
    var id: String,
    var sourceId: String,
    var isValid: String,
    var type: String,
    var swList: SWBean,
    var gdList: GDBean
)
{
    /**
     * Every field is a non-nullable String, so counts, prices and flags such as isFree or isPay
     * stay as text.
     */
    data class SWBean(
        var id: String,
        var pic: String,
        var title: String,
        var videoUrl: String,
        var labels: String,
        var clickNum: String,
        var isFree: String,
        var price: String,
        var isAttention: String,
        var isPay: String,
        var timeSpan: String,
        var isDel: String,
        var isOriginal: String,
        var did: String,
        var docName: String,
        var docPic: String,
        var count: String,
        var utype: String
    )

    /**
     * Unlike SWBean, pic here is a list of strings rather than a single string.
     */
    data class GDBean(
        var id: String,
        var name: String,
        var introduce: String,
        var pic: List<String>,
        var originalPrice: String,
        var price: String,
        var salesVolume: String,
        var isDel: String,
        var status: String
    )
}
