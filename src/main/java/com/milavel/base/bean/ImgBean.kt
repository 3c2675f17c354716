package com.milavel.base.bean

import java.io.Serializable

/** One picture of a PicturesLayout, by its URL. */
data class ImgBean(var picUrl: String = "") : Serializable
