/*
 * Updates the push nickname synchronously and puts the outcome, as a Resource, on a LiveData
 * before returning it, so an observer gets that single value as soon as it subscribes. setValue
 * must run on the main thread, so this must be called there.
 */
package com.hyphenate.easeim.common.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeim.common.net.Resource;

/** The IM push settings: the nickname that the signed-in chat account's notifications show. */
public class EMPushManagerRepository {

    public LiveData<Resource<Boolean>> updatePushNickname(String nickname) {
        MutableLiveData<Resource<Boolean>> out = new MutableLiveData<>();
        if (!EMClient.getInstance().isLoggedInBefore()) {
            out.setValue(Resource.error(EMError.USER_NOT_LOGIN, "未登录聊天"));
        } else if (EMClient.getInstance().pushManager().updatePushNickname(nickname)) {
            out.setValue(Resource.success(true));
        } else {
            out.setValue(Resource.error(EMError.INVALID_PARAM, "昵称不能为空"));
        }
        return out;
    }
}
