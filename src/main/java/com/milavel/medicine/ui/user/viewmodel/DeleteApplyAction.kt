package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除申请
 * */
internal class DeleteApplyAction(code:String,private val viewModel: MyApplyListViewModel) {
   private val request=DeleteApplyRequest(code)
   suspend fun run(){
      // Only the request leaves the caller's context; the success and failure handlers run after
      // it, off the IO dispatcher.
      val result=withContext(Dispatchers.IO){
         request.request()
      }
      // Each branch builds a fresh handler holding this response.
      result.execute(
         success = {
            DeleteApplySuccess(
               viewModel,
               result
            ).run()
         },
         failure = {
            DeleteApplyFailure(
               viewModel,
               result
            ).run()
         }
      )
   }
}
