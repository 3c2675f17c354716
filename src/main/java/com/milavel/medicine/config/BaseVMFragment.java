/*
 * Gives every fragment screen a view model of the class that providerVMClass names. The view model
 * is created in initBundle, watched for errors once the view exists, and detached in onDestroy.
 * Errors go to onError, which first closes the shared loading dialog; only code 10036 does more,
 * either posting a UserEvent or sending the user to SMS login. The loading dialog is built on the
 * first show and reused after that.
 */
package com.milavel.medicine.config;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.milavel.base.basic.BaseFragment;
import com.milavel.base.basic.BaseViewModel;
import com.milavel.base.bean.ErrorBean;
import com.milavel.base.bean.UserEvent;
import com.milavel.base.config.AccountHelper;
import com.milavel.base.utils.SimpleToast;
import com.milavel.medicine.ui.account.activity.SmsLoginActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base that builds the view model named by providerVMClass, ties it to this fragment's
 * lifecycle and routes its errors to onError (code 10036: the login has lapsed).
 */
public abstract class BaseVMFragment<VM extends BaseViewModel> extends BaseFragment {
    protected VM mViewModel;
    private QMUITipDialog mTipDialog;

    public VM getMViewModel() {
        return mViewModel;
    }

    protected abstract Class<VM> providerVMClass();

    @Override
    protected void initBundle(android.os.Bundle bundle) {
        super.initBundle(bundle);
        Class<VM> cls = providerVMClass();
        if (cls != null) {
            // ViewModelProvider(this) scopes the view model to this fragment, so it outlives a
            // configuration change and later lookups return the same instance.
            mViewModel = new ViewModelProvider(this).get(cls);
            // Registered as a lifecycle observer so the view model receives this fragment's
            // lifecycle events; onDestroy removes it again.
            getLifecycle().addObserver(mViewModel);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        startObserve();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void startObserve() {
        if (mViewModel != null) {
            // Observing with the view's lifecycle owner drops this observer when the view is
            // destroyed, so a recreated view does not add a second one.
            mViewModel.getMException().observe(getViewLifecycleOwner(), error -> {
                if (error != null) onError(error);
            });
        }
    }

    protected void onError(ErrorBean error) {
        // Runs for every error code, so any failure ends the loading spinner even when nothing
        // else is done.
        dismissProgressDialog();
        if (error.getCode() == 10036) {
            if (AccountHelper.Companion.isLogin()) {
                SimpleToast.INSTANCE.show("加载失败，请重新点击！");
                // Logged in, yet the server answered 10036: a UserEvent(true) goes out on the
                // default EventBus and the user is asked to tap again.
                EventBus.getDefault().post(new UserEvent(true));
            } else {
                SimpleToast.INSTANCE.show("请登录");
                startActivity(new Intent(getContext(), SmsLoginActivity.class));
            }
        }
    }

    protected void showProgressDialog() {
        if (mTipDialog == null) {
            mTipDialog = new QMUITipDialog.Builder(getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载...").create();
        }
        mTipDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mTipDialog != null && mTipDialog.isShowing()) mTipDialog.dismiss();
    }

    protected void hideProgressDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When providerVMClass returned null nothing was added, so nothing is removed.
        if (mViewModel != null) getLifecycle().removeObserver(mViewModel);
    }
}
