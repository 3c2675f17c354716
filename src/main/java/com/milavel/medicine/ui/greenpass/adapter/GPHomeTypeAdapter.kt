/*
 * Binds each GPDepAdsBean to a department cell: its image, its name, and the names of its children
 * joined into one line of text.
 */
package com.milavel.medicine.ui.greenpass.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean

class GPHomeTypeAdapter(data: MutableList<GPDepAdsBean>) : BaseQuickAdapter<GPDepAdsBean,BaseViewHolder>(R.layout.gp_item_home_type_layout,data) {
    override fun convert(holder: BaseViewHolder, item: GPDepAdsBean) {
        val headIv = holder.getView<ImageView>(R.id.imgIv)
        GlideUtitls.loadPhoto(context ,headIv ,StringUtils.getPhoto(item.pic), true)
        holder.setText(R.id.title,item.name)
        // The separator goes only before names after the first: children "A", "B", "C" give
        // "A|B|C"; no children give an empty line.
        val content = StringBuilder()
        item.child.forEach {
            if(content.isNotEmpty()) {
                content.append("|")
            }
            content.append(it.name)
        }
        holder.setText(com.milavel.base.R.id.content,content.toString())
    }
}
