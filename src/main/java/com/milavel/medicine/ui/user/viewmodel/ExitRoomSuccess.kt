package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

internal class ExitRoomSuccess(
   private val viewModel:MyApplyListViewModel,
   private val result: ApiResponse<EmptyBean>
) {
   fun run() {
      // A plain value set, so run must be called on the main thread.
      viewModel.exitData.value=result.data
   }
}
