package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.medicine.net.VRetrofit

internal class ExitRoomRequest(
   private val roomId:String,
   private val patientId:String
) {
   /**
    * Sends the room id and patient id to the exit-room endpoint; no payload comes back.
    */
   suspend fun request():ApiResponse<EmptyBean>{
      return VRetrofit.service.exitRoom(roomId , patientId)
   }
}
