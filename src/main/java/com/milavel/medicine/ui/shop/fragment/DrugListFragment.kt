/*
 * Shows a two-column grid of drugs for one category id and search query, topped by a header row
 * with optional class-label chips and four sort buttons (composite, price, sales volume, good
 * rating). Header clicks change mIndex, mSort or selectIndex, refresh the header through
 * mAdapter.updateItem(0), then pass an order string or class id to DrugViewModel. setQuery and
 * setClassId always store their value but forward it only once isInitialized is true, while
 * startObserve pushes the stored id and query itself. Tapping a drug opens DrugDetailActivity with
 * a "drugId|categoryId" parameter.
 */
package com.milavel.medicine.ui.shop.fragment

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.bean.QATypeLabel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.adapter.DrugAdapter
import com.milavel.medicine.ui.shop.adapter.DrugTypeAdapter
import com.milavel.medicine.ui.shop.bean.DrugBean
import com.milavel.medicine.ui.shop.viewmodel.DrugViewModel

class DrugListFragment : BaseRecyclerFragment<DrugViewModel, DrugBean>(),
    BaseRecyclerAdapter.OnLoadingHeaderCallBack {

    /**
     * Null hides the header's label row; when set, the row shows a prepended "全部" chip followed by
     * these labels.
     */
    private var listType: List<QATypeLabel>? by argument(null)
    /**
     * Position of the highlighted chip in the header label adapter, where 0 is the "全部" entry;
     * each rebind copies it into the new DrugTypeAdapter so the highlight survives header
     * refreshes.
     */
    var selectIndex = 0

    companion object {

        /**
         * listType stays null here, so the header hides its label row.
         */
        fun newInstance(id: String): DrugListFragment {
            val fragment = DrugListFragment()
            fragment.mId = id
            return fragment
        }

        fun newInstance(id: String, types: List<QATypeLabel>): DrugListFragment {
            val fragment = DrugListFragment()
            fragment.mId = id
            fragment.listType = types
            return fragment
        }


        /**
         * Builds a page for a category id that starts filtered by the given query.
         */
        fun show(id: String, query: String): DrugListFragment {
            val fragment = DrugListFragment()
            fragment.mQuery = query
            fragment.mId = id
            return fragment
        }

        /**
         * mId keeps its default "", so a detail parameter becomes "drugId|" with an empty category
         * part.
         */
        fun show(query: String): DrugListFragment {
            val fragment = DrugListFragment()
            fragment.mQuery = query
            return fragment
        }
    }


    /**
     * Active sort tab, read by both onBindHeaderHolder and setOrderby: 0 composite, 1 price, 2
     * sales volume, 3 good rating.
     */
    private var mIndex = 0

    /**
     * Category id; it is sent to the view model with the query and appended to the detail
     * parameter, and "48" hides the sort bar.
     */
    private var mId by argument("")
    private var mQuery by argument("")

    private var mSort = -1 //-1:不排序,0:降序,1:升序

    private var mClassId = "" //分类id


    /**
     * Before initialization the stored query still reaches the view model, because startObserve
     * sends it through setIdAndQuery.
     */
    fun setQuery(query: String) {
        mQuery = query
        if (isInitialized) {
            mViewModel?.setQuery(query)
        }
    }


    override fun getAdapter(): BaseRecyclerAdapter<DrugBean> {
        // Registering the fragment as the header callback makes the adapter call
        // onCreateHeaderHolder and onBindHeaderHolder for the header row.
        return DrugAdapter(requireContext(), 3).apply {
            setOnLoadingHeaderCallBack(this@DrugListFragment)
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun providerVMClass(): Class<DrugViewModel> = DrugViewModel::class.java

    override fun onItemClick(model: DrugBean, position: Int) {
        val context = mContext
        if (context != null) {
            // Example: drug id "12" in category "5" gives "12|5".
            val param = model.id + "|" + mId
            context.startActivity(Intent(context, DrugDetailActivity::class.java).putExtra("param", param))
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

    /**
     * Plain holder; all header views are looked up by id on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateHeaderHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_head_drug, parent, false))
    }

    /**
     * Runs again on every mAdapter.updateItem(0), so it rebuilds the label adapter and reattaches
     * every click listener from the current fields each time.
     */
    override fun onBindHeaderHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as ViewHolder).run {
            // 分类标签为空时不显示
            if (listType == null) {
                itemView.findViewById<RecyclerView>(R.id.recyclerType).visibility = View.GONE
            } else {
                // A new adapter is built on each bind and seeded with the fragment's selection.
                val labelAdapter = DrugTypeAdapter(requireContext(), 0).apply {
                    selectIndex = this@DrugListFragment.selectIndex
                }
                itemView.findViewById<RecyclerView>(R.id.recyclerType).adapter = labelAdapter
                // The "全部" chip with id "0" takes position 0, so listType item i appears at
                // position i + 1, and choosing "全部" sends class id "0".
                labelAdapter.addItem(QATypeLabel("0", "全部"))
                labelAdapter.addAll(listType!!)
                // Records the tapped position, repaints the chip highlight, then filters by the
                // chip's id.
                labelAdapter.setOnItemClickListener { position, _ ->
                    selectIndex = position
                    val curData = labelAdapter.getItem(position)
                    labelAdapter.run {
                        selectIndex = this@DrugListFragment.selectIndex
                        notifyDataSetChanged()
                    }
                    setClassId(curData.id)
                }
            }

            if (mId == "48") {
                itemView.findViewById<LinearLayout>(R.id.llScreen).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.llScreen).visibility = View.VISIBLE
            }
            // Marks exactly one of the four tabs as selected, matching mIndex.
            itemView.findViewById<TextView>(R.id.bt_composite).isSelected = mIndex == 0
            itemView.findViewById<TextView>(R.id.tv_price).isSelected = mIndex == 1
            itemView.findViewById<TextView>(R.id.tv_solume).isSelected = mIndex == 2
            itemView.findViewById<TextView>(R.id.tv_score).isSelected = mIndex == 3
            // 升序、降序icon
            val iconDown = resources.getDrawable(R.mipmap.ic_sort_down)
            val iconUp = resources.getDrawable(R.mipmap.ic_sort_up)
            val iconNormal = resources.getDrawable(R.mipmap.ic_sort_normal)
            // Only the active tab's icon reflects the direction (0 down, 1 up); the other two
            // sortable tabs are reset to the neutral icon. For tabs 1 to 3, mSort is 0 or 1,
            // because their click handlers never leave it at -1.
            if (mIndex == 1) {
                itemView.findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                itemView.findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                if (mSort == 0) {
                    itemView.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, iconDown, null)
                } else if (mSort == 1) {
                    itemView.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, iconUp, null)
                }
            } else if (mIndex == 2) {
                itemView.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                itemView.findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                if (mSort == 0) {
                    itemView.findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, iconDown, null)
                } else if (mSort == 1) {
                    itemView.findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, iconUp, null)
                }
            } else if (mIndex == 3) {
                itemView.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                itemView.findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                if (mSort == 0) {
                    itemView.findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, iconDown, null)
                } else if (mSort == 1) {
                    itemView.findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, iconUp, null)
                }
            } else if (mIndex == 0) {
                itemView.findViewById<TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                itemView.findViewById<TextView>(R.id.tv_solume).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
                itemView.findViewById<TextView>(R.id.tv_score).setCompoundDrawablesWithIntrinsicBounds(null, null, iconNormal, null)
            }

            //综合排序
            itemView.findViewById<TextView>(R.id.bt_composite).setOnClickListener {
                // Resetting mSort to -1 makes the next price, sales or score click start
                // ascending.
                mIndex = 0
                mSort = -1
                // Rebinds the header so highlights and icons match the new state before the order
                // is sent.
                mAdapter?.updateItem(0)
                setOrderby()
            }
            //价格排序
            itemView.findViewById<FrameLayout>(R.id.bt_price).setOnClickListener {
                mIndex = 1
                // Cycle: -1 becomes 1 (ascending), 1 becomes 0 (descending), 0 becomes 1. mSort is
                // shared by all tabs, so after price ascending (1) a first sales click gives sales
                // descending (0).
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1
                } else if (mSort == 1) {
                    mSort = 0
                }
                mAdapter?.updateItem(0)
                setOrderby()
            }
            //销量排序
            itemView.findViewById<FrameLayout>(R.id.bt_solume).setOnClickListener {
                mIndex = 2
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1
                } else if (mSort == 1) {
                    mSort = 0
                }
                mAdapter?.updateItem(0)
                setOrderby()
            }

            //好评率排序
            itemView.findViewById<FrameLayout>(R.id.bt_score).setOnClickListener {
                mIndex = 3
                if (mSort == -1) {
                    mSort = 1
                } else if (mSort == 0) {
                    mSort = 1
                } else if (mSort == 1) {
                    mSort = 0
                }
                mAdapter?.updateItem(0)
                setOrderby()
            }
        }

    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Two drug cards per row.
        return GridLayoutManager(mContext, 2)
    }


    /**
     * Maps the tab and direction to an order string, for example mIndex 2 with mSort 0 gives
     * "sales_volume desc", while composite sends "". A sortable tab whose mSort is -1 sends
     * nothing.
     */
    fun setOrderby() {
        if (mIndex == 0) {
            mViewModel?.setOrderBy("")
        } else if (mIndex == 1) {
            if (mSort == 0) {
                mViewModel?.setOrderBy("price desc")
            } else if (mSort == 1) {
                mViewModel?.setOrderBy("price asc")
            }
        } else if (mIndex == 2) {
            if (mSort == 0) {
                mViewModel?.setOrderBy("sales_volume desc")
            } else if (mSort == 1) {
                mViewModel?.setOrderBy("sales_volume asc")
            }
        } else if (mIndex == 3) {
            if (mSort == 0) {
                mViewModel?.setOrderBy("good_evaluate desc")
            } else if (mSort == 1) {
                mViewModel?.setOrderBy("good_evaluate asc")
            }
        }
    }

    /**
     * Same pattern as setQuery: the value is always stored and reaches the view model only once
     * the fragment is initialized.
     */
    fun setClassId(classId: String) {
        mClassId = classId
        if (isInitialized) {
            mViewModel?.setClassId(classId)
        }
    }

    /**
     * Sends the category id and query together after the base class has set up its observers.
     */
    override fun startObserve() {
        super.startObserve()

        if (isInitialized) {
            mViewModel?.setIdAndQuery(mId, mQuery)
        }
    }
}
