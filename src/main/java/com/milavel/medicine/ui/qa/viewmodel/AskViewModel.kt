/*
 * Loads question labels and submits new or supplementary questions, publishing results through
 * LiveData. Each method starts its request through onLaunch with a type code and runs the service
 * call on the IO dispatcher. It then passes the response to execute, which either sets the
 * LiveData or calls onFailure with the same code. ask and supplyAsk both write askData.
 */
package com.milavel.medicine.ui.qa.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class AskViewModel : BaseViewModel() {

    companion object {
        /**
         * These codes tag each launch and its failure so a failure can be matched to its request;
         * ask uses 0 instead.
         */
        val TYPE_LABEL = 1;
        val TYPE_APPEND = 2;
    }


    val labelData = MutableLiveData<List<QALabel>>()

    val askData = MutableLiveData<EmptyBean>()

    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getQALabels("2");
            }
            execute(response, {
                labelData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_LABEL)
            })
        }
    }

    fun ask(file: MultipartBody) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.ask(file);
            }
            execute(response, {
                // supplyAsk also sets askData, so a new value here does not show which request
                // succeeded.
                askData.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun supplyAsk(file: MultipartBody) {
        onLaunch(TYPE_APPEND) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.supplyAsk(file);
            }
            execute(response, {
                askData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_APPEND)
            })
        }
    }

}
