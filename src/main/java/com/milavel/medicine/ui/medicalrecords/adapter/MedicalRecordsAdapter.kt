/*
 * Binds patient list rows with the same sex, blood type and info formatting as
 * SelfMedicalRecordsActivity.handleUI. It also routes the edit button by relation_type and gives
 * each row a delete button. Deleting only posts a PatientDeleteEvent with the patient id, so this
 * adapter never removes rows itself; the list changes only when a subscriber acts on the event.
 */
package com.milavel.medicine.ui.medicalrecords.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalrecords.activity.PatientFriendActivity
import com.milavel.medicine.ui.medicalrecords.activity.PatientSelfActivity
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import com.milavel.medicine.ui.medicalrecords.bean.PatientDeleteEvent

import org.greenrobot.eventbus.EventBus

class MedicalRecordsAdapter(context: Context, type: Int) :
    BaseRecyclerAdapter<PatientBean>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_list_medical_recordsd, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: PatientBean?,
        position: Int
    ) {
        val viewHolder = holder as ViewHolder
        // A null item leaves the reused row showing its previous patient's data.
        item?.apply {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_nick).text = item.name
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.tv_relation).text = item.relation
            // Only the code "1" selects the first label; any other value, including null, selects
            // the second.
            val sexName = if ("1" == item.sex) {
                "男"
            } else {
                "女"
            }
            // Same mapping as the activity, with unknown codes shown as unknown; both places must
            // change together.
            val blood_type = when (item.blood_type) {
                "1" -> {
                    "A"
                }
                "2" -> {
                    "B"
                }
                "3" -> {
                    "AB"
                }
                "4" -> {
                    "O"
                }
                else -> {
                    "未知"
                }
            }
            // For example, sex "2", blood_type "9", age 8, height 120 and weight 25 produce 性别:女
            // 血型:未知   年龄:8   身高:120cm   体重:25kg.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_info).text =
                String.format(
                    "性别:%s   血型:%s   年龄:%s   身高:%scm   体重:%skg",
                    sexName, blood_type, item.age, item.height, item.weight
                )
            viewHolder.itemView.findViewById<TextView>(R.id.tv_info_02).text =
                String.format("过敏史：%s", item.allergy)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_info_03).text =
                String.format("注意事项：%s", item.note)

            // The target activity is opened only when mContext is non-null. A relation_type other
            // than "1" or "2" ignores the tap.
            viewHolder.itemView.findViewById<ImageView>(R.id.bt_edit).setOnClickListener {
                if ("1" == item.relation_type) {
                    mContext?.let { it1 -> PatientSelfActivity.start(it1, item.id) }
                } else if ("2" == item.relation_type) {
                    mContext?.let { it1 -> PatientFriendActivity.start(it1, item.id) }
                }
            }
            // Any other relation_type keeps whatever visibility the reused row had from its
            // previous binding.
            if ("1" == item.relation_type) {
                viewHolder.itemView.findViewById<ImageView>(R.id.bt_delete).visibility = View.GONE
            } else if ("2" == item.relation_type) {
                viewHolder.itemView.findViewById<ImageView>(R.id.bt_delete).visibility = View.VISIBLE
            }
            // The listener is attached whether or not the button is visible, and it captures this
            // row's item, so the posted id always matches the row.
            viewHolder.itemView.findViewById<ImageView>(R.id.bt_delete).setOnClickListener {
                EventBus.getDefault().post(PatientDeleteEvent(item.id))
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
