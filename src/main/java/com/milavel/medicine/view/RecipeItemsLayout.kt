/*
 * Turns a list of recipe goods into stacked rows, one inflated item view per entry, filling in
 * title, price, attribute and count text; each call to setDatas replaces the previous rows.
 */
package com.milavel.medicine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.RecipeGoodsBean

class RecipeItemsLayout : LinearLayout {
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

    fun setDatas(list: MutableList<RecipeGoodsBean>) {
        // Clearing comes before the empty check, so an empty list also wipes the rows from an
        // earlier call.
        removeAllViews()

        if (list.isEmpty()) return

        list.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.item_list_detail_recipe_, null, false)
            view.findViewById<TextView>(R.id.tv_title).text = it.name
            // Price and count get fixed prefixes through %s, so a price of 12.5 reads ¥12.5 and a
            // num of 3 reads X3.
            view.findViewById<TextView>(R.id.tv_price).text = String.format("¥%s", it.goods_price)
            // Every "|" separator becomes a space, so "red|large" is shown as "red large".
            view.findViewById<TextView>(R.id.tv_attr).text = it.goods_attribute_value.replace("|", " ", false)
            view.findViewById<TextView>(R.id.tv_count).text = String.format("X%s", it.num)

            addView(view)
        }
    }
}
