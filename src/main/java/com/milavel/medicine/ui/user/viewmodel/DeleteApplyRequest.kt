package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.medicine.net.VRetrofit

internal class DeleteApplyRequest(private val code:String) {
   /**
    * Sends only the code to the delete-apply endpoint; no payload comes back.
    */
   suspend fun request():ApiResponse<EmptyBean>{
      return VRetrofit.service.deleteApply(code)
   }
}
