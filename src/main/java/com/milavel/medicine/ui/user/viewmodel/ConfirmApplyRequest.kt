package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.medicine.net.VRetrofit

internal class ConfirmApplyRequest(
   private val code:String,
   private val shareId:String
) {
   /**
    * Sends the code and share id to the confirm-apply endpoint; the response carries no payload.
    */
   suspend fun request():ApiResponse<EmptyBean>{
      return VRetrofit.service.confirmApply(code, shareId)
   }
}
