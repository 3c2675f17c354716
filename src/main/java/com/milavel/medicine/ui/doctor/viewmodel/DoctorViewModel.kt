/*
 * Loads paged doctor lists, filtered by department id or by name, and follows a doctor. setId
 * stores the id and calls onRefreshing, while setName only stores the name. request sends the
 * current page plus one filter on the IO dispatcher, then posts the rows to refreshData or
 * moreData.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorViewModel : BaseListViewModel<DoctorBean>() {

    companion object {
        const val TYPE_FOCUS = 1
    }

    private var mId: String = "default"
    private var mName: String = "default"

    fun setId(id: String) {
        mId = id
        onRefreshing()
    }

    fun setName(name: String) {
        mName = name;
    }

    //关注
    val focusData = MutableLiveData<DoctorBean>()

    fun focus(bean : DoctorBean,pos : Int){
        onLaunch(2) {
            val rp = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(bean.id)
            }
            execute(rp, {
                // Stores the list position on the bean so observers of focusData know which row
                // changed.
                bean.position_num = pos
                focusData.value = bean
            }, {
                onFailure(rp.msg, rp.code, 2)
            })
        }
    }

    override fun request(isMore : Boolean) {
        // When neither the id nor the name has been set, no request is made.
        if ("default" == mId && "default" == mName)
            return;
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
        // A set id takes precedence, so the name is sent only when the id is still unset.
        if (mId != "default")
            builder.addFormDataPart("depId", mId)
        else builder.addFormDataPart("name", mName)
        onLaunch(0) {
            val rp = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctors(builder.build())
            }
            execute(rp, {
                if (isMore) {
                    moreData.value = rp.data
                } else  {
                    refreshData.value = rp.data
                }
                // A page with fewer than 20 rows, for example 12, marks the end of the list.
                if (rp.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only after a successful response.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(rp.msg, rp.code, 0)
            })
        }
    }
}
