/*
 * Shows toast messages through one shared Toast instance, so each new message replaces the text of
 * the same toast instead of stacking another. init builds that toast from a context and records
 * its default vertical offset. Every show overload funnels into the four-argument version. If init
 * has not run, that version initialises first, using BaseApplication.mInstance when no context is
 * given. It then sets the text, duration and gravity and shows the toast.
 */
package com.milavel.base.utils

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

import com.milavel.base.basic.BaseApplication

object SimpleToast {

    private var mToast: Toast? = null
    private var nextTimeMillis = 0L
    /**
     * Vertical offset reused with every gravity; it is replaced by the toast's own default offset
     * once the toast is created.
     */
    private var yOffset = 30
    private lateinit var mContext: Context

    /**
     * 建议application中调用
     *
     * @param context 全局context
     */
    fun init(context: Context) {
        mContext = context
        // Repeated init calls keep the existing toast and only refresh mContext, duration, gravity
        // and margin.
        if (mToast == null) {
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            yOffset = mToast?.yOffset ?: 30
        }
        mToast?.also {
            it.duration = Toast.LENGTH_SHORT
            it.setGravity(Gravity.BOTTOM, 0, yOffset)
            it.setMargin(0f, 0f)
        }

    }

    fun show(content: String) {
        show(content, Toast.LENGTH_SHORT)
    }

    fun show(content: String, duration: Int) {
        show(null, content, Gravity.BOTTOM, duration)
    }

    /**
     * Resolves the string resource with the caller's context, then shows it at the bottom with a
     * short duration.
     */
    fun show(context: Context, rid: Int) {
        var content = context.resources.getString(rid)
        show(context, content)
    }

    fun show(context: Context, content: String) {
        show(context, content, Gravity.BOTTOM)
    }

    fun show(context: Context, content: String, gravity: Int) {
        show(context, content, gravity, Toast.LENGTH_SHORT)
    }

    fun show(context: Context?, content: String, gravity: Int, duration: Int) {
        // Empty text returns early without touching the toast.
        if (TextUtils.isEmpty(content)) return
        val currentTimeMillis = System.currentTimeMillis()
        if (mToast == null) {
            // A null context falls back to the application instance; the cast throws if that is
            // null too.
            mContext = context ?: BaseApplication.mInstance as Context
            init(mContext)
        }
        val toast = mToast
        toast?.also {
            it.setText(content)
            it.duration = duration
            it.setGravity(gravity, 0, yOffset)
            it.show()
        }
        val offest = if (duration == Toast.LENGTH_SHORT) 3500 else 2000
        nextTimeMillis = currentTimeMillis + offest
    }
}
