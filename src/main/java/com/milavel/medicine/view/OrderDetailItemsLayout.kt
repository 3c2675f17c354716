/*
 * Builds a vertical list of rows for the goods in an order detail. setData clears the layout and,
 * for each item, inflates one of two row layouts chosen by business_type: a text-only row, or a
 * row with a picture, a tap that opens the drug detail screen, and an after-sale button. That
 * button is shown only for one combination of order status, business type and the item's
 * after_sale code, and setButton sets its label and colors from after_sale. Tapping it opens
 * either the screen for starting an after-sale request or the screen for an existing request.
 */
package com.milavel.medicine.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.user.activity.SaleDetailActivity
import com.milavel.medicine.ui.user.activity.SelectSaleActivity
import com.milavel.medicine.ui.user.bean.OrderDetail

class OrderDetailItemsLayout : LinearLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Rows are stacked with addView, so every constructor forces vertical orientation, whether the
     * view is created in code or from XML.
     */
    private fun init() {
        orientation = VERTICAL
    }

    private fun setButton(
        button: QMUIRoundButton,
        text: String,
        textColor: Int,
        backColor: Int,
        borderColor: Int
    ) {
        // The cast needs the button's background to already be a QMUIRoundButtonDrawable,
        // otherwise it throws ClassCastException; the drawable is changed in place and then set
        // back.
        val drawable: QMUIRoundButtonDrawable =
            button.background as QMUIRoundButtonDrawable
        button.text = text
        button.setTextColor(textColor)
        // The same color is passed for all four states, so neither the fill nor the 2-wide stroke
        // below changes when the button is pressed or disabled.
        drawable.setBgData(
            BitmapUtils.createColorStateList(
                backColor,
                backColor,
                backColor,
                backColor
            )
        )
        drawable.setStrokeData(
            2, BitmapUtils.createColorStateList(
                borderColor,
                borderColor,
                borderColor,
                borderColor
            )
        )
        button.background = drawable
    }

    fun setData(list: List<OrderDetail.GoodsInfo>, status: String, business_type: String) {
        // Old rows are removed first, so calling setData again replaces the list instead of
        // appending to it; an empty list leaves the layout empty.
        removeAllViews()
        if (list.isEmpty()) return

        for (goodsInfo in list) {
            // "2" picks the text-only row; any other business_type, including an empty one, gets
            // the full row.
            if ("2" == business_type) {
                recipeGoodsView(goodsInfo)
            } else {
                otherGoodsView(goodsInfo, status, business_type)
            }
        }
    }

    fun recipeGoodsView(goodsInfo: OrderDetail.GoodsInfo) {

        // Inflated without a parent and then added here; this row has no picture, click handling
        // or after-sale button.
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_list_order_detail_drug_recipe, null, false)
        val title = convertView.findViewById<TextView>(R.id.title)
        val price = convertView.findViewById<TextView>(R.id.price)
        val count = convertView.findViewById<TextView>(R.id.count)
        val attr = convertView.findViewById<TextView>(R.id.attr)
        title.text = goodsInfo.goods_name
        price.text = "￥${goodsInfo.price}"
        count.text = "x ${goodsInfo.num}"
        attr.text = goodsInfo.goods_attribute_value
        this.addView(convertView)
    }

    fun otherGoodsView(goodsInfo: OrderDetail.GoodsInfo, status: String, business_type: String) {
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_list_order_detail_drug, null, false)
        val title = convertView.findViewById<TextView>(R.id.tv_title)
        val image = convertView.findViewById<RoundedImageView>(R.id.iv_item)
        val attr = convertView.findViewById<TextView>(R.id.tv_attr)
        val price = convertView.findViewById<TextView>(R.id.tv_price)
        val count = convertView.findViewById<TextView>(R.id.tv_count)
        // The listener is attached before visibility is decided and only matters when the button
        // ends up visible. after_sale "0" sends the item's oid to SelectSaleActivity; any other
        // code sends after_sale_number to SaleDetailActivity, both under the "param" extra.
        convertView.findViewById<QMUIRoundButton>(R.id.bt_service).setOnClickListener {
            if ("0" == goodsInfo.after_sale) {

                context?.let {
                    val intent = Intent(it, SelectSaleActivity::class.java)
                    intent.putExtra("param", goodsInfo.oid)
                    it.startActivity(intent)
                }
            } else {
                context?.let {
                    val intent = Intent(it, SaleDetailActivity::class.java)
                    intent.putExtra("param", goodsInfo.after_sale_number)
                    it.startActivity(intent)
                }
            }

        }
        // Visible only when status is "5", after_sale is not "5" and business_type is "1". For
        // example, status "5", after_sale "1" and type "1" show a red-outlined button, while
        // status "4" or after_sale "5" hides it.
        if (status.equals(
                "5",
                ignoreCase = true
            )
            && !TextUtils.equals("5", goodsInfo.after_sale) && "1" == business_type
        ) {

            convertView.findViewById<QMUIRoundButton>(R.id.bt_service).visibility = View.VISIBLE
            // "0" gets a grey outline and "1" to "4" get red, with "1" and "2" sharing a label.
            // Any other code leaves the button visible with the label and style from the row
            // layout.
            when (goodsInfo.after_sale) {
                "0" -> {
                    setButton(
                        convertView.findViewById(R.id.bt_service),
                        "申请售后",
                        Color.parseColor("#777777"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#777777")
                    )
                }
                "1" -> {
                    setButton(
                        convertView.findViewById(R.id.bt_service),
                        "售后中",
                        Color.parseColor("#FFFF0000"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#FFFF0000")
                    )
                }
                "2" -> {
                    setButton(
                        convertView.findViewById(R.id.bt_service),
                        "售后中",
                        Color.parseColor("#FFFF0000"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#FFFF0000")
                    )

                }
                "3" -> {
                    setButton(
                        convertView.findViewById(R.id.bt_service),
                        "已处理",
                        Color.parseColor("#FFFF0000"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#FFFF0000")
                    )
                }
                "4" -> {
                    setButton(
                        convertView.findViewById(R.id.bt_service),
                        "已关闭",
                        Color.parseColor("#FFFF0000"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#FFFF0000")
                    )
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the row keeps no space for the button.
            convertView.findViewById<QMUIRoundButton>(R.id.bt_service).visibility = View.GONE
        }


        title.text = goodsInfo.goods_name
        GlideUtitls.loadPhoto(context, image, goodsInfo.goods_pic, false)
        // '|' separators become spaces, so "a|b" shows as "a b".
        attr.text = goodsInfo.goods_attribute_value.replace("|", " ")
        price.text = String.format("¥%s", goodsInfo.price)
        count.text = String.format("x%s", goodsInfo.num)
        // Tapping the rest of the row opens DrugDetailActivity with goods_id as "param".
        convertView.setOnClickListener {
            context?.let {
                val intent = Intent(it, DrugDetailActivity::class.java)
                intent.putExtra("param", goodsInfo.goods_id)
                it.startActivity(intent)
            }
        }
        this.addView(convertView)
    }
}
