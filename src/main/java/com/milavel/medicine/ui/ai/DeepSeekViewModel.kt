/*
 * Uploads a multipart body through VRetrofit on the IO dispatcher, then publishes the response
 * data to the deepseek LiveData, or passes its message and code to onFailure.
 */
package com.milavel.medicine.ui.ai

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DeepSeekViewModel:BaseViewModel() {
    /**
     * Nullable, so observers can receive a null data field from the response.
     */
    val deepseek=MutableLiveData<DeepSeekBean?>()
    fun deepseekAnswer(file: MultipartBody){
        onLaunch(0) {
            val result=withContext(Dispatchers.IO){
                VRetrofit.service.deepseekAnswer(file)
            }

            result.execute(
                {
                    deepseek.value=result.data
                },
                {
                    onFailure(result.msg,result.code,0)
                }
            )
        }
    }
}
