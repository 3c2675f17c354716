/*
 * Hosts VideoMainFragment under a top bar that has a back button and a search button. The search
 * button opens a search that is already set to videos. Back presses go to the Jzvd player first,
 * and all players are released whenever the activity pauses.
 */
package com.milavel.medicine.ui.video.activity

import android.content.Intent
import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import com.milavel.medicine.ui.video.fragment.VideoMainFragment
import cn.jzvd.Jzvd

class VideoMainActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_video_main
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("视频")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
            // The view id is generated at runtime because nothing else looks this button up.
            addRightImageButton(
                R.mipmap.ic_title_search,
                QMUIViewHelper.generateViewId()
            ).setOnClickListener {
                // The search starts with the video type and an empty keyword.
                startActivity(Intent(this@VideoMainActivity, SearchCommonActivity::class.java).putExtra("param", SearchParam(Type.TYPE_VIDEO, "")))
            }
        }
        // The container id comes from the base module's resources, not this app's R.
        addFragment(com.milavel.base.R.id.fragment_container, VideoMainFragment())
    }

    override fun onBackPressed() {
        // Jzvd returns true when its player handled the back press itself, for example by leaving
        // full screen. In that case the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing every player here stops playback once the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}
