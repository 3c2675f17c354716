/*
 * Binds answer rows: portrait, name, relative time, best-answer flag, answer text and nested
 * comment items. When the uid given to the constructor equals the logged-in user's id, each row
 * also gets label buttons built by freshLocal and addItem. Tapping a label calls the Callback's
 * appendAsk or setBest with that answer's id. Whether the second label appears depends on mShow,
 * which is shared by all rows but set only while binding position 0.
 */
package com.milavel.medicine.ui.qa.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.activity.Callback
import com.milavel.medicine.ui.qa.bean.AnswerBean
import com.milavel.medicine.view.AnswerCommentChildItemsLayout
import com.milavel.medicine.view.DoctorCircleView

class AnswerAdapter(
    context: Context?,
    type: Int,
    callback: Callback?,
    uid: String
) : BaseRecyclerAdapter<AnswerBean>(context, type) {

    /**
     * May be null; the label buttons still appear, but tapping them does nothing.
     */
    private var mCallback:Callback? = callback
    /**
     * Compared exactly, case-sensitively, with AccountHelper.getUserId() to decide whether a row
     * shows label buttons.
     */
    private var mUID = uid
    /**
     * Keeps the value from the last time position 0 was bound, so rows bound later reuse that
     * decision. It stays false until row 0 is bound.
     */
    private var mShow=false

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val v = mInflater.inflate(R.layout.item_list_answer, parent, false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, data: AnswerBean?, pos: Int) {
        var viewHolder = holder as ViewHolder
        data?.let {
            // Only the string "2" sets mShow; for example, is_best "1" or null on the first answer
            // gives false.
            if(pos==0){
                mShow = "2"==data.is_best
            }
            // Recycled holders still carry the previous answer's buttons, and the label block
            // below runs only for the matching user, so the labels are cleared first.
            viewHolder.itemView.findViewById<FlexboxLayout>(R.id.flex_label).removeAllViews()
            viewHolder.itemView.findViewById<DoctorCircleView>(R.id.iv_portrait).setData(it.pic,it.user_doctor_id)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_nick).text = it.name
            // Any exception from parsing or formatting add_time is swallowed, and tv_time keeps
            // whatever text it had before.
            try {
                val time = StringUtils.formatSomeAgo(StringUtils.stampToDate3(it.add_time))
                viewHolder.itemView.findViewById<TextView>(R.id.tv_time).text = time
            }catch (ex:Exception){

            }

            if("1" == it.is_best){
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_best_flag).visibility = View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_best_flag).visibility = View.GONE
            }

            val tv_answer = viewHolder.itemView.findViewById<TextView>(R.id.tv_answer)
            tv_answer.text = String.format("答：%s",data.content)

            // Passes the answer's child list and its id, with null as the second argument.
            viewHolder.itemView.findViewById<AnswerCommentChildItemsLayout>(R.id.view_child).setDatas(data.list,null, data.id)

            var labels = mutableListOf<String>()
            // An empty uid never shows labels; otherwise one label is added, or two when mShow is
            // true.
            if(!TextUtils.isEmpty(mUID) && mUID.equals(AccountHelper.getUserId(),false)) {
                if(mShow){
                    labels.add("追问")
                    labels.add("最佳回答")
                }else{
                    labels.add("追问")
                }

                val flexLayout = viewHolder.itemView.findViewById<FlexboxLayout>(R.id.flex_label)
                freshLocal(flexLayout,labels,data.id)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * The inflated root is cast to QMUIRoundButton, so item_list_answer_label must have that type
     * at its root. The click handler compares the button's current text with the two label
     * strings; any other text does nothing. The same params object is shared by every button
     * added.
     */
    fun addItem(
        flexboxLayout:FlexboxLayout,
        value: String,
        params: ViewGroup.LayoutParams,pid:String) {
        val sItem =
            LayoutInflater.from(mContext).inflate(R.layout.item_list_answer_label, null, false)

        val roundButtonItem = sItem as QMUIRoundButton
        roundButtonItem.text = value
        roundButtonItem.setOnClickListener {

            mCallback?.let {
                var des = roundButtonItem.text
                if ("追问" == des) {
                    it.appendAsk(pid)
                }else if ("最佳回答" == des) {
                    it.setBest(pid)
                }
            }
        }
        flexboxLayout.addView(roundButtonItem, params)
    }

    /**
     * Clears the layout, then adds one button per string in list order. Margins are 0 on the left,
     * 5dp on the top, 10dp on the right and 5dp on the bottom, converted to pixels through
     * TDevice.dipToPx.
     */
    fun freshLocal(view:FlexboxLayout,list:List<String>,pid:String){
        view.removeAllViews();
        var params= ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, TDevice.dipToPx(mContext.resources,5f),
            TDevice.dipToPx(mContext.resources,10f),TDevice.dipToPx(mContext.resources,5f))
        for (item in list) {
            addItem(view, item, params,pid)
        }
    }
}
