/*
 * Fills each list row with one HealthInstitution by loading its door photo into the portrait view
 * and setting its name as the row text.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.bean.HealthInstitution

class HealthyInstituionListAdapter(data: MutableList<HealthInstitution>) :
    BaseQuickAdapter<HealthInstitution, BaseViewHolder>(R.layout.item_list_health_institution, data) {
    override fun convert(holder: BaseViewHolder, item: HealthInstitution) {
        // The door_photos value goes through StringUtils.getPhoto first, so the loader receives
        // that converted photo path rather than the raw field.
        GlideUtitls.loadPhoto(
            context,
            holder.getView<ImageView>(R.id.iv_portrait),
            StringUtils.getPhoto(item.door_photos),
            false
        )
        holder.setText(R.id.tv_name, item.name)
    }
}
