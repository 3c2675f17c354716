/*
 * Builds all of its content in init: it inflates the layout, wires the close button and fills a
 * vertical list with params, so the dialog is ready once constructed.
 */
package com.milavel.medicine.ui.shop.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.view.BottomDialog
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.adapter.ShopPropertyAdapter
import com.milavel.medicine.ui.shop.bean.DrugDetail

/**
 * Lists a product's parameters (name and content of each property).
 */
class ShopParamsDialog(context: Context, params: List<DrugDetail.Property>) : BottomDialog(context, true) {

    init {
        // Inflated without a parent; setContentView then attaches it to the dialog.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_shop_params, null)
        setContentView(view)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        val adapter = ShopPropertyAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Rows are added after the adapter is attached, so they appear on the first layout.
        adapter.addAll(params)
    }
}
