/*
 * Fills a RecyclerView with evaluation rows, each showing a name and a start button. The base
 * adapter creates rows through onCreateDefaultViewHolder and hands each item to
 * onBindDefaultViewHolder. That method styles the button from is_sub: the value "1" gives an
 * enabled button with white text, and anything else gives a disabled grey one. A tap first
 * requires a logged-in account and sends the user to LoginActivity if there is none; otherwise it
 * passes the item's id to the hosting HealthyManagerDetailActivity through pop.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.healthy.bean.Evaluation

class EvaluationAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<Evaluation>(context, type) {
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: Evaluation?,
        position: Int
    ) {
        var itemHolder: ViewHolder = holder as ViewHolder
        itemHolder.itemView.findViewById<TextView>(R.id.tv_title).setText(item?.name)
        // The cast is to a non-null type, so it throws unless bt_start's background is a
        // QMUIRoundButtonDrawable; the safe calls below therefore never receive null.
        var drawable: QMUIRoundButtonDrawable? = itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).background as QMUIRoundButtonDrawable
        // A null item, or any is_sub other than the exact string "1", falls to the disabled
        // branch.
        if (item?.is_sub == "1") {
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setText("立即测评")
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setEnabled(true)
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setTextColor(Color.WHITE)
            // The same color goes into all four slots, so the button keeps one background whatever
            // its state.
            drawable?.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5")
                )
            )
        } else {
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setText("已测评")
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setEnabled(false)
            itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setTextColor(Color.parseColor("#777777"))
            drawable?.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4")
                )
            )
        }
        // The listener is set on every bind so that a recycled row's button acts on the item it
        // now shows; the lambda captures this call's item.
        itemHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_start).setOnClickListener(View.OnClickListener {
            if (!AccountHelper.isLogin()) {
                SimpleToast.show("请先登录")
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                return@OnClickListener
            }
            // In any other host context the tap does nothing after the login check.
            if (mContext is HealthyManagerDetailActivity) {
                mContext.pop(item?.id!!)
            }
        })
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_list_evaluation,
                parent,
                false
            )
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
