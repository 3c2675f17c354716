/*
 * Shows a horizontal strip of doctor photos from a list of id/name/picture items. setData builds a
 * new adapter around the given list each time it is called. When needIntent is true, a tap opens
 * BeautyDoctorDetailActivity with the tapped item's id. An empty list shows a no-data view
 * instead.
 */
package com.milavel.medicine.ui.medicalbeauty.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyDoctorDetailActivity
import com.milavel.medicine.view.NoDataView

class DoctorHListView(context: Context, attributeSet: AttributeSet?)
    : RecyclerView(context,attributeSet){
    init {
        // Items scroll left to right, not reversed.
        layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
    }

    class DoctorPicListItem(val id:String,val name:String,val pic:String)
    class DoctorPicListAdapter(data: MutableList<DoctorPicListItem>)
        :BaseQuickAdapter<DoctorPicListItem,BaseViewHolder>(R.layout.item_doctor_piclist_layout,data) {
        override fun convert(holder: BaseViewHolder, item: DoctorPicListItem) {
            // Only the picture field is bound; it goes through StringUtils.getPhoto before
            // loading.
            GlideUtitls.loadPhoto(context,holder.getView<RoundedImageView>(R.id.iv_doctor_photo),StringUtils.getPhoto(item.pic),false)
        }

    }

    fun setData(data:List<DoctorPicListItem> , needIntent:Boolean = true){
        val adapter = DoctorPicListAdapter(data as MutableList<DoctorPicListItem>)
        if (needIntent){
            // The tap position indexes the same list passed to setData.
            adapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(context, BeautyDoctorDetailActivity::class.java)
                // The cast selects the CharSequence overload, so the id is stored as a
                // CharSequence extra under "param".
                intent.putExtra("param", data[position].id as CharSequence)
                context.startActivity(intent)
            }
        }
        adapter.setEmptyView(NoDataView(context).setText("暂无医师信息~"))
        // Each call replaces any earlier adapter and its click listener.
        setAdapter(adapter)
    }

}
