/*
 * Shows a shop header (logo, name, description) above the shop's item list in
 * HealthyExamShopDetailFragment, with a search box and four sort buttons. The DrugBean.Shop comes
 * serialized in the "param" extra, and its id builds the fragment lazily, so mId must be set in
 * initBundle before initWidget first touches fragmentDetail. Each sort click updates the pair
 * mIndex and mSort. cut() then redraws the selected labels and arrow icons, and setOrderby() turns
 * the same pair into an order string for the fragment. The search box hands trimmed text to the
 * fragment when the keyboard's search action fires.
 */
package com.milavel.medicine.ui.healthy.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.fragment.HealthyExamShopDetailFragment
import com.milavel.medicine.ui.shop.bean.DrugBean
import com.milavel.medicine.view.FoldTextView

import kotlin.properties.Delegates

class HealthyExamShopDetailActivity : BaseActivity(), View.OnClickListener {
    var shop: DrugBean.Shop? = null
    /**
     * -1 means no direction has been chosen yet; only the composite button resets it to -1.
     */
    private var mSort = -1 // 排序 0降序 1升序
    private var mIndex = 0 //0 综合 1 价格 2 销量 3 评价
    /**
     * Reading this before initBundle assigns it throws, and the lazy fragment below reads it.
     */
    private var mId: String by Delegates.notNull()
    /**
     * Created once, on first access, with whatever mId holds at that moment; later changes to mId
     * do not reach it.
     */
    val fragmentDetail by lazy { HealthyExamShopDetailFragment.newInstance(mId) }

    override fun initBundle(bundle: Bundle?): Boolean {
        shop = bundle?.getSerializable("param") as DrugBean.Shop
        mId = shop?.id.toString()

        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("id is null")
            // Returns false here instead of delegating to super.
            return false
        }

        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_exam_shop_detail

    override fun initWidget() {
        super.initWidget()

        showDetail()

        // This is the first access to fragmentDetail, so the fragment is built here from mId.
        addFragment(R.id.mContainer, fragmentDetail)

        val backIv = findViewById<ImageView>(R.id.backIv)
        backIv.setOnClickListener(this)
        // The composite label starts selected to match the default mIndex of 0.
        findViewById<TextView>(R.id.bt_composite).setSelected(true)
        findViewById<TextView>(R.id.bt_composite).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_price).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_solume).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_score).setOnClickListener(this)
        // The safe call skips the listener when the layout has no searchEdt; returning false
        // leaves the action unconsumed, so the editor still runs its default handling.
        findViewById<EditText>(R.id.searchEdt)?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) fragmentDetail.setSearch(v.text.toString().trim())
            return@OnEditorActionListener false
        })
    }

    fun showDetail() {
        // Leaves the header views untouched when shop is null.
        shop?.let {
            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.ivShopLogo), shop!!.medical_pic, false)
            findViewById<TextView>(R.id.tvShopName).text = shop!!.medical_name
            findViewById<FoldTextView>(R.id.tvInfo).text = shop!!.medical_des
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_composite -> {
                mIndex = 0
                // Clearing the direction means the next tap on a sort column starts ascending.
                mSort = -1
                cut()
                setOrderby()

            }
            R.id.bt_price -> {
                mIndex = 1
                // -1 becomes 1, and after that 0 and 1 alternate; mSort is shared by the price,
                // sales and score columns, so after one price tap (mSort 1, "price asc") a tap on
                // sales flips to 0 and sends "sales_volume desc".
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1;
                } else if (mSort == 1) {
                    mSort = 0;
                }
                cut()
                setOrderby()
            }
            R.id.bt_solume -> {
                mIndex = 2
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1;
                } else if (mSort == 1) {
                    mSort = 0;
                }
                cut()
                setOrderby()

            }
            R.id.bt_score -> {
                mIndex = 3
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1;
                } else if (mSort == 1) {
                    mSort = 0;
                }
                cut()
                setOrderby()

            }
            R.id.backIv -> {
                finish()
            }
        }
    }

    /**
     * The composite button is itself a TextView, while the other three highlight their inner tv_
     * labels rather than the FrameLayouts that receive the clicks.
     */
    fun cut() {
        findViewById<TextView>(R.id.bt_composite).setSelected(mIndex == 0)
        findViewById<TextView>(R.id.tv_price).setSelected(mIndex == 1)
        findViewById<TextView>(R.id.tv_solume).setSelected(mIndex == 2)
        findViewById<TextView>(R.id.tv_score).setSelected(mIndex == 3)

        val down = resources.getDrawable(R.mipmap.ic_sort_down)
        val up = resources.getDrawable(R.mipmap.ic_sort_up)
        val normal = resources.getDrawable(R.mipmap.ic_sort_normal)
        // The active column shows the down arrow for mSort 0 and the up arrow for 1, and the other
        // two columns get the neutral icon; if mSort were -1 here, the active column's icon would
        // be left as it was.
        if (mIndex == 1) {
            findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null);
            findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            if (mSort == 0) {
                findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, down, null)
            } else if (mSort == 1) {
                findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, up, null)
            }
        } else if (mIndex == 2) {
            findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            if (mSort == 0) {
                findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, down, null)
            } else if (mSort == 1) {
                findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, up, null)
            }
        } else if (mIndex == 3) {
            findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            if (mSort == 0) {
                findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, down, null)
            } else if (mSort == 1) {
                findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, up, null)
            }
        } else if (mIndex == 0) {
            // Composite resets all three column icons to neutral.
            findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
            findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, normal, null)
        }

    }

    /**
     * Maps the pair to a "field direction" string, e.g. mIndex 2 with mSort 0 gives "sales_volume
     * desc"; composite sends "", and a sort column with mSort -1 sends nothing.
     */
    fun setOrderby() {
        if (mIndex == 0) {
            fragmentDetail.setOrderBy("")

        } else if (mIndex == 1) {
            if (mSort == 0) {
                fragmentDetail.setOrderBy("price desc")
            } else if (mSort == 1) {
                fragmentDetail.setOrderBy("price asc")
            }

        } else if (mIndex == 2) {
            if (mSort == 0) {
                fragmentDetail.setOrderBy("sales_volume desc")
            } else if (mSort == 1) {
                fragmentDetail.setOrderBy("sales_volume asc")
            }

        } else if (mIndex == 3) {
            if (mSort == 0) {
                fragmentDetail.setOrderBy("good_evaluate desc")
            } else if (mSort == 1) {
                fragmentDetail.setOrderBy("good_evaluate asc")
            }
        }
    }
}
