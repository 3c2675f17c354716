/*
 * Shows a two-column grid of DrugBean items for one class id, topped by a header row of four sort
 * buttons: composite, price, sales volume and rating. Two fields hold the sort state: mIndex picks
 * the column (0 to 3) and mSort picks the direction (-1 none, 0 descending, 1 ascending). A tap on
 * a header button updates that state, calls updateItem(0) so onBindHeaderHolder redraws the
 * selection and arrows, then setOrderby turns the state into an order string for the view model.
 * Item taps open a shop, institution or drug detail screen, and the id passed along gets a suffix
 * that depends on mClassId.
 */
package com.milavel.medicine.ui.healthy.fragment

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthy.activity.HealthyExamShopDetailActivity
import com.milavel.medicine.ui.healthy.adapter.HealthyExamAdapter
import com.milavel.medicine.ui.healthy.viewmodel.HealthyExamViewModel
import com.milavel.medicine.ui.institution.activity.InstitutionDetailActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.bean.DrugBean

class HealthyExamListFragment : BaseRecyclerFragment<HealthyExamViewModel, DrugBean>(),
    BaseRecyclerAdapter.OnLoadingHeaderCallBack {

    /**
     * Selected sort column: 0 composite, 1 price, 2 sales volume, 3 rating. Both
     * onBindHeaderHolder and setOrderby read it.
     */
    private var mIndex = 0
    /**
     * Class id passed with every setOrderBy call and checked in onItemClick for "home8" and
     * "home92". It is set through newInstance and defaults to an empty string.
     */
    var mClassId: String by argument("")
    /**
     * Sort direction shared by all three sortable columns: -1 only for composite, 0 for
     * descending, 1 for ascending.
     */
    private var mSort = -1

    /**
     * Shows a toast and opens SMS login. Without a context, only the toast appears.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    companion object {

        /**
         * Stores the class id through the argument delegate before the fragment is used.
         */
        fun newInstance(mClassId: String): HealthyExamListFragment {
            return HealthyExamListFragment().apply {
                this.mClassId = mClassId
            }
        }
    }

    /**
     * Inflates the sort header. It is reached through the header callback registered in
     * getAdapter.
     */
    override fun onCreateHeaderHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.layout_head_healthy_exam, parent, false)
        return ViewHolder(view)
    }

    /**
     * Redraws the header from mIndex and mSort. The chosen column is marked selected and the other
     * sortable columns get the neutral arrow. The chosen column gets a down arrow for mSort 0 or
     * an up arrow for mSort 1. Click listeners are attached again on every bind.
     */
    override fun onBindHeaderHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder as ViewHolder
        holder.itemView.findViewById<TextView>(R.id.bt_composite).isSelected = mIndex == 0
        holder.itemView.findViewById<TextView>(R.id.tv_price).isSelected = mIndex == 1
        holder.itemView.findViewById<TextView>(R.id.tv_solume).isSelected = mIndex == 2
        holder.itemView.findViewById<TextView>(R.id.tv_score).isSelected = mIndex == 3

        val drawableDown = resources.getDrawable(R.mipmap.ic_sort_down)
        val drawableUp = resources.getDrawable(R.mipmap.ic_sort_up)
        val drawableNormal = resources.getDrawable(R.mipmap.ic_sort_normal)
        when (mIndex) {
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_solume)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                holder.itemView.findViewById<TextView>(R.id.tv_score)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                when (mSort) {
                    0 -> holder.itemView.findViewById<TextView>(R.id.tv_price)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null)
                    1 -> holder.itemView.findViewById<TextView>(R.id.tv_price)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null)
                }


            }
            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_price)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                holder.itemView.findViewById<TextView>(R.id.tv_score)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                when (mSort) {
                    0 -> holder.itemView.findViewById<TextView>(R.id.tv_solume)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null)
                    1 -> holder.itemView.findViewById<TextView>(R.id.tv_solume)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null)
                }
            }

            3 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_price)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                holder.itemView.findViewById<TextView>(R.id.tv_solume)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                when (mSort) {
                    0 -> holder.itemView.findViewById<TextView>(R.id.tv_score)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null)
                    1 -> holder.itemView.findViewById<TextView>(R.id.tv_score)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null)
                }


            }

            // Composite order has no direction, so all three arrows go neutral.
            0 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_price)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                holder.itemView.findViewById<TextView>(R.id.tv_solume)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
                holder.itemView.findViewById<TextView>(R.id.tv_score)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNormal, null)
            }
        }

        // Composite resets mSort to -1, so the arrows go neutral and setOrderby sends an empty
        // order.
        holder.itemView.findViewById<TextView>(R.id.bt_composite).setOnClickListener {
            mIndex = 0
            mSort = -1
            mAdapter?.updateItem(0)
            setOrderby()
        }
        // Each sort button switches to ascending first, then toggles between ascending and descending
        holder.itemView.findViewById<FrameLayout>(R.id.bt_price).setOnClickListener {
            mIndex = 1
            // mSort is not reset when the column changes, so the direction carries over. For
            // example, one tap on price gives mSort 1 ("price asc"); a following tap on sales
            // volume flips it to 0 ("sales_volume desc").
            when (mSort) {
                -1 -> mSort = 1
                0 -> mSort = 1
                1 -> mSort = 0
            }
            // State is changed before updateItem(0) and setOrderby, because both the header redraw
            // and the order string read mIndex and mSort.
            mAdapter?.updateItem(0)
            setOrderby()
        }
        holder.itemView.findViewById<FrameLayout>(R.id.bt_solume).setOnClickListener {
            mIndex = 2
            when (mSort) {
                -1 -> mSort = 1
                0 -> mSort = 1
                1 -> mSort = 0
            }
            mAdapter?.updateItem(0)
            setOrderby()
        }
        holder.itemView.findViewById<FrameLayout>(R.id.bt_score).setOnClickListener {
            mIndex = 3
            when (mSort) {
                -1 -> mSort = 1
                0 -> mSort = 1
                1 -> mSort = 0
            }
            mAdapter?.updateItem(0)
            setOrderby()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Builds the order string from a column name plus "desc" for mSort 0 or "asc" for mSort 1. For
     * example, mIndex 2 with mSort 0 sends "sales_volume desc". Composite sends an empty string,
     * and a sortable column with mSort -1 sends nothing.
     */
    fun setOrderby() {
        when (mIndex) {
            0 -> {
                mViewModel?.setOrderBy("", mClassId)
            }
            1 -> {
                when (mSort) {
                    0 -> {
                        mViewModel?.setOrderBy("price desc", mClassId)
                    }
                    1 -> {
                        mViewModel?.setOrderBy("price asc", mClassId)
                    }
                }
            }

            2 -> {
                when (mSort) {
                    0 -> mViewModel?.setOrderBy("sales_volume desc", mClassId)
                    1 -> mViewModel?.setOrderBy("sales_volume asc", mClassId)
                }
            }

            3 -> {
                when (mSort) {
                    0 -> mViewModel?.setOrderBy("good_evaluate desc", mClassId)
                    1 -> mViewModel?.setOrderBy("good_evaluate asc", mClassId)
                }
            }
        }
    }

    override fun providerVMClass(): Class<HealthyExamViewModel>? = HealthyExamViewModel::class.java

    /**
     * Once isInitialized is true, it requests the composite (empty) order, which matches the
     * starting mIndex 0 and mSort -1. Otherwise it stops after the base call.
     */
    override fun startObserve() {
        super.startObserve()
        if (!isInitialized)
            return
        mViewModel?.setOrderBy("", mClassId)

    }

    override fun getAdapter(): BaseRecyclerAdapter<DrugBean> {
        // Registering this fragment as the header callback is what lets onCreateHeaderHolder and
        // onBindHeaderHolder supply the sort row.
        val adapter = HealthyExamAdapter(context, 3)
        adapter.setOnLoadingHeaderCallBack(this)
        return adapter
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun onItemClick(model: DrugBean, position: Int) {

    }

    /**
     * Branches on the clicked view: the shop entry view leads to a shop screen, and any other view
     * leads to the drug detail screen.
     */
    override fun onItemClick(position: Int, itemId: Long) {
        val item = mAdapter?.getItem(position) as DrugBean
        // itemId holds the id of the clicked view
        when (itemId.toInt()) {
            R.id.tv_into -> {
                // For "home8", the institution screen gets the shop id with "|newGood" appended,
                // so shop id 7 becomes "7|newGood". Nothing opens when the shop or its id is null.
                if (mClassId == "home8") {
                    item.shop?.let { shop ->
                        shop.id?.let { id ->
                            mContext?.let { context ->
                                val intent = Intent(context, InstitutionDetailActivity::class.java)
                                intent.putExtra("hospitalId", id + "|newGood")
                                context.startActivity(intent)
                            }

                        }
                    }
                }else{
                    // Other classes pass the whole shop object to the shop detail screen. A null
                    // shop opens nothing.
                    item.shop?.let { shop ->
                        mContext?.let { context ->
                            val intent = Intent(context, HealthyExamShopDetailActivity::class.java)
                            intent.putExtra("param", shop)
                            context.startActivity(intent)
                        }
                    }
                }
            }

            else -> {
                mContext?.let { context ->
                    val intent = Intent(context, DrugDetailActivity::class.java)
                    var id = item.id.toString()
                    // The drug id gets "|newGood" for "home8" or "|service" for "home92", so id 42
                    // under "home92" is sent as "42|service". Any other class sends the bare id.
                    when (mClassId) {
                        "home8" -> {
                            id = item.id.toString() + "|newGood"

                        }
                        "home92" -> {
                            id = item.id.toString() + "|service"

                        }

                    }
                    intent.putExtra("param", id)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Two items per row.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mContext, 2)
    }
}
