/*
 * Shows a product detail screen: getData asks DrugMainViewModel for the detail by mId, and the
 * detailData observer passes each result to handleUI, which fills every section and shows llAll.
 * Add-to-cart and direct-buy requests also go through the view model; their LiveData results,
 * observed in startObserve, update the cart count or open ConfirmOrderActivity. EventBus events,
 * registered in initWidget and unregistered in onDestroy, reload a different id, open the spec
 * dialog, or change the selected quantity. mDetail holds the last loaded detail, and the share and
 * spec dialogs are built from it on demand, so those actions do nothing until a detail has loaded.
 */
package com.milavel.medicine.ui.shop.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.utils.argument
import com.milavel.base.view.banner.Banner
import com.milavel.base.view.banner.BannerNumberView
import com.milavel.medicine.R
import com.milavel.medicine.WebFragment
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthy.activity.HealthyExamShopDetailActivity
import com.milavel.medicine.ui.institution.activity.InstitutionDetailActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.adapter.DrugDetailLabelAdapter
import com.milavel.medicine.ui.shop.bean.AddCartEvent
import com.milavel.medicine.ui.shop.bean.DrugDetail
import com.milavel.medicine.ui.shop.bean.ShopRefreshEvent
import com.milavel.medicine.ui.shop.bean.UpdateCountEvent
import com.milavel.medicine.ui.shop.dialog.ShopParamsDialog
import com.milavel.medicine.ui.shop.dialog.StandardDialog_
import com.milavel.medicine.ui.shop.viewmodel.DrugMainViewModel

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Every call into the host activity is guarded by an is-check against DrugDetailActivity, so under
 * any other host the title-bar fade, bottom bar, cart count and comment hooks are skipped.
 */
class DrugDetailFragment : BaseVMFragment<DrugMainViewModel>(), View.OnClickListener,
    Callback {

    /**
     * Read through the argument delegate, then overwritten by handleUI with the loaded detail's id
     * and by onRefresh, so later cart and buy requests use the latest id.
     */
    private var mId: String by argument()
    /**
     * Quantity sent by addCart and directBuy and shown in tv_selection; starts at 1 and changes
     * only through UpdateCountEvent.
     */
    private var mCount: Int = 1
    /**
     * Empty unless given to newInstance; the buyData observer copies it into confirm.intoType
     * unless it equals "newGood".
     */
    private var mType: String by argument("")

    /**
     * Built on the first tv_selection click or AddCartEvent once mDetail exists, then reused;
     * handleUI pushes each new detail into it through setData instead of rebuilding it.
     */
    private var mStardDialog: StandardDialog_? = null
    private var mShareDialog: ShareDialog? = null
    /**
     * Null until the first detailData result; share, tv_param, tv_selection and AddCartEvent do
     * nothing while it is null.
     */
    private var mDetail: DrugDetail? = null

    /**
     * 分享
     */
    fun share() {
        val detail = mDetail ?: return
        // The dialog is built once per loaded detail; handleUI drops it when a new detail arrives.
        if (mShareDialog == null) {
            var title = detail.name
            var content = detail.introduce
            val url = detail.shareUrl
            // split always yields at least one element, so for "a.jpg|b.jpg" the first picture is
            // shared and for an empty pic the single empty entry is passed to getPhoto.
            val imgUrls = detail.pic.split("|")
            if (TextUtils.isEmpty(title)) {
                title = "示例健康"
            }
            if (TextUtils.isEmpty(content)) {
                content = "示例健康"
            }
            // When the share URL is empty the toast shows and mShareDialog stays null, so the next
            // call tries to build it again and show at the end does nothing.
            if (imgUrls.isNotEmpty() && url.isNotEmpty()) {
                mShareDialog = ShareDialog(
                    requireActivity(),
                    "123",
                    null,
                    false
                ).title(title)
                    .content(content)
                    .imageUrl(StringUtils.getPhoto(imgUrls[0]))
                    .url(url)
                    .with()
            } else {
                SimpleToast.show("分享参数不全！")
            }
        }
        mShareDialog?.show()
    }

    /**
     * A share dialog still open when the fragment resumes is closed and its progress hidden; the
     * instance is kept and reused by the next share call.
     */
    override fun onResume() {
        super.onResume()
        mShareDialog?.apply {
            hideProgressDialog()
            dismiss()
        }
    }

    //添加购物车
    override fun addCart() {
        // The progress dialog is dismissed by the addCart observer; the third argument joins the
        // stored share id and share uid with "-".
        showProgressDialog()
        getMViewModel()?.addCart(
            mId,
            mCount.toString(),
            SharedPreferencesHelper.getShareId(requireContext()) + "-" + SharedPreferencesHelper.getShareUId(
                requireContext()
            )
        )
    }

    //立即购买
    override fun directBuy() {
        // The form carries the current mId and mCount; the buyData observer later stamps the same
        // id and type "2" on the response.
        var builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", "2")
            .addFormDataPart("typeId", mId)
            .addFormDataPart("num", mCount.toString())
        showProgressDialog()
        getMViewModel()?.directBuy(builder.build())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clShop -> {
                var param = mDetail?.medical_shop ?: return
                // With flag "1" the shop id is sent with "|newGood" appended, for example id 15
                // becomes "15|newGood"; otherwise the whole medical_shop object is passed as
                // "param".
                if (mDetail?.flag == "1") {//机构数据

                    getMContext()?.apply {
                        var healthyId = "${param.id}|newGood"
                        var intent = Intent(this, InstitutionDetailActivity::class.java)
                        intent.putExtra("hospitalId", healthyId)
                        startActivity(intent)
                    }
                } else {

                    getMContext()?.apply {
                        var intent = Intent(this, HealthyExamShopDetailActivity::class.java)
                        intent.putExtra("param", param)
                        startActivity(intent)
                    }
                }
            }
            R.id.tv_comment_good -> {
                if (context is DrugDetailActivity) {
                    var context = context as DrugDetailActivity
                    context.intoComment()
                }
            }
            R.id.tv_param -> {
                if (null == mDetail) {
                    return
                }
                var param = mDetail?.goodsProperty
                // The dialog opens only when the detail has at least one property.
                if (!param.isNullOrEmpty()) {
                    ShopParamsDialog(requireContext(), param).show()
                }
            }
            R.id.tv_selection -> {
                // Same lazy build as the AddCartEvent handler, but always shown with type 1.
                if (mStardDialog != null) {
                    mStardDialog?.show(1)
                } else if (mDetail != null) {
                    mStardDialog = StandardDialog_(requireContext(), mDetail!!, this)
                    mStardDialog?.show(1)
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        getMViewModel()?.apply {
            //商品详情
            detailData.observe(this@DrugDetailFragment) { detail ->
                dismissProgressDialog()
                // Each result re-renders the whole screen and replaces mDetail.
                handleUI(detail)
            }
            //加入购物车
            addCart.observe(this@DrugDetailFragment) { param ->
                dismissProgressDialog()
                SimpleToast.show("添加成功！")

                // After a successful add the spec dialog closes and the cart count from the
                // response is stored on mDetail and forwarded to the activity's updateCount.
                mStardDialog?.dismiss()
                mDetail?.apply {
                    cartNum = param.num
                    if (context is DrugDetailActivity) {
                        (context as DrugDetailActivity).updateCount(cartNum)
                    }
                }
            }
            //立即购买
            buyData.observe(this@DrugDetailFragment) { confirm ->
                dismissProgressDialog()
                confirm.id = mId
                confirm.type = "2"
                // For example, mType "" sets intoType to "", while "newGood" leaves intoType as
                // the response gave it.
                if (mType != "newGood") {
                    confirm.intoType = mType
                }

                getContext()?.apply {
                    var intent = Intent(this, ConfirmOrderActivity::class.java)
                    intent.putExtra("param", confirm)
                    startActivity(intent)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The detail request starts as soon as the fragment initializes its data.
        getData()
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Registered here and unregistered in onDestroy, so the three @Subscribe handlers below
        // receive events for that whole span.
        EventBus.getDefault().register(this)
        // The title bar starts at evaluate 0 before any scroll happens.
        setEvaluate(0f)
        // The scroll listener is attached only on API 23 and above; below that the title bar keeps
        // the initial value 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    //滚动距离 0 - 240dp 映射为标题栏渐变比例 0 - 1
                    val maxHeight = TDevice.dipToPx(resources, 240f)
                    // Scroll is clamped to 0..maxHeight and divided by it; with maxHeight 720px,
                    // scrollY 360 gives 0.5 and scrollY 1000 is clamped to 720, giving 1.
                    mDistance = scrollY.coerceAtMost(maxHeight)
                    if (mDistance < 0) mDistance = 0
                    var evaluate = mDistance.toFloat() / maxHeight
                    if (evaluate >= 1f) evaluate = 1f
                    setEvaluate(if (evaluate <= 0f) 0f else evaluate)
                })
        }
        requireView().findViewById<TextView>(R.id.tv_comment_good).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_selection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_param).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clShop).setOnClickListener(this)

        // Created here before any detail loads, because handleUI uses adapterLabel!! when it fills
        // the label list.
        adapterLabel = DrugDetailLabelAdapter(requireContext(), 0)
        requireView().findViewById<RecyclerView>(R.id.recyclerLabel).adapter = adapterLabel
    }

    /**
     * Last clamped scroll offset; used only inside the scroll listener.
     */
    private var mDistance: Int = 0
    /**
     * Called from initData and onRefresh; the detailData observer dismisses the progress dialog.
     */
    fun getData() {
        showProgressDialog()
        getMViewModel()?.getDetail(mId)
    }

    /**
     * Order matters: the price block near the end sets clSelect's visibility again, so for
     * is_recipe "3" with price "12.00" clSelect is hidden by the is_recipe check and then shown
     * again by the price check.
     */
    @SuppressLint("SetTextI18n")
    private fun handleUI(detail: DrugDetail) {
        //商品下架
        if (null == detail) {
            SimpleToast.show("该商品已不存在")
            activity?.finish()
            return
        }
        mDetail = detail
        // Clearing the cached share dialog makes the next share call build one from this detail.
        mShareDialog = null

        // Adopting the response id makes later cart and buy requests use it.
        mId = detail.id
        mStardDialog?.setData(detail)

        //banner
        val banners = detail.pic.split("|")
        // banner 轮播图
        if (banners.isNotEmpty()) {
            val bannerList = arrayListOf<Banner>()
            requireView().findViewById<BannerNumberView>(R.id.banner).setRatio(1f)
            banners.forEach {
                bannerList.add(Banner(StringUtils.getPhoto(it)))
            }
            requireView().findViewById<BannerNumberView>(R.id.banner).initData(bannerList)
        }

        //title
        requireView().findViewById<TextView>(R.id.tv_title).text = detail.name
        //subTitle
        requireView().findViewById<TextView>(R.id.tv_sub_title).text = detail.introduce
        //规格
        requireView().findViewById<TextView>(R.id.tv_selection).text =
            String.format(
                "%s，%d件",
                detail.attribute_value.replace("|", " "),
                mCount
            )

        //标签列表
        requireView().findViewById<ConstraintLayout>(R.id.clSelect).visibility =
            if (detail.is_recipe == "3" || detail.is_recipe == "4") View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayoutCompat>(R.id.llParam).visibility =
            if (detail.is_recipe == "1" || detail.is_recipe == "4") View.GONE else View.VISIBLE

        //评论列表
        detail.commentList.run {
            if (isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.clComment)?.visibility =
                    View.VISIBLE
                //默认显示一个
                val comment = get(0)
                if (null != comment) {
                    // Anonymous comments load an empty photo URL and show a fixed nickname instead
                    // of the user's.
                    if ("1" == comment.is_anonymous) {
                        GlideUtitls.loadPhoto(
                            requireContext(),
                            requireView().findViewById(R.id.iv_portrait),
                            "",
                            false
                        )
                        //昵称  是否匿名(1匿名)
                        requireView().findViewById<TextView>(R.id.tv_nick)
                            .text = "匿名用户"
                    } else {
                        GlideUtitls.loadPhoto(
                            requireContext(),
                            requireView().findViewById(R.id.iv_portrait),
                            comment.user_pic,
                            false
                        )
                        //昵称
                        requireView().findViewById<TextView>(R.id.tv_nick).text =
                            comment.user_name
                    }
                    //评论内容
                    requireView().findViewById<TextView>(R.id.tv_comment_content).text =
                        comment.content
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.clComment)?.visibility =
                    View.GONE
            }
        }

        // The label list appears only for is_recipe "1" with properties, whose entries are
        // appended to adapterLabel.
        if (detail.is_recipe == "1" && detail.goodsProperty.isNotEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.llLabel).visibility = View.VISIBLE
            adapterLabel!!.addAll(detail.goodsProperty)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.llLabel).visibility = View.GONE
        }

        // is_recipe "1" checks details and other values check detailUrl, but either way the web
        // fragment is given detailUrl.
        if (((detail.is_recipe == "1") && detail.details.isNotEmpty()) || ((detail.is_recipe != "1") && detail.detailUrl.isNotEmpty())) {
            try {
                var fragment = WebFragment.newInstance(detail.detailUrl) {

                }
                // commitAllowingStateLoss lets this commit proceed even if the fragment's state
                // has already been saved.
                childFragmentManager
                    .beginTransaction()
                    .add(com.milavel.base.R.id.fragment_container, fragment)
                    .commitAllowingStateLoss()
                requireView().findViewById<FrameLayout>(R.id.fragment_container).visibility =
                    View.VISIBLE
            } catch (e: Exception) {
            }
        } else {
            // With no detail content only the tv_detail header is hidden.
            requireView().findViewById<TextView>(R.id.tv_detail).visibility = View.GONE
        }
        // Passes the collection flag, cart count and is_recipe to the activity's bottom bar; only
        // the exact string "0.00" switches it to consult mode, so "0" or "0.0" do not.
        if (context is DrugDetailActivity) {
            var activity = context as DrugDetailActivity
            //是否收藏(1否 2是)  购物车数量
            activity.handleBottom(detail.isCollection, detail.cartNum, detail.is_recipe)
            if ("0.00" == detail.price) {
                activity.setConsult()
            }
        }
        // The same exact "0.00" match hides both price labels and the selection row.
        if ("0.00" == detail.price) {
            requireView().findViewById<TextView>(R.id.tv_real)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_original)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clSelect)?.visibility = View.GONE
        } else {

            requireView().findViewById<TextView>(R.id.tv_real)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_original)?.visibility = View.VISIBLE
            SpannableStringBuilder("¥")
                .append(detail.price)
                .apply {
                    // Only index 0..1, the "¥" sign, gets the 15sp size, for example in "¥12.50".
                    setSpan(
                        AbsoluteSizeSpan(TDevice.spToPx(context?.resources, 15f)),
                        0,
                        1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                }.apply {
                    requireView().findViewById<TextView>(R.id.tv_real).text = this
                }
            //原价
            TDevice.addLine(requireView().findViewById<TextView>(R.id.tv_original))
            requireView().findViewById<TextView>(R.id.tv_original).text =
                String.format("¥%s", detail.original_price)
            requireView().findViewById<ConstraintLayout>(R.id.clSelect)?.visibility = View.VISIBLE
        }

        //用药机构
        if (detail.hospital_list == null || detail.goods_type_pid != "92") {
            requireView().findViewById<ConstraintLayout>(R.id.clUseShop)?.visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clUseShop)?.visibility = View.VISIBLE
            //机构logo
            GlideUtitls.loadPhoto(
                requireContext(),
                requireView().findViewById(R.id.ivUsePhoto),
                detail.hospital_list!!.door_photos,
                false
            )
            requireView().findViewById<TextView>(R.id.tvUseName).text =
                detail.hospital_list!!.abbreviation

            requireView().findViewById<TextView>(R.id.tvUsePerson).text =
                "联系人：" + detail.hospital_list!!.linkman

            requireView().findViewById<TextView>(R.id.tvUseMobile).text =
                "联系电话：" + detail.hospital_list!!.phone

            requireView().findViewById<TextView>(R.id.tvUseAddress).text =
                "地址：" + detail.hospital_list!!.hospital_address
            requireView().findViewById<TextView>(R.id.tvUseHint).text =
                detail.hospital_list!!.message
        }


        //店铺信息
        if (detail.medical_shop == null || (detail.is_recipe != "3" && detail.flag != "1")) {
            requireView().findViewById<ConstraintLayout>(R.id.clShop).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clShop).visibility = View.VISIBLE
            var shop = detail.medical_shop!!
            var shopIcon = shop.medical_pic.split("|")
            // The first "|"-separated picture is used as the logo.
            if (shopIcon.isNotEmpty()) {
                GlideUtitls.loadPhoto(
                    requireContext(),
                    requireView().findViewById(R.id.ivShopLogo),
                    shopIcon[0],
                    false
                )
            }
            requireView().findViewById<TextView>(R.id.tvShopName).text = shop.medical_name

            // Shops with flag "1" hide the product count.
            if (detail.flag == "1") {
                requireView().findViewById<TextView>(R.id.tvShopNum)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvShopNum).text =
                    "共" + shop.medical_num + "个产品"
            }
        }
        // The content container becomes visible only after every section has been filled.
        requireView().findViewById<LinearLayout>(R.id.llAll).visibility = View.VISIBLE
    }

    /**
     * Forwards the fade ratio only when hosted by DrugDetailActivity.
     */
    private fun setEvaluate(evaluate: Float) {
        if (context is DrugDetailActivity) {
            var context = this.context as DrugDetailActivity
            context.handleTitleBarColorEvaluate(evaluate)
        }
    }

    /**
     * Set in initWidget; handleUI appends the property list to it when is_recipe is "1".
     */
    var adapterLabel: BaseRecyclerAdapter<DrugDetail.Property>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_drug_detail_
    }

    override fun providerVMClass(): Class<DrugMainViewModel> {
        return DrugMainViewModel::class.java
    }

    companion object {

        /**
         * The values are kept in the fragment's arguments, so a fragment recreated by the system
         * keeps them.
         */
        fun newInstance(id: String, type: String): DrugDetailFragment {
            val fragment = DrugDetailFragment()
            fragment.mId = id
            fragment.mType = type
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onRefresh(event: ShopRefreshEvent) {
        // Switches to the event's id and reloads; mCount is kept.
        mId = event.id
        getData()
    }

    @Subscribe
    fun addCart(event: AddCartEvent) {

        if (mStardDialog != null) {
            // Same lazy build as the tv_selection click, but shown with the event's type.
            mStardDialog?.show(event.type)
        } else if (mDetail != null) {
            mStardDialog = StandardDialog_(requireContext(), mDetail!!, this)
            mStardDialog?.show(event.type)
        }
    }

    @Subscribe
    fun updateCount(event: UpdateCountEvent) {
        // Only the count and the tv_selection text change here; the next addCart or directBuy
        // sends the new count.
        mCount = event.count
        requireView().findViewById<TextView>(R.id.tv_selection).text =
            String.format(
                "%s，%d件",
                mDetail?.attribute_value?.replace("|", " "),
                mCount
            )
    }
}
