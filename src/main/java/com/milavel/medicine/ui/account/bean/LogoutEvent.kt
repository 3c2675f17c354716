/*
 * Empty marker type with no fields; only its type carries meaning.
 */
package com.milavel.medicine.ui.account.bean

class LogoutEvent
