/*
 * Binds a fixed list of ChuFang into item_list_baokan rows through BaseQuickAdapter, which creates
 * the holders and calls convert for each row.
 */
package com.milavel.medicine.ui.chufang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils.getPhoto
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.bean.ChuFang

/**
 * 用于详情展示的地方
 */
class BaoKanDetailAdapter(data: MutableList<ChuFang>) : BaseQuickAdapter<ChuFang, BaseViewHolder>(R.layout.item_list_baokan, data) {
    override fun convert(holder: BaseViewHolder, item: ChuFang) {
        // The pic value goes through getPhoto before loading, and only the image view is filled
        // here.
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.ivPhoto), getPhoto(item.pic))

    }
}
