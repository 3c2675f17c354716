package com.milavel.medicine.config

import com.milavel.base.basic.BaseViewModel

/** The view-model screen base under the name most screens import: the same class as BaseVMHXActivity. */
typealias BaseVMActivity<VM> = BaseVMHXActivity<VM>
