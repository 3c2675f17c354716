/*
 * Mutable holder pairing an empty flag with an integer type.
 */
package com.milavel.base.bean

class EmptyEvent(var empty: Boolean,var type:Int)
