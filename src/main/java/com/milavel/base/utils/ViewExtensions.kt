/*
 * Kotlin extension functions that bundle small view operations. They style the first match of a
 * substring with a span and place a compound drawable on a side chosen by an integer code. Others
 * set up listeners or state on EditText, AppBarLayout and a QMUI top bar. Each function acts only
 * on its receiver and keeps no state, so the calls are independent of one another.
 */
package com.milavel.base.utils

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * TextView部分文字添加颜色
 */
fun TextView.setSpanColor(content: String, @ColorInt color: Int, selectContent: String) {
    val spannableStringBuilder = SpannableStringBuilder(content)
    val foregroundColorSpan = ForegroundColorSpan(color)
    // selectContent must occur in content, otherwise indexOf returns -1 and setSpan rejects it.
    // Example: in "Total 42", "42" spans indices 6 to 8.
    val index = content.indexOf(selectContent)
    // With exclusive-exclusive flags, text inserted at either edge of the match is not coloured.
    spannableStringBuilder.setSpan(
        foregroundColorSpan,
        index,
        index + selectContent.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    this.setText(spannableStringBuilder)
}

/**
 * 设置部分文字大小
 * @param proportion 缩放比例
 */
fun TextView.setSpanSize(content: String, proportion: Float, selectContent: String) {
    val spannableStringBuilder = SpannableStringBuilder(content)
    val relativeSizeSpan = RelativeSizeSpan(proportion)
    // RelativeSizeSpan scales the matched text, so 1.5f renders it at 150% of the normal size; the
    // same first-match precondition applies as in setSpanColor.
    val index = content.indexOf(selectContent)
    spannableStringBuilder.setSpan(
        relativeSizeSpan,
        index,
        index + selectContent.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    this.setText(spannableStringBuilder)
}

/**
 * 设置图片大小
 */
fun TextView.drawableImg(type: Int, @DrawableRes id: Int?, size: Int) {
    // Square drawable whose width and height both equal size.
    drawableImg(type, id, size, size)
}

fun TextView.drawableImg(type: Int, @DrawableRes id: Int?, width: Int, height: Int) {
    // A null id gives a null drawable, which clears all four compound drawables.
    val drawable = id?.let { ContextCompat.getDrawable(context, it) }
    drawable?.also {
        // setCompoundDrawables needs bounds already set on the drawable, so they are fixed to
        // width by height here.
        it.setBounds(0, 0, width, height)
    }
    // The parameters are left, top, right and bottom, so code 3 means left, 1 top, 4 right and 2
    // bottom; any other code clears every side.
    this.setCompoundDrawables(
        if (type == 3) drawable else null,
        if (type == 1) drawable else null,
        if (type == 4) drawable else null,
        if (type == 2) drawable else null
    )
}

fun TextView.drawableImg(type: Int, @DrawableRes id: Int?) {
    val drawable = id?.let { ContextCompat.getDrawable(context, it) }
    // The relative variant treats code 3 as start and 4 as end, which swap in right-to-left
    // layouts, and the drawable keeps its intrinsic size.
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(
        if (type == 3) drawable else null,
        if (type == 1) drawable else null,
        if (type == 4) drawable else null,
        if (type == 2) drawable else null
    )
}

/**
 * 获取编辑框的文字
 */
fun TextView.absValue(): String {
    // Works for any TextView and strips leading and trailing whitespace.
    return this.text.toString().trim()
}

/**
 * 设置AppBarLayout的拖动事件
 */
fun AppBarLayout.setDrag() {
    // The cast requires CoordinatorLayout layout params and throws otherwise.
    val params = this.layoutParams as CoordinatorLayout.LayoutParams
    // If no behavior is set yet, this is null and no callback is registered.
    val behavior = params.behavior as AppBarLayout.Behavior?
    behavior?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            // Returning true allows dragging the app bar itself in every state.
            return true
        }
    })
}

/**
 * 设置EditText的输入变化事件
 */
fun EditText.setEdit(CallBack: (Any) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Fires after each edit with the Editable, which callers receive typed as Any.
            CallBack(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}

/**
 * 设置EditText文字并将光标移到末尾
 */
fun EditText.setTextInfo(info: String?) {
    // A null info becomes empty text with the cursor at 0; otherwise the cursor goes to
    // info.length, so "abc" puts it after c.
    setText(Editable.Factory.getInstance().newEditable(info ?: ""))//设置
    setSelection(info?.length ?: 0)//刷新光标位置
}

/**
 * Shows or hides the top bar's bottom divider.
 */
fun QMUITopBarLayout.setBackgroundDividerEnabled(enabled: Boolean) {
    // Alpha 255 shows the divider fully opaque, and 0 makes it fully transparent.
    setBottomDividerAlpha(if (enabled) 255 else 0)
}
