/*
 * Every screen extends this class. onCreate registers the screen on the default EventBus, applies
 * the status-bar mode and the layout, then runs the subclass hooks; onDestroy undoes the
 * registration and cancels the coroutine job. addFragment switches which fragment a container
 * shows by hiding and showing them, so the others stay alive.
 */
package com.milavel.base.basic;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/**
 * Screen base: sets the content view, then reads the extras (initBundle false finishes the
 * screen), then initWidget and initData. It is a coroutine scope on the main thread that ends
 * with the screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements CoroutineScope {
    protected Context mContext;
    /**
     * A SupervisorJob, so one failed child coroutine does not cancel its siblings or the scope.
     */
    private final Job job = SupervisorKt.SupervisorJob(null);

    protected int getContentView() {
        return 0;
    }

    protected boolean initBundle(Bundle bundle) {
        return true;
    }

    protected void initWidget() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Screens with @Subscribe methods hear their events while they exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                // register throws when the class has no @Subscribe methods; that case is swallowed
                // so that screens without subscribers still start.
                EventBus.getDefault().register(this);
            } catch (EventBusException noSubscriberMethods) {
                // this screen subscribes to nothing
            }
        }
        if (setLightMode()) QMUIStatusBarHelper.setStatusBarLightMode(this);
        // 0 or -1: the screen inflates no layout.
        if (getContentView() > 0) setContentView(getContentView());
        // The default initBundle accepts anything, including null extras; a false return finishes
        // the screen before initWidget and initData run.
        if (!initBundle(getIntent().getExtras())) {
            finish();
            return;
        }
        initWidget();
        initData();
    }

    /**
     * Shows the fragment in the container, adding it the first time; the container's other
     * fragments are hidden, not removed, so they keep their views for when they are shown again.
     */
    protected void addFragment(int containerId, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides only fragments in the same container, so those in other containers are left alone.
        for (Fragment other : manager.getFragments()) {
            if (other != fragment && other.getId() == containerId) transaction.hide(other);
        }
        // getFragmentManager() is set as soon as an add is committed, before it runs.
        if (fragment.isAdded() || fragment.getFragmentManager() == manager) transaction.show(fragment);
        else transaction.add(containerId, fragment);
        // Allowing state loss means a call after onSaveInstanceState commits instead of throwing,
        // but the change can be lost when the screen is restored.
        transaction.commitAllowingStateLoss();
    }

    /** True shows dark status bar icons for a light page. */
    protected boolean setLightMode() {
        return false;
    }

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        // Built anew on each read; the shared job ties every launched coroutine to this screen.
        return job.plus(Dispatchers.getMain());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every coroutine launched in this scope; anything launched afterwards starts
        // already cancelled.
        job.cancel(null);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
