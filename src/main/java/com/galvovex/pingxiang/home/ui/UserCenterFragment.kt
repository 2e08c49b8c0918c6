/*
 * Builds and runs the user-center screen: a list whose header shows either login entry points or
 * the signed-in account's name, avatar, score and remuneration, a paged grid of top tabs, a
 * horizontal strip of shortcut items, and a menu of entries below. Every tab and menu entry comes
 * from app config strings of the form name,type,flag,order. loadTopTabs parses, sorts and filters
 * them into lists that olderVersionSwitch and the list adapter display, and the click handlers
 * dispatch on the tab name. Third-party login runs from onClick through authorize to the ShareSDK
 * callbacks, then startThirdLogin hands the profile to UserCenterPresenter, whose result returns
 * in loginComplete. EventBus events, many of them sticky, keep the header in step with the
 * session. initViewsAndEvents must run loadTopTabs before olderVersionSwitch, which builds the
 * views that setupTabs and the event handlers dereference.
 */
package com.galvovex.pingxiang.home.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galvovex.common.util.ImageUtils
import com.galvovex.common.util.LogUtils
import com.galvovex.pingxiang.R
import com.galvovex.pingxiang.ReaderApplication
import com.galvovex.pingxiang.activites.ui.MyActivitesContainerActivity
import com.galvovex.pingxiang.api.ApiConfig
import com.galvovex.pingxiang.audio.download.DownloadActivity
import com.galvovex.pingxiang.baoliao.ui.BaoLiaoActivity
import com.galvovex.pingxiang.base.BaseActivity
import com.galvovex.pingxiang.base.BaseFragment
import com.galvovex.pingxiang.base.PermissionActivity
import com.galvovex.pingxiang.bean.ConfigBean.UserCenterSettingBean.HorizontalTabItemBean
import com.galvovex.pingxiang.bean.NewColumn
import com.galvovex.pingxiang.common.MapUtils
import com.galvovex.pingxiang.common.MessageEvent
import com.galvovex.pingxiang.common.MessageEvent.LoginStateEvent
import com.galvovex.pingxiang.common.event.OlderVersionEvent
import com.galvovex.pingxiang.common.event.SubLogoutEvent
import com.galvovex.pingxiang.common.event.SubRecLoginEvent
import com.galvovex.pingxiang.common.MessageEvent.UpdateUserInfoEvent
import com.galvovex.pingxiang.common.MessageEvent.UpdateUserPicEvent
import com.galvovex.pingxiang.common.event.UserScoreEvent
import com.galvovex.pingxiang.common.NavigationUtils
import com.galvovex.pingxiang.common.UrlUtils
import com.galvovex.pingxiang.common.UserTaskManager
import com.galvovex.pingxiang.common.reminder.UploadReminder
import com.galvovex.pingxiang.core.AccessChecker
import com.galvovex.pingxiang.core.UserSession
import com.galvovex.pingxiang.core.security.SignUtils
import com.galvovex.pingxiang.creation.views.CreationUserActivity
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback
import com.galvovex.pingxiang.digital.epaper.EpaperOpener
import com.galvovex.pingxiang.digital.util.DoubleClickGuard
import com.galvovex.pingxiang.home.ui.adapter.TopTabGridAdapter
import com.galvovex.pingxiang.home.ui.adapter.UserCenterMenuAdapter
import com.galvovex.pingxiang.home.ui.adapter.UserHorizontalAdapter
import com.galvovex.pingxiang.home.ui.service.HomeServiceWebViewActivity
import com.galvovex.pingxiang.jifenMall.CreditActivity
import com.galvovex.pingxiang.login.LoginNavigator
import com.galvovex.pingxiang.memberCenter.beans.Account
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo
import com.galvovex.pingxiang.memberCenter.ui.AboutActivity
import com.galvovex.pingxiang.memberCenter.ui.MyMemberCenterActivity
import com.galvovex.pingxiang.memberCenter.ui.SettingActivity
import com.galvovex.pingxiang.political.ui.MyPoliticalListActivity
import com.galvovex.pingxiang.push.PushHistoryListActivity
import com.galvovex.pingxiang.search.ui.SearchNewsActivity
import com.galvovex.pingxiang.socialHub.AccountBindHelper
import com.galvovex.pingxiang.socialHub.MySocialActivity
import com.galvovex.pingxiang.socialHub.presenter.SocialModulePresenter
import com.galvovex.pingxiang.systemMsg.SystemMsgActivity
import com.galvovex.pingxiang.topicPlus.ui.MyTopicPlusHomeActivity
import com.galvovex.pingxiang.usercenter.presenter.LoginInfoHolder
import com.galvovex.pingxiang.usercenter.presenter.UserCenterPresenter
import com.galvovex.pingxiang.usercenter.view.UserCenterView
import com.galvovex.pingxiang.util.AppUtils
import com.galvovex.pingxiang.util.DensityUtils
import com.galvovex.pingxiang.util.DrawableUtils
import com.galvovex.pingxiang.util.LocationUtils
import com.galvovex.pingxiang.util.StringUtils
import com.galvovex.pingxiang.welcome.presenter.EventReporter
import com.galvovex.pingxiang.widget.CustomRoundView
import com.galvovex.pingxiang.widget.WaveView
import com.galvovex.pingxiang.widget.materialdialogs.MaterialDialog
import com.galvovex.pingxiang.widget.shadowLayout.ShadowLayout
import com.google.gson.Gson
import com.hjq.toast.ToastUtils

import java.security.GeneralSecurityException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment for the user center. It is the click listener for the phone and social login icons, the
 * UserCenterView that UserCenterPresenter reports login results to, and the ShareSDK
 * PlatformActionListener that receives authorization results. Most view fields are nullable and
 * are filled by olderVersionSwitch, so methods that use them with !! assume the header has already
 * been built.
 */
class UserCenterFragment : BaseFragment(), View.OnClickListener, UserCenterView, PlatformActionListener {

    /**
     * Tab names shared by every instance of the fragment. The init block gives them defaults as
     * soon as the class loads, so the lateinit fields are always set before any read. loadTopTabs
     * overwrites messageTabName and commentTabName from config. The last two name the fixed
     * agreement and privacy menu entries, which onLeftMenuItemClick matches by name.
     */
    companion object {
        lateinit var messageTabName: String
        lateinit var commentTabName: String
        lateinit var userAgreementTabName: String
        lateinit var privacyPolicyTabName: String

        init {
            messageTabName = "消息"
            commentTabName = "评论"
            userAgreementTabName = "用户协议"
            privacyPolicyTabName = "隐私政策"
        }
    }

    private var auditingHeadIcon: View? = null
    /**
     * Header view that shows the score. It stays null until olderVersionSwitch assigns it, and
     * onHorizontalItemClick triggers it with performClick so that onCreditClick is reused.
     */
    var creditView: TextView? = null
        private set
    private var remunerationView: TextView? = null
    private var headImageView: ImageView? = null
    private var shadowImageView: ImageView? = null
    private var shadowTextView: TextView? = null
    private var nameRightTagView: ImageView? = null
    private var facebookLoginIcon: ImageView? = null
    private var userDetailsView: TextView? = null
    /**
     * Read from the fragment arguments. When true, olderVersionSwitch pushes the top tab card down
     * by a 35dp top margin.
     */
    private var isFromLeft = false
    private var homeTabAdapter: UserCenterMenuAdapter? = null
    private var topPagerAdapter: UserCenterPagerAdapter? = null
    /**
     * Chooses between two header layouts. Several views (auditingHeadIcon, userDetailsView and the
     * login label texts) are looked up only when this is false, so every use of them is guarded by
     * this flag or by a safe call.
     */
    private var isSyrbApp = false
    /**
     * Last interaction data received in a UserScoreEvent. It is handed to the menu and grid
     * adapters and passed as an extra to MyInteractionActivity; the logged-out branch of
     * updateAccountUi clears it.
     */
    var interactionEntity: AccountBaseInfo.InteractionEntity? = null
        private set
    private var hasCreditLoaded: Boolean = false
    /**
     * Header currently attached to the menu list. olderVersionSwitch removes it before inflating a
     * replacement, so the list never holds two headers.
     */
    private var headerView: View? = null
    private var loadingDialog: MaterialDialog? = null
    private var userPresenter: UserCenterPresenter? = null
    /**
     * While true, dismissAuthorizingDialog leaves the dialog on screen. loginComplete sets it back
     * to false on every outcome.
     */
    private var isLoginPending = false //是否处于登录过程中
    /**
     * One busy flag per platform, set by authorize. While the matching flag is set, onClick shows
     * a waiting toast instead of starting a second authorization. onCancel, onError, loginout and
     * a failed loginComplete clear all four.
     */
    var isQqAuthorizing = false
    var isSinaAuthorizing = false
    var isWechatAuthorizing = false
    var isFacebookAuthorizing = false
    /**
     * Gate for onComplete: ShareSDK results are acted on only while this is true. authorize sets
     * it; onCancel, onError, loginout and onDestroy clear it.
     */
    private var isAuthorizing = false
    /**
     * Created only in loginComplete, and only when the config forces event reporting.
     */
    private var statsPresenter: EventReporter? = null
    private var loginLayout: LinearLayout? = null
    private var phoneText: TextView? = null
    private var qqText: TextView? = null
    private var wechatText: TextView? = null
    private var sinaText: TextView? = null
    private var facebookText: TextView? = null
    private var newLoginLayout: LinearLayout? = null
    private var noLoginLayout: LinearLayout? = null
    var nameView: TextView? = null
        private set

    private val TAG = "HomeUserCenterFragmentK"
    /**
     * Codes carried in the MessageEvent posts made during third-party login: logging in,
     * authorization cancelled, authorization error and authorization complete.
     */
    private val loggingInMsgCode = 2 //正在登陆
    private val authCancelMsgCode = 3 //授权取消
    private val authErrorMsgCode = 4 //授权错误
    private val authCompleteMsgCode = 5 //授权完成，开始登陆

    /**
     * Every parsed menu entry, in config order. homeTabBeanList holds the visible ones after
     * sorting; it is the list the menu adapter shows and the one onLeftMenuItemClick indexes.
     */
    private var leftMenuItems = ArrayList<HomeTabBean>()
    var homeTabBeanList = ArrayList<HomeTabBean>()
        private set
    /**
     * Horizontal items that passed the order check. sortedHorizontalItems holds them sorted and is
     * the list the strip adapter receives.
     */
    private var horizontalItems = ArrayList<HorizontalTabItemBean>()
    var sortedHorizontalItems = ArrayList<HorizontalTabItemBean>()
        private set
    /**
     * Every parsed top tab. homeTopTabBeanList holds the visible ones after sorting, and both the
     * pager grids and onTopTabItemClick index into it.
     */
    private var topTabItems = ArrayList<HomeTabBean>()
    var homeTopTabBeanList = ArrayList<HomeTabBean>()
        private set
    private var platformName = ""
    /**
     * Unit shown after the remuneration count. While showRemuneration is true, each UserScoreEvent
     * replaces the default with its own value.
     */
    private var rewardUnit = "金币"
    /**
     * Target URL of the remuneration view. It stays empty until a UserScoreEvent supplies it, and
     * while it is empty onRemunerationClick opens nothing.
     */
    var rewardUrl = ""
        private set
    /**
     * Read from FenceSetting.open_remuneration in olderVersionSwitch. It controls both the view's
     * visibility and whether a UserScoreEvent updates the view's text.
     */
    private var showRemuneration = true
    /**
     * Set by startThirdLogin to the type code sent to the server. loginComplete reads it to name
     * the platform in the login report.
     */
    private var loginType = "" //登录平台类型 1为新浪微博 2为QQ 3为微信
    /**
     * Number of top tabs per pager page. It is used to work out the page count and the list offset
     * of a tapped grid cell.
     */
    var pageSize = 10
        private set
    /**
     * Columns per page grid; with pageSize at 10, a full page shows two rows of five.
     */
    private var gridColumns = 5
    /**
     * Default names for the top tabs. loadTopTabs replaces each one with the first field of its
     * config entry. onTopTabItemClick picks its branch by comparing the tapped tab's name with
     * these values, so the first branch whose name matches wins.
     */
    var collectTabName = "收藏"
        private set
    var tougaoTabName = "投稿"
        private set
    var activityTabName = "活动"
        private set
    var topicTabName = "话题"
        private set
    var questionTabName = "问答"
        private set
    var govQuestionTabName = "问政"
        private set
    var pushTabName = "推送"
        private set
    var circleTabName = "圈子"
        private set
    var downloadTabName = "下载"
        private set
    var creationTabName = "创作中心"
        private set
    /**
     * URL of the avatar last loaded into headImageView. Glide is told to skip both its memory and
     * disk cache, so every load fetches again; comparing against this value avoids reloading an
     * unchanged avatar. Setting it to an empty string forces the next update to load.
     */
    private var lastFaceUrl = ""
    /**
     * One GridView and one TopTabGridAdapter per pager page, added in step. Both lists are cleared
     * and rebuilt each time olderVersionSwitch rebuilds the header.
     */
    private val gridViews: MutableList<GridView> = ArrayList()
    private val topTabGridAdapters: MutableList<TopTabGridAdapter> = ArrayList()
    /**
     * Nicknames longer than this are cut: a 9-character name shows its first 6 characters followed
     * by three dots, while a 6-character name is shown whole.
     */
    private var maxNameLength = 6

    /**
     * Click handler for the phone, QQ, WeChat, Weibo and Facebook icons in the header, all behind
     * DoubleClickGuard. The phone icon sends a logged-in user with uType above 0 and a blank
     * mobile to the bind-phone flow when config requires a phone. Any other logged-in user goes to
     * phone management, and a logged-out user goes to the login screen. Each social icon needs the
     * cached privacy consent before authorization can start.
     */
    override fun onClick(v: View?) {
        if (!DoubleClickGuard.isFastClick()) {
            when (v?.id) {
                R.id.user_header_phone_iv -> {
                    if (UserSession.isLogin) {
                        if (this.account != null && this.account.uType > 0 && StringUtils.isBlank(this.account.mobile) && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone) {
                            val pBundle = Bundle()
                            pBundle.putBoolean("isBingPhone", true)
                            pBundle.putBoolean("isChangePhone", false)
                            LoginNavigator(mActivity, mContext, pBundle, true)
                        } else {
                            AccountBindHelper().openPhoneManage(mContext)
                        }
                    } else {
                        val bundle = Bundle()
                        bundle.putBoolean("isNewLogin", true)
                        LoginNavigator(activity, context, bundle)
                    }
                }
                R.id.user_header_qq_iv -> {
                    //QQ
                    val isAgree = mCache.getAsString("cache_private_where_or_not_approve")
                    // Consent counts only when the cached value is exactly "true". Null, blank or
                    // any other value takes the privacy-dialog branch below.
                    if (!StringUtils.isBlank(isAgree) && isAgree.equals("true")) {
                        // The installation check comes first, so a missing QQ client ends the
                        // click with a toast before any dialog opens or any flag changes.
                        if (!AppUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                            ToastUtils.show(mContext.getString(R.string.open_error_not_install_qq))
                            return
                        }
                        // Writes the consent back to the cache and mirrors it into the application
                        // flag that other screens read.
                        mCache.put("cache_private_where_or_not_approve", "true")
                        readApp.isAgreePrivacy = true
                        // The authorizing dialog is shown on every accepted tap. When
                        // isQqAuthorizing is already set, only the waiting toast follows and no
                        // second authorize call is made.
                        showAuthorizingDialog(resources.getString(R.string.login_shouquanzhong))
                        if (isQqAuthorizing) {
                            ToastUtils.show(resources.getString(R.string.login_waiting))
                        } else {
                            authorize(QZone(), "isAuthorizeQQ")
                        }
                    } else {
                        // Without consent, the cache and the application flag are set to false and
                        // the privacy dialog opens. Agreeing only initialises the SDKs and checks
                        // the phone-state permission; the login does not resume, so the user has
                        // to tap the icon again.
                        mCache.put("cache_private_where_or_not_approve", "false")
                        readApp.isAgreePrivacy = false
                        val baseActivity = mActivity as BaseActivity
                        baseActivity.showPrivacyDialog()
                        baseActivity.setmOnPrivacyClickListener { privateWhereOrNotApprove ->
                            baseActivity.materialPrivacyDialog = null
                            if (privateWhereOrNotApprove) {
                                baseActivity.initSDKMethod()
                                baseActivity.checkReadPhoneStatusPermissions()
                            }
                        }
                    }
                }
                R.id.user_header_wechat_iv -> {
                    //微信
                    val isAgree = mCache.getAsString("cache_private_where_or_not_approve")
                    if (!StringUtils.isBlank(isAgree) && isAgree.equals("true")) {
                        //检测手机是否安装微信
                        if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                            ToastUtils.show(mContext.getString(R.string.open_error_not_install_wechat))
                            return
                        }
                        mCache.put("cache_private_where_or_not_approve", "true")
                        readApp.isAgreePrivacy = true
                        showAuthorizingDialog(resources.getString(R.string.login_shouquanzhong))
                        if (isWechatAuthorizing) {
                            ToastUtils.show(resources.getString(R.string.login_waiting))
                        } else {
                            // WeChat is looked up from ShareSDK by name rather than constructed.
                            // When the lookup returns null, no authorize call is made.
                            val wechat = ShareSDK.getPlatform(Wechat.NAME)
                            if (wechat != null) {
                                authorize(wechat, "isAuthorizeWechat")
                            }
                        }
                    } else {
                        mCache.put("cache_private_where_or_not_approve", "false")
                        readApp.isAgreePrivacy = false
                        val baseActivity = mActivity as BaseActivity
                        baseActivity.showPrivacyDialog()
                        baseActivity.setmOnPrivacyClickListener { privateWhereOrNotApprove ->
                            baseActivity.materialPrivacyDialog = null
                            if (privateWhereOrNotApprove) {
                                baseActivity.initSDKMethod()
                                baseActivity.checkReadPhoneStatusPermissions()
                            }
                        }
                    }
                }
                R.id.user_header_sina_iv -> {
                    //微博
                    val isAgree = mCache.getAsString("cache_private_where_or_not_approve")
                    if (!StringUtils.isBlank(isAgree) && isAgree.equals("true")) {
                        //检测手机是否安装新浪微博
                        if (!AppUtils.isAppInstalled(context, "com.sina.weibo")) {
                            ToastUtils.show(mContext.getString(R.string.open_error_not_install_sina))
                            return
                        }
                        mCache.put("cache_private_where_or_not_approve", "true")
                        readApp.isAgreePrivacy = true
                        showAuthorizingDialog(resources.getString(R.string.login_shouquanzhong))
                        if (isSinaAuthorizing) {
                            ToastUtils.show(resources.getString(R.string.login_waiting))
                        } else {
                            authorize(SinaWeibo(), "isAuthorizeSina")
                        }
                    } else {
                        mCache.put("cache_private_where_or_not_approve", "false")
                        readApp.isAgreePrivacy = false
                        val baseActivity = mActivity as BaseActivity
                        baseActivity.showPrivacyDialog()
                        baseActivity.setmOnPrivacyClickListener { privateWhereOrNotApprove ->
                            baseActivity.materialPrivacyDialog = null
                            if (privateWhereOrNotApprove) {
                                baseActivity.initSDKMethod()
                                baseActivity.checkReadPhoneStatusPermissions()
                            }
                        }
                    }
                }
                // Facebook branch. It matches the same id literal that olderVersionSwitch uses to
                // find facebookLoginIcon, and unlike the other platforms it has no installation
                // check.
                2131299929 -> {
                    //Facebook
                    val isAgree = mCache.getAsString("cache_private_where_or_not_approve")
                    if (!StringUtils.isBlank(isAgree) && isAgree.equals("true")) {
                        mCache.put("cache_private_where_or_not_approve", "true")
                        readApp.isAgreePrivacy = true
                        showAuthorizingDialog(resources.getString(R.string.login_shouquanzhong))
                        if (isFacebookAuthorizing) {
                            ToastUtils.show(resources.getString(R.string.login_waiting))
                        } else {
                            authorize(Facebook(), "isAuthorizeFacebook")
                        }
                    } else {
                        mCache.put("cache_private_where_or_not_approve", "false")
                        readApp.isAgreePrivacy = false
                        val baseActivity = mActivity as BaseActivity
                        baseActivity.showPrivacyDialog()
                        baseActivity.setmOnPrivacyClickListener { privateWhereOrNotApprove ->
                            baseActivity.materialPrivacyDialog = null
                            if (privateWhereOrNotApprove) {
                                baseActivity.initSDKMethod()
                                baseActivity.checkReadPhoneStatusPermissions()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示授权中提示框
     */
    private fun showAuthorizingDialog(content: String) {
        // Non-cancelable, indeterminate progress dialog in the theme colour. The reference is kept
        // so dismissAuthorizingDialog can close it, and each call replaces the previous reference.
        loadingDialog = MaterialDialog.Builder(mActivity).content(content).cancelable(false).widgetColor(themeColor)
                .progress(true, 0)
                .typeface(ReaderApplication.getInstace().typeface, ReaderApplication.getInstace().typeface)
                .show()
    }

    /**
     * Starts a ShareSDK user-info request for one platform. typeName selects which per-platform
     * busy flag to set, with the Facebook name compared ignoring case. An unknown or null name
     * sets only isAuthorizing.
     */
    private fun authorize(plat: Platform, typeName: String?) {
        isAuthorizing = true
        LogUtils.d(TAG, "authorize执行了")
        LogUtils.d(TAG, "plat==" + plat + "-authorize-" + typeName)
        if (typeName != null && typeName == "isAuthorizeQQ") {
            isQqAuthorizing = true
        } else if (typeName != null && typeName == "isAuthorizeSina") {
            isSinaAuthorizing = true
        } else if (typeName != null && typeName == "isAuthorizeWechat") {
            isWechatAuthorizing = true
        } else if (typeName != null && typeName.equals("isAuthorizeFacebook", ignoreCase = true)) {
            isFacebookAuthorizing = true
        }
        // The stored account is removed first, so the platform authorizes again rather than
        // reusing an earlier session. The fragment is registered as listener before showUser(null)
        // requests the profile, so onComplete, onCancel or onError receives the outcome with
        // action ACTION_USER_INFOR.
        plat.removeAccount(true)
        plat.platformActionListener = this
        plat.SSOSetting(false)
        plat.showUser(null)
    }

    /**
     * Called by UserCenterPresenter with the result of a login. A null account means failure: all
     * busy flags are cleared, the session is marked logged out, the dialog closes and a failure
     * toast appears. A non-null account is stored and isThirdLogin is set, but further work
     * happens only for third-party logins. isLoginPending is cleared whatever the outcome.
     */
    override fun loginComplete(account: Account?, fromThird: Boolean) {
        if (null != account) {
            this.account = account
            UserSession.isThirdLogin = fromThird
            if (fromThird) {
                var type = ""
                // Turns the code saved by startThirdLogin into the platform label used in the
                // report. For example, loginType "2" gives QQ and "4" gives facebook; an unknown
                // code leaves the label empty.
                when (loginType) {
                    "2" -> {
                        type = "QQ"
                    }
                    "1" -> {
                        type = "SinaWeibo"
                    }
                    "3" -> {
                        type = "Wechat"
                    }
                    "4" -> {
                        type = "facebook"
                    }
                }
                if (account.isSuccess) {
                    if (ReaderApplication.getInstace().configBean.OverallSetting.MaidianSDK.isOpenForce) {
                        statsPresenter = EventReporter()
                        statsPresenter?.report("login_app", "{\"login_type\":\"" + type + "\",\"is_success\":true}")
                    }
                    // The cached login JSON is replaced, the session is updated and a sticky
                    // SubRecLoginEvent is posted. This fragment receives that event in
                    // refreshLoginInfo, which redraws the header.
                    mCache.remove("login")
                    mCache.put("login", Gson().toJson(account))
                    UserSession.isLogin = true
                    UserSession.accountInfo = account
                    EventBus.getDefault().postSticky(SubRecLoginEvent(account))
                    ToastUtils.show(resources.getString(R.string.login_success))
                    dismissAuthorizingDialog()
                    // Reports a task of type "1" for a first registration and "2" for any other
                    // login.
                    if (account.isFirstRegister) {
                        UserTaskManager.getInstance().report("1", "0")
                    } else {
                        UserTaskManager.getInstance().report("2", "0")
                    }
                    val loginAccount = accountInfo
                    if (loginAccount != null) {
                        // Same bind-phone rule as the header clicks: uType above 0, a blank mobile
                        // and a config that requires a phone open the bind-phone flow right after
                        // login.
                        if (loginAccount.uType > 0 && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone && StringUtils.isBlank(loginAccount.mobile)) {
                            val pBundle = Bundle()
                            pBundle.putBoolean("isBingPhone", true)
                            pBundle.putBoolean("isChangePhone", false)
                            LoginNavigator(mActivity, mContext, pBundle, true)
                        }
                        UserTaskManager.getInstance().refreshUser("" + loginAccount.uid)
                    }
                }
                // Posted for every third-party result with a non-null account, including one whose
                // isSuccess is false.
                EventBus.getDefault().postSticky(LoginStateEvent(true))
            }
        } else {
            isQqAuthorizing = false
            isSinaAuthorizing = false
            isWechatAuthorizing = false
            isFacebookAuthorizing = false
            UserSession.isLogin = false
            dismissAuthorizingDialog()
            ToastUtils.show(resources.getString(R.string.login_fail))
        }
        isLoginPending = false
    }

    /**
     * Sticky handler for logout. It clears every authorizing flag and closes the dialog. When the
     * session reports logged out, the held account is reset to uid 0, userID "0" and isSuccess
     * false, which requires the account to be non-null. updateAccountUi then draws the logged-out
     * header, because UserSession.isLogin is false.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun loginout(event: SubLogoutEvent) {
        isAuthorizing = false
        isQqAuthorizing = false
        isSinaAuthorizing = false
        isWechatAuthorizing = false
        isFacebookAuthorizing = false
        dismissAuthorizingDialog()
        if (!UserSession.isLogin) {
            UserSession.accountInfo = null
            this.account!!.uid = 0
            val logoutAccount = this.account!!
            logoutAccount.userID = "0"
            logoutAccount.isSuccess = false
        }
        updateAccountUi(this.account)
    }

    /**
     * Sticky handler for score, invite and interaction updates. The header is drawn from the
     * current account before the new values are applied; the texts are then rewritten below with
     * those values.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getUserJiFenScore(jiFenMessageEvent: UserScoreEvent) {
        val jiFenAccount = accountInfo
        updateAccountUi(jiFenAccount)
        // A positive increment is added, then a positive absolute score replaces the total, so the
        // absolute value wins when both arrive. Starting from 100, increment 5 with score 0 gives
        // 105, while increment 5 with score 200 gives 200. Zero or negative values leave the total
        // unchanged.
        if (jiFenAccount != null && jiFenMessageEvent.scoreIncrement > 0) {
            jiFenAccount.scores = jiFenAccount.scores + jiFenMessageEvent.scoreIncrement
        }
        if (jiFenAccount != null && jiFenMessageEvent.score > 0) {
            jiFenAccount.scores = jiFenMessageEvent.score
        }
        //刷新邀请数量
        if (jiFenAccount != null && jiFenMessageEvent.inviteNum > 0) {
            jiFenAccount.inviteNum = jiFenMessageEvent.inviteNum
        }
        //刷新互动信息
        if (jiFenMessageEvent.interaction != null) {
            // Interaction data is pushed to the menu adapter and to every page's grid adapter, so
            // all badges show the same values.
            interactionEntity = jiFenMessageEvent.interaction
            homeTabAdapter!!.setInteraction(jiFenMessageEvent.interaction)
            if (topTabGridAdapters.size > 0) {
                for (gridAdapter in topTabGridAdapters) {
                    gridAdapter.setInteraction(jiFenMessageEvent.interaction)
                }
            }
        }

        if (null != jiFenAccount) {
            // The score text joins the formatted score, the configured unit and, outside
            // isSyrbApp, a trailing " >".
            creditView!!.text = "${StringUtils.formatScore(jiFenAccount.scores)}${readApp.configBean.OverallSetting.scoreMallUnit}${if (!isSyrbApp) " >" else ""}"
            if (showRemuneration) {
                rewardUnit = jiFenMessageEvent.userReward.rewardUnit
                rewardUrl = jiFenMessageEvent.userReward.userRewardUrl
                // The remuneration text is the count that can be applied for, then the unit from
                // the event, then the arrow outside isSyrbApp. The rewardUrl saved just above
                // becomes the target of onRemunerationClick.
                remunerationView!!.text = "${jiFenMessageEvent.userReward!!.canApplyRewardCount}${rewardUnit}${if (isSyrbApp) "" else " >"}"
            }
            //设置昵称
            if (jiFenAccount.nickName.length > maxNameLength) {
                val nickName = jiFenAccount.nickName.toString().substring(0, maxNameLength)
                nameView!!.text = "$nickName..."
            } else {
                nameView!!.text = jiFenAccount.nickName
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // the intrinsic size first. The audit marker is shown only while the name is under
            // audit and the user is logged in.
            val drawableRight = resources.getDrawable(R.drawable.auditing_name_icon_new)
            drawableRight.setBounds(0, 0, drawableRight.intrinsicWidth, drawableRight.intrinsicHeight)
            nameView!!.setCompoundDrawables(null, null, if (UserSession.getInstance().nameAuditing && UserSession.isLogin) drawableRight else null, null)
            // The avatar is reloaded only when its URL has changed since the last load. In one-key
            // gray mode, the image view is grayed after the load starts.
            if (!jiFenAccount.faceUrl.equals(lastFaceUrl)) {
                Glide.with(mContext).load(jiFenAccount.faceUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.sub_normal_icon11).into(headImageView!!)
                if (readApp.isOneKeyGray) ImageUtils.setGray(headImageView)
            }
            lastFaceUrl = jiFenAccount.faceUrl
        } else {
            nameView!!.setCompoundDrawables(null, null, null, null)
        }

        // The account is saved after its scores are updated. The sticky event is then removed, so
        // a later registration does not apply the same increment a second time.
        saveAccountInfo(Gson().toJson(jiFenAccount))
        EventBus.getDefault().removeStickyEvent(jiFenMessageEvent)
    }

    /**
     * Requires non-null arguments; a missing key reads as false.
     */
    override fun getBundleExtras(bundle: Bundle?) {
        isFromLeft = bundle!!.getBoolean("fromLeftInto", false)
    }

    /**
     * Draws the header from the current account and, when one exists, fills the score text and
     * asks UserTaskManager to refresh that user. It must run after olderVersionSwitch, because it
     * dereferences creditView.
     */
    fun setupTabs() {
        val tabAccount = accountInfo
        updateAccountUi(tabAccount)
        if (tabAccount != null) {
            hasCreditLoaded = true
            creditView!!.text = "${StringUtils.formatScore(tabAccount.scores)}${readApp.configBean.OverallSetting.scoreMallUnit}${if (!isSyrbApp) " >" else ""}"
            UserTaskManager.getInstance().refreshUser("" + tabAccount.uid)
        }
    }

    /**
     * Switches the header between logged-in and logged-out states. The logged-in branch needs both
     * a non-null account and UserSession.isLogin; otherwise the logged-out branch runs, even when
     * an account object is passed.
     */
    fun updateAccountUi(account: Account?) {
        val rightForward = if (isSyrbApp) "" else " >"
        if (account != null && UserSession.isLogin) {
            // Of the three login layouts, loginLayout is shown when logged in and newLoginLayout
            // when not; noLoginLayout is hidden in both cases.
            newLoginLayout!!.visibility = View.GONE
            noLoginLayout!!.visibility = View.GONE
            loginLayout!!.visibility = View.VISIBLE
            if (account.nickName.length > maxNameLength) {
                val nickName = account.nickName.toString().substring(0, maxNameLength)
                nameView!!.text = "$nickName..."
            } else {
                nameView!!.text = account.nickName
            }
            val drawableRight = resources.getDrawable(R.drawable.auditing_name_icon_new)
            drawableRight.setBounds(0, 0, drawableRight.intrinsicWidth, drawableRight.intrinsicHeight)
            nameView!!.setCompoundDrawables(null, null, if (UserSession.getInstance().nameAuditing && UserSession.isLogin) drawableRight else null, null)
            creditView!!.text = "${StringUtils.formatScore(account.scores)}${readApp.configBean.OverallSetting.scoreMallUnit}$rightForward"
            // A blank faceUrl leaves the current avatar as it is. When picture loading has not
            // been agreed, the default image is shown instead of fetching. Otherwise the avatar
            // loads only when its URL differs from lastFaceUrl.
            if (!StringUtils.isBlank(account.faceUrl)) {
                if (!readApp.isAgreeWifiLoadPic) {
                    headImageView!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.sub_normal_icon11))
                } else {
                    if (!account.faceUrl.equals(lastFaceUrl)) {
                        Glide.with(mContext).load(account.faceUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.sub_normal_icon11).into(headImageView!!)
                        if (readApp.isOneKeyGray) ImageUtils.setGray(headImageView)
                    }
                }
                lastFaceUrl = account.faceUrl
            }
            // While the avatar is under audit, the shadow image and text cover it.
            // auditingHeadIcon exists only in the non-isSyrbApp layout, hence the guard.
            if (UserSession.getInstance().headAuditing) {
                shadowImageView!!.visibility = View.VISIBLE
                shadowTextView!!.visibility = View.VISIBLE
                if (!isSyrbApp) {
                    auditingHeadIcon!!.visibility = View.VISIBLE
                }
            } else {
                shadowImageView!!.visibility = View.GONE
                shadowTextView!!.visibility = View.GONE
                if (!isSyrbApp) {
                    auditingHeadIcon!!.visibility = View.GONE
                }
            }
            nameRightTagView!!.visibility = if (UserSession.getInstance().nameAuditing) View.VISIBLE else View.GONE
        } else {
            // Clearing lastFaceUrl makes the next login load its avatar, even when the URL is the
            // same as before logout.
            lastFaceUrl = ""
            if (!isSyrbApp) {
                auditingHeadIcon!!.visibility = View.GONE
            }
            noLoginLayout!!.visibility = View.GONE
            loginLayout!!.visibility = View.GONE
            newLoginLayout!!.visibility = View.VISIBLE
            headImageView!!.setImageDrawable(mContext.resources.getDrawable(R.drawable.sub_normal_icon11))
            nameView!!.setCompoundDrawables(null, null, null, null)
            // Interaction badges are cleared in the menu and in every grid, and the held
            // interaction is dropped, so a logged-out user sees no counts.
            homeTabAdapter?.setInteraction(null)
            if (topTabGridAdapters.size > 0) {
                for (gridAdapter in topTabGridAdapters) {
                    gridAdapter.setInteraction(null)
                }
            }
            interactionEntity = null
        }
        // Outside isSyrbApp, the logged-out header shows fixed prompts for name, score and
        // remuneration, and the details link is hidden. This check uses UserSession.isLogin alone.
        if (!isSyrbApp) {
            if (UserSession.isLogin) {
                userDetailsView!!.visibility = View.VISIBLE
            } else {
                nameView!!.text = "点击登录"
                creditView!!.text = "我的积分$rightForward"
                remunerationView!!.text = "我的稿酬$rightForward"
                userDetailsView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Entry point for building the screen, and the order of its steps is required. loadTopTabs
     * fills the tab lists and starts the presenter, and the menu adapter wraps homeTabBeanList.
     * olderVersionSwitch, called directly, builds the header from those lists, assigns every view
     * field and registers with EventBus. setupTabs then fills the header from the account.
     */
    override fun initViewsAndEvents() {
        // isSyrbApp is decided here, from a comparison of two string literals, before any of the
        // setup below reads it.
        isSyrbApp = "demoreader" == "demoflavor"
        loadTopTabs()
        // The adapter receives the homeTabBeanList object itself, which loadTopTabs has just
        // filled.
        homeTabAdapter = UserCenterMenuAdapter(homeTabBeanList, mContext, isSyrbApp)
        (view?.findViewById<View>(R.id.user_center_mlv) as ListView).adapter = homeTabAdapter
        val olderVersion = readApp.olderVersion
        olderVersionSwitch(OlderVersionEvent(olderVersion))
        setupTabs()
    }

    /**
     * Parses config into the three tab collections and starts the presenter. Top tabs are built
     * only outside isSyrbApp; menu entries and horizontal items are built in both modes. It
     * appends to the lists without clearing them, and initViewsAndEvents is its caller.
     */
    fun loadTopTabs() {
        //圈子模块名称为空时请求模块名称
        if (StringUtils.isEmpty(readApp.socialModuleName)) {
            SocialModulePresenter(mContext).loadModuleName(object : DySubscribeCallback<String> {
                override fun onSuccess(socialModuleName: String?) {
                    if (StringUtils.isEmpty(readApp.socialModuleName)) {
                        readApp.socialModuleName = socialModuleName
                    }
                }

                override fun onFail(s: String?) {}
                override fun onStart() {}
            })
        }
        if (!isSyrbApp) {
            val topTabComparator = TopTabOrderComparator()
            val homeUserTopTabBean = readApp.configBean.UserCenterSetting.home_user_top_tab
            val list = ArrayList<String>()
            list.add(homeUserTopTabBean.msg)
            // Each entry is "name,type,flag,order", and its first field becomes the name used for
            // dispatch. split always returns at least one element, so the name is the text before
            // the first comma, or the whole string when there is no comma. For "Inbox,msg,1,3",
            // messageTabName becomes Inbox.
            var tabFields = homeUserTopTabBean.msg.split(",")
            if (tabFields.isNotEmpty()) {
                messageTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.collect)
            tabFields = homeUserTopTabBean.collect.split(",")
            if (tabFields.isNotEmpty()) {
                collectTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.comment)
            tabFields = homeUserTopTabBean.comment.split(",")
            if (tabFields.isNotEmpty()) {
                commentTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.tougao)
            tabFields = homeUserTopTabBean.tougao.split(",")
            if (tabFields.isNotEmpty()) {
                tougaoTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.push)
            tabFields = homeUserTopTabBean.push.split(",")
            if (tabFields.isNotEmpty()) {
                pushTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.activites)
            tabFields = homeUserTopTabBean.activites.split(",")
            if (tabFields.isNotEmpty()) {
                activityTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.huati)
            tabFields = homeUserTopTabBean.huati.split(",")
            if (tabFields.isNotEmpty()) {
                topicTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.wenda)
            tabFields = homeUserTopTabBean.wenda.split(",")
            if (tabFields.isNotEmpty()) {
                questionTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.wenzheng)
            tabFields = homeUserTopTabBean.wenzheng.split(",")
            if (tabFields.isNotEmpty()) {
                govQuestionTabName = tabFields[0]
            }
            list.add(homeUserTopTabBean.download)
            tabFields = homeUserTopTabBean.download.split(",")
            if (tabFields.isNotEmpty()) {
                downloadTabName = tabFields[0]
            }
            if (!StringUtils.isEmpty(readApp.socialModuleName)) {
                // When a module name is known, the default circle name inside the social entry is
                // replaced by it, and circleTabName is updated to match, so onTopTabItemClick
                // still finds the renamed tab.
                val socialTab = homeUserTopTabBean.social.replace("圈子", readApp.socialModuleName)
                circleTabName = readApp.socialModuleName
                list.add(socialTab)
            } else {
                list.add(homeUserTopTabBean.social)
            }
            // The creation tab is added only when config defines it and the config response
            // enables user contributions or subscriptions (either value equal to 1).
            if (homeUserTopTabBean.creation != null) {
                val configResponse = readApp.configresponse
                if (configResponse != null && (configResponse.userContribute == 1 || configResponse.userSubscribeEnable == 1)) {
                    list.add(homeUserTopTabBean.creation)
                }
            }
            //每项格式：名称,类型,显示标记,排序
            list.forEach {
                // Trailing empty fields are dropped, yet fields 1 to 3 are read by index, so every
                // entry needs four fields with a numeric order. A shorter entry throws an index
                // error, and a non-numeric order throws a NumberFormatException.
                val tabArr: Array<String> = it.split(",".toRegex()).dropLastWhile { item ->
                    item.isEmpty()
                }.toTypedArray()
                val tabType = tabArr[1]
                var iconName = ""
                var iconId = 0
                // Types match by substring and the first match wins. A type that matches none
                // leaves icon id 0 and an empty icon name.
                when {
                    tabType.contains("msg") -> {
                        iconName = "icon_tab_msg"
                        iconId = R.drawable.icon_tab_msg
                    }
                    tabType.contains("collect") -> {
                        iconName = "icon_tab_collect"
                        iconId = R.drawable.icon_tab_collect
                    }
                    tabType.contains("comment") -> {
                        iconName = "icon_tab_comment"
                        iconId = R.drawable.icon_tab_comment
                    }
                    tabType.contains("tougao") -> {
                        iconName = "icon_tab_tougao"
                        iconId = R.drawable.icon_tab_tougao
                    }
                    tabType.contains("push") -> {
                        iconName = "icon_tab_push"
                        iconId = R.drawable.icon_tab_push
                    }
                    tabType.contains("activites") -> {
                        iconName = "icon_tab_activites"
                        iconId = R.drawable.icon_tab_activites
                    }
                    tabType.contains("huati") -> {
                        iconName = "icon_tab_huati"
                        iconId = R.drawable.icon_tab_huati
                    }
                    tabType.contains("wenda") -> {
                        iconName = "icon_tab_wenda"
                        iconId = R.drawable.icon_tab_wenda
                    }
                    tabType.contains("wenzheng") -> {
                        iconName = "icon_tab_wenzheng"
                        iconId = R.drawable.icon_tab_wenzheng
                    }
                    tabType.contains("social") -> {
                        iconName = "icon_tab_social"
                        iconId = R.drawable.icon_tab_social
                    }
                    tabType.contains("download") -> {
                        iconName = "icon_tab_download"
                        iconId = R.drawable.icon_tab_download
                    }
                    tabType.contains("creation") -> {
                        iconName = "icon_tab_creation"
                        iconId = R.drawable.icon_tab_creation
                    }
                }
                val tab = HomeTabBean()
                tab.setName(tabArr[0])
                tab.setIconId(iconId)
                tab.setIconName(iconName)
                // Flags "1" and "2" make a tab visible. Any other flag keeps the tab parsed but
                // leaves it out of the displayed list. For "Inbox,msg,1,3" this gives
                // icon_tab_msg, visible, order 3.
                tab.setVisible(tabArr[2] == "1" || tabArr[2] == "2")
                tab.setOrder(Integer.valueOf(tabArr[3]))
                tab.setSelected(false)
                topTabItems.add(tab)
            }
            // Sorted by order, ascending. The sort is stable, so equal orders keep config order,
            // and only visible tabs are copied to homeTopTabBeanList.
            topTabItems.sortWith(topTabComparator)
            topTabItems.forEach { topTabItem ->
                if (topTabItem.isVisible()) homeTopTabBeanList.add(topTabItem)
            }
        }

        // The presenter is created here, before the header exists. It is the object that later
        // receives thirdLogin calls.
        userPresenter = UserCenterPresenter(mActivity, this)
        userPresenter!!.start()

        val leftMenuComparator = LeftMenuOrderComparator()
        val list = ArrayList<String>()
        val leftMenuBean = ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting
        // Only the group, report and block entries are optional; the other config names are added
        // without a null check.
        if (leftMenuBean.home_left_name.home_left_wodequnzu != null) {
            list.add(leftMenuBean.home_left_name.home_left_wodequnzu)
        }
        list.add(leftMenuBean.home_left_name.home_left_zhanneixin)
        list.add(leftMenuBean.home_left_name.home_left_jifenshangcheng)
        list.add(leftMenuBean.home_left_name.home_left_youzanshangcheng)
        list.add(leftMenuBean.home_left_name.home_left_active)
        list.add(leftMenuBean.home_left_name.home_left_zhuanjifen)
        list.add(leftMenuBean.home_left_name.home_left_comment)
        list.add(leftMenuBean.home_left_name.home_left_collect)
        list.add(leftMenuBean.home_left_name.home_left_search)
        list.add(leftMenuBean.home_left_name.home_left_paper)
        list.add(leftMenuBean.home_left_name.home_left_baoliao)
        list.add(leftMenuBean.home_left_name.home_left_setting)
        list.add(leftMenuBean.home_left_name.home_left_qrscan)
        list.add(leftMenuBean.home_left_name.home_left_about)
        list.add(leftMenuBean.home_left_name.home_left_yaoqing)
        //举报
        if (leftMenuBean.home_left_name.home_left_jubao != null) {
            list.add(leftMenuBean.home_left_name.home_left_jubao)
        }
        //拉黑设置
        if (leftMenuBean.home_left_name.home_left_block != null) {
            list.add(leftMenuBean.home_left_name.home_left_block)
        }
        //用户协议
        list.add("$userAgreementTabName,service_link,1,998")
        //隐私政策
        list.add("$privacyPolicyTabName,privacy_link,1,999")
        // The two fixed entries appended just above use orders 998 and 999, so they sort after any
        // config entry with a lower order. onLeftMenuItemClick matches them through the companion
        // names.
        list.forEach {
            val tabArr: Array<String> = it.split(",".toRegex()).dropLastWhile { item ->
                item.isEmpty()
            }.toTypedArray()
            val tabType = tabArr[1]
            var iconName = ""
            var iconId = 0
            // The same first-match rule applies here, so "zhuanjifen" is tested before "jifen", which it
            // contains, and "active" before the others. Unmatched types fall back to the baoliao icon.
            when {
                tabType.contains("zhanneixin") -> {
                    iconName = "icon_tab_zhanneixin"
                    iconId = R.drawable.icon_tab_zhanneixin
                }
                tabType.contains("zhuanjifen") -> {
                    iconName = "icon_tab_my_zhuanjifen"
                    iconId = R.drawable.icon_tab_my_zhuanjifen
                }
                tabType.contains("jifen") -> {
                    iconName = "icon_tab_jifen_mall"
                    iconId = R.drawable.icon_tab_jifen_mall
                }
                tabType.contains("youzan") -> {
                    iconName = "icon_tab_youzan_mall"
                    iconId = R.drawable.icon_tab_youzan_mall
                }
                tabType.contains("active") -> {
                    iconName = "icon_tab_my_active"
                    iconId = R.drawable.icon_tab_my_active
                }
                tabType.contains("comment") -> {
                    iconName = "icon_tab_my_comment"
                    iconId = R.drawable.icon_tab_my_comment
                }
                tabType.contains("collect") -> {
                    iconName = "icon_left_my_collect"
                    iconId = R.drawable.icon_left_my_collect
                }
                tabType.contains("search") -> {
                    iconName = "icon_tab_search"
                    iconId = R.drawable.icon_tab_search
                }
                tabType.contains("pager") -> {
                    iconName = "icon_tab_pager"
                    iconId = R.drawable.icon_tab_pager
                }
                tabType.contains("baoliao") -> {
                    iconName = "icon_tab_baoliao"
                    iconId = R.drawable.icon_tab_baoliao
                }
                tabType.contains("setting") -> {
                    iconName = "icon_tab_setting"
                    iconId = R.drawable.icon_tab_setting
                }
                tabType.contains("qrc_scan") -> {
                    iconName = "icon_tab_qrc_scan"
                    iconId = R.drawable.icon_tab_qrc_scan
                }
                tabType.contains("about") -> {
                    iconName = "icon_tab_about"
                    iconId = R.drawable.icon_tab_about
                }
                tabType.contains("yaoqing") -> {
                    iconName = "icon_tab_yaoqing"
                    iconId = R.drawable.icon_tab_yaoqing
                }
                tabType.contains("jubao") -> {
                    iconName = "icon_tab_jubao"
                    iconId = R.drawable.icon_tab_jubao
                }
                else -> {
                    iconName = "icon_tab_baoliao"
                    iconId = R.drawable.icon_tab_baoliao
                }
            }
            val tab = HomeTabBean()
            tab.setName(tabArr[0])
            tab.setIconId(iconId)
            tab.setIconName(iconName)
            // Same visibility and order rules as the top tabs; homeTabBeanList receives the
            // visible entries in sorted order.
            tab.setVisible(tabArr[2] == "1" || tabArr[2] == "2")
            tab.setOrder(Integer.valueOf(tabArr[3]))
            tab.setSelected(false)
            leftMenuItems.add(tab)
        }
        leftMenuItems.sortWith(leftMenuComparator)
        leftMenuItems.forEach { item ->
            if (item.isVisible()) homeTabBeanList.add(item)
        }
        // Horizontal items come from three fixed config slots. A slot appears only when it is
        // present and its order is 0 or more, so a negative order hides it.
        val horizontalComparator = HorizontalOrderComparator()
        val horizontalTabList = ArrayList<HorizontalTabItemBean>()
        val horizontalList = ReaderApplication.getInstace().configBean.UserCenterSetting.horizontal_tab
        if (null != horizontalList) {
            //积分
            val jifenItem = horizontalList.jifen
            if (null != jifenItem && jifenItem.order >= 0) {
                horizontalTabList.add(jifenItem)
            }
            //兑换券
            val duihuanquanItem = horizontalList.duihuanquan
            if (null != duihuanquanItem && duihuanquanItem.order >= 0) {
                horizontalTabList.add(duihuanquanItem)
            }
            val customItem = horizontalList.custom1
            if (null != customItem && customItem.order >= 0) {
                horizontalTabList.add(customItem)
            }

            // The drawable is chosen by substring of the configured icon name and stored on the
            // item itself, and an unmatched name gets 0. onHorizontalItemClick uses the same icon
            // names to pick its action.
            for (tabItem in horizontalTabList) {
                val iconName = tabItem.icon
                var iconId = 0
                when {
                    iconName.contains("icon_tab_cert") -> {
                        iconId = R.drawable.icon_tab_cert
                    }
                    iconName.contains("icon_tab_credit") -> {
                        iconId = R.drawable.icon_tab_credit
                    }
                    iconName.contains("icon_tab_xiaoetong") -> {
                        iconId = R.drawable.icon_tab_xiaoetong
                    }
                }
                tabItem.drawableIcon = iconId
                horizontalItems.add(tabItem)
            }
            // Sorted ascending by order and copied to sortedHorizontalItems. An empty result makes
            // olderVersionSwitch hide the strip.
            horizontalItems.sortWith(horizontalComparator)
            sortedHorizontalItems.addAll(horizontalItems)
        }
    }

    /**
     * Builds the list header and every view field the other methods use, and rebuilds them
     * whenever an OlderVersionEvent arrives. The layout choice reads readApp.olderVersion and
     * isSyrbApp; the event's contents are not read here. initViewsAndEvents also calls it
     * directly, so it must cope with an earlier header and earlier grids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun olderVersionSwitch(event: OlderVersionEvent) {
        if (headerView != null) {
            (view?.findViewById<View>(R.id.user_center_mlv) as ListView).removeHeaderView(headerView)
        }
        // The old header's grids go with it, so the pager holds only the new ones.
        gridViews.clear()
        topTabGridAdapters.clear()
        // The isSyrbApp layout has no top tabs, pager or horizontal strip. In gray mode, its two
        // divider lines take the theme colour.
        if (isSyrbApp) {
            headerView = LayoutInflater.from(mContext).inflate(R.layout.view_user_header_sy, null)
            val view1 = headerView!!.findViewById<View>(R.id.line_111)
            val view2 = headerView!!.findViewById<View>(R.id.line_222)
            if (readApp.isOneKeyGray) {
                view1.setBackgroundColor(themeColor)
                view2.setBackgroundColor(themeColor)
            }
        } else {
            headerView = LayoutInflater.from(mContext).inflate(if (readApp.olderVersion) R.layout.view_user_header_older_new else R.layout.view_user_header_new, null)
            userDetailsView = headerView!!.findViewById<TextView>(R.id.top_tab_user_details)
            remunerationView = headerView!!.findViewById<TextView>(R.id.top_tab_right_remuneration_tv)
            val topTabLayout = headerView!!.findViewById<ShadowLayout>(R.id.top_tabLayout)
            val topShadowLayout = headerView!!.findViewById<ShadowLayout>(R.id.shadow_layout)
            val topViewPager = headerView!!.findViewById<ViewPager>(R.id.view_pager)
            val indicatorLayout = headerView!!.findViewById<LinearLayout>(R.id.indicator_layout)
            val indicator1 = headerView!!.findViewById<ImageView>(R.id.indicator1)
            val indicator2 = headerView!!.findViewById<ImageView>(R.id.indicator2)
            val topBgView = headerView!!.findViewById<CustomRoundView>(R.id.top_bg_view)
            val horizontalScrollView = headerView!!.findViewById<RecyclerView>(R.id.horizontalScollView)
            topBgView.setColor(themeColor)
            // With no horizontal items, the whole shadow card is hidden. Otherwise the strip is
            // set up inside a post, so recyclerView.width is already measured when
            // setupHorizontalTabs passes it to the adapter; before layout it would be 0.
            if (sortedHorizontalItems.size == 0) {
                topShadowLayout.visibility = View.GONE
            } else {
                horizontalScrollView.post { setupHorizontalTabs(horizontalScrollView) }
            }
            if (readApp.isDarkMode) {
                // Dark mode recolours the backgrounds of both cards.
                topShadowLayout.setLayoutBackground(resources.getColor(R.color.card_bg_color_dark))
                topTabLayout.setLayoutBackground(resources.getColor(R.color.card_bg_color_dark))
            }
            if (isFromLeft) {
                val lp = topTabLayout.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = DensityUtils.dip2px(mContext, 35f)
                topTabLayout.layoutParams = lp
            }
            topPagerAdapter = UserCenterPagerAdapter()
            topViewPager.adapter = topPagerAdapter
            // The page count is the tab count divided by pageSize, rounded up. 12 tabs give 2
            // pages and 10 give 1; 0 tabs give 0 pages, in which case no grid is created.
            val count: Int = if (homeTopTabBeanList.size % pageSize == 0) homeTopTabBeanList.size / pageSize else homeTopTabBeanList.size / pageSize + 1
            // Only two indicator dots exist, so with more than one page the first dot marks page 0
            // and the second marks every other page.
            if (count > 1) {
                indicatorLayout.visibility = View.VISIBLE
                val selectDot: Drawable = DrawableUtils.createRoundDrawable(DensityUtils.dip2px(mContext, 50f), themeColor, true, 0)
                val normalDot: Drawable = DrawableUtils.createRoundDrawable(DensityUtils.dip2px(mContext, 50f), Color.parseColor("#30000000"), true, 0)
                indicator1.background = selectDot
                indicator2.background = normalDot
                topViewPager.addOnPageChangeListener(OnTopPagerChangeListener(indicator1, selectDot, indicator2, normalDot))
            } else if (homeTopTabBeanList.size <= 5) {
                val lp = topTabLayout.layoutParams
                lp.height = DensityUtils.dip2px(context, 150f)
                topTabLayout.layoutParams = lp
                val bgLp = topBgView.layoutParams
                bgLp.height = lp.height - DensityUtils.dip2px(context, 15f)
                topBgView.layoutParams = bgLp
            }
            // Each page gets its own grid and adapter. The adapter receives the whole visible list
            // together with the page index j.
            for (j in 0 until count) {
                val grid = GridView(mContext)
                val adapter = TopTabGridAdapter(mContext, homeTopTabBeanList, j, themeColor)
                grid.numColumns = gridColumns
                grid.adapter = adapter
                grid.selector = ColorDrawable(Color.TRANSPARENT)
                gridViews.add(grid)
                topTabGridAdapters.add(adapter)
                // The grid reports a position within its own page; onTopTabItemClick adds the page
                // offset using the pager's current item.
                grid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    onTopTabItemClick(topViewPager, position)
                }
            }
            // setViews receives the gridViews list itself, which was cleared and refilled above.
            topPagerAdapter!!.setViews(gridViews)
            userDetailsView!!.setOnClickListener { onTopNameClick() }
        }
        (view?.findViewById<View>(R.id.user_center_mlv) as ListView).addHeaderView(headerView, null, false)
        // The header, added just above as not selectable, occupies list position 0. This is why
        // onLeftMenuItemClick subtracts 1 from the clicked position.
        val userHeaderWv = headerView!!.findViewById<WaveView>(R.id.user_header_wv)
        val loginRegisterTv = headerView!!.findViewById<TextView>(R.id.user_header_login_tv)
        val noJiFenLoginTv = headerView!!.findViewById<TextView>(R.id.user_header_no_jifen_tv)
        // These three fields are first taken from ids shared by both layouts. Outside isSyrbApp
        // they are replaced below by the top-tab views, which are the views the rest of the class
        // then updates.
        nameView = headerView!!.findViewById(2131299937)
        creditView = headerView!!.findViewById(2131299933)
        headImageView = headerView!!.findViewById(2131299945)
        val jifenIcon = headerView!!.findViewById<ImageView>(R.id.user_header_jifen_iv)
        // The Facebook branch of onClick matches the same id literal.
        facebookLoginIcon = headerView!!.findViewById(2131299929)
        val qqLoginIcon = headerView!!.findViewById<ImageView>(R.id.user_header_qq_iv)
        val weixinLoginIcon = headerView!!.findViewById<ImageView>(R.id.user_header_wechat_iv)
        val phoneLoginIcon = headerView!!.findViewById<ImageView>(R.id.user_header_phone_iv)
        val sinaLoginIcon = headerView!!.findViewById<ImageView>(R.id.user_header_sina_iv)
        if (!isSyrbApp) {
            // The login label texts exist only outside isSyrbApp and stay null otherwise, hence
            // the safe calls when their visibility is set.
            phoneText = headerView!!.findViewById(R.id.phone_tv)
            qqText = headerView!!.findViewById(R.id.qq_tv)
            wechatText = headerView!!.findViewById(R.id.wechat_tv)
            sinaText = headerView!!.findViewById(R.id.sina_tv)
            facebookText = headerView!!.findViewById(R.id.facebook_tv)
        }
        loginLayout = headerView!!.findViewById(R.id.user_header_login_lay)
        shadowImageView = headerView!!.findViewById(R.id.header_shadow_img)
        shadowTextView = headerView!!.findViewById(R.id.header_shadow_tv)
        nameRightTagView = headerView!!.findViewById(R.id.name_right_tag)
        newLoginLayout = headerView!!.findViewById(R.id.user_header_new_login_lay)
        noLoginLayout = headerView!!.findViewById(R.id.user_header_no_login_lay)
        if (!isSyrbApp) {
            nameView = headerView!!.findViewById(R.id.top_tab_name)
            auditingHeadIcon = headerView!!.findViewById(R.id.auditing_head_icon)
            headImageView = headerView!!.findViewById(R.id.top_tab_head)
            creditView = headerView!!.findViewById(R.id.top_tab_right_credit_tv)
            remunerationView = headerView!!.findViewById(R.id.top_tab_right_remuneration_tv)
            val userTopLay = headerView!!.findViewById<FrameLayout>(R.id.user_header_top_lay)
            userTopLay.visibility = View.GONE

            // Config can hide the score view entirely; the code still updates its text, and it
            // keeps its click listener.
            if (ReaderApplication.getInstace().configBean.UserCenterSetting.close_my_integral) {
                creditView!!.visibility = View.GONE
            }
            // Both the remuneration view's visibility and whether a UserScoreEvent updates it
            // follow this config value.
            showRemuneration = readApp.configBean.FenceSetting.open_remuneration
            remunerationView!!.visibility = if (showRemuneration) View.VISIBLE else View.GONE
        } else {
            if (readApp.isDarkMode) {
                userHeaderWv.setWaveColor(Color.BLACK, Color.BLACK)
            }
        }
        // EventBus rejects registering the same subscriber twice, and this method runs again on
        // each OlderVersionEvent. Registration comes after the view fields and homeTabAdapter are
        // set, because pending sticky events are delivered during register and their handlers
        // dereference those fields.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The listeners are attached again on every rebuild, because each rebuild inflates new
        // view objects.
        loginRegisterTv.setOnClickListener { onHeaderLoginClick() }
        noJiFenLoginTv.setOnClickListener { onNoJifenLoginClick() }
        nameView!!.setOnClickListener { onNameTextClick() }
        headImageView!!.setOnClickListener { onHeadImageClick() }
        jifenIcon.setOnClickListener { onJifenIconClick() }
        remunerationView?.setOnClickListener { onRemunerationClick() }
        creditView!!.setOnClickListener { onCreditClick() }
        // Labels under the icons show only in the older-version layout and follow the same config
        // switches as the icons. The icons themselves follow only the config switches.
        phoneText?.visibility = if (readApp.olderVersion) View.VISIBLE else View.GONE
        qqText?.visibility = if (readApp.olderVersion && readApp.configBean.UserCenterSetting.isShowQQLogin) View.VISIBLE else View.GONE
        wechatText?.visibility = if (readApp.olderVersion && readApp.configBean.UserCenterSetting.isShowWeiXinLogin) View.VISIBLE else View.GONE
        sinaText?.visibility = if (readApp.olderVersion && readApp.configBean.UserCenterSetting.isShowWeiBoLogin) View.VISIBLE else View.GONE
        facebookText?.visibility = if (readApp.olderVersion && readApp.configBean.UserCenterSetting.isShowFacebook) View.VISIBLE else View.GONE
        facebookLoginIcon!!.visibility = if (readApp.configBean.UserCenterSetting.isShowFacebook) View.VISIBLE else View.GONE
        qqLoginIcon.visibility = if (readApp.configBean.UserCenterSetting.isShowQQLogin) View.VISIBLE else View.GONE
        weixinLoginIcon.visibility = if (readApp.configBean.UserCenterSetting.isShowWeiXinLogin) View.VISIBLE else View.GONE
        sinaLoginIcon.visibility = if (readApp.configBean.UserCenterSetting.isShowWeiBoLogin) View.VISIBLE else View.GONE
        // All five icons share onClick, which tells them apart by view id.
        facebookLoginIcon!!.setOnClickListener(this)
        phoneLoginIcon.setOnClickListener(this)
        qqLoginIcon.setOnClickListener(this)
        weixinLoginIcon.setOnClickListener(this)
        sinaLoginIcon.setOnClickListener(this)

        val flp = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        flp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        userHeaderWv.setOnWaveAnimationListener { y -> applyWaveMargin(flp, y) }
        // In one-key gray mode, every login icon and the avatar are grayed.
        if (readApp.isOneKeyGray) {
            ImageUtils.setGray(phoneLoginIcon)
            ImageUtils.setGray(qqLoginIcon)
            ImageUtils.setGray(weixinLoginIcon)
            ImageUtils.setGray(sinaLoginIcon)
            ImageUtils.setGray(facebookLoginIcon)
            ImageUtils.setGray(headImageView)
            if (!isSyrbApp) {
                //积分、稿酬图标置灰
                val creditIcon = resources.getDrawable(R.drawable.credit_icon)
                creditIcon.setBounds(0, 0, creditIcon.minimumWidth, creditIcon.minimumHeight)
                val creditMatrix = ColorMatrix()
                creditMatrix.setSaturation(0f)
                creditIcon.colorFilter = ColorMatrixColorFilter(creditMatrix)
                creditView!!.setCompoundDrawables(creditIcon, null, null, null)
                creditView!!.setTextColor(Color.BLACK)
                (creditView!!.background as GradientDrawable).setColor(themeColor)
                val remunerationIcon = resources.getDrawable(R.drawable.credit_icon)
                remunerationIcon.setBounds(0, 0, remunerationIcon.minimumWidth, remunerationIcon.minimumHeight)
                val remunerationMatrix = ColorMatrix()
                remunerationMatrix.setSaturation(0f)
                remunerationIcon.colorFilter = ColorMatrixColorFilter(remunerationMatrix)
                remunerationView!!.setCompoundDrawables(remunerationIcon, null, null, null)
                remunerationView!!.setTextColor(Color.BLACK)
                (remunerationView!!.background as GradientDrawable).setColor(themeColor)
            }
        }

        if (isSyrbApp) {
            headerView!!.setBackgroundColor(themeColor)
        }

        val listView = this.view?.findViewById<ListView>(R.id.user_center_mlv)
        // Menu taps go to onLeftMenuItemClick with the raw list position, header included.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onLeftMenuItemClick(position)
        }
        // The new header shows the account as at start-up (its avatar loaded again).
        lastFaceUrl = ""
        updateAccountUi(accountInfo)
    }

    /**
     * Opens the screen for a tapped top tab. position is relative to the grid page, so any page
     * after the first adds pageSize: position 3 on the second page maps to index 13. The branch is
     * chosen by the tab's name, and a name that matches no branch does nothing.
     */
    private fun onTopTabItemClick(viewPager: ViewPager, position: Int) {
        val addCount = if (viewPager.currentItem > 0) pageSize else 0
        val tabBean = homeTopTabBeanList[position + addCount]
        var intent = Intent()
        val bundle = Bundle()
        when (tabBean.getName()) {
            creationTabName -> {
                // Most branches require a logged-in session with account info. Otherwise the login
                // screen opens with isRedirectLogin set.
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, CreationUserActivity::class.java)
                    bundle.putBoolean("openTopSwitch", true)
                    bundle.putBoolean("isSubList", true)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", "创作中心")
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            messageTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, SystemMsgActivity::class.java)
                    bundle.putString("title", messageTabName)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_msg)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            circleTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, MySocialActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_soical)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            collectTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, MyMemberCenterActivity::class.java)
                    bundle.putInt("mctype", 4)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_collect)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            commentTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, MyMemberCenterActivity::class.java)
                    bundle.putInt("mctype", 1)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interactionmy_my_comment)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            tougaoTabName -> {
                // Contributions are refused with a toast while an upload is in progress. After the
                // double-click guard, AccessChecker decides asynchronously, and the activity opens
                // only when access is granted.
                if (!UploadReminder.getInstance().isUploading()) {
                    if (!DoubleClickGuard.isFastClick()) {
                        AccessChecker.getInstance().check(mContext) { granted ->
                            if (granted) {
                                intent.setClass(mContext, BaoLiaoActivity::class.java)
                                intent.putExtra("isHomeLeft", true)
                                intent.putExtras(bundle)
                                startActivity(intent)
                                (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click",
                                        ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.navigation_left_baoliao)
                            }
                        }
                    }
                } else {
                    ToastUtils.show(resources.getString(R.string.baoliao_uploading_waiting))
                }
            }
            // Push history opens without a login check.
            pushTabName -> {
                intent = Intent()
                intent.setClass(mContext, PushHistoryListActivity::class.java)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", getString(R.string.my_push))
            }
            downloadTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent = Intent()
                    intent.setClass(mContext, DownloadActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", "我的下载")
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            activityTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent = Intent()
                    intent.setClass(mContext, MyActivitesContainerActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", getString(R.string.my_activity))
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            topicTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent = Intent()
                    bundle.putString("columnName", ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_topic_plus)
                    bundle.putString("myTopicTitle", ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_topic_plus)
                    intent.putExtras(bundle)
                    intent.setClass(mContext, MyTopicPlusHomeActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_topic_plus)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            questionTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    // The page URL is built from a base address with its "api/" segment removed,
                    // the sid, the uid and a SignUtils signature over the sid followed by the uid.
                    // If signing throws, the url extra is absent but the web view still opens.
                    val uid = accountInfo.uid
                    try {
                        bundle.putString("url", "https://h5.cloud.example/api/".replace("api/", "") +
                                "my_ask?sid=demoreader&sc=demoreader&uid=" + uid + "&sign=" +
                                SignUtils.sign("YOUR_SIGN_KEY", "demoreader" + uid))
                    } catch (e: GeneralSecurityException) {
                        e.printStackTrace()
                    }
                    bundle.putString("columnName", getString(R.string.my_ask))
                    intent.putExtras(bundle)
                    intent.setClass(mContext, HomeServiceWebViewActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_ask)
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
            govQuestionTabName -> {
                if (UserSession.isLogin && accountInfo != null) {
                    intent = Intent()
                    // A column object with id -1 and the localized title is passed along with
                    // isMyPolitical.
                    val column = NewColumn()
                    column.columnName = getString(R.string.my_political)
                    column.columnID = -1
                    bundle.putString("columnName", getString(R.string.my_political))
                    bundle.putBoolean("isMyPolitical", true)
                    bundle.putSerializable("column", column)
                    intent.putExtras(bundle)
                    intent.setClass(mContext, MyPoliticalListActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", getString(R.string.my_political))
                } else {
                    val loginBundle = Bundle()
                    loginBundle.putBoolean("isRedirectLogin", true)
                    LoginNavigator(activity, context, loginBundle)
                }
            }
        }
    }

    /**
     * The details link forwards to the name view, so both end up in onNameTextClick.
     */
    private fun onTopNameClick() {
        nameView!!.performClick()
    }

    /**
     * Header login text. A logged-in user goes to bind-phone when the rule holds (uType above 0,
     * blank mobile, config requires a phone) and to phone management otherwise; a logged-out user
     * opens the plain login screen. This handler and onNoJifenLoginClick check this.account, while
     * the name and avatar handlers check accountInfo.
     */
    private fun onHeaderLoginClick() {
        if (!DoubleClickGuard.isFastClick()) {
            if (UserSession.isLogin) {
                if (this.account != null && this.account.uType > 0 && StringUtils.isBlank(this.account.mobile) && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone) {
                    val pBundle = Bundle()
                    pBundle.putBoolean("isBingPhone", true)
                    pBundle.putBoolean("isChangePhone", false)
                    LoginNavigator(mActivity, mContext, pBundle, true)
                } else {
                    AccountBindHelper().openPhoneManage(mContext)
                }
            } else {
                LoginNavigator(activity, context, null)
            }
        }
    }

    /**
     * Same flow as onHeaderLoginClick, for the user_header_no_jifen_tv text.
     */
    private fun onNoJifenLoginClick() {
        if (!DoubleClickGuard.isFastClick()) {
            if (UserSession.isLogin) {
                if (this.account != null && this.account.uType > 0 && StringUtils.isBlank(this.account.mobile) && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone) {
                    val pBundle = Bundle()
                    pBundle.putBoolean("isBingPhone", true)
                    pBundle.putBoolean("isChangePhone", false)
                    LoginNavigator(mActivity, mContext, pBundle, true)
                } else {
                    AccountBindHelper().openPhoneManage(mContext)
                }
            } else {
                LoginNavigator(activity, context, null)
            }
        }
    }

    /**
     * Same bind-phone or phone-management rule as the header login text, checked against
     * accountInfo.
     */
    private fun onNameTextClick() {
        if (!DoubleClickGuard.isFastClick()) {
            if (UserSession.isLogin) {
                if (accountInfo != null && accountInfo.uType > 0 && StringUtils.isBlank(accountInfo.mobile) && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone) {
                    val pBundle = Bundle()
                    pBundle.putBoolean("isBingPhone", true)
                    pBundle.putBoolean("isChangePhone", false)
                    LoginNavigator(mActivity, mContext, pBundle, true)
                } else {
                    AccountBindHelper().openPhoneManage(mContext)
                }
            } else {
                LoginNavigator(activity, context, null)
            }
        }
    }

    /**
     * Same flow as onNameTextClick, for taps on the avatar.
     */
    private fun onHeadImageClick() {
        if (!DoubleClickGuard.isFastClick()) {
            if (UserSession.isLogin) {
                if (accountInfo != null && accountInfo.uType > 0 && StringUtils.isBlank(accountInfo.mobile) && ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone) {
                    val pBundle = Bundle()
                    pBundle.putBoolean("isBingPhone", true)
                    pBundle.putBoolean("isChangePhone", false)
                    LoginNavigator(mActivity, mContext, pBundle, true)
                } else {
                    AccountBindHelper().openPhoneManage(mContext)
                }
            } else {
                LoginNavigator(activity, context, null)
            }
        }
    }

    /**
     * Opens the score page in a web view. The URL carries the uid and the sid, and the title is
     * the configured score unit after a fixed prefix. A logged-out user gets the login screen with
     * isdetail set.
     */
    private fun onJifenIconClick() {
        if (!DoubleClickGuard.isFastClick()) {
            val intent = Intent()
            val bundle = Bundle()
            if (UserSession.isLogin && accountInfo != null) {
                val uid = accountInfo.uid
                bundle.putString("url", ApiConfig.getInstance().getBaseUrl() + "/myScore?uid=" + uid + "&sid=demoreader")
                bundle.putString("isInviteCode", "1")
                bundle.putBoolean("isMall", true)
                bundle.putString("columnName", "我的" + readApp.configBean.OverallSetting.scoreMallUnit)
                intent.putExtras(bundle)
                intent.setClass(mContext, HomeInviteCodeWebViewActivity::class.java)
                startActivity(intent)
            } else {
                val loginBundle = Bundle()
                loginBundle.putBoolean("isdetail", true)
                LoginNavigator(activity, context, loginBundle)
            }
        }
    }

    /**
     * Opens RemunerationActivity with rewardUrl. Until a UserScoreEvent has set that URL, the tap
     * does nothing for a logged-in user.
     */
    private fun onRemunerationClick() {
        if (!DoubleClickGuard.isFastClick()) {
            val intent = Intent()
            val bundle = Bundle()
            if (UserSession.isLogin && accountInfo != null) {
                if ("" != rewardUrl && rewardUrl != null) {
                    bundle.putString("web_url", rewardUrl)
                    intent.putExtras(bundle)
                    intent.setClass(mContext, RemunerationActivity::class.java)
                    startActivity(intent)
                }
            } else {
                val loginBundle = Bundle()
                loginBundle.putBoolean("isdetail", true)
                LoginNavigator(activity, context, loginBundle)
            }
        }
    }

    /**
     * Same score page as onJifenIconClick. onHorizontalItemClick reaches it through performClick
     * on the credit item.
     */
    private fun onCreditClick() {
        if (!DoubleClickGuard.isFastClick()) {
            val intent = Intent()
            val bundle = Bundle()
            if (UserSession.isLogin && accountInfo != null) {
                val uid = accountInfo.uid
                bundle.putString("url", ApiConfig.getInstance().getBaseUrl() + "/myScore?uid=" + uid + "&sid=demoreader")
                bundle.putString("isInviteCode", "1")
                bundle.putBoolean("isMall", true)
                bundle.putString("columnName", "我的" + readApp.configBean.OverallSetting.scoreMallUnit)
                intent.putExtras(bundle)
                intent.setClass(mContext, HomeInviteCodeWebViewActivity::class.java)
                startActivity(intent)
            } else {
                val loginBundle = Bundle()
                loginBundle.putBoolean("isdetail", true)
                LoginNavigator(activity, context, loginBundle)
            }
        }
    }

    /**
     * Sets the bottom margin to the wave height, truncated, plus 12 pixels: a y of 30.7 gives 42.
     * Only the margins of the given params change.
     */
    private fun applyWaveMargin(lp: FrameLayout.LayoutParams, y: Float) {
        lp.setMargins(0, 0, 0, y.toInt() + 12)
    }

    /**
     * Opens the screen for a menu entry. The header occupies position 0, so position 1 maps to the
     * first visible entry. The entry's name is compared with each configured name in turn and the
     * first equal one wins, so two entries with the same name both take the first branch.
     */
    private fun onLeftMenuItemClick(position: Int) {
        val tabBean = homeTabBeanList[position - 1]
        val intent = Intent()
        val bundle = Bundle()
        val name = tabBean.getName()
        val leftSetting = ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting
        // The score entry needs login. The uid here comes from ReaderApplication's account info
        // rather than the fragment's accountInfo.
        if (name == leftSetting.navigation_left_wodejifen) {
            if (UserSession.isLogin && accountInfo != null) {
                val scoreBundle = Bundle()
                val uid = ReaderApplication.getInstace().accountInfo.uid
                scoreBundle.putString("url", ApiConfig.getInstance().getBaseUrl() + "/myScore?uid=" + uid + "&sid=demoreader")
                scoreBundle.putString("isInviteCode", "1")
                scoreBundle.putBoolean("isMall", true)
                scoreBundle.putString("columnName", leftSetting.navigation_left_wodejifen)
                intent.putExtras(scoreBundle)
                intent.setClass(mActivity, HomeInviteCodeWebViewActivity::class.java)
                (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_left_select_click", leftSetting.navigation_left_wodejifen)
                startActivity(intent)
            } else {
                val loginBundle = Bundle()
                loginBundle.putBoolean("isRedirectLogin", true)
                LoginNavigator(activity, context, loginBundle)
            }
        } else if (name == leftSetting.navigation_left_jubao) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.setClass(mContext, ReportActivity::class.java)
                bundle.putString("target", "0")
                bundle.putString("targetID", "0")
                bundle.putString("targetType", "0")
                intent.putExtras(bundle)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_tab_select_click", leftSetting.navigation_left_jubao)
            }
        } else if (name == leftSetting.navigation_left_jifen) {
            if (!DoubleClickGuard.isFastClick()) {
                // A configured custom score link takes precedence. An app link goes to
                // handleAppLink, whose onStart records the URL and, for a logged-out user, sets
                // fromMaileJiFenLoginLoad; any other link opens in a web view titled with the
                // entry name.
                val customUrl = readApp.configBean.UserCenterSetting.custom_jifen_link_url
                if (!StringUtils.isEmpty(customUrl)) {
                    if (StringUtils.isAppLink(customUrl)) {
                        StringUtils.handleAppLink(customUrl, mActivity, true, object : DySubscribeCallback<String> {
                            override fun onStart() {
                                if (!UserSession.isLogin) {
                                    ReaderApplication.getInstace().fromMaileJiFenLoginLoad = true
                                }
                                ReaderApplication.getInstace().preparLoadMaileJifenUrl = customUrl
                            }

                            override fun onFail(s: String?) {}

                            override fun onSuccess(s: String?) {}
                        })
                    } else {
                        val webIntent = Intent()
                        val webBundle = Bundle()
                        webBundle.putString("columnName", leftSetting.navigation_left_jifen)
                        webBundle.putString("url", customUrl)
                        webIntent.putExtras(webBundle)
                        webIntent.setClass(context!!, HomeServiceWebViewActivity::class.java)
                        startActivity(webIntent)
                    }
                } else if (!StringUtils.handleAppLink("home", mActivity, true, null)) {
                    intent.setClass(mContext, CreditActivity::class.java)
                    intent.putExtra("url", readApp?.configresponse?.duibaMallUrl)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_tab_select_click", leftSetting.navigation_left_jifen)
            }
        } else if (name == leftSetting.youZanLeftName) {
            if (!DoubleClickGuard.isFastClick()) {
                // This entry needs privacy consent. Without it the privacy dialog opens; agreeing
                // initialises the SDKs, and the user has to tap again.
                if (readApp.isAgreePrivacy) {
                    intent.setClass(mContext, YouZanBasicActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_tab_select_click", leftSetting.youZanLeftName)
                } else if (mActivity is BaseActivity) {
                    (mActivity as BaseActivity).showPrivacyDialog()
                    (mActivity as BaseActivity).setmOnPrivacyClickListener { isAgree ->
                        (mActivity as BaseActivity).materialPrivacyDialog = null
                        if (isAgree) {
                            (mActivity as BaseActivity).initSDKMethod()
                        }
                    }
                }
            }
        } else if (name == leftSetting.navigation_left_active) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.setClass(mContext, MyInteractionActivity::class.java)
                // The interaction extra is added only when a UserScoreEvent has supplied one.
                if (interactionEntity != null) {
                    intent.putExtra("interaction", interactionEntity)
                }
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_tab_select_click", leftSetting.navigation_left_active)
            }
        } else if (name == leftSetting.navigation_left_comment) {
            if (!DoubleClickGuard.isFastClick()) {
                if (UserSession.isLogin && accountInfo != null) {
                    intent.setClass(mContext, MyMemberCenterActivity::class.java)
                    bundle.putInt("mctype", 1)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("left_function", "home_tab_select_click", leftSetting.navigation_left_comment)
                } else {
                    LoginNavigator(activity, context, null)
                }
            }
        } else if (name == leftSetting.navigation_left_zhanneixin) {
            // The message entry opens the same screen as the message top tab, titled with its own
            // name, and has no double-click guard.
            if (UserSession.isLogin && accountInfo != null) {
                intent.setClass(mContext, SystemMsgActivity::class.java)
                bundle.putString("title", name)
                intent.putExtras(bundle)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", leftSetting.interaction_my_msg)
            } else {
                val loginBundle = Bundle()
                loginBundle.putBoolean("isRedirectLogin", true)
                LoginNavigator(activity, context, loginBundle)
            }
        } else if (name == leftSetting.navigation_left_collect) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.setClass(mContext, MyMemberCenterActivity::class.java)
                bundle.putInt("mctype", 4)
                intent.putExtras(bundle)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click", leftSetting.navigation_left_collect)
            }
        } else if (name == leftSetting.navigation_left_search) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.putExtra("columnId", "0")
                intent.setClass(mContext, SearchNewsActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click", leftSetting.navigation_left_search)
            }
        } else if (name == leftSetting.navigation_left_pager) {
            // The e-paper entry opens with no login check and no double-click guard.
            EpaperOpener(mContext).open("1", null)
            (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click", leftSetting.navigation_left_pager)
        } else if (name == leftSetting.navigation_left_baoliao) {
            // Same upload and access rules as the contribution top tab.
            if (!UploadReminder.getInstance().isUploading()) {
                if (!DoubleClickGuard.isFastClick()) {
                    AccessChecker.getInstance().check(mContext) { granted ->
                        if (granted) {
                            intent.setClass(mContext, BaoLiaoActivity::class.java)
                            intent.putExtra("isHomeLeft", true)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click",
                                    ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.navigation_left_baoliao)
                        }
                    }
                }
            } else {
                ToastUtils.show(resources.getString(R.string.baoliao_uploading_waiting))
            }
        } else if (name == leftSetting.navigation_left_setting) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.setClass(mContext, SettingActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click", leftSetting.navigation_left_setting)
            }
        } else if (name == leftSetting.navigation_left_about) {
            if (!DoubleClickGuard.isFastClick()) {
                intent.setClass(mContext, AboutActivity::class.java)
                startActivity(intent)
                (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click", leftSetting.navigation_left_about)
            }
        } else if (name == leftSetting.navigation_left_qrc_scan) {
            if (!DoubleClickGuard.isFastClick()) {
                // The scanner opens once camera permission is granted. With AR enabled in config,
                // the bundle carries an empty AR key and path and type 7. A refusal calls
                // onPermissionsGoSetting on the activity cast to PermissionActivity.
                val permissionTip = mContext.resources.getString(R.string.camera_can)
                (mActivity as BaseActivity).showPermissionDialog(permissionTip, object : DySubscribeCallback<Boolean> {
                    override fun onSuccess(granted: Boolean?) {
                        intent.setClass(mContext, ScanActivity::class.java)
                        if (readApp.configBean.OverallSetting.ArSDK.use_ar) {
                            bundle.putString("ar_key", "")
                            bundle.putInt("ar_type", 7)
                            bundle.putString("ar_path", "")
                        }
                        intent.putExtras(bundle)
                        startActivity(intent)
                        (activity as BaseActivity).AnalysisColumnClickCount("tab_function", "home_tab_select_click",
                                ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.navigation_left_qrc_scan)
                    }

                    override fun onFail(granted: Boolean?) {
                        (activity as PermissionActivity).onPermissionsGoSetting(permissionTip)
                    }

                    override fun onStart() {}
                }, "android.permission.CAMERA")
            }
        } else if (name == leftSetting.navigation_left_yaoqing) {
            if (!DoubleClickGuard.isFastClick()) {
                val inviteBundle = Bundle()
                // A logged-out user still opens the invite page, with an empty code and a count of
                // 0.
                var inviteNum = 0
                val inviteCode: String
                if (accountInfo != null) {
                    inviteCode = accountInfo.inviteCode
                    inviteNum = accountInfo.inviteNum
                } else {
                    inviteCode = ""
                }
                inviteBundle.putString("url", UrlUtils.buildInviteUrl(inviteCode, inviteNum))
                inviteBundle.putString("columnName", resources.getString(R.string.share_invite_code))
                inviteBundle.putString("isInviteCode", "1")
                intent.putExtras(inviteBundle)
                intent.setClass(mContext, HomeInviteCodeWebViewActivity::class.java)
                startActivity(intent)
            }
        } else if (name == leftSetting.navigation_left_block) {
            if (!DoubleClickGuard.isFastClick()) {
                NavigationUtils.openBlockList(mActivity)
            }
        } else if (name == userAgreementTabName) {
            if (!DoubleClickGuard.isFastClick()) {
                // The agreement page URL is the configured base plus a fixed page path, and the
                // share button is hidden.
                val url = readApp.configUrl + "/protocol.html"
                val webBundle = Bundle()
                webBundle.putString("url", url)
                webBundle.putString("columnName", resources.getString(R.string.user_rule))
                webBundle.putBoolean("isShowShare", false)
                NavigationUtils.openWebView(mContext, webBundle)
            }
        } else if (name == privacyPolicyTabName && !DoubleClickGuard.isFastClick()) {
            val url = readApp.configUrl + "/privacy.html"
            val webBundle = Bundle()
            webBundle.putString("url", url)
            webBundle.putString("columnName", resources.getString(R.string.privacy_title_nor))
            webBundle.putBoolean("isShowShare", false)
            NavigationUtils.openWebView(mContext, webBundle)
        }
    }

    /**
     * Gives the strip a horizontal layout and an adapter that receives the measured width; it is
     * called from a post so that the width is known. Item taps go to onHorizontalItemClick.
     */
    private fun setupHorizontalTabs(recyclerView: RecyclerView) {
        val width = recyclerView.width
        val manager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = manager
        val adapter = UserHorizontalAdapter(sortedHorizontalItems, mContext, width)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, bean -> onHorizontalItemClick(bean) }
    }

    /**
     * Picks the action for a horizontal item by its icon name, using the same substrings as
     * loadTopTabs. The cert item opens a signed coupon page and needs login, the credit item
     * reuses the score view's click, and any other item is routed by its function string.
     */
    private fun onHorizontalItemClick(bean: HorizontalTabItemBean) {
        val function = bean.function
        val iconName = bean.icon
        if (iconName.contains("icon_tab_cert")) {
            if (!DoubleClickGuard.isFastClick()) {
                val intent = Intent()
                val bundle = Bundle()
                if (UserSession.isLogin && accountInfo != null) {
                    val uid = accountInfo.uid
                    try {
                        bundle.putString("url", "https://h5.cloud.example/api/".replace("api/", "") +
                                "wenjuan/myCoupon?sid=demoreader&uid=" + uid + "&sign=" +
                                SignUtils.sign("YOUR_SIGN_KEY", "demoreader" + uid))
                    } catch (e: GeneralSecurityException) {
                        e.printStackTrace()
                    }
                    bundle.putString("columnName", getString(R.string.my_duanhuanquan))
                    intent.putExtras(bundle)
                    intent.setClass(mContext, HomeServiceWebViewActivity::class.java)
                    startActivity(intent)
                    (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click",
                            ReaderApplication.getInstace().configBean.UserCenterSetting.UserLeftSetting.interaction_my_duihuanquan)
                } else {
                    LoginNavigator(activity, context, null)
                }
            }
        } else if (iconName.contains("icon_tab_credit")) {
            // performClick runs onCreditClick, which applies its own double-click guard and login
            // check.
            creditView!!.performClick()
        } else if (!DoubleClickGuard.isFastClick()) {
            val intent = Intent()
            val bundle = Bundle()
            if (UserSession.isLogin && accountInfo != null) {
                try {
                    bundle.putString("url", function)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                }
                bundle.putString("columnName", bean.name)
                intent.putExtras(bundle)
                // Routing of the function string: an app link is handled in place, and a string
                // with the first checked substring opens CreditActivity. One with the second
                // substring opens XiaoETongWebViewActivity with the configured home URL in place
                // of the function. Anything else opens as a web page titled with the item name.
                if (StringUtils.isAppLink(function)) {
                    StringUtils.handleAppLink(function, mContext, true, null)
                } else if (function.contains("duiba")) {
                    intent.setClass(mContext, CreditActivity::class.java)
                    startActivity(intent)
                } else if (function.contains("小鹅通")) {
                    bundle.putString("url", readApp.configresponse.xiaoe.app_home_url)
                    intent.putExtras(bundle)
                    intent.setClass(mContext, XiaoETongWebViewActivity::class.java)
                    startActivity(intent)
                } else {
                    intent.setClass(mContext, HomeServiceWebViewActivity::class.java)
                    startActivity(intent)
                }
                (activity as BaseActivity).AnalysisColumnClickCount("my_interaction", "my_interaction_click", bean.name)
            } else {
                LoginNavigator(activity, context, null)
            }
        }
    }

    /**
     * UserCenterView callbacks that this screen leaves empty; the authorizing dialog is the only
     * loading feedback it shows.
     */
    override fun showError(msg: String?) {}

    override fun showNetError() {}

    override fun showLoading() {}

    override fun hideLoading() {}

    /**
     * Sticky handler for logins, including the one posted by loginComplete. The event is not
     * removed, so every later registration redraws the header from that account.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshLoginInfo(event: SubRecLoginEvent) {
        updateAccountUi(event.account)
    }

    /**
     * Asks UserTaskManager to refresh the account when the event requests it, then removes the
     * sticky event so that it runs once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: UpdateUserInfoEvent) {
        if (event.isUpdate && account != null) {
            LogUtils.d(fragmentTag, "$fragmentTag-update user info")
            UserTaskManager.getInstance().refreshUser("" + account.uid)
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Shows a newly picked avatar bitmap directly. lastFaceUrl is left as it was, so a later
     * update with an unchanged URL does not overwrite this bitmap.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun updateUserPic(event: UpdateUserPicEvent) {
        if (event.bitmap != null) {
            headImageView!!.setImageBitmap(event.bitmap)
        }
    }

    /**
     * Only a cancelled user-info request resets the login state; cancels for other actions are
     * ignored. The message is posted as a plain, non-sticky event.
     */
    override fun onCancel(platform: Platform, action: Int) {
        if (action == Platform.ACTION_USER_INFOR) {
            isAuthorizing = false
            isQqAuthorizing = false
            isSinaAuthorizing = false
            isWechatAuthorizing = false
            isFacebookAuthorizing = false
            dismissAuthorizingDialog()
            EventBus.getDefault().post(MessageEvent(authCancelMsgCode, resources.getString(R.string.auth_cancel)))
        }
    }

    /**
     * ShareSDK success callback, ignored unless authorize has started a request. For a user-info
     * result it posts the complete and logging-in messages; the latter names QQ, Weibo or WeChat
     * by resource string and any other platform by its raw name. It then derives platformName from
     * the platform's text and starts the server login. When no known name matches, platformName
     * keeps its previous value.
     */
    override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
        if (isAuthorizing) {
            if (action == Platform.ACTION_USER_INFOR) {
                EventBus.getDefault().post(MessageEvent(authCompleteMsgCode, resources.getString(R.string.auth_complete)))
                val platformLabel: String = when (platform.name) {
                    QZone.NAME -> {
                        resources.getString(R.string.ssdk_qq)
                    }
                    SinaWeibo.NAME -> {
                        resources.getString(R.string.ssdk_sinaweibo)
                    }
                    Wechat.NAME -> {
                        resources.getString(R.string.weixin)
                    }
                    else -> {
                        platform.name
                    }
                }
                EventBus.getDefault().post(MessageEvent(loggingInMsgCode, resources.getString(R.string.logining, platformLabel)))
            }
            LogUtils.d(TAG, "res===$res")
            LogUtils.d(TAG, "User Name===" + platform.db.userName)
            LogUtils.d(TAG, "User ID===" + platform.db.userId)
            if (platform.toString().contains("SinaWeibo")) {
                platformName = "SinaWeibo"
            } else if (platform.toString().contains("QZone")) {
                platformName = "QZone"
            } else if (platform.toString().contains("Wechat")) {
                platformName = "Wechat"
            } else if (platform.toString().contains("facebook")) {
                platformName = "facebook"
            }
            startThirdLogin(platformName, res, platform.db.userId)
        }
    }

    /**
     * Turns the platform profile into login parameters. The session is marked logged in and
     * third-party before the server answers, and a null or empty profile stops here with those
     * flags still set. Each platform stores nickname and photo under different keys, and only the
     * Wechat case reads a unionid.
     */
    private fun startThirdLogin(typeName: String, userInfo: HashMap<String, Any>?, userId: String) {
        UserSession.isLogin = true
        UserSession.isThirdLogin = true
        if (null != userInfo && userInfo.size > 0) {
            var type = ""
            val nickName: String
            val userPhoto: String
            val unionID: String
            when (typeName) {
                "Wechat" -> {
                    //微信
                    nickName = MapUtils.getString(userInfo, "nickname")
                    userPhoto = MapUtils.getString(userInfo, "headimgurl")
                    unionID = MapUtils.getString(userInfo, "unionid")
                    type = "3"
                }
                "QZone" -> {
                    //QQ
                    nickName = MapUtils.getString(userInfo, "nickname")
                    userPhoto = MapUtils.getString(userInfo, "figureurl_qq_2")
                    type = "2"
                    unionID = ""
                }
                "SinaWeibo" -> {
                    //微博
                    nickName = MapUtils.getString(userInfo, "name")
                    userPhoto = MapUtils.getString(userInfo, "avatar_large")
                    type = "1"
                    unionID = ""
                }
                "facebook" -> {
                    //Facebook
                    nickName = MapUtils.getString(userInfo, "nickname")
                    userPhoto = MapUtils.getString(userInfo, "headimgurl")
                    type = "4"
                    unionID = ""
                }
                else -> {
                    nickName = ""
                    userPhoto = ""
                    unionID = ""
                }
            }
            // The type code is saved so loginComplete can label its report. An unknown platform
            // sends an empty type with an empty name and photo.
            loginType = type
            LogUtils.d(TAG, "NICKNAME===" + nickName + ",userPhoto===" + userPhoto + ",userId===" + userId)
            LoginInfoHolder.getInstance().setUserId(userId)
            LoginInfoHolder.getInstance().setUnionId(mActivity, unionID)
            userPresenter?.thirdLogin(buildThirdLoginParams(type, nickName, userId, unionID), userPhoto)
        }
    }

    /**
     * 关闭授权提示框
     */
    private fun dismissAuthorizingDialog() {
        // The dialog stays up while isLoginPending is true; a null or already hidden dialog is
        // left alone.
        if (loadingDialog?.isShowing == true && !isLoginPending) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * 请求第三方登录
     *
     * @param type         第三方类型(1,新浪微博;2,QQ;3,微信;4,Facebook)
     * @param nickName
     * @param userId
     * @param unionid      微信第三方ID
     * @return
     */
    fun buildThirdLoginParams(type: String, nickName: String, userId: String, unionid: String): HashMap<String, String> {
        // Builds the parameter map for the third-party login request. The platform user id is sent
        // as code and also cached under thirdCode. unionid is added only for type "3", so type
        // "2", for example, yields only sid, code, uType, nickName and owncity.
        val param = HashMap<String, String>()
        param["sid"] = "demoreader"
        param["code"] = userId //id
        mCache.put("thirdCode", userId)
        param["uType"] = type //第三方类型
        param["nickName"] = nickName //昵称
        param["owncity"] = LocationUtils.getCity() //城市
        if (type.equals("3")) {
            param["unionid"] = unionid //微信第三方ID
        }
        return param
    }

    /**
     * Mirrors onCancel for a failed user-info request, posting the error message instead. The
     * stack trace is printed for every action.
     */
    override fun onError(platform: Platform, action: Int, throwable: Throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            isAuthorizing = false
            isQqAuthorizing = false
            isSinaAuthorizing = false
            isWechatAuthorizing = false
            isFacebookAuthorizing = false
            dismissAuthorizingDialog()
            EventBus.getDefault().post(MessageEvent(authErrorMsgCode, resources.getString(R.string.auth_error)))
        }
        throwable.printStackTrace()
    }

    /**
     * Closes any authorizing dialog and clears isAuthorizing so that a late onComplete is ignored,
     * then unregisters from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissAuthorizingDialog()
        isAuthorizing = false
        EventBus.getDefault().unregister(this)
    }

    override fun onUserVisible() {}

    override fun onFirstUserVisible() {}

    override fun onUserInvisible() {}

    override fun onResume() {
        super.onResume()
    }

    /**
     * Layout that contains the user_center_mlv list, to which the header and the menu are
     * attached.
     */
    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_user_center
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * 顶部功能页指示点切换
     */
    inner class OnTopPagerChangeListener(
            private val indicator1: ImageView,
            private val selectDot: Drawable,
            private val indicator2: ImageView,
            private val normalDot: Drawable
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        /**
         * With two dots, page 0 selects the first dot and every other page selects the second.
         */
        override fun onPageSelected(position: Int) {
            if (position == 0) {
                indicator1.background = selectDot
                indicator2.background = normalDot
            } else {
                indicator1.background = normalDot
                indicator2.background = selectDot
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * 按排序值升序排列
     */
    class TopTabOrderComparator : Comparator<HomeTabBean> {
        /**
         * Sorts ascending by order: orders 3, 1, 2 become 1, 2, 3.
         */
        override fun compare(o1: HomeTabBean, o2: HomeTabBean): Int {
            return o1.getOrder() - o2.getOrder()
        }
    }

    /**
     * Same ascending rule for menu entries, so the fixed agreement and privacy entries at 998 and
     * 999 come last unless config uses higher orders.
     */
    class LeftMenuOrderComparator : Comparator<HomeTabBean> {
        override fun compare(o1: HomeTabBean, o2: HomeTabBean): Int {
            return o1.getOrder() - o2.getOrder()
        }
    }

    /**
     * Sorts the horizontal items ascending by order; only items with an order of 0 or more reach
     * this sort.
     */
    class HorizontalOrderComparator : Comparator<HorizontalTabItemBean> {
        override fun compare(o1: HorizontalTabItemBean, o2: HorizontalTabItemBean): Int {
            return o1.order - o2.order
        }
    }
}
