package com.milavel.medicine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.ShopCommentCommitInfo
import com.milavel.medicine.ui.user.bean.ShopCommentInfo

/**
 * One review block per goods of an order: its picture, name and spec, a star rating, a comment
 * and photos. result reads them back, the rating doubled (2.5 stars gives "5").
 */
class CommentShopsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    private val mItems = arrayListOf<Pair<ShopCommentInfo, android.view.View>>()

    fun setData(datas: List<ShopCommentInfo>?) {
        removeAllViews()
        mItems.clear()
        datas?.forEach { info ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_comment_shop_goods, this, false)
            GlideUtitls.loadPhoto(context, view.findViewById<ImageView>(R.id.iv_pic), info.goods_pic.split("|")[0], false)
            view.findViewById<TextView>(R.id.tv_name).text = info.goods_name
            view.findViewById<TextView>(R.id.tv_attr).text = info.goods_attribute_value.replace("|", " ")
            addView(view)
            mItems.add(Pair(info, view))
        }
    }

    val result: List<ShopCommentCommitInfo>?
        get() = mItems.map { (info, view) ->
            val rating = (view.findViewById<RatingBar>(R.id.rating_bar).rating * 2).toInt()
            ShopCommentCommitInfo(
                info.oid,
                if (rating > 0) rating.toString() else null,
                view.findViewById<EditText>(R.id.et_content).text.toString(),
                "",
                view.findViewById<PicturesPreviewer>(R.id.pic_layout)
            )
        }
}
