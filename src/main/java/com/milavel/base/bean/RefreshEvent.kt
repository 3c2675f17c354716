/*
 * Wraps one read-only integer, type, fixed when the object is built.
 */
package com.milavel.base.bean

class RefreshEvent(val type: Int) {
}
