/*
 * Shows a modal agreement prompt that the back key and outside taps cannot close, so its only
 * exits are two buttons that report 0 or 1 to the caller's callback and then dismiss it. The
 * constructor builds and shows everything itself, so creating an instance is enough to put it on
 * screen. The message text goes through generateSp, which adds clickable spans that open
 * WebActivity with a title and a page address.
 */
package com.milavel.medicine.main.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity

/**
 * CallBack gets 0 from the cancel button and 1 from the confirm button. It runs before dismiss, so
 * the dialog is still showing while the callback executes.
 */
class RuleDialog(context: Context, CallBack: (index: Int) -> Unit) :
    AlertDialog(context, R.style.dialog) {

    init {
        window!!.setBackgroundDrawableResource(R.color.transparent)
        // show() comes before setContentView because AlertDialog installs its own content when it
        // is first shown. Setting the layout afterwards replaces that content, so the findViewById
        // calls below find dialog_rule's views.
        show()
        setContentView(R.layout.dialog_rule)
        // The width is whatever TDevice.getScreenWidth returns, converted to Int, and the height
        // follows the content.
        window!!.setLayout(TDevice.getScreenWidth(context).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(false)
        // With both flags off, the callback can only be reached through the two buttons.
        setCancelable(false)
        val contentView = window!!.findViewById<TextView>(R.id.tvMessage)
        val info = "请您务必审慎阅读。充分理解'服务协议'和'隐私政策'各项条款。您可阅读《服务协议》和《隐私政策》了解详细信息，如无疑问请点击'同意'开始接受我们的服务。"
        val sp = generateSp(Color.parseColor("#4DD4C5"), context, info)
        // LinkMovementMethod routes taps on the spans to onSpanClick; without it the links are
        // drawn but do nothing. The transparent highlight keeps the tapped range from being
        // tinted.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.highlightColor = Color.TRANSPARENT
        contentView.text = sp
        window!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            CallBack(0)
            dismiss()
        }

        window!!.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            CallBack(1)
            dismiss()
        }
    }

    // Turns every 《服务协议》 and 《隐私政策》 in the text into a link that opens the matching page
    private fun generateSp(color: Int, context: Context, content: String): SpannableString {
        val sp = SpannableString(content)
        var start = 0
        // Each pass looks for the next occurrence from start. A miss returns -1 and ends the loop.
        while (true) {
            start = content.indexOf("《服务协议》", start)
            if (start > -1) {
                // For a match at index i, the span covers i up to i + 6, the character length of
                // the bracketed title.
                val end = start + "《服务协议》".length
                val normalBgColor = Color.parseColor("#00000000")
                val pressedBgColor = Color.parseColor("#00000000")
                sp.setSpan(
                    object : QMUITouchableSpan(
                        color,
                        color,
                        normalBgColor,
                        pressedBgColor
                    ) {
                        // Starts WebActivity from the dialog's context and passes the Params under
                        // the key "param". The dialog itself stays open behind the page.
                        override fun onSpanClick(widget: View) {
                            val param = WebActivity.Params(
                                "用户协议",
                                "https://www.clinic-portal.example/user/passport/userProtocol"
                            )
                            val intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("param", param)
                            context.startActivity(intent)
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Resuming at end skips past the title just marked, so each occurrence gets one
                // span and the loop cannot find the same index again.
                start = end
            } else {
                break
            }
        }
        while (true) {
            // start is -1 here because the first loop ended on a miss. String.indexOf treats a
            // negative fromIndex as 0, so this search covers the whole text.
            start = content.indexOf("《隐私政策》", start)
            if (start > -1) {
                val end = start + "《隐私政策》".length
                val normalBgColor = Color.parseColor("#00000000")
                val pressedBgColor = Color.parseColor("#00000000")
                sp.setSpan(
                    object : QMUITouchableSpan(
                        color,
                        color,
                        normalBgColor,
                        pressedBgColor
                    ) {
                        override fun onSpanClick(widget: View) {
                            val param = WebActivity.Params(
                                "隐私政策",
                                "https://www.clinic-portal.example/user/Index/helpDetails?id=1"
                            )
                            val intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("param", param)
                            context.startActivity(intent)
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                start = end
            } else break
        }
        // Text that contains neither title comes back with no spans.
        return sp
    }
}
