/*
 * Reads and writes the saved chat name and password through PreferenceManager; the getters turn an
 * unset value into "", and the setters take null to forget a value.
 */
package com.hyphenate.easeim.common.model

import com.hyphenate.easeim.common.utils.PreferenceManager

/** The chat account the app signs in with, kept in the IM settings. */
class EaseModel {
    fun setCurrentUserName(name: String?) {
        PreferenceManager.getInstance().currentUserName = name
    }

    fun getCurrentUsername(): String = PreferenceManager.getInstance().currentUserName ?: ""

    fun setCurrentUserPwd(pwd: String?) {
        PreferenceManager.getInstance().currentUserPwd = pwd
    }

    fun getCurrentUserPwd(): String = PreferenceManager.getInstance().currentUserPwd ?: ""
}
