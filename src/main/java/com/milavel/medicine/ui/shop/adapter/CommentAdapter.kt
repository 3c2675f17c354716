/*
 * Binds comment records to RecyclerView rows built on BaseRecyclerAdapter. Each row shows a
 * relative post time, the comment text and a picture grid parsed from a pipe-separated field. It
 * also shows either the poster's portrait and name or a default portrait with a fixed nickname.
 * The empty holder is reached only through synthetic itemView properties.
 */
package com.milavel.medicine.ui.shop.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.CommentBean

import kotlinx.android.synthetic.main.item_list_comment.view.*

import java.util.ArrayList

class CommentAdapter(context: Context,type: Int): BaseRecyclerAdapter<CommentBean>(context,type) {
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    }
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
       val view = mInflater.inflate(R.layout.item_list_comment,parent,false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: CommentBean?, position: Int) {
        holder as ViewHolder
        item?.let {
            try {
                // Clears pictures left from the row this recycled holder showed before, so a
                // comment without pictures shows none.
                holder.itemView.pic_layout.removeAllImage()
                holder.itemView.tv_date.text = StringUtils.stampToDateAgo(item.add_time)
                holder.itemView.tv_content.text = item.content
                // For example, "a.jpg|b.jpg" gives two entries, each mapped through
                // StringUtils.getPhoto. A null pic skips the grid, but an empty string still
                // yields one empty entry.
                val list = item.pic?.split("|")
                if(list != null && list.isNotEmpty()){
                    val imgBean:MutableList<ImgBean> = ArrayList()
                    for (photo in list)
                        imgBean.add(ImgBean(StringUtils.getPhoto(photo)))
                    holder.itemView.pic_layout.setImage(imgBean.toTypedArray())
                }

                // The two flags use opposite encodings: is_anonymity "1" and is_anonymous "0" each
                // show the poster. When both are present, the is_anonymous block runs last and
                // decides what stays.
                if(!item.is_anonymity.isNullOrEmpty()){
                    if(item.is_anonymity == "1"){

                        GlideUtitls.loadPhoto(mContext,holder.itemView.iv_portrait,item.user_pic,false)
                        holder.itemView.tv_nick.text = item.user_name

                    }else{

                        GlideUtitls.loadPhoto(mContext,holder.itemView.iv_portrait,R.mipmap.ic_default_portrait,false)
                        holder.itemView.tv_nick.text = "匿名用户"
                    }
                }
                if(!item.is_anonymous.isNullOrEmpty()){
                    if(item.is_anonymous == "0"){
                        GlideUtitls.loadPhoto(mContext,holder.itemView.iv_portrait,item.user_pic,false)
                        holder.itemView.tv_nick.text = item.user_name
                    }else{
                        GlideUtitls.loadPhoto(mContext,holder.itemView.iv_portrait,R.mipmap.ic_default_portrait,false)
                        holder.itemView.tv_nick.text = "匿名用户"
                    }
                }
            }catch (e:Exception){

            }

        }
    }
}
