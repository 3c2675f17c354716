/*
 * Shows a paged list of videos, either for one label id (built by newInstance) or for a search
 * query (built by show or changed through setQuery). The id and query are kept as fragment
 * arguments and handed to VideoMainViewModel in startObserve, before its LiveData are observed.
 * Adapter callbacks start a follow toggle, which requires login and shows a progress dialog. The
 * videoData observer then flips the local follow flag and refreshes the list. A child-detach
 * listener stops the shared Jzvd player when its row scrolls out of view, unless it is fullscreen.
 */
package com.milavel.medicine.ui.video.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.video.adapter.VideoAdapter
import com.milavel.medicine.ui.video.bean.VideoBean
import com.milavel.medicine.ui.video.viewmodel.VideoMainViewModel

import cn.jzvd.Jzvd
import kotlinx.android.synthetic.main.fragment_base_recycler.*

class VideoListFragment :
    BaseRecyclerFragment<VideoMainViewModel, VideoBean>(),
    VideoAdapter.Callback {

    // Label id stored as a fragment argument; the empty default means no id is passed to the view
    // model.
    private var mId by argument("")

    // Search query stored as a fragment argument; null or empty means the list is not a search and
    // no count text is published.
    private var mQuery: String? by argument(null)

    // Called through the base class; shows a login toast and opens SmsLoginActivity only while the
    // fragment is attached to a context.
    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    override fun initData() {
        super.initData()
    }

    // Updates both the stored query and the view model, so later searchCount messages format with
    // the new query.
    fun setQuery(query: String) {
        mQuery = query
        mViewModel?.setQuery(query)
    }

    override fun startObserve() {
        super.startObserve()
        // Id and query go to the view model before any observers are registered; empty values are
        // skipped.
        if (!TextUtils.isEmpty(mId)) {
            mViewModel?.setId(mId)
        }
        if (!TextUtils.isEmpty(mQuery)) {
            mViewModel?.setQuery(mQuery!!)
        }
        mViewModel?.run {
            searchCount.observe(this@VideoListFragment) {
                // The count text is only sent when a query is set and the host is
                // SearchCommonActivity; the count fills the first %s and the query the second.
                if (!TextUtils.isEmpty(mQuery) && context is SearchCommonActivity) {
                    (context as SearchCommonActivity).setCount(
                        String.format(
                            "共找到%s条与“%s”相关的问答",
                            it,
                            mQuery
                        )
                    )
                }
            }

            // This emission only closes the progress dialog opened in focus(); the follow-state
            // change is handled by videoData.
            focus.observe(this@VideoListFragment) {
                dismissProgressDialog()
            }

            videoData.observe(this@VideoListFragment) {
                //0不关注 ； 1是关注
                if ("1" == it.docInfo.is_attention) {
                    SimpleToast.show("取消关注成功")
                    it.docInfo.is_attention = "0"
                } else {
                    SimpleToast.show("关注成功")
                    it.docInfo.is_attention = "1"
                }
                // Reloads the list so rows show the changed follow state.
                onRefreshing()
            }
        }
    }

    override fun providerVMClass() = VideoMainViewModel::class.java

    companion object {

        fun newInstance(id: String): VideoListFragment {
            return VideoListFragment().also {
                it.mId = id
            }
        }

        fun show(query: String): VideoListFragment {
            return VideoListFragment().also {
                it.mQuery = query
            }
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<VideoBean> {
        // Passes this fragment as the adapter's Callback, so row clicks and follow taps come back
        // to onItemClick and focus.
        return VideoAdapter(context, 2, this)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Only the detach event is handled, to stop playback of a row that has scrolled out of
        // view.
        recyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: Jzvd? = view.findViewById(R.id.video_view)
                // The row's player is matched to the globally playing one by URL, so detaching
                // other rows leaves playback alone.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                    )
                ) {
                    // A fullscreen player is kept running even when its row detaches.
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
    }

    override fun onItemClick(
        model: VideoBean,
        position: Int
    ) {
        context?.let {
            val intent = Intent(it, SubjectVideoDetailActivity::class.java)
            // The detail screen receives the video id under the "param" extra.
            intent.putExtra("param", model.id)
            it.startActivity(intent)
        }
    }

    override fun focus(
        video: VideoBean,
        position: Int
    ) {
        // Without login nothing is requested and no dialog is shown; otherwise the dialog stays
        // until the focus LiveData emits.
        if (!checkLogin()) return
        showProgressDialog()
        mViewModel?.focus(video, position)
    }

    // Returns false and opens LoginActivity when no account is logged in.
    private fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            context?.let {
                it.startActivity(Intent(it, LoginActivity::class.java))
            }
            return false
        }
        return true
    }
}
