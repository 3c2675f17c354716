/*
 * Data class wrapping one mutable boolean, result, set at construction.
 */
package com.milavel.base.bean

data class PayResultEvent(var result: Boolean)
