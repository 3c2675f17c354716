/*
 * Holds a numeric code and message, with value equality.
 */
package com.milavel.base.net

data class BaseBean(val code: Int, val msg: String)
