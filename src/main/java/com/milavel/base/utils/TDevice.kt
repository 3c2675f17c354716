/*
 * Collects device calls for unit conversion, screen size, package version, device id, clipboard,
 * dialler, strike-through text and the soft keyboard. The conversions and the screen width fall
 * back to the system resources when given none. getUUIDPhone reads through
 * BaseApplication.mInstance, so the application must already exist.
 */
package com.milavel.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Paint
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.milavel.base.basic.BaseApplication

/**
 * Device helpers: unit conversion, screen size, version, clipboard, dialling and keyboard.
 */
object TDevice {

    /**
     * applyDimension multiplies by the density and toInt truncates. For example, 0.4 dp at density
     * 2.0 gives 0, which is why callers coerce the result to at least 1.
     */
    @JvmStatic
    fun dipToPx(resources: Resources?, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, (resources ?: Resources.getSystem()).displayMetrics).toInt()

    /**
     * Also scales with the user's font size setting.
     */
    fun spToPx(resources: Resources?, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, (resources ?: Resources.getSystem()).displayMetrics).toInt()

    /**
     * The width in pixels of the display as it is currently oriented.
     */
    fun getScreenWidth(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels.toFloat()

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * Returns "" when the package has no version name.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** A stable id of this device, sent to the server with a login. */
    fun getUUIDPhone(): String =
        Settings.Secure.getString(BaseApplication.mInstance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The clip gets no label, and a null text copies "".
     */
    fun copyTextToBoard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    /** Opens the dialler with the number filled in. */
    fun call(phone: String?, context: Context) {
        // ACTION_DIAL only fills in the number, so no call permission is needed. NEW_TASK lets a
        // non-activity context start it.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: ""))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Strikes the text through, as for an original price. */
    fun addLine(textView: TextView) {
        // The or keeps the flags already set, such as anti-aliasing.
        textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * A null view does nothing.
     */
    fun hideSoftKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
