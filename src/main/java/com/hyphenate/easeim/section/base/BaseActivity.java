/*
 * Adds two helpers for the IM screens on top of the app's screen base. One toggles
 * fitsSystemWindows on the content view; the other routes a Resource to an
 * OnResourceParseCallback.
 */
package com.hyphenate.easeim.section.base;

import android.view.View;

import androidx.annotation.NonNull;

import com.hyphenate.easeim.common.interfaceOrImplement.OnResourceParseCallback;
import com.hyphenate.easeim.common.net.Resource;
import com.hyphenate.easeim.common.utils.ToastUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * The IM screens' base: the app's screen base plus how the page sits under the status bar.
 */
public abstract class BaseActivity extends com.milavel.base.basic.BaseActivity {

    /** Lets the content start below the status bar (true) or under it (false). */
    protected void setFitSystemForTheme(boolean fitSystemForTheme) {
        View content = findViewById(android.R.id.content);
        if (content != null) content.setFitsSystemWindows(fitSystemForTheme);
        // Dark status-bar icons are set only when fitting; passing false leaves the previous icon
        // mode as it was.
        if (fitSystemForTheme) QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    /** Hands a Resource to the callback by its status; an error's message is toasted unless the callback hides it. */
    public <T> void parseResource(Resource<T> response, @NonNull OnResourceParseCallback<T> callback) {
        // A null Resource calls nothing on the callback, not even hideLoading.
        if (response == null) return;
        switch (response.status) {
            case SUCCESS:
                callback.hideLoading();
                callback.onSuccess(response.data);
                break;
            case ERROR:
                callback.hideLoading();
                if (!callback.hideErrorMsg) ToastUtils.showToast(response.getMessage());
                callback.onError(response.errorCode, response.getMessage());
                break;
            // LOADING is the only other status; it reaches onLoading without hideLoading being
            // called.
            default:
                callback.onLoading(response.data);
        }
    }
}
