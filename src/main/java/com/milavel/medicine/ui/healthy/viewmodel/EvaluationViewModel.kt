/*
 * Fetches pages of health evaluations for one id and posts them to the base class's list fields.
 * setId must come before request, and each success advances mPage.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.Evaluation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/*
* 体测类
* */
class EvaluationViewModel : BaseListViewModel<Evaluation>() {
    /*
    * id 类型
    * */
    private var mId:String  = "default"

    fun setId(id:String){
          this.mId = id
    }

    override fun request(isMore: Boolean) {
         // Until setId replaces the placeholder, no request is sent.
         if(mId == "default") return

         val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
             .addFormDataPart("page",mPage.toString())
             .addFormDataPart("id",mId)

        onLaunch(0) {
           val data = withContext(Dispatchers.IO){
              VRetrofit.service.getHealthEvalutaions(builder.build())
           }

            data.execute({
                if(isMore){
                    moreData.value = data.data
                }else refreshData.value = data.data
                // A page shorter than 20 items, for example 7, marks the list as ended.
                if(data.data.size<20){
                  noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            },{
                // mPage stays unchanged here, so a retry requests the same page.
                onFailure(data.msg,data.code, 0)
            })
        }
    }

}
