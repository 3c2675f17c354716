/*
 * Lists health institutions in a two-column grid, under a header that holds a second RecyclerView
 * of diseases. initWidget creates the disease adapter, and getAdapter inflates the header and
 * binds it to that adapter. initData requests the diseases, which arrive through diseaseData into
 * both listDisease and the adapter. Tapping a disease opens its detail screen by id. Tapping an
 * institution opens the auth screen with its authUrl.
 */
package com.milavel.medicine.ui.healthy.fragment

import kotlinx.android.synthetic.main.fragment_base_recycler.*
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.activity.HealthDiseaseDetailActivity
import com.milavel.medicine.ui.healthy.activity.HealthyAuthActivity
import com.milavel.medicine.ui.healthy.adapter.HealthInstituionAdapter
import com.milavel.medicine.ui.healthy.adapter.HealthyDiseaseAdapter
import com.milavel.medicine.ui.healthy.bean.HealthInstitution
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import com.milavel.medicine.ui.healthy.viewmodel.HealthInstitutionViewModel

class HealthInstitutionListFragment: BaseRecyclerFragment<HealthInstitutionViewModel, HealthInstitution>() {

    private var recyclerDisease: RecyclerView? = null
    var adapterDisease: BaseRecyclerAdapter<HealthyDiseaseBean>? =null
    /**
     * Maps a clicked position in the disease header back to its bean, so the bean's id can be
     * read.
     */
    private var listDisease = arrayListOf<HealthyDiseaseBean>()

    override fun getAdapter(): BaseRecyclerAdapter<HealthInstitution> {
        val adapter = HealthInstituionAdapter(context, 0)

        // Inflated with no parent; the main adapter attaches it through setHeaderView.
        val headerView = LayoutInflater.from(requireContext()).inflate(R.layout.item_health_institution_disease,null)
         recyclerDisease =  headerView.findViewById<RecyclerView>(R.id.recyclerDisease)
        // Binds whatever adapterDisease holds now, so it relies on initWidget having created that
        // adapter before this call.
        recyclerDisease!!.adapter = adapterDisease
        adapter.setHeaderView(headerView)
        return adapter
    }

    override fun initData() {
        super.initData()
        // Asks for the header's disease data; the result comes back through diseaseData, which
        // startObserve observes.
        mViewModel?.healthyDisease()
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        recyclerView?.apply {
            layoutManager = GridLayoutManager(this@HealthInstitutionListFragment.context, 2)
        }

         adapterDisease = HealthyDiseaseAdapter(context, 0)

        // The clicked position indexes listDisease to find the disease id, and the id parameter of
        // the listener is not used.
        adapterDisease!!.setOnItemClickListener { position, id ->
            context?.also {
                val model = listDisease.get(position)
                val id = model.id
                val intent = Intent(it, HealthDiseaseDetailActivity::class.java)
                // The id goes under the "param" key, the same key that the institution click uses
                // for authUrl.
                intent.putExtra("param",id)
                it.startActivity(intent)
            }
        }

    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.diseaseData?.observe(this, Observer {

            // The cast throws if the emitted list is not an ArrayList; the list is also kept for
            // click lookups.
            listDisease = it as ArrayList<HealthyDiseaseBean>
            adapterDisease!!.addAll(listDisease)
        })
    }

    override fun onItemClick(model: HealthInstitution, position: Int) {
        context?.also {
            val url = model.authUrl
            val intent = Intent(it, HealthyAuthActivity::class.java)
            // The auth screen receives the institution's authUrl under "param".
            intent.putExtra("param",url)
            it.startActivity(intent)
        }
    }

    override fun providerVMClass(): Class<HealthInstitutionViewModel> = HealthInstitutionViewModel::class.java

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, LoginActivity::class.java))
    }

    companion object{

        fun newInstance(): HealthInstitutionListFragment{
            return HealthInstitutionListFragment()
        }
    }


}
