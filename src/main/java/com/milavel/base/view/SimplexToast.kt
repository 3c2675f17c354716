package com.milavel.base.view

/** The toast helper under the name many screens import: the same object as SimpleToast. */
typealias SimplexToast = com.milavel.base.utils.SimpleToast
