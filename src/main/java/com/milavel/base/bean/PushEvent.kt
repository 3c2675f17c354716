/*
 * Declares an empty class with no fields, constructor parameters or behaviour.
 */
package com.milavel.base.bean

class PushEvent
