/*
 * Shows a bottom sheet where the user picks up to two attribute values for a DrugDetail and then
 * confirms through a Callback. The constructor stores the detail and the callback, then builds the
 * layout. handleUI takes the starting selections from attribute_value and calls refresh, which
 * rebuilds the label rows through freshLocal and addItem. A label click changes one selection and
 * calls refresh(true), which looks up the combined value in goodsAttributeList, posts
 * ShopRefreshEvent on a match and enables or disables the OK button. Quantity changes are posted
 * as UpdateCountEvent on EventBus.
 */
package com.milavel.medicine.ui.shop.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.base.view.AddSubView
import com.milavel.base.view.BottomDialog
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.DrugDetail
import com.milavel.medicine.ui.shop.bean.ShopRefreshEvent
import com.milavel.medicine.ui.shop.bean.UpdateCountEvent
import com.milavel.medicine.ui.shop.fragment.Callback
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus

class StandardDialog_(context: Context,detail : DrugDetail,callback: Callback) : BottomDialog(context,true) {

    /**
     * These are the current selections for the first and second attribute rows; refresh joins them
     * with "|" to match values in goodsAttributeList.
     */
    private var mAttribute01 : String = ""
    private var mAttribute02 : String = ""

    /**
     * Delegates.notNull throws if this is read before it is set, so it must be assigned before
     * init() runs handleUI.
     */
    private var mDetail : DrugDetail by Delegates.notNull()

    /**
     * Chooses the OK action in addCart: 1 calls Callback.addCart, 2 calls directBuy, and any other
     * value does nothing.
     */
    private var mType : Int = 1
    private var mCallback : Callback? = null

    init {
        // Both fields are set before init(), because init calls handleUI, which reads mDetail.
        mDetail = detail
        mCallback = callback
        init()
    }

    /**
     * Sets mType before showing, so one dialog instance can serve both confirm actions.
     */
    fun show(type: Int) {
        mType = type
        show()
    }

    /**
     * Replaces the detail and takes the selections again from its attribute_value, which drops any
     * picks made in the dialog.
     */
    fun setData(data: DrugDetail) {
        mDetail = data
        handleUI()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_standard,null)
        setContentView(view)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.bt_ok).setOnClickListener {
            addCart()
        }
        // Each quantity change is sent out on EventBus rather than kept in the dialog.
        findViewById<AddSubView>(R.id.add_sub_view).setListener {
            EventBus.getDefault().post(UpdateCountEvent(it))
        }

        handleUI()
    }

    private fun handleUI() {
        mDetail?.let { detail ->
            val pics  = detail.pic.split("|")
            // split always returns at least one element, so the first entry is loaded even when
            // pic contains no separator.
            if (pics.isNotEmpty()) {
                val imageView = findViewById<RoundedImageView>(R.id.iv_item)
                GlideUtitls.loadPhoto(context,imageView,pics[0],false)
            }
            findViewById<TextView>(R.id.tv_price).text = String.format("¥%s",detail.price)
            findViewById<TextView>(R.id.tv_attr).text = String.format("已选择：%s",detail.attribute_value.replace("|"," "))
            // For "A|B", the label reads "A B", mAttribute01 becomes "A" and mAttribute02 becomes
            // "B". For "A" alone, mAttribute02 keeps its previous value.
            val attrs = detail.attribute_value.split("|")
            if (attrs.isNotEmpty()) {
                mAttribute01 = attrs[0]
                if (attrs.size > 1) {
                    mAttribute02 = attrs[1]
                }
            }

            // Passing false rebuilds the labels without the lookup, so opening the dialog shows no
            // toast and leaves the button enabled state unchanged.
            refresh(false)
        }
    }

    fun addItem(flexboxLayout: FlexboxLayout,value : String,params: ViewGroup.LayoutParams) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_standard_label,null,false) as QMUIRoundButton
        view.text = value

        // The tag records which selection a click updates. A layout other than the two label rows
        // gets no tag, so a click on it changes nothing but still triggers a refresh.
        when (flexboxLayout.id) {
            R.id.flex_label_01 -> {
                view.isSelected = value == mAttribute01
                view.tag = "1"
            }

            R.id.flex_label_02 -> {
                view.isSelected = value == mAttribute02
                view.tag = "2"
            }
        }

        view.setOnClickListener {
            when (it.tag) {
                "1" -> {mAttribute01 = (it as TextView).text.toString()}
                "2" -> {mAttribute02 = (it as TextView).text.toString()}
            }
            // refresh(true) rebuilds both rows, so the new selected state appears on the
            // re-created buttons.
            refresh(true)
        }

        flexboxLayout.addView(view,params)
    }


    fun freshLocal(view: FlexboxLayout, list: List<String>) {
        // Removing the views first stops repeated refreshes from stacking duplicate buttons. All
        // children share one params object with 6dp horizontal and 5dp vertical margins.
        view.removeAllViews()

        val params = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        params.setMargins(
            TDevice.dipToPx(context.resources,6.0f), TDevice.dipToPx(context.resources,5.0f),
            TDevice.dipToPx(context.resources,6.0f), TDevice.dipToPx(context.resources,5.0f)
        )
        for (item in list.iterator()) {
            addItem(view , item ,params)
        }
    }

    private fun refresh(refresh : Boolean) {
        mDetail?.let {detail ->
            val builder = StringBuilder()
            // For example, "A" and "B" give "A|B", while an empty second selection gives just "A".
            builder.append(mAttribute01)

            if (!TextUtils.isEmpty(mAttribute02)) {
                builder.append("|")
                builder.append(mAttribute02)
            }

            val attribute = builder.toString()

            // The lookup runs only after a user click and only when there are combinations to
            // check. One ShopRefreshEvent is posted for each entry whose value matches.
            if (refresh && detail.goodsAttributeList.isNotEmpty()){
                var isExist = false
                detail.goodsAttributeList.forEach { item ->
                    if (attribute == item.value) {
                        EventBus.getDefault().post(ShopRefreshEvent(item.goods_id))
                        isExist = true
                    }
                }
                findViewById<Button>(R.id.bt_ok).isEnabled = isExist
                if (!isExist) {
                    SimpleToast.show("没有该规格商品，请重新选择！")
                    // #88F8B54A is the enabled colour with alpha 0x88, so the button looks
                    // unavailable.
                    findViewById<Button>(R.id.bt_ok).setBackgroundColor(Color.parseColor("#88F8B54A"))
                } else {
                    findViewById<Button>(R.id.bt_ok).setBackgroundColor(Color.parseColor("#F8B54A"))
                }
            }

            // This check runs after the lookup, so a prescription item stays disabled and keeps
            // its own text even when a combination matches.
            if ("1" == detail.is_recipe) {
                findViewById<Button>(R.id.bt_ok).isEnabled = false
                findViewById<Button>(R.id.bt_ok).setBackgroundColor(Color.parseColor("#EEEEEE"))

                findViewById<Button>(R.id.bt_ok).setTextColor(Color.parseColor("#777777"))
                findViewById<Button>(R.id.bt_ok).setText("需要处方才能购买")
            }


            //设置属性
            if (detail.goodsAttribute.isNotEmpty()){
                // Only the first two goodsAttribute entries get rows, and the second row is hidden
                // when there is only one entry.
                findViewById<TextView>(R.id.tv_label_01).setText(detail.goodsAttribute[0].title)
                val layout01 = findViewById<FlexboxLayout>(R.id.flex_label_01)
                freshLocal(layout01,detail.goodsAttribute[0].value)
                if (detail.goodsAttribute.size == 1) {
                    findViewById<TextView>(R.id.tv_label_02).visibility = View.GONE
                    findViewById<FlexboxLayout>(R.id.flex_label_02).visibility = View.GONE
                } else if (detail.goodsAttribute.size > 1){
                    findViewById<TextView>(R.id.tv_label_02).setText(detail.goodsAttribute[1].title)
                    val layout02 = findViewById<FlexboxLayout>(R.id.flex_label_02)
                    freshLocal(layout02,detail.goodsAttribute[1].value)
                    findViewById<TextView>(R.id.tv_label_02).visibility = View.VISIBLE
                    findViewById<FlexboxLayout>(R.id.flex_label_02).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun addCart() {
        if (mCallback != null) {
            when(mType){
                1 -> { mCallback?.addCart()}
                2 -> { mCallback?.directBuy()}
            }
        }

    }

}
