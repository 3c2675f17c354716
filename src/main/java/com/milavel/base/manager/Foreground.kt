/*
 * Tracks whether the app is visible by counting started activities. It posts true to a LiveData
 * when the count goes from zero to one, and false when it drops back to zero, skipping both across
 * a configuration change. The same callbacks record each created activity in ActivityController,
 * drop it on destroy and note the last resumed one. init must register the shared instance before
 * activities start, or the count misses them.
 */
package com.milavel.base.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

class Foreground : Application.ActivityLifecycleCallbacks {

    private var foregroundActivities = 0
    /**
     * Holds no value until the first start posts one.
     */
    private val isForeground = MutableLiveData<Boolean>()
    private var isChangingConfiguration = false

    companion object {
        private val instance: Foreground = Foreground()
        private val TAG = "Foreground"
        fun init(app: Application) {
            app.registerActivityLifecycleCallbacks(instance)
        }

        fun get(): Foreground {
            return instance
        }
    }
    fun isForeground(): MutableLiveData<Boolean> {
        return isForeground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityController.addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (++foregroundActivities == 1 && !isChangingConfiguration) {
            isForeground.postValue(true)
        }
        // Cleared after every start so a later real return from background posts true again.
        isChangingConfiguration = false
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityController.setCurrActivity(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // postValue delivers on the main thread later, so observers may see only the last of quick
        // successive changes.
        // Set before the count check so a rotation's stop posts no false and the matching start
        // skips true.
        isChangingConfiguration = activity.isChangingConfigurations
        if (--foregroundActivities == 0 && !isChangingConfiguration) {
            isForeground.postValue(false)
        }

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityController.removeActivity(activity)
    }

}
