/*
 * Binds question rows from QABean: avatar, name with member icon, relative post time, question
 * text, optional featured answer, answer count, and the first picture if there is one. The
 * optional answer and picture views are shown or hidden on every bind, so recycled holders keep no
 * stale content there. dp13 is computed once per adapter, on first use, and sets the size of the
 * member icon.
 */
package com.milavel.medicine.ui.qa.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.media.Util
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.drawableImg
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QABean

import de.hdodenhof.circleimageview.CircleImageView

class QAAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<QABean>(context, type) {
    /**
     * Lazy so that mContext is read only at first bind. For example, 13dp at a density of 2.0
     * becomes 26px.
     */
    val dp13 : Int by lazy {
        Util.dipTopx(mContext,13f)
    }
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val v = mInflater.inflate(R.layout.item_list_qa, parent, false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, data: QABean?, pos: Int) {
        val viewHolder = holder as ViewHolder
        data?.let {
            GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<CircleImageView>(R.id.iv_portrait),it.user_pic,false)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_nick).text = it.user_name
            // Attaches the icon from getMemberIcon to the nickname, sized by dp13.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_nick).drawableImg(4,it.getMemberIcon(),dp13)
            // A failure while parsing or formatting add_time is swallowed, leaving tv_time's
            // earlier text.
            try {
                val time = StringUtils.formatSomeAgo(StringUtils.stampToDate3(it.add_time))
                viewHolder.itemView.findViewById<TextView>(R.id.tv_time).text = time
            }catch (ex:Exception){

            }

            viewHolder.itemView.findViewById<TextView>(R.id.tv_question).text = it.content

            // TextUtils.isEmpty treats null and "" the same, so both hide the answer view.
            if(!TextUtils.isEmpty(it.bestContent)){
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).visibility=View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).text = "精选回答："+it.bestContent
            }else{
                // The text is cleared as well as hidden, so the view holds nothing stale.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).text = ""
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).visibility=View.GONE
            }

            val qmuiRoundButton = viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.view_count)
            // %s prints num through toString, so a num of 3 shows "3" before the suffix.
            qmuiRoundButton.text = String.format("%s个回答",it.num)

            // Only pic[0] is loaded, and a null or empty list hides the image view.
            if (it.pic != null && it.pic.isNotEmpty()) {
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item).let { view->
                    GlideUtitls.loadPhoto(mContext,view, it.pic[0].url,true)
                }

            } else {
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item).visibility = View.GONE
            }
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
