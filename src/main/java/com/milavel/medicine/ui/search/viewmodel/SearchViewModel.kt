/*
 * Loads hot search terms and follows a doctor by id, each through onLaunch with a request type,
 * running the network call on the IO dispatcher and then posting the response data to LiveData or
 * passing its message and code to onFailure with the same type.
 */
package com.milavel.medicine.ui.search.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchViewModel:BaseViewModel() {

    val focus = MutableLiveData<EmptyBean>()
    val data = MutableLiveData<List<String>>()

    companion object {
        const val TYPE_FOCUS = 1
    }

    fun getHots() {
        // Type 0 here and in onFailure separates hot-search errors from TYPE_FOCUS ones.
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getHotSearchs() }
            execute(response, { data.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun focus(id: String){
        onLaunch(TYPE_FOCUS){
            val response = withContext(Dispatchers.IO) { VRetrofit.service.focusDoctor(id) }
            execute(response,{focus.value = response.data},{onFailure(response.msg,response.code,TYPE_FOCUS)})
        }
    }

}
