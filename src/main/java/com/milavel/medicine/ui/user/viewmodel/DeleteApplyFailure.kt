package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

internal class DeleteApplyFailure(
   private val viewModel:MyApplyListViewModel,
   private val result: ApiResponse<EmptyBean>
) {
   fun run() {
      // The type tag tells the view model that this failure came from a delete.
      viewModel.onFailure(result.msg,result.code,MyApplyListViewModel.TYPE_DELETE)
   }
}
