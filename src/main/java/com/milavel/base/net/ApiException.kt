package com.milavel.base.net

/**
 * A failed API answer: the server's message and its error code, for BaseViewModel.onError.
 */
class ApiException(val mErrorCode: Int, val msg: String) : RuntimeException(msg)
