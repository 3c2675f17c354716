/*
 * Shows an institution's bills as a list with a header row that holds a month picker and a totals
 * summary. The fragment registers itself as the adapter's header callback in getAdapter, so the
 * adapter asks it to create and bind the header. Binding stores the totals TextView in tvPrices
 * and wires the month label to selectTime. A chosen month is formatted as yyyy-MM into time and
 * passed to the view model as startTime. The view model's total LiveData, observed in
 * startObserve, rewrites the summary text, and without a login a toast prompts the user and the
 * SMS login screen opens.
 */
package com.milavel.medicine.ui.institution.fragment

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.adapter.InstitutionBillAdapter
import com.milavel.medicine.ui.institution.bean.InstitutionBillBean
import com.milavel.medicine.ui.institution.viewmodel.InstitutionBillViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class InstitutionBillFragment :
    BaseRecyclerFragment<InstitutionBillViewModel, InstitutionBillBean.BillBean>(),
    BaseRecyclerAdapter.OnLoadingHeaderCallBack {

    /**
     * Shows the prompt toast first; the login screen starts only while the fragment has a context.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    companion object {
        /**
         * The hospital id is stored in the arguments; without a call
         * here it stays "0".
         */
        fun newInstance(hospital_id: String): InstitutionBillFragment {
            val args = InstitutionBillFragment()
            args.mHospitalId = hospital_id
            return args
        }
    }

    /**
     * Stays null until onBindHeaderHolder runs, so the safe call in the total observer skips any
     * update that arrives before the header is bound.
     */
    private var tvPrices: TextView? = null
    private var mHospitalId by argument("0")
    /**
     * Last chosen month as yyyy-MM text, or empty before any choice; selectTime reads it to preset
     * the picker.
     */
    var time = ""
    val format = SimpleDateFormat("yyyy-MM")

    override fun providerVMClass(): Class<InstitutionBillViewModel> =
        InstitutionBillViewModel::class.java

    override fun onCreateHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_institution_bill_top, parent, false)
        )
    }

    /**
     * Each bind sets a fresh click listener and re-reads tvPrices from this holder, so both follow
     * whichever header view is bound at the moment.
     */
    override fun onBindHeaderHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ViewHolder
        h.itemView.findViewById<TextView>(R.id.tvTime).setOnClickListener {
            selectTime {
                h.itemView.findViewById<TextView>(R.id.tvTime).text = time
                mViewModel.startTime = time
            }
        }
        tvPrices = h.itemView.findViewById(R.id.tvPrices)
    }

    override fun startObserve() {
        isInitialized()
        super.startObserve()
        mViewModel.total.observe(this) {
            tvPrices?.text =
                "账单总额 ￥${it.total_order_money} \n退款 ￥${it.total_refund_money}     平台佣金 ￥${it.total_commission_money} \n实应收 ￥${it.total_receive_money}"
        }
    }

    /**
     * Builds a picker that shows only the first two columns (year and month, per the flags array),
     * limited to the range from twenty years before now up to now.
     */
    private fun selectTime(function: () -> Unit) {
        var selectedDate: BooleanArray = booleanArrayOf(true, true, false, false, false, false)
        val pvTime = TimePickerBuilder(requireContext()) { date: Date?, _: View? ->
            val format = format.format(date)
            time = format
            function.invoke()
        }.apply {
            val date = Calendar.getInstance()
            // When the picker reopens, it starts at the month chosen before; with no choice yet,
            // it starts at the current date.
            if (time.isNotEmpty()) {
                val divv = format.parse(time)
                date.time = divv
            }
            this.setDate(date)
            val minYear: Int = -20
            val startDate = Calendar.getInstance()
            startDate.add(Calendar.YEAR, minYear)
            setRangDate(startDate, Calendar.getInstance()) //起始终止年月日设定
            // Relies on the fragment's view existing, which holds when this runs from the header
            // click, and places the picker inside parent_gather.
            setDecorView(view!!.findViewById<FrameLayout>(R.id.parent_gather))
            setType(selectedDate)
            setCancelColor(Color.parseColor("#4DD4C5"))
            setSubmitColor(Color.parseColor("#4DD4C5"))
        }.build()
        pvTime.show()
    }


    override fun getAdapter(): BaseRecyclerAdapter<InstitutionBillBean.BillBean> {
        // Registering the fragment here is what makes the adapter call onCreateHeaderHolder and
        // onBindHeaderHolder.
        return InstitutionBillAdapter(requireContext(), 3).apply {
            setOnLoadingHeaderCallBack(this@InstitutionBillFragment)
        }
    }

    override fun onItemClick(model: InstitutionBillBean.BillBean, position: Int) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
