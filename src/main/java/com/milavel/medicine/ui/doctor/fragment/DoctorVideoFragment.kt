/*
 * Lists the videos for one id and opens a video detail screen when an item is tapped. It also
 * toggles the follow state through VideoAdapter.Callback.focus. focus checks login, shows a
 * progress dialog and calls the view model. When videoData emits, the observer flips
 * docInfo.is_attention, shows a toast and refreshes the list. A child-detach listener stops Jzvd
 * playback when the playing item scrolls out of the list.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorVideoViewModel
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.video.adapter.VideoAdapter
import com.milavel.medicine.ui.video.bean.VideoBean

class DoctorVideoFragment : BaseRecyclerFragment<DoctorVideoViewModel, VideoBean>(), VideoAdapter.Callback {

    /**
     * Read through the argument delegate, with an empty-string default; startObserve skips setId
     * when the value is empty.
     */
    private var mId: String by argument("")


    override fun getAdapter(): BaseRecyclerAdapter<VideoBean> {
        // Passes this fragment as the adapter's Callback, so follow taps in a row reach focus.
        return VideoAdapter(context, 2, this)
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        // setId runs before the observer is attached, so the view model has its id before any
        // result comes back.
        if (isInitialized()) {
            if (!TextUtils.isEmpty(mId)) {
                mViewModel?.setId(mId)
            }
            // If is_attention was "1", the result is handled as an unfollow and set to "0". Any
            // other value is handled as a follow and set to "1". onRefreshing then reloads the
            // list.
            mViewModel.videoData.observe(this) { data ->
                if ("1" == data.docInfo.is_attention) {
                    SimpleToast.show("取消关注成功")
                    data.docInfo.is_attention = "0"
                } else {
                    SimpleToast.show("关注成功")
                    data.docInfo.is_attention = "1"
                }
                mViewModel.onRefreshing()
            }
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        getRecyclerView().addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Release the playing video once its item leaves the list, unless it is fullscreen
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd = view.findViewById<Jzvd>(R.id.videoPlayer)
                // Compares the detached item's player sources with the URL of the globally current
                // player. Only the item that is actually playing triggers a release, so detaching
                // other rows leaves playback alone.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }


        })

    }

    override fun onItemClick(model: VideoBean, position: Int) {

        context?.run {
            // The item id goes to SubjectVideoDetailActivity as the "param" extra.
            val id: String = model.id
            val intent = Intent(this, SubjectVideoDetailActivity::class.java)
            intent.putExtra("param", id)
            startActivity(intent)
        }
    }

    override fun focus(video: VideoBean, position: Int) {
        // Returns before the progress dialog is shown, so a logged-out user only gets the login
        // prompt.
        if (!checkLogin()) {
            return
        }

        showProgressDialog()
        mViewModel?.focus(video, position)
    }

    /**
     * Returns AccountHelper.isLogin(). When that is false, it also shows a login toast and opens
     * LoginActivity.
     */
    private fun checkLogin(): Boolean {
        var isLogin = false
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            context?.run {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else {
            isLogin = true
        }
        return isLogin
    }

    override fun providerVMClass(): Class<DoctorVideoViewModel>? {
        return DoctorVideoViewModel::class.java
    }

    companion object {
        /**
         * The id goes through the argument delegate rather than a constructor parameter.
         */
        fun newInstance(id: String): DoctorVideoFragment {
            val fragment = DoctorVideoFragment()
            fragment.mId = id
            return fragment
        }
    }
}
