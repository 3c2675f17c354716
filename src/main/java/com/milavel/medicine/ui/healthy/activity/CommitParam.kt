/*
 * Serializable holder of labelled strings plus one generic content value, for passing in Bundles
 * when content is serializable too.
 */
package com.milavel.medicine.ui.healthy.activity

import java.io.Serializable

data class CommitParam<T>(
    var gname: String,
    var title: String,
    var content: T,
    var type: String,
    var tips: String,
    var bt: String,
    var score: String,
    var unit: String
): Serializable
