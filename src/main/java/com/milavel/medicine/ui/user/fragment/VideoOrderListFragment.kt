/*
 * Shows a recycler list of video orders on a white background, backed by VideoOrderListViewModel.
 * Tapping an order opens SubjectVideoDetailActivity with that order's video_id. When a login is
 * needed, the fragment shows a toast and opens the SMS login screen. newInstance records a type
 * string in the fragment arguments.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.user.adapter.VideoOrderAdapter
import com.milavel.medicine.ui.user.bean.VideoOrder
import com.milavel.medicine.ui.user.viewmodel.VideoOrderListViewModel

class VideoOrderListFragment : BaseRecyclerFragment<VideoOrderListViewModel, VideoOrder>() {

    /**
     * Defaults to "" when newInstance did not supply a type.
     */
    private var mType: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(
                Intent(
                    it,
                    SmsLoginActivity::class.java
                )
            )
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<VideoOrder> {
        return VideoOrderAdapter(requireContext(), 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Runs after super.initWidget(root), so the white background is applied once the base
        // setup has finished.
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun onItemClick(model: VideoOrder, position: Int) {
        // Uses mContext rather than context; no screen opens when it is null.
        mContext?.let {
            val intent = Intent(it, SubjectVideoDetailActivity::class.java)
            // The detail screen receives the video_id, so it opens the video itself rather than
            // the order.
            intent.putExtra("param", model.video_id)
            it.startActivity(intent)
        }
    }

    override fun providerVMClass(): Class<VideoOrderListViewModel> {
        return VideoOrderListViewModel::class.java
    }

    companion object {

        /**
         * The type lives in the arguments, so a recreated fragment keeps it.
         */
        fun newInstance(
            type: String,
        ): VideoOrderListFragment {
            val fragment = VideoOrderListFragment()
            // The type is written through the argument delegate after the fragment is constructed.
            fragment.mType = type
            return fragment

        }
    }
}
