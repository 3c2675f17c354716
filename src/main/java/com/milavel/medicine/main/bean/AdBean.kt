package com.milavel.medicine.main.bean

/**
 * Groups three mutable strings, status, img_url and page_url, each non-null.
 */
data class AdBean(
    var status: String,
    var img_url: String,
    var page_url: String
)
