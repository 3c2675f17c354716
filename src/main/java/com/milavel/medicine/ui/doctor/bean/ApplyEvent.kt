/*
 * Wraps a mutable, possibly null ScheduleBean as the payload of an apply event.
 */
package com.milavel.medicine.ui.doctor.bean

class ApplyEvent(var item: ScheduleBean?)
