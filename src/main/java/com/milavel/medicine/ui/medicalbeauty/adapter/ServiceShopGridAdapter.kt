/*
 * Fills a grid cell for a ServiceItem with its picture, name, current price and sales count.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceItem

class ServiceShopGridAdapter(data: MutableList<ServiceItem>) :
    BaseQuickAdapter<ServiceItem, BaseViewHolder>(R.layout.item_mb_insdetail_shop_layout, data) {

    override fun convert(holder: BaseViewHolder, item: ServiceItem) {
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.itemPic), StringUtils.getPhoto(item.pic), false)
        holder.setText(R.id.itemName, item.name)
        // current_price is shown as given, with no formatting or currency sign added here.
        holder.setText(R.id.itemPrice, item.current_price)
        // The sales count is appended to the 已售 prefix with no separator, so sales of 120 display
        // as 已售120.
        holder.setText(R.id.shopSales, "已售" + item.sales)
    }
}
