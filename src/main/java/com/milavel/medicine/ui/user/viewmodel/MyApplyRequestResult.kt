package com.milavel.medicine.ui.user.viewmodel

import com.milavel.medicine.net.VRetrofit

internal fun MyApplyRequestResult(model: MyApplyListViewModel) = suspend {
    // Reads mPage and mStatus when the lambda runs, not when it is created.
    VRetrofit.service.getMyApplys(model.mPage, 1, model.mStatus)
}
