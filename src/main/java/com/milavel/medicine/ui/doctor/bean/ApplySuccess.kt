/*
 * An empty marker type with no state; instances compare only by identity.
 */
package com.milavel.medicine.ui.doctor.bean

class ApplySuccess
