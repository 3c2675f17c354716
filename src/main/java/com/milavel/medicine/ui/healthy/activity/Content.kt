package com.milavel.medicine.ui.healthy.activity

import java.io.Serializable

/**
 * One chosen option of a questionnaire answer inside CommitParam.content: the option's title
 * (type) and the supplementary text typed beside it (content).
 */
data class Content(
    var type: String,
    var content: String
) : Serializable
