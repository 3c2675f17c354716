/*
 * Builds the goods list of an order confirmation from GoodsConfirm items. setData clears the
 * layout and adds one row per item: a text-only row when type is "3", and otherwise a row with a
 * picture, a tap that opens the drug detail screen, and a quantity stepper. Changing the stepper
 * writes the new count into the item object itself and posts an OrderChangeCountEvent. The event
 * carries no data, so a subscriber has to read the counts from the items it passed in.
 */
package com.milavel.medicine.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.view.AddSubView
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.bean.OrderChangeCountEvent
import com.milavel.medicine.ui.shop.bean.OrderConfirm.GoodsConfirm
import org.greenrobot.eventbus.EventBus

class OrderItemsLayout : LinearLayout {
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

    private fun init() {
        orientation = VERTICAL
    }

    fun setData(list: List<GoodsConfirm>, type: String = "") {
        // Clearing first makes repeated calls replace the rows; an empty list leaves none.
        removeAllViews()
        if (list.isEmpty()) return

        for (goodsConfirm in list) {
            if ("3" == type) {
                recipeGoodsView(goodsConfirm)
            } else {
                goodsConfirm(goodsConfirm, type)
            }
        }
    }


    fun recipeGoodsView(goodsInfo: GoodsConfirm) {

        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_list_order_detail_drug_recipe, null, false)
        val title = convertView.findViewById<TextView>(R.id.title)
        val price = convertView.findViewById<TextView>(R.id.price)
        val count = convertView.findViewById<TextView>(R.id.count)
        val attr = convertView.findViewById<TextView>(R.id.attr)
        title.text = goodsInfo.name
        price.text = "￥${goodsInfo.price}"
        count.text = "x ${goodsInfo.num}"
        attr.text = goodsInfo.attribute_value
        this.addView(convertView)
    }

    fun goodsConfirm(goodsConfirm: GoodsConfirm, type: String = "") {
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_list_order_drug, null, false)
        val title = convertView.findViewById<TextView>(R.id.tv_title)
        val image = convertView.findViewById<RoundedImageView>(R.id.iv_item)
        val attr = convertView.findViewById<TextView>(R.id.tv_attr)
        val price = convertView.findViewById<TextView>(R.id.tv_price)
        val addSubView= convertView.findViewById<AddSubView>(R.id.addSubView)

        title.text = goodsConfirm.name
        // pic may hold several '|'-separated addresses and only the first is loaded, so
        // "a.jpg|b.jpg" loads "a.jpg". An empty pic skips loading, and the image keeps whatever
        // the row layout shows.
        if (goodsConfirm.pic.isNotEmpty()) {
            val errorPic = goodsConfirm.pic.split("|")
            if (errorPic.isNotEmpty()) {
                GlideUtitls.loadPhoto(context, image, errorPic[0], false)
            }
        }
        attr.text = goodsConfirm.attribute_value.replace("|", " ")
        price.text = String.format("¥%s", goodsConfirm.price)
        addSubView.value = goodsConfirm.num
        convertView.setOnClickListener {
            context?.let {
                val intent = Intent(it, DrugDetailActivity::class.java)
                intent.putExtra("param", goodsConfirm.goods_id)
                it.startActivity(intent)
            }
        }
        // type "4" passes false to setHEnable; the default "" and every other value pass true.
        addSubView.setHEnable("4" != type)
        addSubView.setListener {
            // The GoodsConfirm is changed in place, so the list given to setData already holds the
            // new num when the event is posted.
            goodsConfirm.num = it
            EventBus.getDefault().post(OrderChangeCountEvent())
        }

        this.addView(convertView)
    }
}
