package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 确认申请
 * */
internal class ConfirmApplyAction(
   code:String,
   shareId:String,
   private val viewModel: MyApplyListViewModel
) {
   private val request=ConfirmApplyRequest(code, shareId)
   suspend fun run(){
      // The network call runs on the IO dispatcher; the result is handled back on the caller's
      // context, where the view model state is set.
      val result= withContext(Dispatchers.IO){
         request.request()
      }
      result.execute(
         success = {
            onConfirmSuccess(
               viewModel,
               result
            )
         },
         failure = {
            onConfirmFailure(
               viewModel,
               result
            )
         }
      )
   }
}
