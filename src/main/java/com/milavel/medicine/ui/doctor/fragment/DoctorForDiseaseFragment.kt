/*
 * Shows a two-level picker of disease labels: a first list of top-level labels, and a second list
 * holding the children of whichever top-level label is selected. initData asks the view model for
 * the label tree, and the typeData observer fills both lists, selecting the first top-level label
 * by default. Tapping a first-list item swaps the second list to that item's children. Tapping a
 * second-list item opens DoctorDiseaseActivity with the chosen name. Pull-to-refresh repeats the
 * request, and both the observer and onError stop the refresh spinner.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.milavel.base.bean.ErrorBean
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.doctor.activity.DoctorDiseaseActivity
import com.milavel.medicine.ui.doctor.adapter.DoctorTypeDiseaseAdapter
import com.milavel.medicine.ui.doctor.viewmodel.DoctorDseaseViewModel
import com.milavel.medicine.ui.qa.bean.QALabel

class DoctorForDiseaseFragment : BaseVMFragment<DoctorDseaseViewModel>() {

    private var firstAdapter: DoctorTypeDiseaseAdapter? = null
    private var secondAdapter: DoctorTypeDiseaseAdapter? = null
    private var listFirst = arrayListOf<QALabel>()
    private var listSecond = arrayListOf<QALabel>()
    /**
     * Name of the currently selected top-level label. It is sent in place of a child whose name is
     * "全部", and keeps this initial value until a tap or a load replaces it.
     */
    private var firstName = "全部"

    override fun initWidget(root: View) {
        super.initWidget(root)
        firstAdapter = DoctorTypeDiseaseAdapter(listFirst)
        requireView().findViewById<RecyclerView>(R.id.recyclerFirst)?.adapter = firstAdapter
        // Marks the tapped item as the adapter's selected type and redraws the whole first list so
        // the highlight moves. It then points listSecond at that item's children, so the second
        // list's click handler reads the same list it shows.
        firstAdapter?.setOnItemClickListener { _, _, position ->
            firstAdapter?.type = listFirst[position]
            firstAdapter?.notifyDataSetChanged()
            firstName = listFirst[position].name
            listSecond = listFirst[position].child as ArrayList<QALabel>
            secondAdapter?.setList(listSecond)

        }
        secondAdapter = DoctorTypeDiseaseAdapter(listSecond)
        secondAdapter?.isFirst = false
        requireView().findViewById<RecyclerView>(R.id.recyclerSecond)?.adapter = secondAdapter
        secondAdapter?.setOnItemClickListener { _, _, position ->
            var name = listSecond[position].name
            context?.apply {
                // A child named "全部" stands for its whole parent, so the parent's name is sent
                // instead; for example, picking "全部" under a parent named X sends X.
                if (name == "全部") {
                    name = firstName
                }
                val intent = Intent(this, DoctorDiseaseActivity::class.java)
                intent.putExtra("param", name)
                startActivity(intent)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshDisease)?.setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        getMViewModel().getType()
    }

    override fun startObserve() {
        super.startObserve()
        getMViewModel().typeData.observe(this){
            // The first top-level label is the default selection. On an empty result only the
            // first list is emptied, while the second list and firstName keep their previous
            // values.
            listFirst = it as ArrayList<QALabel>
            if (listFirst.isNotEmpty()) {
                firstAdapter?.type = listFirst[0]
            }
            firstAdapter?.setList(listFirst)
            if (listFirst.isNotEmpty()) {
                firstName = listFirst[0].name
                listSecond = listFirst[0].child as ArrayList<QALabel>
                secondAdapter?.setList(listSecond)
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshDisease)?.isRefreshing = false
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshDisease)?.isRefreshing = false
    }

    override fun getLayoutId(): Int = R.layout.fragment_doctor_disease

    override fun providerVMClass(): Class<DoctorDseaseViewModel> = DoctorDseaseViewModel::class.java

}
