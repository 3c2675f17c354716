/*
 * Lets a list row report a follow tap on a CollectBean to its owner.
 */
package com.milavel.medicine.ui.doctor.adapter

import com.milavel.medicine.ui.user.bean.CollectBean

interface Callback {
    fun focus(bean: CollectBean)
}
