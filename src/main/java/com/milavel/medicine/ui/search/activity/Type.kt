package com.milavel.medicine.ui.search.activity

/**
 * Search categories. The order matters if ordinal values are stored anywhere.
 */
enum class Type {
    TYPE_QA, //问答
    TYPE_VIDEO, //视频
    TYPE_ARTICLE, //文章
    TYPE_DOCTOR,
    TYPE_SHOP
}
