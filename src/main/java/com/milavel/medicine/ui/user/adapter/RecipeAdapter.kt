/*
 * Lists prescriptions with a photo, hospital, start date, a kind label and a state. Up to two
 * action buttons are shown, and their labels and colors depend on status and order_status. The tap
 * listeners read each button's current label and forward the item, or its order_sn, to the
 * matching Callback method. Because the labels set during binding double as action keys, the
 * labels and the dispatch must change together.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.RecipeBean

class RecipeAdapter(context: Context, type: Int, callback: Callback) : BaseRecyclerAdapter<RecipeBean>(context, type) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Set once from the constructor and never reassigned; every button action goes through it.
     */
    private var mCallback: Callback = callback

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_list_recipe, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: RecipeBean?, position: Int) {
        val user = holder as ViewHolder
        if (item != null) {

            // Both buttons are hidden first because rows are recycled. Each status branch then
            // reveals only the buttons it needs, through setButton.
            user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
            user.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

            GlideUtitls.loadPhoto(mContext, user.itemView.findViewById<RoundedImageView>(R.id.iv_item), item.recipe_pic, false)
            user.itemView.findViewById<TextView>(R.id.tv_hospital).text = item.hospital_name
            user.itemView.findViewById<TextView>(R.id.tv_date).text = StringUtils.stampToDate4(item.start_time)
            // Codes "1" to "3" map to fixed labels; any other value, including null, falls to the
            // custom prescription label.
            user.itemView.findViewById<TextView>(R.id.tv_name).text = when (item.type) {
                "1" -> "中草药处方"
                "2" -> "方剂"
                "3" -> "常规药"
                else -> "自定义处方"
            }

            //状态 2-医生开方  3-已开单  4-已放弃
            when (item.status) {
                "2" -> {
                    // Status "2" is the only case that shows both buttons: abandon on the left and
                    // one-tap accept on the right.
                    user.itemView.findViewById<TextView>(R.id.tv_state).text = "待采纳"

                    //一键采纳 放弃
                    user.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE
                    setButton(user.itemView.findViewById<QMUIRoundButton>(R.id.bt_left), "放弃", Color.parseColor("#777777"), Color.parseColor("#E4E4E4"))
                    setButton(user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right), "一键采纳", Color.parseColor("#FFFFFF"), Color.parseColor("#4DD4C5"))
                }
                "3" -> {

                    // Only order_status "1" counts as unpaid. Any other value, including null, is
                    // treated as paid and offers to open the order.
                    if ("1".equals(item.order_status)) {
                        //未支付
                        user.itemView.findViewById<TextView>(R.id.tv_state).text = "待支付"
                        setButton(user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right), "去支付", Color.parseColor("#FFFFFF"), Color.parseColor("#FF0000"))
                    } else {
                        //已支付
                        user.itemView.findViewById<TextView>(R.id.tv_state).text = "已采纳"
                        setButton(user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right), "查看订单", Color.parseColor("#FFFFFF"), Color.parseColor("#539CFB"))
                    }
                }
                "4" -> {
                    user.itemView.findViewById<TextView>(R.id.tv_state).text = "已放弃"
                    // Abandoned prescriptions offer only deletion. A status outside "2" to "4"
                    // leaves both buttons hidden and tv_state unchanged.
                    setButton(user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right), "删除", Color.parseColor("#777777"), Color.parseColor("#E4E4E4"))

                }
            }

            //放弃
            user.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).setOnClickListener(View.OnClickListener {
                // The waive call fires only while the label reads "放弃", and only status "2" sets
                // and shows that label.
                if (mCallback != null && user.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).getText() == "放弃") {
                    mCallback!!.waive(item)
                }
            })

            //右侧按钮
            user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener(View.OnClickListener {
                if (mCallback != null) {
                    val text = user.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).getText()
                    // "一键采纳" accepts, "查看订单" opens order_sn, "去支付" pays and "删除" deletes; any
                    // other text does nothing.
                    when (text) {
                        "一键采纳" -> mCallback!!.accept(item)
                        "查看订单" -> mCallback!!.openOrder(item.order_sn)
                        "去支付" -> mCallback!!.pay(item)
                        "删除" -> mCallback!!.delete(item)
                    }
                }
            })


        }
    }

    /**
     * Makes the button visible and restyles it. The background must already be a
     * QMUIRoundButtonDrawable, or the cast throws. bgColor fills every argument of the color state
     * list, so the fill color does not change between states.
     */
    private fun setButton(view: QMUIRoundButton, text: String, color: Int, bgColor: Int) {
        view.visibility = View.VISIBLE
        val drawable: QMUIRoundButtonDrawable = view.background as QMUIRoundButtonDrawable
        view.setText(text)
        view.setTextColor(color)
        drawable.setBgData(BitmapUtils.createColorStateList(bgColor, bgColor, bgColor, bgColor))
        view.background = drawable
    }


    interface Callback {
        fun openOrder(order_sn: String)

        fun waive(item: RecipeBean)

        fun accept(item: RecipeBean)

        fun pay(item: RecipeBean)

        fun delete(item: RecipeBean)
    }

}
