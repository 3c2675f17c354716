/*
 * Serializable data class holding version text, a flag, a URL, an integer code and content.
 */
package com.milavel.base.bean

import java.io.Serializable

data class Version(
        var version: String,
        var flag: String,
        var url: String,
        var vcode: Int,
        var content: String
) : Serializable
