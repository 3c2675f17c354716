/*
 * Lists a user's collected videos, plays them inline through Jzvd and lets the user toggle
 * following from each item. The adapter calls back into focus(), which requires login, shows a
 * progress dialog and asks the view model to focus. The result arrives on focusData, which
 * dismisses the dialog, flips the follow flag and refreshes the list. A child-detach listener
 * stops playback when the playing item scrolls away, and setId receives the stored type with the
 * fixed value "2".
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.adapter.Callback
import com.milavel.medicine.ui.doctor.adapter.CollectVideoAdapter
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.viewmodel.CollectSubjectViewModel

import java.io.Serializable

class CollectVideoFragment : BaseRecyclerFragment<CollectSubjectViewModel, CollectBean>() , Callback {

    private var mType by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.setId(mType, "2")
        mViewModel?.apply {
            // Each emission flips isAttention on the returned item: "2" becomes "1" with the
            // unfollow toast, and any other value becomes "2" with the follow toast. The list is
            // then reloaded.
            focusData.observe(this@CollectVideoFragment) {
                dismissProgressDialog()
                if ("2" == it.swList.isAttention) {
                    SimpleToast.show("取消关注成功")
                    it.swList.isAttention = "1"
                } else {
                    SimpleToast.show("关注成功")
                    it.swList.isAttention = "2"
                }
                onRefreshing()
            }
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<CollectBean> {
        return CollectVideoAdapter(context, 2, this)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        getRecyclerView()?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Release the playing video when its item scrolls out, unless it is in fullscreen
            override fun onChildViewDetachedFromWindow(view: View) {
                // The player is looked up by the item's R.id.video view, and items without one are
                // ignored.
                val jzVideoPlayerStandard: Jzvd? = view.findViewById(R.id.video)
                val jzVideoPlayer = Jzvd.CURRENT_JZVD
                if (jzVideoPlayerStandard != null) {
                    // Playback is released only when this item's data source contains the URL the
                    // current player is on and that player is not in fullscreen, so a fullscreen
                    // session keeps playing even after its list item detaches.
                    if (Jzvd.CURRENT_JZVD != null &&
                        jzVideoPlayerStandard.jzDataSource.containsTheUrl(
                            Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()
                        ) && jzVideoPlayer != null && jzVideoPlayer.screen != Jzvd.SCREEN_FULLSCREEN
                    ) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
    }

    override fun providerVMClass(): Class<CollectSubjectViewModel> {
        return CollectSubjectViewModel::class.java
    }

    override fun onItemClick(model: CollectBean, position: Int) {
        context?.run {
            val sourceId = model.sourceId
            val intent = Intent(this, SubjectVideoDetailActivity::class.java)
            if (sourceId == null) {
                intent.putExtra("param", null as Serializable?)
            }else{
                intent.putExtra("param", sourceId as CharSequence)
            }
            startActivity(intent)
        }
    }

    companion object {
        fun newInstance(type: String): CollectVideoFragment {
            val fragment = CollectVideoFragment()
            fragment.mType = type
            return fragment
        }
    }

    /**
     * Login is checked before the dialog is shown, so a logged-out tap leaves no dialog open
     * waiting for focusData.
     */
    override fun focus(bean: CollectBean) {
        if (!checkLogin()) return
        showProgressDialog()
        mViewModel?.focus(bean)
    }

    /**
     * Unlike login(), this reads AccountHelper.isLogin() and reports the result. When logged out,
     * it shows the same prompt, opens SmsLoginActivity and returns false.
     */
    private fun checkLogin(): Boolean {
        return if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            context?.run {
                startActivity(Intent(this, SmsLoginActivity::class.java))
            }
            false
        } else {
            true
        }
    }
}
