/*
 * Binds after-sale records into list rows showing the date, goods photo, name, quantity, amount, a
 * combined state line and a return or exchange tag. Rows are inflated from item_list_mysale in
 * onCreateDefaultViewHolder and filled in onBindDefaultViewHolder. The complaint button is shown
 * only for finished or closed records with no complaint. It hands the goods details to
 * ComplainSaleActivity through a sticky EventBus event and the record number through an intent
 * extra.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.activity.ComplainSaleActivity
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.MySale
import org.greenrobot.eventbus.EventBus

class MySaleAdapter(context: Context, type: Int) : BaseRecyclerAdapter<MySale>(context, type) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The type argument is ignored, so every row uses the same layout.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_list_mysale, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: MySale?, position: Int) {
        val user = holder as ViewHolder
        val itemView = user.itemView
        // A null item skips all binding, so a recycled row keeps whatever it showed last.
        if (itemView != null && item != null) {
            itemView.findViewById<TextView>(R.id.tv_date).text = "申请时间：" + StringUtils.stampToDate(item.add_time)
            GlideUtitls.loadPhoto(mContext, itemView.findViewById<RoundedImageView>(R.id.iv_item), item.goods_pic, false)
            itemView.findViewById<TextView>(R.id.tv_title).text = item.goods_name
            itemView.findViewById<TextView>(R.id.tv_count).text = "共" + item.num + "件商品"
            itemView.findViewById<TextView>(R.id.tv_money).text = "￥" + item.money


            //状态 1.处理中 2.处理中 3.已完成 4.已关闭
            val builder = StringBuilder()
            // The state text has two parts: a status label padded with four spaces, then a refund
            // or exchange phrase. For example, status "3", type "2", refund_status "2" and money
            // "50" give "已完成    已退款：50￥". An unmatched code adds nothing for its part.
            val status = item.status
            when (status) {
                "1" -> builder.append("处理中    ")

                "2" -> builder.append("处理中    ")
                "3" -> builder.append("已完成    ")
                "4" -> builder.append("已关闭    ")
            }

            //类型 2.退货 3.换货
            //退款状态 0申请中 1处理中 2成功 3失败
            val type = item.type
            // Type "2" is a return and "3" an exchange. Each sets the tv_type label and a left
            // compound drawable; any other type leaves tv_type untouched.
            if ("2".equals(type)) {
                when (item.refund_status) {
                    "0" -> builder.append("已申请退货，等待商家审核")
                    "1" -> builder.append("退货中，请耐心等待")
                    "2" -> builder.append("已退款：" + item.money + "￥")
                    "3" -> builder.append("退款失败")
                }
                itemView.findViewById<TextView>(R.id.tv_type).text = "退货"
                val drawable: Drawable = mContext.getResources().getDrawable(R.mipmap.ic_user_sale_type_return)
                itemView.findViewById<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            } else if ("3".equals(type)) {
                when (item.refund_status) {
                    "0" -> builder.append("已申请换货，等待商家审核")
                    "1" -> builder.append("换货中，请耐心等待")
                    "2" -> builder.append("已换货")
                    "3" -> builder.append("换货失败")
                }
                itemView.findViewById<TextView>(R.id.tv_type).text = "换货"
                val drawable: Drawable = mContext.getResources().getDrawable(R.mipmap.ic_user_sale_type_switch)
                itemView.findViewById<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }


//0未申诉
            itemView.findViewById<QMUIRoundButton>(R.id.tv_state).setText(builder.toString())
            // The button appears only when complaint is "0" (ignoring case) and status is a
            // substring of "34". So "3" (done) and "4" (closed) qualify, while "1" and "2" do not.
            if ("0".equals(item.complaint, ignoreCase = true) && "34".contains(item.status)) {
                itemView.findViewById<QMUIRoundButton>(R.id.bt_complain).visibility = View.VISIBLE
            } else {
                itemView.findViewById<QMUIRoundButton>(R.id.bt_complain).visibility = View.GONE
            }

            // The listener is set again on every bind so that it captures this item, not one from
            // an earlier binding of the recycled row.
            itemView.findViewById<QMUIRoundButton>(R.id.bt_complain).setOnClickListener(View.OnClickListener {
                // The sticky post comes before startActivity because EventBus keeps sticky events.
                // ComplainSaleActivity can therefore receive the goods details after it registers.
                EventBus.getDefault().postSticky(AftersaleInfo(item.goods_name, item.goods_pic, item.goods_attribute_value, item.num, item.money))
                val intent = Intent(mContext, ComplainSaleActivity::class.java)
                intent.putExtra("param", item.number)
                mContext.startActivity(intent)
            })
        }
    }


}
