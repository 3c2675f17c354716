/*
 * Exposes a String LiveData, backed by a MutableLiveData but typed read-only for observers.
 */
package com.milavel.medicine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel

class TestViewModel : BaseViewModel() {
    val mLiveData: LiveData<String> = MutableLiveData<String>()

    fun test() {
    }
}
