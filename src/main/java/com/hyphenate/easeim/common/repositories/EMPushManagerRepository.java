package com.hyphenate.easeim.common.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeim.common.net.Resource;

/** The IM push settings: the nickname that the signed-in chat account's notifications show. */
public class EMPushManagerRepository {

    public LiveData<Resource<Boolean>> updatePushNickname(String nickname) {
        MutableLiveData<Resource<Boolean>> out = new MutableLiveData<>();
        if (!EMClient.getInstance().isLoggedInBefore()) {
            out.setValue(Resource.error(EMError.USER_NOT_LOGIN, "未登录聊天"));
        } else {
            // The SDK sends the nickname off the main thread and reports its own error.
            EMClient.getInstance().pushManager().asyncUpdatePushNickname(nickname, new EMCallBack() {
                @Override
                public void onSuccess() {
                    out.postValue(Resource.success(true));
                }

                @Override
                public void onError(int code, String error) {
                    out.postValue(Resource.error(code, error));
                }
            });
        }
        return out;
    }
}
