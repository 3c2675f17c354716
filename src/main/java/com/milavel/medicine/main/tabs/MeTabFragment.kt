/*
 * Drives the "me" tab: it shows the signed-in user's avatar, nickname, balance and a menu whose
 * entries depend on the account's role, and each tap on that menu opens another screen. Each time
 * the tab resumes, it asks MeViewModel for user info if the user is logged in, and otherwise
 * resets the header to a logged-out state. The myUserData observer feeds every loaded profile to
 * handlerUi. handlerUi picks the layout by comparing the server's member_type with the role chosen
 * locally in AccountHelper, which tvCut can switch. Scrolling fades the title bar and swaps in a
 * compact avatar and nickname. Sign-related taps go through signTip, whose shop path ends in the
 * signData observer opening WebActivity.
 */
package com.milavel.medicine.main.tabs

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.milavel.medicine.R
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.base.utils.ColorUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.utils.drawableImg
import com.milavel.base.view.TitleBarAbstract
import com.milavel.medicine.PDFActivity
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.main.dialog.TipDialog
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.action.activity.ActionMainActivity
import com.milavel.medicine.ui.doctor.activity.DoctorSignActivity
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderActivity
import com.milavel.medicine.ui.institution.activity.InstitutionBillActivity
import com.milavel.medicine.ui.institution.activity.InstitutionGoodManageActivity
import com.milavel.medicine.ui.institution.activity.InstitutionOrderActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.msg.activity.FocusActivity
import com.milavel.medicine.ui.user.activity.AboutusActivity
import com.milavel.medicine.ui.user.activity.HelpActivity
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.ui.user.activity.MyCollectActivity
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.activity.MyOrderActivity
import com.milavel.medicine.ui.user.activity.MyPublishActivity
import com.milavel.medicine.ui.user.activity.MyRechargeActivity
import com.milavel.medicine.ui.user.activity.MyRecipeActivity
import com.milavel.medicine.ui.user.activity.MySaleActivity
import com.milavel.medicine.ui.user.activity.MyScanActivity
import com.milavel.medicine.ui.user.activity.MyWorkActivity
import com.milavel.medicine.ui.user.activity.PersonalActivity
import com.milavel.medicine.ui.user.activity.SettingActivity
import com.milavel.medicine.ui.user.viewmodel.MeViewModel
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Acts as the one click listener for every view registered in initWidget, and onClick dispatches
 * by view id. A new tappable view needs both a registration there and a branch in onClick.
 */
class MeTabFragment : BaseVMFragment<MeViewModel>(), View.OnClickListener {

    /**
     * Latest vertical scroll offset, clamped to zero or more. It is used only to compute the
     * title-bar fade fraction.
     */
    private var mDistance: Int = 0
    /**
     * Whether the balance shows as a number or as the fixed mask. It starts false, so the balance
     * is masked at first. handlerUi reads it, so the user's choice survives a profile reload.
     */
    private var isShow = false
    /**
     * Filled by handlerUi from data.code, with null stored as "". tvCopy reads it.
     */
    var userCode = ""
    /**
     * Text form of the last loaded balance, kept so the show/hide toggle can reveal it without
     * asking the ViewModel again.
     */
    private var use_money = ""


    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_me
    }

    override fun providerVMClass(): Class<MeViewModel> = MeViewModel::class.java

    /**
     * Every lookup here goes through requireView(), so this must run only after the fragment's
     * view exists.
     */
    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<QMUIObservableScrollView>(R.id.scrollView).addOnScrollChangedListener { scrollView, x, y, oldx, oldy ->
            val heightPixels = TDevice.dipToPx(resources, 180f)
            mDistance = y
            // Overscroll can report a negative offset, and clamping it keeps the fraction from
            // going below zero.
            if (mDistance < 0) {
                mDistance = 0
            }
            var evaluate = mDistance.toFloat() / heightPixels
            if (evaluate >= 1.0f) {
                evaluate = 1.0f
            }
            // After both clamps, setEvaluate always receives a value in 0..1.
            setEvaluate(if (evaluate > 0) evaluate else 0f)
        }
        // Each registration below routes to onClick. tvBalance itself is not registered, so the
        // balance toggle is only reachable through ivBalance.
        requireView().findViewById<TextView>(R.id.tv_medical_records).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.iv_portrait).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_nick).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBalance).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRecharge).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_recharge_into).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.iv_portrait_small).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_nick_small).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_about).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_apply).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mygporder).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_browse_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_focus).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_prescription).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_qa).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_consultant).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCut).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_publish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_workbench).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sign).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after_sale).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_recharge).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCopy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_sign).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_good).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_institution_project).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_bill).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_qa).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_video).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop_article).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
    }

    /**
     * The tab reloads on every resume, so a login, recharge or profile edit made on another screen
     * shows up when the user returns. The logged-in path changes no views here; the result arrives
     * later through the myUserData observer and handlerUi.
     */
    override fun onResume() {
        super.onResume()
        if (AccountHelper.isLogin()) {
            mViewModel.myUserInfo()
        } else {
            // The logged-out state hides the role switch, membership label, recharge icon, doctor
            // entries and shop panel. It shows the ordinary-user section instead.
            requireView().findViewById<TextView>(R.id.tvCut).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMember).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_recharge).visibility = View.GONE
            // Both the large and the compact nickname get the same login prompt. Tapping either
            // one then leads to the login screen through checkLogin.
            requireView().findViewById<TextView>(R.id.tv_nick).text = "点击登录完善信息"
            requireView().findViewById<TextView>(R.id.tv_nick_small).text = "点击登录完善信息"
            requireView().findViewById<ConstraintLayout>(R.id.clUser).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_workbench).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_sign).visibility = View.GONE
            requireView().findViewById<LinearLayoutCompat>(R.id.llShop).visibility = View.GONE
            // Resets both avatars to the bundled default portrait, so a previously loaded photo
            // does not stay visible.
            GlideUtitls.loadPhoto(requireContext(), requireView().findViewById<CircleImageView>(R.id.iv_portrait), R.mipmap.ic_default_portrait, false)
            GlideUtitls.loadPhoto(requireContext(), requireView().findViewById<CircleImageView>(R.id.iv_portrait_small), R.mipmap.ic_default_portrait, false)
        }
    }

    /**
     * 根据滑动距离，逐步给view设置透明度
     */
    private fun setEvaluate(evaluate: Float) {
        // The test is strictly greater than 0.5, so at exactly half the fade distance the compact
        // avatar and nickname are still hidden.
        if (evaluate > 0.5) {
            requireView().findViewById<CircleImageView>(R.id.iv_portrait_small).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_nick_small).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircleImageView>(R.id.iv_portrait_small).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_nick_small).visibility = View.GONE
        }
        // Passes the fraction, together with the transparent and white color resources, to
        // ColorUtil to get the title bar's background. A fraction of 0 is at the transparent end
        // and 1 is at the white end.
        requireView().findViewById<TitleBarAbstract>(R.id.titlebar).setBackgroundColor(ColorUtil.getNewColorByStartEndColor(context, evaluate, R.color.transparent, R.color.white))
    }

    /**
     * Besides returning false, a logged-out check shows a toast and opens SmsLoginActivity.
     * Because of these side effects, it should only be called in response to a user action.
     * Callers skip their navigation when it returns false.
     */
    private fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            context?.startActivity(Intent(context, SmsLoginActivity::class.java))
            return false
        }
        return true
    }

    /**
     * A null view gives a null id, which matches no branch, so the tap is ignored. Several ids
     * share one branch where they lead to the same screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_medical_records -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MedicalRecordsActivity::class.java))
                }
            }

            // The large and compact avatar and nickname all open the same personal-info screen.
            R.id.iv_portrait, R.id.tv_nick, R.id.iv_portrait_small, R.id.tv_nick_small -> {
                if (checkLogin()) {
                    //跳转个人信息
                    context?.startActivity(Intent(context, PersonalActivity::class.java))
                }
            }

            // All three recharge controls open the same recharge screen.
            R.id.iv_recharge, R.id.tvRecharge, R.id.tv_recharge_into -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyRechargeActivity::class.java))
                }
            }

            // The icon and the text both follow isShow. When hidden, the text is always the same
            // four-star mask, whatever the balance's length.
            R.id.ivBalance -> {
                // 切换余额显示/隐藏
                isShow = !isShow
                requireView().findViewById<ImageView>(R.id.ivBalance).setImageResource(if (isShow) R.mipmap.text_show else R.mipmap.text_hide)
                if (isShow) {
                    requireView().findViewById<TextView>(R.id.tvBalance).text = use_money
                } else {
                    requireView().findViewById<TextView>(R.id.tvBalance).text = "****"
                }
            }

            // Settings, help and about open without a login check.
            R.id.tv_setting -> {
                //跳转设置
                context?.startActivity(Intent(context, SettingActivity::class.java))
            }

            R.id.tv_help -> {
                //跳转帮助
                context?.startActivity(Intent(context, HelpActivity::class.java))
            }

            R.id.tv_about -> {
                context?.startActivity(Intent(context, AboutusActivity::class.java))
            }

            R.id.tv_apply -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyApplyActivity::class.java))
                }
            }

            R.id.tv_browse_history -> {
                if (checkLogin()) {
                    // 跳转到个人扫码
                    context?.startActivity(Intent(context, MyScanActivity::class.java))
                }
            }

            R.id.tv_buy -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyOrderActivity::class.java))
                }
            }

            R.id.tv_mygporder -> {
                if (checkLogin()) {
                    mContext?.startActivity(Intent(mContext, GPMyReserveOrderActivity::class.java))
                }
            }

            R.id.tv_focus -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, FocusActivity::class.java))
                }
            }

            R.id.tv_collect -> {
                if (checkLogin()) {
                    //我的收藏
                    context?.startActivity(Intent(context, MyCollectActivity::class.java))
                }
            }

            R.id.tv_workbench -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyWorkActivity::class.java))
                }
            }

            R.id.tv_consultant -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyCounselorActivity::class.java))
                }
            }

            2131297084 -> {
                //活动
                if (checkLogin()) {
                    context?.startActivity(Intent(context, ActionMainActivity::class.java))
                }
            }

            // Switches the locally shown role. It does nothing unless the user is logged in and a
            // profile is cached. Any role other than 1 flips to 1 (ordinary). From 1, it goes back
            // to the server's member_type, or 2 if that is null. For example, a merchant (type 3)
            // viewing as 3 taps and gets the ordinary layout, and tapping again restores 3.
            // handlerUi is then re-run on the cached profile, so the layout changes without a
            // network call.
            R.id.tvCut -> {
                if (!checkLogin() || mViewModel.myUserData.value == null) {
                    return
                }
                if (AccountHelper.getMemberType() != 1) {
                    AccountHelper.setMemberType(1)
                } else {
                    AccountHelper.setMemberType(mViewModel.myUserData.value?.member_type ?: 2)
                }
                mViewModel.myUserData.value?.let { handlerUi(it) }
            }

            R.id.tv_prescription -> {
                //处方管理
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyRecipeActivity::class.java))
                }
            }

            R.id.tvCopy -> {
                if (checkLogin()) {
                    // This copies the user's code that handlerUi stored; before the profile has
                    // loaded, the empty string is copied.
                    TDevice.copyTextToBoard(requireContext(), userCode)
                }

            }

            // These three entries open MyPublishActivity with no extra. The video and article
            // entries below pass a "param" extra.
            R.id.tv_publish, R.id.tv_qa, R.id.tv_shop_qa -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyPublishActivity::class.java))
                }
            }

            // This does nothing until a profile is cached. A sign_status other than 1 shows the
            // signing prompt. A status of 1 opens the contract PDF, whose location comes from
            // StringUtils.getPhoto applied to sign_path.
            R.id.tv_sign, R.id.tv_shop_sign -> {
                //签约
                if (checkLogin()) {
                    val data = mViewModel.myUserData.value
                    if (data != null) {
                        if (data.sign_status != 1) {
                            signTip()
                        } else {
                            val pdfurl = StringUtils.getPhoto(data.sign_path)
                            context?.startActivity(Intent(context, PDFActivity::class.java).putExtra("param", PDFActivity.Params("签约合同", pdfurl)))
                        }
                    }
                }
            }

            R.id.tv_after_sale -> {
                //售后
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MySaleActivity::class.java))
                }
            }

            // This acts only once a profile is cached, and goes through the same sign_status gate
            // as the sign entries. It opens the goods manager for this member_id with mode 1. The
            // institution-project entry below opens the same screen with mode 2.
            R.id.tv_shop_good -> {
                //商品
                val data = mViewModel.myUserData.value
                if (data != null) {
                    if (data?.sign_status != 1) {
                        signTip()
                    } else {
                        context?.startActivity(Intent(context, InstitutionGoodManageActivity::class.java).putExtra("param", InstitutionGoodManageActivity.Params(data.member_id.toString(), 1)))
                    }
                }
            }

            R.id.tv_institution_project -> {
                val data = mViewModel.myUserData.value
                if (data != null) {
                    if (data?.sign_status != 1) {
                        signTip()
                    } else {
                        context?.startActivity(Intent(context, InstitutionGoodManageActivity::class.java).putExtra("param", InstitutionGoodManageActivity.Params(data.member_id.toString(), 2)))
                    }
                }
            }

            // Orders and bills pass member_id as a string extra and have no sign_status gate.
            R.id.tv_shop_order -> {
                //订单
                val data = mViewModel.myUserData.value
                if (data != null) {
                    context?.startActivity(Intent(context, InstitutionOrderActivity::class.java).putExtra("param", data.member_id.toString()))
                }
            }

            R.id.tv_shop_bill -> {
                //财务
                val data = mViewModel.myUserData.value
                if (data != null) {
                    context?.startActivity(Intent(context, InstitutionBillActivity::class.java).putExtra("param", data.member_id.toString()))
                }
            }

            // Video and article open the same publish screen and differ only in the "param" extra,
            // 1 or 2.
            R.id.tv_shop_video -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyPublishActivity::class.java).putExtra("param", 1))
                }
            }

            R.id.tv_shop_article -> {
                if (checkLogin()) {
                    context?.startActivity(Intent(context, MyPublishActivity::class.java).putExtra("param", 2))
                }
            }
        }
    }

    /**
     * Both observers use the fragment as their lifecycle owner, so they stop delivering once the
     * fragment is destroyed.
     */
    override fun startObserve() {
        super.startObserve()
        // Receives the result of institutionSign, which signTip starts. It closes the progress
        // dialog that signTip opened, then shows the returned string in WebActivity, using "" when
        // the result is null.
        mViewModel.signData.observe(this, Observer {
            dismissProgressDialog()
            context?.startActivity(Intent(context, WebActivity::class.java).putExtra("param", WebActivity.Params("签约", it ?: "")))
        })

        // Every profile emission, from onResume's load or any later update, re-renders the whole
        // header and menu.
        mViewModel.myUserData.observe(this, Observer {
            handlerUi(it)
        })
    }

    /**
     * This does nothing without a cached profile. Doctors (member_type 2) and all other roles see
     * different prompt texts. Only a callback value of 1 acts. Non-doctors then show a progress
     * dialog and call institutionSign, and the signData observer finishes that flow. Doctors
     * instead open DoctorSignActivity with their member_id.
     */
    private fun signTip() {
        val data = mViewModel.myUserData.value
        if (data != null) {
            TipDialog(requireContext(),
                    "", if (data.member_type != 2) {
                "为保障双方权益，请先完成在线签约流程。点击去签约，即可解锁店铺管理全功能！"
            } else {
                "根据互联网诊疗规范要求，线上图文会诊、视频会诊，需要上传执业医师资格证书和签约，您是否签约?"
            }, "取消", "去签约", {
                if (it == 1) {
                    if (data.member_type != 2) {
                        //开通店铺
                        showProgressDialog()
                        mViewModel.institutionSign()
                    } else {
                        //认证
                        context?.startActivity(Intent(context, DoctorSignActivity::class.java).putExtra("param", data.member_id.toString()))
                    }
                }
            })
        }
    }

    /**
     * Renders a loaded profile. It is called by the myUserData observer and again by tvCut after a
     * local role switch, so it must set every view that depends on the role rather than rely on
     * earlier state.
     */
    private fun handlerUi(data: User) {
        GlideUtitls.loadPhoto(requireContext(), requireView().findViewById<CircleImageView>(R.id.iv_portrait), data.pic, false)
        GlideUtitls.loadPhoto(requireContext(), requireView().findViewById<CircleImageView>(R.id.iv_portrait_small), data.pic, false)
        requireView().findViewById<TextView>(R.id.tv_nick).text = data.nickname
        requireView().findViewById<TextView>(R.id.tv_nick_small).text = data.nickname
        requireView().findViewById<ConstraintLayout>(R.id.clFirst).visibility = View.VISIBLE
        requireView().findViewById<LinearLayoutCompat>(R.id.llSecond).visibility = View.VISIBLE

        // The balance is cached before the isShow check so a later toggle can reveal this same
        // value.
        use_money = data.use_money.toString()
        userCode = data.code ?: ""
        if (isShow) {
            requireView().findViewById<TextView>(R.id.tvBalance).text = use_money
        } else {
            requireView().findViewById<TextView>(R.id.tvBalance).text = "****"

        }
        //充值
        requireView().findViewById<ImageView>(R.id.iv_recharge).visibility = View.GONE


        // Brings the local role back in line when the server's member_type differs from the stored
        // cut type, overwriting any role switched to with tvCut. A null member_type is stored as
        // 1. If the type is unchanged, a local switch to 1 survives reloads. For example, with a
        // cut type of 3 and a server type of 3, the member type stays at whatever tvCut last set.
        if (data.member_type != AccountHelper.getCutType()) {
            AccountHelper.setCutType(data.member_type ?: 1)
            AccountHelper.setMemberType(data.member_type ?: 1)
        }
        // The role switch appears for every member_type other than 1, including null. When viewing
        // as a role, its label offers the ordinary account. When viewing as ordinary, it names the
        // role: 2 and 3 have their own labels, and any other type gets the institution label.
        if (data.member_type != 1) {
            requireView().findViewById<TextView>(R.id.tvCut).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCut).text = if (AccountHelper.getMemberType() != 1) {
                "普通账户"
            } else {
                when (data.member_type) {
                    2 -> "医生账户"
                    3 -> "商家账户"
                    else -> "机构账户"
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvCut).visibility = View.GONE
        }


        requireView().findViewById<TextView>(R.id.tvMember).visibility = View.VISIBLE
        // There are three layouts. The doctor layout needs both the server type and the local type
        // to be 2. The shop or institution layout needs both to be 3, or both to be 4. Everything
        // else gets the ordinary layout, including any role currently switched to 1. For example,
        // a server type of 4 with a local type of 1 gives the ordinary layout with its card tier.
        if (data.member_type != 2 || AccountHelper.getMemberType() != 2) {
            if ((data.member_type == 3 && AccountHelper.getMemberType() == 3) || (data.member_type == 4 && AccountHelper.getMemberType() == 4)) {
                //机构
                if (data.member_type == 3) {
                    requireView().findViewById<TextView>(R.id.tvMember).text = "商户会员"
                    // The first argument of drawableImg is passed as 4 in every call. Each role
                    // branch sets its own nickname badge here, and the ordinary branch clears it.
                    requireView().findViewById<TextView>(R.id.tv_nick).drawableImg(4, R.mipmap.ic_user_shop)
                    requireView().findViewById<TextView>(R.id.tv_institution_project).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvMember).text = "机构会员"

                    requireView().findViewById<TextView>(R.id.tv_nick).drawableImg(4, R.mipmap.ic_user_institution)
                    requireView().findViewById<TextView>(R.id.tv_institution_project).visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.tv_shop_sign).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_publish).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_consultant).visibility = View.GONE
                //普通用户
                requireView().findViewById<ConstraintLayout>(R.id.clUser).visibility = View.GONE

                requireView().findViewById<LinearLayoutCompat>(R.id.llShop).visibility = View.VISIBLE

                // Shop statistics fall back to "0" when their fields are null.
                requireView().findViewById<TextView>(R.id.tvPrice).text = data.orderMoney ?:"0"
                requireView().findViewById<TextView>(R.id.tvCount).text = "${data.orderNums ?: 0}"
                requireView().findViewById<TextView>(R.id.tvPerson).text = "${data.shopNums ?: 0}"

            } else {
                //普通用户
                requireView().findViewById<ConstraintLayout>(R.id.clUser).visibility = View.VISIBLE
                // Card types 1 to 3 pick a tier label, and any other value, including null, gets
                // the default member label.
                when (data.card_type) {
                    1 -> {
                        //金牌
                        requireView().findViewById<TextView>(R.id.tvMember).text = "金卡会员"
                    }
                    2 -> {
                        //银牌
                        requireView().findViewById<TextView>(R.id.tvMember).text = "银卡会员"
                    }
                    3 -> {
                        //铜牌
                        requireView().findViewById<TextView>(R.id.tvMember).text = "铜卡会员"
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.tvMember).text = "普通会员"
                    }
                }

                requireView().findViewById<TextView>(R.id.tv_medical_records).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_workbench).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_sign).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_shop_sign).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_publish).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.tv_consultant).visibility = View.VISIBLE


                requireView().findViewById<TextView>(R.id.tv_apply).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_mygporder).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_prescription).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_qa).visibility = View.VISIBLE
                // Passing null removes any role badge left on the nickname by an earlier render.
                requireView().findViewById<TextView>(R.id.tv_nick).drawableImg(4, null)

                requireView().findViewById<LinearLayoutCompat>(R.id.llShop).visibility = View.GONE
            }
        } else {
            //医生账号
            requireView().findViewById<TextView>(R.id.tvMember).text = "医生会员"
            // The doctor layout shows the publish, workbench and sign entries. It hides the
            // consultant, records, apply, reservation, prescription and Q&A entries and the shop
            // panel.
            requireView().findViewById<TextView>(R.id.tv_shop_sign).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_publish).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_consultant).visibility = View.GONE

            requireView().findViewById<ConstraintLayout>(R.id.clUser).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_medical_records).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_workbench).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_sign).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tv_apply).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_mygporder).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_prescription).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_qa).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tv_nick).drawableImg(4, R.mipmap.ic_user_doctor)

            requireView().findViewById<LinearLayoutCompat>(R.id.llShop).visibility = View.GONE
        }
    }
}
