/*
 * Hosts two child fragments side by side. The left type list reports ids back through Callback,
 * and each id is forwarded to the DoctorListFragment on the right through setId.
 */
package com.milavel.medicine.ui.doctor.fragment

import com.milavel.base.basic.BaseFragment
import com.milavel.medicine.R

class ApplyTabFragment:BaseFragment(), Callback {
    private var mRightFragment: DoctorListFragment? = null
    private var mId:String?=null
    override fun callback(id: String) {
        mId = id
        // If the right fragment has not been created yet, the id is not forwarded.
        mRightFragment?.setId(id)
    }

    override fun getLayoutId(): Int = R.layout.fragment_doctor_list_for_department_layout

    override fun initData() {
        super.initData()
        handleUI()
    }

    private fun handleUI() {
        // Kept in a field so callback can reach the same instance that is added to the right
        // container.
        mRightFragment = DoctorListFragment()
        childFragmentManager.beginTransaction().apply {
            add(R.id.fragment_container_left, DoctorTypeListFragment.newInstance(this@ApplyTabFragment))
            add(R.id.fragment_container_right, mRightFragment!!)
        }.commit()
    }
}
