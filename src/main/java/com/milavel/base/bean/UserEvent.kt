/*
 * Wraps one mutable boolean, login, set when the object is built.
 */
package com.milavel.base.bean

class UserEvent(var login: Boolean) {
}
