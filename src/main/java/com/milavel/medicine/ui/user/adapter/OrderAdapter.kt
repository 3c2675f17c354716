/*
 * Binds each order in a RecyclerView list to a card showing its number, refund badge, total, item
 * count, product picture(s) or name, status text and up to three action buttons. The creation hook
 * inflates one card layout, and the bind hook fills it from an OrderBean in a fixed order: it
 * resets the parts that vary, fills the text, picks the picture layout, then picks button labels
 * and styles from business_type, status and a few flags. Click handling does not store which
 * action a button holds. Each button's listener reads the button's current label and maps it to a
 * Callback method, so the label strings written by setButton are the link between binding and
 * clicking. The hospital id passed at construction is the only other state read while binding:
 * when it is non-empty, several product-order buttons stay hidden.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.OrderBean

/**
 * The constructor forwards context and type to BaseRecyclerAdapter and keeps hospital_id and
 * callback in the two fields below through the init block at the end of the class.
 */
class OrderAdapter(
    context: Context,
    type: Int,
    hospital_id: String,
    callback: Callback
) : BaseRecyclerAdapter<OrderBean>(context, type) {
    /**
     * Holds the hospital_id constructor argument. Binding only checks whether its length is above
     * zero, and a non-empty value hides the pay, cancel, confirm, comment and delete buttons for
     * product orders (business_type "1").
     */
    private var mHospitalId = ""

    /**
     * Receives every button action. It is nullable, and each click branch checks it for null
     * first, so a tap with no callback set does nothing.
     */
    private var mCallback: Callback? = null

    /**
     * Actions a row can trigger. Most methods receive the whole bound OrderBean; seeWuliu gets the
     * order's order_sn, and the two contact methods get its did field.
     */
    interface Callback {
        //取消
        fun cancel(item: OrderBean?)

        //去支付
        fun pay(item: OrderBean?)

        //去发货
        fun send(item: OrderBean?)

        /**
         * Triggered by a button labelled "删除".
         */
        fun delete(item: OrderBean?)

        /**
         * Triggered by a button labelled "去评价" (shown for completed orders where is_comment is not
         * "1").
         */
        fun comment(item: OrderBean?)

        //查看评价
        fun seeComment(item: OrderBean?)

        /**
         * Triggered by "查看物流" and passed item.order_sn rather than the bean.
         */
        fun seeWuliu(code: String?)
        /**
         * Triggered by a button labelled "确认收货" (orders in status "3").
         */
        fun confirm(item: OrderBean?)

        //联系医生
        fun contactDoctor(did: String)

        /**
         * Triggered by "联系健康管理师" on report orders, and passed item.did even though the parameter
         * is named sn.
         */
        fun contactHealth(sn: String)
        fun applyServe(item: OrderBean?)
    }

    /**
     * Every row uses the same item_list_order layout whatever the type argument, so the bind step
     * alone decides how a row looks.
     */
    override fun onCreateDefaultViewHolder(
        parent: ViewGroup?,
        type: Int
    ): RecyclerView.ViewHolder{
        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies the layout params for the inflated root.
        val view = mInflater.inflate(
            R.layout.item_list_order, parent, false
        )
        // The ViewHolder adds nothing to its base class, so each bind looks its views up with
        // findViewById on itemView.
        return ViewHolder(view)
    }

    /**
     * Rebuilds a recycled card from scratch for one order. Every view whose visibility or text
     * changes between orders has to be set on each path below, because a reused card still shows
     * the previous order's state.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: OrderBean?, position: Int) {
        // Casts the holder for a smart cast. A holder of any other class throws ClassCastException
        // here.
        holder as ViewHolder
        // A null item leaves the card exactly as it was last bound, because the return comes
        // before any reset.
        if (item == null) {
            return
        }

        // Hides all three buttons before the business_type/status branches run, so a button stays
        // hidden on any path that does not make it visible, including unknown types or statuses.
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE


        // Shows the order number as "订单编号：" followed by order_sn.
        holder.itemView.findViewById<TextView>(R.id.tv_no).text =String.format("订单编号：%s", item.order_sn)

        // Hidden by default so that only product orders with a known refund value show the badge.
        // Otherwise a recycled card could keep a badge from a refunded order.
        holder.itemView.findViewById<TextView>(R.id.tv_refund_state).visibility = View.GONE
        // The refund badge applies only when business_type equals "1", compared ignoring case.
        if ("1".equals(item.business_type, ignoreCase = true)) {
            // Maps the refund code to a badge label: "1" and "2" both show "退款中", "3" shows
            // "退款成功", "4" shows "退款失败". Any other value leaves the badge hidden from the reset
            // above.
            when (item.refund) {
                "1" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).text = "退款中"
                }

                "2" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).text = "退款中"
                }

                "3" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).text = "退款成功"
                }

                "4" -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_refund_state).text = "退款失败"
                }
            }
        }
        // The total is shown with a leading "¥" sign and is not formatted further, so the string
        // from the bean appears as is.
        holder.itemView.findViewById<TextView>(R.id.tv_money).text = String.format("¥%s", item.total)

        // 图片地址以 "|" 分隔
        val pics = item.goods_pic.split("|")
        // The count shows "共", the num value, then "件商品".
        holder.itemView.findViewById<TextView>(R.id.tv_count).text =String.format("共%s件商品", item.num)
        // Prescription orders (business_type "2") show only the goods name as text and hide the
        // picture, the title and the picture list. The split pics list goes unused on this path.
        if (item.business_type == "2") {
            holder.itemView.findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            holder.itemView.findViewById<RoundedImageView>(R.id.iv_item).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

            // The name goes into tvName here, while other business types write it into tv_title
            // beside a single picture.
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.goods_name
        } else {
            // Every non-prescription type hides the text-only name and chooses a picture layout
            // from the number of "|"-separated parts.
            holder.itemView.findViewById<TextView>(R.id.tvName).visibility = View.GONE
            // Uses the number of parts from splitting goods_pic on "|". For example "a.jpg" gives
            // one part and shows the single image with the title, while "a.jpg|b.jpg" gives two
            // parts and switches to the horizontal picture list with no title.
            if (pics.size == 1) {
                holder.itemView.findViewById<RoundedImageView>(R.id.iv_item).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

                // Loads the only picture path into iv_item with GlideUtitls. The last argument is
                // passed as false.
                GlideUtitls.loadPhoto(
                    mContext, holder.itemView.findViewById<RoundedImageView>(
                        R.id.iv_item
                    ), pics[0], false
                )
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.goods_name
            } else {
                // In the multi-picture case the single image and title are hidden, so the goods
                // name is not shown at all for these rows.
                holder.itemView.findViewById<RoundedImageView>(R.id.iv_item).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE

                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                // A staggered grid with a span count of 1 and HORIZONTAL orientation lays the
                // pictures out as one row that scrolls sideways.
                val mStaggeredGridLayoutManager =
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    mStaggeredGridLayoutManager
                // A new OrderPicAdapter and layout manager are created on every bind and receive
                // the full split list, so the nested list always reflects the current order's
                // pictures.
                val imgAdapter = OrderPicAdapter(mContext)
                imgAdapter.resetItem(pics)
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = imgAdapter
            }
        }

        // Status code to label: "1" through "6" map to the six states named in the comment below,
        // and any other value shows "不确定". The "1" label carries a trailing space.
        holder.itemView.findViewById<TextView>(R.id.tv_state).text =
            when (item.status) {
                "1" -> "待付款 "
                "2" -> "待发货"
                "3" -> "待收货"
                "4" -> "交易关闭"
                "5" -> "交易成功"
                "6" -> "交易取消"
                else -> "不确定"
            }
        // Chooses the header label and button set from business_type first and status second. Only
        // types "1", "2" and "7" are handled. For any other type the buttons stay hidden from the
        // reset above, and tv_order_type is not written.
        run {
            //头部样式
            when (item.business_type) {
                "1" -> {
                    // Product orders are the only type where a non-empty mHospitalId changes which
                    // buttons appear.
                    holder.itemView.findViewById<TextView>(R.id.tv_order_type).text = "商品订单"
                    //订单状态：1待付款 2待发货 3待收货 4交易关闭 5交易成功 6交易取消
                    when (item.status) {
                        "1" ->                             //待付款状态
                            if (mHospitalId.length > 0) {
                                // Pending payment with a hospital id: all three buttons stay
                                // hidden, the same as after the initial reset.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                            } else {
                                // Without a hospital id the card offers cancel in the middle slot,
                                // in the neutral style (#777777 text and border on a white fill),
                                // and pay on the right, in the filled #4DD4C5 style.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                                // setButton writes the label that the middle button's click
                                // listener later matches against "取消订单" to call cancel.
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                    "取消订单",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "去支付",
                                    Color.parseColor("#FFFFFF"),
                                    Color.parseColor("#4DD4C5"),
                                    Color.parseColor("#4DD4C5")
                                )
                            }

                        "2" ->                             //待发货状态
                            if (mHospitalId.length > 0) {
                                // Pending shipment with a hospital id shows only the right button
                                // labelled "去发货", which the listener routes to send.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "去发货",
                                    Color.parseColor("#FFFFFF"),
                                    Color.parseColor("#4DD4C5"),
                                    Color.parseColor("#4DD4C5")
                                )
                            } else {
                                // Pending shipment without a hospital id leaves every button
                                // hidden.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                            }

                        "3" -> {                           //待收货
                            // The logistics button shows only when distribution is "1" and the
                            // order's type is not 9. The middle button still gets its label below
                            // while hidden, so a later visibility change would show "查看物流".
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                if (item.distribution == "1" && item.type != 9
                                ) View.VISIBLE else View.GONE
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility =
                                View.GONE
                            // This label is what routes a tap to seeWuliu(order_sn).
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "查看物流",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            // Confirm receipt is offered on the right only when no hospital id was
                            // given.
                            if (mHospitalId.length > 0) {
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                    View.GONE
                            } else {
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                    View.VISIBLE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "确认收货",
                                    Color.parseColor("#FFFFFF"),
                                    Color.parseColor("#4DD4C5"),
                                    Color.parseColor("#4DD4C5")
                                )
                            }
                        }

                        "5" -> {                           //交易成功
                            // In completed product orders the left slot is never used. Which slot
                            // holds logistics depends on whether the order has already been
                            // commented on.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility =
                                View.GONE


                            // When is_comment is "1", logistics moves to the right slot and delete
                            // takes the middle, so no comment button appears. Example:
                            // distribution "1", type 3 and no hospital id give middle "删除" and
                            // right "查看物流".
                            if (item.is_comment == "1") {
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                    if (item.distribution == "1" && item.type != 9
                                    ) View.VISIBLE else View.GONE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "查看物流",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                // With a hospital id the delete button stays hidden and only
                                // logistics can show.
                                if (mHospitalId.length > 0) {
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                        View.GONE
                                } else {
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                        View.VISIBLE
                                    setButton(
                                        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                        "删除",
                                        Color.parseColor("#777777"),
                                        Color.parseColor("#ffffff"),
                                        Color.parseColor("#777777")
                                    )
                                }
                            } else {
                                // When is_comment is not "1", logistics sits in the middle, under
                                // the same distribution and type-not-9 rule, and the right slot
                                // offers "去评价".
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                    if (item.distribution == "1" && item.type != 9
                                    ) View.VISIBLE else View.GONE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                    "查看物流",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                // The comment button uses a separate filled colour (#FF539CFB) and
                                // appears only without a hospital id.
                                if (mHospitalId.length > 0) {
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                        View.GONE
                                } else {
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                        View.VISIBLE
                                    setButton(
                                        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                        "去评价",
                                        Color.parseColor("#FFFFFF"),
                                        Color.parseColor("#FF539CFB"),
                                        Color.parseColor("#FF539CFB")
                                    )
                                }
                            }
                        }

                        "4", "6" -> {//交易关闭和取消订单
                            // Closed ("4") and cancelled ("6") product orders can only be deleted,
                            // and only when no hospital id was given.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE


                            // With a hospital id all three buttons end up hidden for these two
                            // statuses.
                            if (mHospitalId.length > 0) {
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                            } else {
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "删除",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                            }
                        }
                    }
                }

                "2" -> {
                    // Prescription orders ignore mHospitalId entirely, so their buttons are the
                    // same whatever hospital id the adapter was built with.
                    holder.itemView.findViewById<TextView>(R.id.tv_order_type).text = "处方订单"
                    when (item.status) {
                        "1" -> {                           //待付款状态
                            // Pending payment shows cancel in the middle and pay on the right,
                            // styled like the product-order version.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "取消订单",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "去支付",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }

                        "2" -> {                           //待发货状态
                            // Pending shipment shows a single "联系医生" button on the right, which
                            // calls contactDoctor with item.did.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "联系医生",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                        }

                        "3" -> {                           //待收货
                            // Awaiting receipt uses all three slots: contact doctor on the left,
                            // logistics in the middle when distribution is "1", and confirm on the
                            // right. Unlike product orders, no type check applies here.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                if (item.distribution == "1") View.VISIBLE else View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left),
                                "联系医生",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "查看物流",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "确认收货",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }

                        "5" -> {
                            // Completed prescription orders put logistics on the right, shown only
                            // when distribution is "1", with delete in the middle and contact
                            // doctor on the left. No comment button is offered.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                if (item.distribution == "1") View.VISIBLE else View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE

                            // Label assignment order does not matter. Each setButton call writes
                            // only its own button, and visibility was already settled above.
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left),
                                "联系医生",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "查看物流",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "删除",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                        }

                        "4", "6" -> {
                            // Closed or cancelled prescription orders offer only delete, in the
                            // filled #4DD4C5 style rather than the neutral style that product
                            // orders use for delete.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "删除",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }
                    }
                }

                "7" -> {
                    // Report orders follow the prescription layout, with "联系健康管理师" (routed to
                    // contactHealth) in place of the doctor contact, and add a comment branch for
                    // completed orders.
                    holder.itemView.findViewById<TextView>(R.id.tv_order_type).text = "报告订单"
                    when (item.status) {
                        "1" -> {                           //待付款状态
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "取消订单",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "去支付",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }

                        "2" -> {                           //待发货状态
                            // Pending shipment shows only the health-manager contact, on the
                            // right.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "联系健康管理师",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                        }

                        "3" -> {
                            // Awaiting receipt puts the contact on the left, logistics in the
                            // middle when distribution is "1", and confirm on the right.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                if (item.distribution == "1") View.VISIBLE else View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left),
                                "联系健康管理师",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                "查看物流",
                                Color.parseColor("#777777"),
                                Color.parseColor("#ffffff"),
                                Color.parseColor("#777777")
                            )
                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "确认收货",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }

                        "5" -> {
                            // All three buttons are made visible first, and then one of them is
                            // switched to depend on distribution in the branch below.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE
                            // is_comment "1" gives left contact, middle delete and right
                            // logistics, with only the right slot depending on distribution.
                            if (item.is_comment == "1") {
                                // Example: distribution "0" with is_comment "1" leaves the left
                                // contact and the middle delete visible and hides the right
                                // logistics button.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility =
                                    if (item.distribution == "1"
                                    ) View.VISIBLE else View.GONE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left),
                                    "联系健康管理师",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "查看物流",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                    "删除",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                            } else {
                                // Not commented yet gives left contact, middle logistics (hidden
                                // unless distribution is "1") and right "去评价", which the listener
                                // routes to comment.
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility =
                                    if (item.distribution == "1"
                                    ) View.VISIBLE else View.GONE
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left),
                                    "联系健康管理师",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle),
                                    "查看物流",
                                    Color.parseColor("#777777"),
                                    Color.parseColor("#ffffff"),
                                    Color.parseColor("#777777")
                                )
                                setButton(
                                    holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                    "去评价",
                                    Color.parseColor("#FFFFFF"),
                                    Color.parseColor("#FF539CFB"),
                                    Color.parseColor("#FF539CFB")
                                )
                            }
                        }

                        "4", "6" -> {
                            // Closed or cancelled report orders offer only delete, on the right,
                            // in the filled style.
                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE

                            holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE

                            setButton(
                                holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right),
                                "删除",
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        }
                    }
                }

                else -> {}
            }
        }

        // Each bind installs fresh listeners on all three buttons. Every lambda captures the
        // non-null item of this bind, so a recycled card never acts on an earlier order. The
        // listener reads the button's label at click time rather than the order's state.
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).setOnClickListener { v: View ->
            val btn =
                v as QMUIRoundButton
            // The label is the only thing that selects the action. A label that matches none of
            // the nine strings below, for example a button never passed through setButton, does
            // nothing when tapped.
            val action: CharSequence = btn.getText()
            // CharSequence == String uses equals, so this matches only when getText returns a
            // String with the same content. The same mapping is repeated for the middle and right
            // buttons.
            if (action == "取消订单") {
                if (mCallback != null) {
                    mCallback!!.cancel(item)
                }
            } else if (action == "去支付") {
                if (mCallback != null) {
                    mCallback!!.pay(item)
                }
            } else if (action == "去发货") {
                if (mCallback != null) {
                    mCallback!!.send(item)
                }
            } else if (action == "删除") {
                if (mCallback != null) {
                    mCallback!!.delete(item)
                }
            } else if (action == "查看物流") {
                // Logistics receives the order number, not the bean.
                if (mCallback != null) {
                    mCallback!!.seeWuliu(item.order_sn)
                }
            } else if (action == "确认收货") {
                if (mCallback != null) {
                    mCallback!!.confirm(item)
                }
            } else if (action == "去评价") {
                if (mCallback != null) {
                    mCallback!!.comment(item)
                }
            } else if (action == "联系医生") {
                // Both contact actions pass item.did. Only the callback method differs: doctor
                // here, health manager in the next branch.
                if (mCallback != null) {
                    mCallback!!.contactDoctor(item.did)
                }
            } else if (action == "联系健康管理师") {
                if (mCallback != null) {
                    mCallback!!.contactHealth(item.did)
                }
            }
        }
        // Same label-to-callback mapping as the left button, so any action label works in any
        // slot.
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).setOnClickListener { v: View ->
            val btn = v as QMUIRoundButton
            val action: CharSequence = btn.getText()
            if (action == "取消订单") {
                if (mCallback != null) {
                    mCallback!!.cancel(item)
                }
            } else if (action == "去支付") {
                if (mCallback != null) {
                    mCallback!!.pay(item)
                }
            } else if (action == "去发货") {
                if (mCallback != null) {
                    mCallback!!.send(item)
                }
            } else if (action == "删除") {
                if (mCallback != null) {
                    mCallback!!.delete(item)
                }
            } else if (action == "查看物流") {
                if (mCallback != null) {
                    mCallback!!.seeWuliu(item.order_sn)
                }
            } else if (action == "确认收货") {
                if (mCallback != null) {
                    mCallback!!.confirm(item)
                }
            } else if (action == "去评价") {
                if (mCallback != null) {
                    mCallback!!.comment(item)
                }
            } else if (action == "联系医生") {
                if (mCallback != null) {
                    mCallback!!.contactDoctor(item.did)
                }
            } else if (action == "联系健康管理师") {
                if (mCallback != null) {
                    mCallback!!.contactHealth(item.did)
                }
            }
        }
        // Same mapping again for the right button, which is the slot most often used for pay,
        // confirm, comment and delete.
        holder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener { v: View ->
            val btn = v as QMUIRoundButton
            val action: CharSequence = btn.getText()
            if (action == "取消订单") {
                if (mCallback != null) {
                    mCallback!!.cancel(item)
                }
            } else if (action == "去支付") {
                if (mCallback != null) {
                    mCallback!!.pay(item)
                }
            } else if (action == "去发货") {
                if (mCallback != null) {
                    mCallback!!.send(item)
                }
            } else if (action == "删除") {
                if (mCallback != null) {
                    mCallback!!.delete(item)
                }
            } else if (action == "查看物流") {
                if (mCallback != null) {
                    mCallback!!.seeWuliu(item.order_sn)
                }
            } else if (action == "确认收货") {
                if (mCallback != null) {
                    mCallback!!.confirm(item)
                }
            } else if (action == "去评价") {
                if (mCallback != null) {
                    mCallback!!.comment(item)
                }
            } else if (action == "联系医生") {
                if (mCallback != null) {
                    mCallback!!.contactDoctor(item.did)
                }
            } else if (action == "联系健康管理师") {
                if (mCallback != null) {
                    mCallback!!.contactHealth(item.did)
                }
            }
        }
    }

    /**
     * Restyles a round button in place by setting its label, text colour, background fill and a
     * stroke of width 2. The label it sets is the key the click listeners match, so callers must
     * pass exactly the strings the listeners check.
     */
    private fun setButton(
        button: QMUIRoundButton, text: String, textColor: Int,
        backColor: Int, borderColor: Int
    ) {
        // Requires the button's background to already be a QMUIRoundButtonDrawable. Any other
        // background throws ClassCastException.
        val qmuiRoundButtonDrawable =
            button.background as QMUIRoundButtonDrawable
        button.text = text
        button.setTextColor(textColor)
        // The same colour is passed for all four arguments of createColorStateList, so the fill is
        // one solid colour.
        qmuiRoundButtonDrawable.setBgData(
            BitmapUtils.createColorStateList(
                backColor,
                backColor,
                backColor,
                backColor
            )
        )
        // The border uses a width of 2 and the same colour in all four arguments, like the fill.
        qmuiRoundButtonDrawable.setStrokeData(
            2,
            BitmapUtils.createColorStateList(
                borderColor,
                borderColor,
                borderColor,
                borderColor
            )
        )
        // Assigns the modified drawable back as the button's background after its fill and stroke
        // are updated.
        button.background = qmuiRoundButtonDrawable
    }

    /**
     * Property initialisers run before this block, so mHospitalId is first "" and mCallback null,
     * then both are replaced by the constructor arguments before any binding can happen.
     */
    init {
        mHospitalId = hospital_id
        mCallback = callback
    }

    /**
     * A plain holder with no cached views. Lookups happen on itemView during each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
