/*
 * Keeps a list of activities in creation order, which Foreground fills on create and empties on
 * destroy, and a weak link to the last resumed one. Bulk methods walk that list and finish each
 * entry whose fully qualified class name matches, or does not match, the given tags. finish only
 * requests closing, so an entry stays listed until its destroy callback removes it.
 */
package com.milavel.base.manager

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityController {
    /**
     * Holds strong references, so an activity stays reachable here until removeActivity runs.
     */
    private val activities = mutableListOf<Activity>()

    fun getSize():Int{
        return activities.size
    }
    /**
     * 添加Activity
     * @param activity Activity
     */
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }
    /**
     * 移除Activity
     * @param activity Activity
     */
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
    /**
     * 移除Activity
     * @param tags Array<String>
     */
    @JvmStatic
    fun removeActivity(tags: Array<String>) {
        for (it in activities) {
            if (!it.isFinishing) {
                for (tag in tags) {
                    if (it::class.java.name == tag) {
                        it.finish()
                    }
                }
            }
        }
    }
    /**
     * 退出所有Activity
     */
    @JvmStatic
    fun finishAll() {
        for (it in activities) {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }
    /**
     * 退出忽略指定标签的Activity
     * @param tags Array<String>
     */
    @JvmStatic
    fun finishIgnoreTag(tags: Array<String>) {
        // With an empty tags array, every activity not already finishing is finished, the same as
        // finishAll.
        for (it in activities) {
            if (!it.isFinishing) {
                var goFinish = true
                for (tag in tags) {
                    if (it::class.java.name == tag) {
                        goFinish = false
                    }
                }
                if (goFinish) {
                    it.finish()
                }

            }
        }
    }
    /**
     * 判断某ClassName的Activity是否存在
     * @param tag String
     * @return Boolean
     */
    @JvmStatic
    fun hasAdded(tag: String): Boolean {
        // Also true for an activity that is finishing but not yet destroyed.
        for (it in activities) {
            if(it::class.java.name == tag){
                return true
            }
        }
        return false
    }

    /**
     * 获取当前Activity
     * @return Activity?
     */
    private var currActivity: WeakReference<Activity>? = null

    /**
     * Set on each resume and never cleared here, so getCurrActivity returns the last resumed
     * activity, or null if none was set or it was collected.
     */
    fun setCurrActivity(currActivity: WeakReference<Activity>) {
        this.currActivity = currActivity
    }
    @JvmStatic
    fun getCurrActivity(): Activity? {
        return currActivity?.get()
    }
    /**
     * 获取Activity栈大小
     * @return Int
     */
    @JvmStatic
    fun getActivityNum(): Int {
        return activities.size
    }

    /**
     * 获取所有Activity
     * @return List<Activity>
     */
     fun getAllActivity(): List<Activity>{
        // Returns the list itself, so later adds and removes show through to the caller.
        return  activities
    }


}
