/*
 * A caller has to handle only onSuccess, because onError, onLoading and hideLoading do nothing by
 * default; hideErrorMsg starts false, so errors are toasted unless the second constructor gets
 * true.
 */
package com.hyphenate.easeim.common.interfaceOrImplement;

import androidx.annotation.Nullable;

/** What a screen does with a Resource (see BaseActivity.parseResource); hideErrorMsg keeps an error's message from being toasted. */
public abstract class OnResourceParseCallback<T> {
    public boolean hideErrorMsg;

    public OnResourceParseCallback() {
    }

    public OnResourceParseCallback(boolean hideErrorMsg) {
        this.hideErrorMsg = hideErrorMsg;
    }

    public abstract void onSuccess(@Nullable T data);

    public void onError(int code, String message) {
    }

    public void onLoading(@Nullable T data) {
    }

    public void hideLoading() {
    }
}
