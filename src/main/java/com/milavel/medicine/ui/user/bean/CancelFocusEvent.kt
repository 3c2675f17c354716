/*
 * Wraps one FocusBean, given at construction and kept in a reassignable property.
 */
package com.milavel.medicine.ui.user.bean

import com.milavel.medicine.ui.msg.bean.FocusBean

/**
 * 取消关注
 */
class CancelFocusEvent constructor(item: FocusBean) {
    var item = item
}
