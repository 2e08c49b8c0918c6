/*
 * Shows one column's subscription feed in a refreshable list: top articles, a row of recommended
 * columns, then article rows built from the user's subscribed sublists, or a recommendation grid
 * when the feed is empty. Each load sends three presenter requests (top articles, recommended
 * columns, one sublist page). Their callbacks set received flags, and handleSubscribeData merges
 * the answers into dataList, the list SubAdapter draws, once all three are in. Sticky EventBus
 * login, logout and state events reset the paging fields and reload. Drags on the list hide the
 * host toolbar, and the adapter's video is stopped, resumed or moved full screen on scroll, tab,
 * visibility and rotation changes.
 */
package com.galvovex.pingxiang.subscribe.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.aliplayer.model.widget.AliyunScreenMode
import com.aliplayer.model.widget.AliyunVodPlayerView
import com.galvovex.common.util.DeviceUtils
import com.galvovex.common.util.ImageUtils
import com.galvovex.common.util.LogUtils
import com.galvovex.pingxiang.R
import com.galvovex.pingxiang.ReaderApplication
import com.galvovex.pingxiang.core.UserSession as LoginState
import com.galvovex.pingxiang.base.BaseActivity
import com.galvovex.pingxiang.base.BaseFragment2
import com.galvovex.pingxiang.bean.Column
import com.galvovex.pingxiang.common.ArticleListBuilder
import com.galvovex.pingxiang.common.event.ColumnSwitchEvent
import com.galvovex.pingxiang.common.event.OlderVersionEvent
import com.galvovex.pingxiang.common.event.PlayerSwitchEvent
import com.galvovex.pingxiang.common.event.SubListRecStateEvent
import com.galvovex.pingxiang.common.event.SubListTopEvent
import com.galvovex.pingxiang.common.event.SubLogoutEvent
import com.galvovex.pingxiang.common.event.SubRecLoginEvent
import com.galvovex.pingxiang.common.event.UserScoreEvent
import com.galvovex.pingxiang.creation.views.CreationDialogs
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback
import com.galvovex.pingxiang.digital.util.DoubleClickGuard
import com.galvovex.pingxiang.home.ui.HomeActivity
import com.galvovex.pingxiang.home.ui.newsFragments.NewsColumnListActivity
import com.galvovex.pingxiang.home.ui.newsFragments.NewsViewPagerFragment
import com.galvovex.pingxiang.login.LoginNavigator
import com.galvovex.pingxiang.subscribe.adapter.RecommendAdapter
import com.galvovex.pingxiang.subscribe.adapter.SubAdapter
import com.galvovex.pingxiang.subscribe.bean.FolSubscribeBean
import com.galvovex.pingxiang.subscribe.bean.HomeSubscribeBean
import com.galvovex.pingxiang.subscribe.bean.RecSubscribeBean
import com.galvovex.pingxiang.subscription.presenter.DySubscribeRequest
import com.galvovex.pingxiang.subscription.presenter.SubscribePresenter
import com.galvovex.pingxiang.subscription.view.ListLoadingView
import com.galvovex.pingxiang.subscription.view.RecSubscribeView
import com.galvovex.pingxiang.subscription.view.SubscribeDataView
import com.galvovex.pingxiang.subscription.view.SubscribeView
import com.galvovex.pingxiang.util.DensityUtils
import com.galvovex.pingxiang.util.NetworkUtils
import com.galvovex.pingxiang.util.StringUtils
import com.galvovex.pingxiang.videoPlayer.ui.VideoListFragmentActivity
import com.galvovex.pingxiang.widget.ListViewOfNews
import com.galvovex.pingxiang.widget.TypefaceTextView
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.wang.avi.AVLoadingIndicatorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/*
 * 说明：订阅列表页 Fragment（Kotlin 版）。
 * 方法：页面引导加载、下拉与分页、视频全屏处理。
 * 功能：维护订阅分页/推荐列表交互，驱动播放器联动与关注入口逻辑。
 **/
class SubListFragmentK : BaseFragment2,
    SubscribeView, RecSubscribeView, SubscribeDataView, ListLoadingView,
    BaseFragment2.BaseFragmentListener, RecommendAdapter.RecommendItemListener, View.OnClickListener {

    /** 是否需要打开我的订阅页（需登录后再跳转） */
    var pendingOpenMySub = false

    private var headerParentLayout: LinearLayout? = null
    private var secondaryHeaderLayout: LinearLayout? = null
    /**
     * Animators from the last drag. animateToolbar cancels any of these still running before it
     * builds new ones, so a quick change of direction does not leave two animations driving the
     * same translationY.
     */
    private var toolbarAnimator: ObjectAnimator? = null
    private var toolbarLayoutAnimator: ObjectAnimator? = null
    private var scrollAnimator: ValueAnimator? = null
    /**
     * Touch positions in list pixels kept by onListTouch. lastScrollY is the y of the previous
     * handled event, so each move is measured against the last event rather than the first down.
     */
    var touchDownY = 0
    var touchMoveY = 0
    var lastTouchY: Float? = 0.0f
    var lastScrollY = 0
    /**
     * True once initViewsAndEvents or olderVersionSwitch has set the adapter on the list. Until
     * then onTopArticlesLoaded only inserts rows and does not notify.
     */
    private var adapterReady = false
    /**
     * Whether the last top-article answer was successful and non-empty. handleSubscribeData reads
     * it to keep those rows on a refresh instead of clearing dataList.
     */
    private var hasTopArticles = false
    /**
     * One of the three received flags that gate the merge. Each top-article request clears it
     * first, so a merge cannot run on the answer of an earlier load.
     */
    private var topArticlesReceived = false
    private var responseCount = 0
    /**
     * Guards against starting a second merge from a callback while one is running.
     * handleSubscribeData sets it at entry and clears it at exit.
     */
    private var isSublistHandled = false
    /**
     * Lets getMySubscribe post its delayed empty check at most once per refresh. onMyRefresh and
     * subListRecState clear it again.
     */
    private var emptyCheckPosted = false
    /**
     * Set by the delayed check in getMySubscribe when the user's answer held no sublists, and
     * cleared when that check or a type "1" state event finds otherwise.
     */
    var noSubscription = false
    /**
     * Lets the next getMySubscribe merge without waiting for the other two answers. It is set by
     * the empty check and by subListRecState, and cleared when used.
     */
    var forceHandleSublist = false
    /**
     * Paging cursor sent with each sublist request. handleSubscribeData advances it: from offset
     * 0, an answer with 10 sublists gives offset 10, page 1 and lastFileId from the first article
     * of the tenth sublist. Reloads set offset and lastFileId back to 0, and the refresh paths
     * also set page to 0.
     */
    var page = 0
    var sublistOffset = 0
    var lastFileId = 0
    /**
     * Sent with the batch subscribe request. onClick sets it to "1" before each send.
     */
    private var subscribeType = "1"
    var presenter: SubscribePresenter? = null
    private var subscribeRequest: DySubscribeRequest? = null
    /**
     * True while at least one recommended column is selected. The recommendation button then sends
     * the batch subscription instead of opening the more-columns page.
     */
    var hasPendingSubscribe = false
    var isFolSubscribed = false
    /**
     * Describe the load in flight: a refresh is (true, false) and a load-more is (false, true).
     * The first load starts as a refresh. handleSubscribeData reads them to choose between
     * replacing and appending rows, and sets both false once it has merged a sublist answer.
     */
    var isRefreshing = true
    var isLoadingMore = false
    var isSublistEmpty = false
    /**
     * Received flags for the sublist and recommendation answers. They are set by getMySubscribe
     * and getRecSubColumns and cleared at the end of every merge.
     */
    private var mySubscribeReceived = false
    private var recSubReceived = false
    private var mySubLayout: LinearLayout? = null
    private var moreLayout: LinearLayout? = null
    private var searchLayout: LinearLayout? = null
    private var mySubIcon: ImageView? = null
    private var moreIcon: ImageView? = null
    private var searchIcon: ImageView? = null
    private var mySubText: TextView? = null
    private var moreText: TextView? = null
    private var searchText: TextView? = null
    lateinit var subRecommendGv: GridView
    lateinit var subRecommendTv: TypefaceTextView
    private var recommendHeader: View? = null
    /**
     * Lets getUserJiFenScore apply only the first score event after each login or logout. Both of
     * those handlers set it back to true.
     */
    private var needsScoreUpdate = true
    /**
     * Set by subRecLogin after it has already requested the sublist. The next loadData then skips
     * its own sublist request and clears the flag.
     */
    private var subReloadedOnLogin = false
    private var recReloadedOnState = false
    private var recSubscribeBean: RecSubscribeBean? = RecSubscribeBean()
    var homeSubscribeBean: HomeSubscribeBean? = HomeSubscribeBean()
        private set
    /**
     * Holds the sublist currently being turned into rows inside handleSubscribeData's loop.
     */
    private var currentSublist = HomeSubscribeBean.SublistBean()
    /**
     * Message of the last handled logout event, so that the same message arriving again can be
     * ignored.
     */
    private var lastLogoutState = ""
    /**
     * Recommended columns of the last answer shown by showRecommendHeader. recommendItems holds
     * the grid's rows, at most 20, with their selection kept as "true" or "false" strings.
     */
    private var recSubColumns = ArrayList<RecSubscribeBean.RecSubColsBean>()
    private var recommendItems: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Every recommended column as a string map, shared by reference with SubAdapter. A refresh
     * merge that receives recommendations rebuilds it.
     */
    private var columnItems = ArrayList<HashMap<String, String>>()
    /**
     * Rows drawn by SubAdapter, each a string map keyed by articleType and other fields. The
     * adapter holds the same list, so any change here shows after notifyDataSetChanged.
     */
    private var dataList = ArrayList<HashMap<String, String>>()
    private var recAdapter: RecommendAdapter? = null
    var subAdapter: SubAdapter? = null
        private set
    /**
     * Player view held while it sits in the full-screen layout. It is handed back to the adapter
     * when the screen returns to portrait.
     */
    private var videoPlayerView: AliyunVodPlayerView? = null
    /**
     * One Intent reused by every navigation click. Each click sets its target class and "cid", so
     * extras put by one click remain on the next.
     */
    val pageIntent = Intent()
    /**
     * Comma lists of the selected recommended columns, built in onSubscribeClick and sent by
     * requestDySubscribe. The second list always starts from "0".
     */
    private var subscribedColumnIds = ""
    private var subscribedUserSubIds = "0"
    private var viewMode = 1

    /**
     * Read from the arguments. Together with the config scroll flag it turns on the list's top
     * padding and the drag-driven toolbar hiding.
     */
    private var isHomeScroll = false
    /**
     * Bottom-tab index of the host HomeActivity when the views were built. The video events act
     * only while this tab is the current one.
     */
    private var homeTabIndex = 0
    /**
     * This page's position in the parent pager, read from the arguments and compared with event
     * positions.
     */
    private var fragmentIndex = 0
    var screenHeight = 0
        private set
    private var toolbar: Toolbar? = null
    private var toolbarContainer: LinearLayout? = null
    private var toolbarTopView1: View? = null
    private var logoSearchLayout: LinearLayout? = null
    private var toolHeaderLine: View? = null
    /**
     * Only mode 0 turns on the drag tracking and the scroll-back in onUserVisible.
     */
    private var toolbarMode: Int? = 0
    var statusBarBackground: View? = null
        private set
    /**
     * Updated whenever scrolling stops. It is set true when the first item is visible with its top
     * at 0, false when it is visible further down, and left unchanged when it is off screen.
     */
    var isAtTop = true
    var userId = ""
        private set
    var column = Column()

    /**
     * Leaves the host toolbar views null, so animateToolbar does nothing and the onUserVisible
     * scroll-back never runs.
     */
    constructor() : super()

    constructor(
        toolbar: Toolbar,
        toolbarContainer: LinearLayout,
        toolbarTopView1: View,
        logoSearchLayout: LinearLayout,
        toolHeaderLine: View,
        toolbarMode: Int,
        statusBarBackground: View
    ) : super() {
        // Keeps the host's views. animateToolbar translates toolbar and toolbarContainer and shows
        // or hides statusBarBackground.
        this.toolbar = toolbar
        this.toolbarContainer = toolbarContainer
        this.toolbarTopView1 = toolbarTopView1
        this.logoSearchLayout = logoSearchLayout
        this.toolHeaderLine = toolHeaderLine
        this.toolbarMode = toolbarMode
        this.statusBarBackground = statusBarBackground
    }

    override fun getLayoutId(): Int = R.layout.fragment_sub_list

    override fun onFirstUserVisible() {}

    /**
     * Both return true; the refresh and bottom callbacks handled here are onMyRefresh and
     * onMyGetBootom.
     */
    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    /**
     * Starts the first load and does nothing while dataLoaded is set, which handleSubscribeData
     * does once dataList has rows. It hides the restriction notice and clears topArticlesReceived
     * so that the merge waits for the new top-article answer. The sublist cursor's offset and file
     * ID are reset here, but page is not.
     */
    private fun loadData() {
        if (!dataLoaded) {
            showRestrictError(false)
            // A flag set by a login or state event suppresses the one request that it has already
            // sent, and is cleared here.
            if (!recReloadedOnState) {
                presenter?.loadRecSubColumns(column.columnId.toString(), userId)
            }
            recReloadedOnState = false
            if (!subReloadedOnLogin) {
                sublistOffset = 0
                lastFileId = 0
                requestSublist()
            }
            subReloadedOnLogin = false
            topArticlesReceived = false
            presenter?.loadTopArticles(column.columnId, "12,13")
        }
    }

    /**
     * Sets up the entry button in the fragment view. It is shown only when the app config flag
     * equals 1 and a logged-in user's subscribe status is not 3. A logged-in user with status 0, 2
     * or 4 gets the subscription icon, other logged-in users get the creation icon, and logged-out
     * users get the subscription icon.
     */
    private fun updateEnterIcon() {
        var openSubEnterBtn = ReaderApplication.getInstace().configresponse.getUserSubscribeEnable() == 1
        var enterSubSuccess = true
        if (getAccount() != null && getAccount().getUserSubscribe() != null && LoginState.isLogin) {
            val status = getAccount().getUserSubscribe().status
            if (status == 3) {
                openSubEnterBtn = false
            } else if (status == 0 || status == 2 || status == 4) {
                enterSubSuccess = false
            }
        }
        if (openSubEnterBtn) {
            view?.findViewById<ImageView>(R.id.enter_tv)?.visibility = View.VISIBLE
            if (LoginState.isLogin) {
                if (enterSubSuccess) {
                    view?.findViewById<ImageView>(R.id.enter_tv)
                        ?.setImageDrawable(resources.getDrawable(R.drawable.creation_in_icon))
                } else {
                    view?.findViewById<ImageView>(R.id.enter_tv)
                        ?.setImageDrawable(resources.getDrawable(R.drawable.sub_in_icon))
                }
            } else {
                view?.findViewById<ImageView>(R.id.enter_tv)
                    ?.setImageDrawable(resources.getDrawable(R.drawable.sub_in_icon))
            }
            // Reads the status again at click time because it may have changed since the icon was
            // set. Logged-out users go to login with isdetail set. Logged-in users get the
            // creation center, or the apply dialog when the status now reads 0, 2 or 4.
            view?.findViewById<ImageView>(R.id.enter_tv)?.setOnClickListener {
                if (LoginState.isLogin) {
                    // 点击时重新读取用户的订阅号状态
                    if (getAccount() != null && getAccount().getUserSubscribe() != null && LoginState.isLogin) {
                        val status = getAccount().getUserSubscribe().status
                        if (status == 3) {
                            openSubEnterBtn = false
                            view?.findViewById<ImageView>(R.id.enter_tv)!!.visibility = View.GONE
                        } else if (status == 0 || status == 2 || status == 4) {
                            enterSubSuccess = false
                        }
                    }
                    if (enterSubSuccess) {
                        CreationDialogs.showCreationCenter(mActivity, "2", true)
                    } else {
                        CreationDialogs.showApplyDialog(mActivity)
                    }
                } else {
                    val params = Bundle()
                    params.putBoolean("isdetail", true)
                    LoginNavigator(activity, context, params)
                }
            }
            if (readerApplication.isOneKeyGray) {
                ImageUtils.setGray(view?.findViewById<ImageView>(R.id.enter_tv))
            }
        } else {
            view?.findViewById<ImageView>(R.id.enter_tv)?.visibility = View.GONE
        }
    }

    override fun initViewsAndEvents() {
        super.initViewsAndEvents()
        // Registers only once, because EventBus throws when the same subscriber is registered
        // twice and this method can run again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // ==========读取屏幕高度==========
        screenHeight = readerApplication.screenHeight
        // userId stays empty without an account. subListRecState treats an empty userId as logged
        // out and then reloads only the recommendations.
        var uid = ""
        if (getAccount() != null) {
            uid = "" + getAccount().uid
        }
        userId = uid
        bindListView(view?.findViewById<ListViewOfNews>(R.id.sub_main_lv), this)
        view?.findViewById<AVLoadingIndicatorView>(R.id.avloadingprogressbar)?.visibility = View.VISIBLE
        view?.findViewById<AVLoadingIndicatorView>(R.id.avloadingprogressbar)!!.setIndicatorColor(themeColor)
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.setLoadingColor(themeColor)
        // ==========在列表头部添加view==========
        val headerView = LayoutInflater.from(mContext).inflate(R.layout.view_sub_header, null)
        // Added as a non-selectable header, so list positions for the data rows start after it.
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.addHeaderView(headerView, null, false)
        mySubLayout = headerView.findViewById(R.id.sub_main_title_lay1)
        moreLayout = headerView.findViewById(R.id.sub_main_title_lay2)
        searchLayout = headerView.findViewById(R.id.sub_main_title_lay3)
        mySubIcon = headerView.findViewById(R.id.sub_main_title_iv1)
        moreIcon = headerView.findViewById(R.id.sub_main_title_iv2)
        searchIcon = headerView.findViewById(R.id.sub_main_title_iv3)
        mySubText = headerView.findViewById(R.id.my_sub_tv)
        moreText = headerView.findViewById(R.id.sub_more_tv)
        searchText = headerView.findViewById(R.id.sub_search_tv)
        headerParentLayout = headerView.findViewById(R.id.header_parent_layout)
        secondaryHeaderLayout = headerView.findViewById(R.id.secondary_header_layout)
        updateEnterIcon()
        // Enlarges the header icons and text when the elderly mode is already on;
        // olderVersionSwitch handles later changes.
        if (readerApplication.olderVersion) setIconSize(readerApplication.olderVersion)
        if (themeData != null && themeData.themeGray == 1 && mContext != null && !isDetached) {
            mySubIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_sub_my))
            moreIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_sub_more))
            ImageUtils.setGray(mySubIcon)
            ImageUtils.setGray(moreIcon)
            ImageUtils.setGray(searchIcon)
        }
        // Records the bottom tab this fragment lives in; PlayerSwitch and listenerColumSwitch
        // compare against it.
        if (activity is HomeActivity) {
            homeTabIndex = (activity as HomeActivity).currentIndex
        }
        // A logged-out tap sets pendingOpenMySub, so onUserVisible opens the page once login has
        // completed and the fragment shows again.
        mySubLayout?.setOnClickListener {
            if (LoginState.isLogin) {
                pageIntent.putExtra("cid", column.columnId.toString())
                pageIntent.setClass(context!!, MySubActivityK::class.java)
                startActivity(pageIntent)
            } else {
                pendingOpenMySub = true
                LoginNavigator(activity, context, null)
            }
        }
        moreLayout?.setOnClickListener {
            pageIntent.putExtra("cid", column.columnId.toString())
            pageIntent.setClass(context!!, SubMoreActivity::class.java)
            startActivity(pageIntent)
        }
        searchLayout?.setOnClickListener {
            pageIntent.setClass(context!!, SubSearchNewsActivity::class.java)
            pageIntent.putExtra("cid", column.columnId.toString())
            startActivity(pageIntent)
        }
        // ==========创建适配器==========
        subAdapter = SubAdapter(true, context, this, dataList, 0, "订阅", columnItems, viewMode, column)
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.setAdapter(subAdapter)
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.setDividerHeight(0)
        adapterReady = true
        // The top padding leaves room for the host toolbar. When the collapsible header is shown
        // in toolbar mode 0 it is 86 dp plus getHeaderOffset, and touches are tracked to hide the
        // toolbar. Otherwise it is 46 dp plus the offset.
        if (isHomeScroll && readerApplication.configBean.FenceSetting.isScroll) {
            if (toolbar != null && toolbarMode != null && toolbarMode == 0 &&
                readerApplication.configBean.TopOldSetting.TopOldSettingList.isShowToolsBarHeader == "1"
            ) {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!
                    .setPadding(0, DensityUtils.dp2px(mContext, 86f) + getHeaderOffset(), 0, 0)
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!
                    .setOnTouchListener { touchedView, motionEvent -> onListTouch(touchedView, motionEvent) }
            } else {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!
                    .setPadding(0, DensityUtils.dp2px(mContext, 46f) + getHeaderOffset(), 0, 0)
            }
        }
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!.setOnScrollListener(
            object : AbsListView.OnScrollListener {
                override fun onScroll(
                    absListView: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    LogUtils.d(
                        "onScroll",
                        "onScroll firstVisiableItem:" + firstVisibleItem + " === visibleItemCount: " +
                                visibleItemCount + "==== totalItemCount : " + totalItemCount
                    )
                    // Checked only once the first item has scrolled past and a video is playing.
                    // The player row's window y is compared with 0 and screenHeight.
                    if (firstVisibleItem >= 1 && subAdapter != null) {
                        if (subAdapter!!.isPlaying()) {
                            // 当前正在播放视频的条目
                            val playingView = subAdapter!!.getPlayingItemView()
                            if (playingView != null) {
                                val location = intArrayOf(0, 0)
                                playingView.getLocationInWindow(location)
                                // 视频条目滑出屏幕时关闭播放
                                if (location[1] <= 0 || location[1] >= screenHeight) {
                                    subAdapter!!.stopVideo()
                                    LogUtils.d(
                                        "subListFragmentK mSubAda onScroll",
                                        "向上滑动 不可见了，将其正在播放的视频关闭掉"
                                    )
                                }
                            }
                            // Uses the same playingView as above. When that view is null the
                            // location stays [0, 0], so this check stops the video only when the
                            // row lies below the window bottom.
                            if (subAdapter!!.getCurrentVideoItem() != null) {
                                val location = intArrayOf(0, 0)
                                playingView?.getLocationInWindow(location)
                                if (location[1] >= screenHeight) {
                                    subAdapter!!.stopVideo()
                                    LogUtils.d(
                                        "subListFragmentK mSubAda onScroll",
                                        "向下滑动 不可见了，将其正在播放的视频关闭掉"
                                    )
                                }
                            }
                        }
                    }
                }

                // isAtTop is decided only when scrolling stops, and onUserVisible reads it to
                // decide on the scroll-back.
                override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!.firstVisiblePosition == 0) {
                            val childAt: View = view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!.getChildAt(0)
                            if (childAt.top == 0) {
                                isAtTop = true
                            } else {
                                isAtTop = false
                            }
                        }
                    }
                }
            })
        // ==========请求数据==========
        presenter = SubscribePresenter(this, this, this)
        // Asks the host whether the user's group may open this column. A restricted column shows
        // the notice and loads nothing.
        if (column != null) {
            columnAllowed = (mActivity as BaseActivity).checkColumnContainUserGroupID(
                column.accessType,
                column.allowUserGroupID
            )
        }
        if (columnAllowed) {
            // Loads now only when shouldRefreshOnShow allows it for the parent. Otherwise the
            // first load comes from onUserVisible or onHiddenChanged.
            if (shouldRefreshOnShow(parentFragment)) {
                loadData()
            }
        } else {
            showRestrictError(true)
        }
    }

    /**
     * 视频全屏切换事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun PlayerSwitch(event: PlayerSwitchEvent) {
        // Acts only for the tab name the event must match, and only while this fragment's bottom
        // tab is the current one. A pause event always pauses; a resume is applied only when the
        // event position equals this page's fragmentIndex.
        if (event.tabName == "广播电视" && activity is HomeActivity) {
            val homeActivity = mActivity as HomeActivity
            if (homeTabIndex == homeActivity.currentIndex) {
                if (subAdapter != null && subAdapter?.getPlayerView() != null) {
                    if (event.pause) {
                        subAdapter?.getPlayerView()!!.pause()
                    } else if (fragmentIndex == event.position) {
                        subAdapter?.getPlayerView()!!.resume()
                    }
                }
            }
        }
    }

    /**
     * Merges the sublist and recommendation answers into dataList. A refresh replaces the sublist
     * rows, a load-more appends them, and an empty feed shows the recommendation grid instead. The
     * three response callbacks call it; at the end it clears the received flags, so the next load
     * waits for all its answers again.
     */
    fun handleSubscribeData(
        recSubBean: RecSubscribeBean?,
        homeSubBean: HomeSubscribeBean?
    ) {
        // Set while the merge runs; the three response callbacks call this method only when all the
        // answers of the load are in and no merge is running.
        isSublistHandled = true
        if (homeSubBean != null && homeSubBean.isSuccess) {
            responseCount++
            if (homeSubBean.sublist != null) {
                // The feed counts as empty only when the sublist is empty and sublistSize is
                // negative. The sublistSize check below can still mark it non-empty.
                if (homeSubBean.sublist.size <= 0 && homeSubBean.sublistSize < 0) {
                    view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
                    isSublistEmpty = true
                } else {
                    view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
                    try {
                        if (homeSubBean.sublist.size > 0) {
                            // Advances the cursor. For example, offset 10 with 10 more sublists
                            // becomes 20, lastFileId takes the first article of the last sublist,
                            // and page goes up by one.
                            sublistOffset += homeSubBean.sublist.size
                            lastFileId =
                                homeSubBean.sublist[homeSubBean.sublist.size - 1].subArticallist[0].fileID
                            page++
                        } else {
                            sublistOffset = 0
                            lastFileId = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sublistOffset = 0
                        lastFileId = 0
                    }
                    isSublistEmpty = false
                }
            } else {
                sublistOffset = 0
                isSublistEmpty = true
            }
            // sublistSize has the final say: any value of 0 or more marks the feed non-empty, even
            // when sublist was null.
            if (homeSubBean.sublistSize >= 0) {
                isSublistEmpty = false
            } else {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
                isSublistEmpty = true
            }
        } else {
            isSublistEmpty = true
        }
        // A load-more answer never switches the page to the empty grid.
        if (!isRefreshing && isLoadingMore) {
            isSublistEmpty = false
        }
        // A reload from page 0 replaces the sublist's rows; the top articles stay, and the merge
        // below places the recommendation row again.
        if (isRefreshing && !isLoadingMore) {
            dataList.removeAll { it["articleType"] != "112" && it["articleType"] != "113" }
            // For example [112, 109, a, b] becomes [112] before the new rows are merged.
            subAdapter?.notifyDataSetChanged()
        }
        if (!isSublistEmpty) {
            // Without top-article rows a refresh starts from an empty list.
            if (isRefreshing && !isLoadingMore && !hasTopArticles) {
                dataList.clear()
            }
            if (recSubBean != null && recSubBean.isSuccess) {
                // The recommendation row is rebuilt only on a refresh or a first load, never on a
                // load-more.
                if (recSubBean.recSubCols != null &&
                    recSubBean.recSubCols.size > 0 && (isRefreshing || !isLoadingMore)
                ) {
                    columnItems.clear()
                    for (i in 0 until recSubBean.recSubCols.size) {
                        val map: HashMap<String, String> = HashMap<String, String>()
                        map["columnID"] = "" + recSubBean.recSubCols[i].columnID
                        map["columnName"] = recSubBean.recSubCols[i].columnName + ""
                        map["imgUrl"] = recSubBean.recSubCols[i].imgUrl + ""
                        map["isSubscribed"] = recSubBean.recSubCols[i].isIsSubscribed.toString()
                        map["columnStyle"] = recSubBean.recSubCols[i].columnStyle.toString()
                        columnItems.add(map)
                    }
                    // The single row of type 109 that carries the recommendation row's size, name
                    // and tag for the adapter.
                    val subMap: HashMap<String, String> = HashMap<String, String>()
                    subMap["version"] = "0"
                    subMap["subRecSize"] = "" + recSubBean.recSubCols.size
                    subMap["articleType"] = "109"
                    subMap["cid"] = "" + column.columnId
                    subMap["recName"] = recSubBean.recName
                    subMap["recTag"] = recSubBean.recTag
                    val tempDataList = ArrayList<HashMap<String, String>>()
                    // One or two rows left next to top articles are held aside and put back after
                    // the new 109 row. For example [112, 113] becomes [109, 112, 113].
                    if (hasTopArticles && dataList.size > 0 && dataList.size <= 2) {
                        for (i in 0 until dataList.size) {
                            tempDataList.add(dataList[i])
                        }
                        dataList.clear()
                    }
                    if (!hasTopArticles && dataList.size == 1) {
                        dataList.clear()
                    }
                    // Removes only the first existing 109 row. The index guard keeps the loop
                    // bound, which runs to size inclusive, from reading past the end.
                    if (dataList.size > 0) {
                        try {
                            // 移除已存在的推荐条目
                            val size = dataList.size
                            for (i in 0..size) {
                                if (dataList.size > 0 && i < dataList.size) {
                                    val item: HashMap<String, String> = dataList[i]
                                    if (item["articleType"] != null && "109" == item["articleType"]) {
                                        dataList.removeAt(i)
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    dataList.add(0, subMap)
                    if (hasTopArticles && tempDataList.size > 0) {
                        dataList.addAll(tempDataList)
                    }
                    subAdapter?.setSubShowStyle(recSubBean.subShowStyle)
                }
            } else {
                // A failed or missing recommendation answer still ends the pull-to-refresh
                // animation.
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
            }
            // Everything below runs only when the answer has a sublist, so a null sublist leaves
            // isRefreshing and isLoadingMore as they were.
            if (homeSubBean?.sublist != null) {
                if (homeSubBean!!.sublist.size > 0) {
                    for (i in 0 until homeSubBean.sublist.size) {
                        currentSublist = homeSubBean.sublist[i]
                        // Each sublist is turned back into JSON so that its subArticallist can be
                        // passed to ArticleListBuilder as a string together with the column
                        // fields.
                        val itemStr: String = Gson().toJson(currentSublist)
                        val articleList = ArrayList<HashMap<String, String>>()
                        val subMap = HashMap<String, Any>()
                        if (!StringUtils.isEmpty(itemStr)) {
                            if (itemStr.contains("subArticallist")) {
                                try {
                                    val subArticallistJson = JSONObject(itemStr).getString("subArticallist")
                                    if (!StringUtils.isEmpty(subArticallistJson)) {
                                        subMap["version"] = "0"
                                        subMap["hasMore"] = true
                                        subMap["sub"] = subArticallistJson
                                        subMap["cid"] = "" + column.columnId
                                        subMap["subColumnID"] = "" + currentSublist.subcolumn.columnID
                                        subMap["subname"] = currentSublist.subcolumn.columnName + ""
                                        subMap["suburl"] = currentSublist.subcolumn.imgUrl + ""
                                        subMap["isUserSubscribe"] = currentSublist.subcolumn.isUserSubscribe + ""
                                        subMap["userID"] = currentSublist.subcolumn.userID + ""
                                    }
                                    articleList.clear()
                                    // The builder's rows are appended after the recommendation and
                                    // top rows, in the order the sublists arrived.
                                    val result = ArticleListBuilder.buildArticleList(subMap, 0)
                                    if (result != null && result.size > 0) {
                                        dataList.addAll(result)
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Sets load-more state 0, then 3 once dataList holds 20 rows or more. When
                    // recommended columns exist and dataList holds at most one row, state 2 with
                    // the no-data text is set instead; for example, only the 109 row gives state
                    // 2.
                    setLoadMoreState(0, "", 70)
                    if (dataList.size >= 20) {
                        setLoadMoreState(3, "", 70)
                    }
                    if (columnItems.size > 0 && dataList.size <= 1) {
                        setLoadMoreState(2, resources.getString(R.string.sub_detail_no_data), 70)
                    }
                } else {
                    // An empty page sets state 0 and then 1, and state 2 under the same one-row
                    // rule.
                    setLoadMoreState(0, "", 70)
                    setLoadMoreState(1, "", 70)
                    if (columnItems.size > 0 && dataList.size <= 1) {
                        setLoadMoreState(2, resources.getString(R.string.sub_detail_no_data), 70)
                    }
                }
                isRefreshing = false
                isLoadingMore = false
                // Any playing video is stopped before the list is redrawn with the new rows.
                subAdapter?.stopVideo()
                subAdapter?.notifyDataSetChanged()
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
            }
        } else {
            // An empty feed shows the recommendation grid built from the same answer.
            showRecommendHeader(recSubBean)
        }
        // Once rows exist, loadData stops starting new loads; refreshes and events still reload.
        if (dataList.size > 0) {
            dataLoaded = true
        }
        mySubscribeReceived = false
        recSubReceived = false
        isSublistHandled = false
    }

    /**
     * 栏目切换时暂停或继续播放视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun listenerColumSwitch(event: ColumnSwitchEvent) {
        // Acts only on a real change and only when this fragment is the pager's current page. The
        // video resumes when the event position equals this fragment's bottom tab and is stopped
        // otherwise.
        if (event.lastPosition != event.position) {
            if (subAdapter != null && subAdapter?.getPlayerView() != null && parentFragment is NewsViewPagerFragment) {
                val fragment = parentFragment as NewsViewPagerFragment
                if (fragmentIndex == fragment.getCurrentPosition()) {
                    if (homeTabIndex == event.position) {
                        subAdapter?.getPlayerView()!!.resume()
                    } else {
                        subAdapter?.stopVideo()
                    }
                }
            }
        }
    }

    /**
     * 长辈版切换监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun olderVersionSwitch(event: OlderVersionEvent) {
        // Rebuilds the adapter so rows pick up the new elderly-mode sizes, keeps the same lists,
        // and reloads everything.
        setIconSize(readerApplication.olderVersion)
        subAdapter = null
        subAdapter = SubAdapter(true, context, this, dataList, 0, "订阅", columnItems, viewMode, column)
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.setAdapter(subAdapter)
        adapterReady = true
        onMyRefresh()
    }

    /**
     * Tracks vertical drags on the list and asks animateToolbar to hide or show the toolbar. It
     * returns false so the list still receives the touch and scrolls.
     */
    private fun onListTouch(view: View, event: MotionEvent): Boolean {
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y.toInt()
                lastTouchY = touchDownY.toFloat()
                lastScrollY = touchDownY
            }

            MotionEvent.ACTION_MOVE -> {
                touchMoveY = event.y.toInt()
                // Only moves of more than 20 px since the last handled event count; for example, y
                // going from 300 to 270 is a move of -30, which hides the toolbar.
                if (Math.abs(touchMoveY - lastScrollY) > 20) {
                    animateToolbar(0, touchMoveY, lastScrollY)
                }
                lastTouchY = y
                lastScrollY = touchMoveY
            }
        }
        return false
    }

    /**
     * Puts successful top articles at the head of dataList. When top rows already exist, or a
     * refresh follows an earlier successful answer, the whole list is cleared first, and the
     * sublist rows come back with the merge. The call then counts as received and merges when the
     * other two answers are in.
     */
    override fun onTopArticlesLoaded(
        success: Boolean,
        list: ArrayList<HashMap<String, String>>?
    ) {
        if (success) {
            if (list!!.size > 0) {
                val hasTopItem = dataList.any { "112" == it["articleType"] || "113" == it["articleType"] }
                if (hasTopItem || (isRefreshing && hasTopArticles)) {
                    dataList.clear()
                }
                if (subAdapter != null && adapterReady) {
                    dataList.addAll(0, list)
                    subAdapter?.notifyDataSetChanged()
                } else {
                    dataList.addAll(0, list)
                }
                hasTopArticles = true
            }
        }
        // When success is false the size check is skipped, so a failed answer also clears
        // hasTopArticles.
        if (!success || list!!.size == 0) {
            hasTopArticles = false
        }
        topArticlesReceived = true
        if (recSubReceived && mySubscribeReceived && !isSublistHandled) {
            handleSubscribeData(recSubscribeBean, homeSubscribeBean)
        }
    }

    /**
     * 请求订阅列表接口
     */
    fun requestSublist() {
        // Requests 10 sublists from the current cursor, with page sent as a string.
        if (!noSubscription && !emptyCheckPosted) {
            presenter?.loadMySubscribe(
                sublistOffset,
                lastFileId,
                10,
                page.toString(),
                "1",
                column.columnId.toString()
            )
        } else {
            presenter?.loadMySubscribe(
                sublistOffset,
                lastFileId,
                10,
                page.toString(),
                "1",
                column.columnId.toString()
            )
        }
    }

    /**
     * 展示推荐订阅列表
     */
    fun showRecommendHeader(recSubBean: RecSubscribeBean?) {
        // Inflates a new recommendation header each call and puts it in place of the previous one.
        // The grid is filled from recSubBean's columns, or shows the no-data text when there are
        // none or the bean is null.
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        val headerview: View = inflater.inflate(R.layout.fragment_sub_recommend, null)
        // The grid sits in the list below its header; a new one replaces the one before.
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.removeHeaderView(recommendHeader)
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.addHeaderView(headerview, null, false)
        recommendHeader = headerview
        subRecommendGv = headerview.findViewById(R.id.sub_recommend_gv)
        val viewErrorTv: TextView = headerview.findViewById(R.id.view_error_tv)
        // Shows the previous items at once; they are replaced below when the answer has columns.
        if (recommendItems.size > 0) {
            recAdapter = RecommendAdapter(recommendItems, mContext, mActivity, this)
            subRecommendGv.setAdapter(recAdapter)
        }
        subRecommendTv = headerview.findViewById(R.id.sub_recommend_tv)
        subRecommendTv.setTextColor(themeColor)
        subRecommendTv.setOnClickListener(this)
        (subRecommendTv.background as GradientDrawable).setStroke(1, themeColor)
        if (recSubBean != null) {
            if (recSubBean.recSubCols != null) {
                recSubColumns = recSubBean.recSubCols as ArrayList<RecSubscribeBean.RecSubColsBean>
            }
            if (recSubColumns.size > 0) {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
                recommendItems.clear()
                // 最多展示 20 个推荐栏目
                var reCount = 20
                // Caps the grid at 20 rows; for example, 35 columns give 20 rows and 7 columns
                // give 7.
                if (recSubColumns.size > 0) {
                    if (recSubColumns.size < 20) {
                        reCount = recSubColumns.size
                    }
                } else {
                    reCount = 0
                }
                for (i in 0 until reCount) {
                    val listItemMap: HashMap<String, String> = HashMap<String, String>()
                    listItemMap["columnID"] = "" + recSubColumns[i].columnID
                    listItemMap["imgUrl"] = "" + recSubColumns[i].imgUrl
                    listItemMap["columnName"] = "" + recSubColumns[i].columnName
                    listItemMap["isSubscribed"] = "" + recSubColumns[i].isIsSubscribed
                    listItemMap["isUserSubscribe"] = "" + recSubColumns[i].isUserSubscribe
                    listItemMap["userID"] = "" + recSubColumns[i].userID
                    recommendItems.add(listItemMap)
                }
                recAdapter = RecommendAdapter(recommendItems, mContext, mActivity, this)
                if (subRecommendGv != null) {
                    subRecommendGv.setAdapter(recAdapter)
                }
                // The grid was rebuilt from the answer, so any earlier selection and the pending
                // batch are dropped.
                subscribedColumnIds = ""
                subscribedUserSubIds = "0"
                hasPendingSubscribe = false
                if (subRecommendTv != null) {
                    subRecommendTv.setText(resources.getString(R.string.sub_explore_more))
                }
            } else {
                // A grey theme draws the error image desaturated.
                if (themeData.themeGray == 1) {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)
                    view?.findViewById<ImageView>(R.id.view_error_iv)!!
                        .setColorFilter(ColorMatrixColorFilter(matrix))
                }
                viewErrorTv.setText(resources.getString(R.string.sub_rec_no_data))
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
            }
        } else {
            if (themeData.themeGray == 1) {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                view?.findViewById<ImageView>(R.id.view_error_iv)!!
                    .setColorFilter(ColorMatrixColorFilter(matrix))
            }
            viewErrorTv.setText(resources.getString(R.string.sub_rec_no_data))
            view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
        }
    }

    /**
     * 推荐栏目的订阅/取消订阅选择
     */
    override fun onSubscribeClick(position: Int) {
        // Toggles a recommended column's selection and rebuilds the two ID lists that
        // requestDySubscribe sends. Logged-out users are sent to login instead. A logged-in user
        // with a uType above 0 and no mobile number is first sent to bind a phone when the config
        // requires it.
        if (LoginState.isLogin) {
            if (getAccount() != null) {
                if (getAccount().getuType() > 0) {
                    if (StringUtils.isEmpty(getAccount().mobile) &&
                        ReaderApplication.getInstace().configBean.UserCenterSetting.isMustBingPhone
                    ) {
                        val bundle = Bundle()
                        bundle.putBoolean("isBingPhone", true)
                        bundle.putBoolean("isChangePhone", false)
                        LoginNavigator(mActivity, mContext, bundle, true)
                        return
                    }
                }
            }
            if (recommendItems[position]["isSubscribed"] == "true") {
                recommendItems[position]["isSubscribed"] = "false"
            } else {
                recommendItems[position]["isSubscribed"] = "true"
            }
            // Both strings are rebuilt from every selected item.
            subscribedColumnIds = ""
            subscribedUserSubIds = "0"
            // For example, selecting columns 5 (blank isUserSubscribe) and 8 (isUserSubscribe 3)
            // gives ",5,8" and then "5,8", and "0,0,3" for the user list, whose leading "0" is
            // kept.
            for (item in recommendItems) {
                if (item["isSubscribed"].equals("true")) {
                    subscribedColumnIds = subscribedColumnIds + "," + item["columnID"]
                    var isUserSubscribe: String? = item["isUserSubscribe"]
                    if (StringUtils.isBlank(isUserSubscribe)) {
                        isUserSubscribe = "0"
                    }
                    subscribedUserSubIds = subscribedUserSubIds + "," + isUserSubscribe
                }
            }
            // With anything selected the button shows the finish text and a tap sends the batch;
            // with nothing selected it shows the explore text again.
            if (subscribedColumnIds != "") {
                if (subscribedColumnIds.substring(0, 1) == ",") {
                    subscribedColumnIds = subscribedColumnIds.substring(1, subscribedColumnIds.length)
                }
                if (subscribedUserSubIds.substring(0, 1) == ",") {
                    subscribedUserSubIds = subscribedUserSubIds.substring(1, subscribedUserSubIds.length)
                }
                subRecommendTv.setText(resources.getString(R.string.sub_explore_finish))
                hasPendingSubscribe = true
            } else {
                hasPendingSubscribe = false
                subRecommendTv.setText(resources.getString(R.string.sub_explore_more))
            }
            recAdapter?.notifyDataSetChanged()
        } else {
            LoginNavigator(activity, context, null)
        }
    }

    /**
     * Sends the selected columns as one subscription while the fragment is attached.
     * subscribeRequest is created only in onClick, so before that nothing is sent.
     */
    fun requestDySubscribe() {
        if (!isDetached && isAdded) {
            var uid = ""
            if (getAccount() != null) {
                uid = "" + getAccount().uid
            }
            userId = uid
            subscribeRequest?.subscribe(subscribedUserSubIds, userId, subscribedColumnIds,
                subscribeType, object : DySubscribeCallback<String> {
                    override fun onFail(result: String) {
                        ToastUtils.show(resources.getString(R.string.sub_dy_fail))
                    }

                    override fun onSuccess(dySubscribe: String?) {
                        // An empty answer shows no toast.
                        if (dySubscribe != null && dySubscribe != "") {
                            val subscribe = FolSubscribeBean.objectFromData(dySubscribe)
                            isFolSubscribed = false
                            if (subscribe != null) {
                                for (i in 0 until subscribe.cids.size) {
                                    if (subscribe.cids[i].isSuccess) {
                                        // One successful cid among the results is enough to count
                                        // the whole batch as subscribed.
                                        isFolSubscribed = true
                                    }
                                }
                            }
                            // After a success the whole feed is reloaded from page 0 as a refresh.
                            // The top articles are not requested again.
                            if (isFolSubscribed) {
                                page = 0
                                isLoadingMore = false
                                isRefreshing = true
                                isSublistEmpty = false
                                hasPendingSubscribe = false
                                subRecommendTv.setText(resources.getString(R.string.sub_explore_more))
                                // The presenter is replaced only when one already exists; a null
                                // presenter stays null and the two calls below then do nothing.
                                if (presenter != null) {
                                    presenter = SubscribePresenter(
                                        this@SubListFragmentK,
                                        this@SubListFragmentK,
                                        this@SubListFragmentK
                                    )
                                }
                                presenter?.loadRecSubColumns(column.columnId.toString(), userId)
                                sublistOffset = 0
                                lastFileId = 0
                                requestSublist()
                                ToastUtils.show(resources.getString(R.string.sub_dy_success))
                            } else {
                                ToastUtils.show(resources.getString(R.string.sub_dy_fail))
                            }
                        }
                    }

                    override fun onStart() {}
                })
        }
    }

    /**
     * Parses the sublist answer, marks it received and merges when the other answers are in, or at
     * once when forceHandleSublist is set. After the first answer of a logged-in refresh it posts
     * a check that reloads from page 0 when the user has no sublists. An empty string only marks
     * the answer received.
     */
    override fun getMySubscribe(str: String) {
        if (mActivity is BaseActivity) {
            (mActivity as BaseActivity).ForbidScrollFlag = false
        }
        if (str != "") {
            val bean = HomeSubscribeBean.objectFromData(str)
            homeSubscribeBean = bean
            mySubscribeReceived = true
            // A forced merge does not need the other two answers. Because the merge clears
            // mySubscribeReceived, the check below cannot run it a second time.
            if ((recSubReceived && topArticlesReceived) || forceHandleSublist) {
                forceHandleSublist = false
                handleSubscribeData(recSubscribeBean, bean)
            }
            if (topArticlesReceived && recSubReceived && mySubscribeReceived && !isSublistHandled) {
                handleSubscribeData(recSubscribeBean, homeSubscribeBean)
            }
            // Posted at most once per refresh, and only for a logged-in user on a refresh or first
            // load, not on a plain load-more.
            if (!emptyCheckPosted && LoginState.isLogin && (!isLoadingMore || forceRefresh || isRefreshing)) {
                emptyCheckPosted = true
                // 延迟检查用户是否没有任何订阅
                Handler().postDelayed({
                    // Runs 500 ms later on this thread's looper. No sublists sets noSubscription
                    // and forceHandleSublist and requests page 0 again, so the next answer is
                    // merged without waiting for the others.
                    if (homeSubscribeBean!!.sublist == null || homeSubscribeBean!!.sublist.size == 0) {
                        noSubscription = true
                        page = 0
                        forceHandleSublist = true
                        sublistOffset = 0
                        lastFileId = 0
                        requestSublist()
                    } else {
                        noSubscription = false
                    }
                }, 500L)
            }
            // Any sublist answer hides the first-load spinner and ends the pull animation.
            view?.findViewById<AVLoadingIndicatorView>(R.id.avloadingprogressbar)?.visibility = View.GONE
            view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
        } else {
            mySubscribeReceived = true
        }
    }

    /**
     * Handles the recommendation answer only while the fragment is attached. A logged-out user
     * sees the grid at once, without waiting for the merge.
     */
    override fun getRecSubColumns(str: String) {
        if (isAdded && !isDetached) {
            if (str != "") {
                var bean: RecSubscribeBean? = null
                // A parse failure leaves bean null, which also nulls recSubscribeBean and leaves
                // recSubReceived false, so the merge keeps waiting.
                try {
                    bean = RecSubscribeBean.objectFromData(str)
                } catch (e: Exception) {
                }
                recSubscribeBean = bean
                if (bean != null) {
                    recSubReceived = true
                    if (topArticlesReceived && mySubscribeReceived && !isSublistHandled) {
                        handleSubscribeData(bean, homeSubscribeBean)
                    }
                    if (!LoginState.isLogin) {
                        showRecommendHeader(recSubscribeBean)
                    }
                }
            }
            view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getUserJiFenScore(event: UserScoreEvent) {
        // Applies the user's subscribe status from the first score event after each login or
        // logout, then redraws the entry button.
        if (needsScoreUpdate) {
            needsScoreUpdate = false
            getAccount()?.setUserSubscribe(event.userSubscribe)
            updateEnterIcon()
        }
        // The sticky event is removed in every case, so a later registration does not receive it
        // again.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun showLoading() {
        // The spinner appears only for a load that is neither a refresh nor a load-more.
        if (!isRefreshing && !isLoadingMore) {
            view?.findViewById<AVLoadingIndicatorView>(R.id.avloadingprogressbar)?.visibility = View.VISIBLE
        }
    }

    /**
     * 展示加载出错的状态
     *
     * @param show
     */
    fun showErrorState(show: Boolean) {
        // Ends loading, lets the host scroll again and desaturates the error image in a grey
        // theme. Passing false shows the spinner instead.
        if (show) {
            if (mActivity is BaseActivity) {
                (mActivity as BaseActivity).ForbidScrollFlag = false
            }
            hideLoading()
            if (themeData.themeGray == 1) {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                view?.findViewById<ImageView>(R.id.view_error_iv)!!
                    .setColorFilter(ColorMatrixColorFilter(matrix))
            }
        } else {
            showLoading()
        }
    }

    override fun hideLoading() {
        view?.findViewById<AVLoadingIndicatorView>(R.id.avloadingprogressbar)?.visibility = View.GONE
        view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
    }

    /**
     * Both error callbacks end the loading state and show the same network error toast.
     */
    override fun showError(errorString: String?) {
        showErrorState(true)
        ToastUtils.show(resources.getString(R.string.network_error))
    }

    override fun showNetError() {
        showErrorState(true)
        ToastUtils.show(resources.getString(R.string.network_error))
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subListRecState(event: SubListRecStateEvent) {
        LogUtils.d("====subListRecState====", "====SubListFragmentK====" + event.refresh)
        // A refresh event reloads the recommendations; with a logged-in user it also reloads the
        // sublist from page 0 with a forced merge and a new empty check.
        if (event.refresh) {
            var uid = ""
            if (getAccount() != null) {
                uid = "" + getAccount().uid
            }
            userId = uid
            if (presenter == null) {
                presenter = SubscribePresenter(this, this, this)
            }
            // It stops the next loadData or subRecLogin from sending the recommendation request again.
            recReloadedOnState = true
            if (userId == "") {
                presenter?.loadRecSubColumns(column.columnId.toString(), userId)
            } else {
                page = 0
                isRefreshing = true
                isLoadingMore = false
                forceHandleSublist = true
                emptyCheckPosted = false
                // Only a type "1" event clears noSubscription.
                if (event.type.equals("1")) {
                    noSubscription = false
                }
                presenter?.loadRecSubColumns(column.columnId.toString(), userId)
                sublistOffset = 0
                lastFileId = 0
                requestSublist()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subListTopState(event: SubListTopEvent) {
        // The sticky event is removed first, so it is handled at most once. The list then
        // refreshes only while this fragment is visible and the event's column ID matches,
        // ignoring case.
        EventBus.getDefault().removeStickyEvent(event)
        if (isVisible) {
            if (view?.findViewById<ListViewOfNews>(R.id.sub_main_lv) != null &&
                event.columnId.equals("" + column.columnId, true)
            ) {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!.autoRefresh()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subRecLogin(event: SubRecLoginEvent) {
        LogUtils.d("====subRecLogin====", "====SubListFragmentK====")
        // Handles a login: re-reads userId and reloads the recommendations unless a state event
        // already did. For a known user it also reloads the sublist from page 0 and sets
        // subReloadedOnLogin so loadData does not request it again.
        needsScoreUpdate = true
        var uid = ""
        if (getAccount() != null) {
            uid = "" + getAccount().uid
        }
        userId = uid
        if (presenter == null) {
            presenter = SubscribePresenter(this, this, this)
        }
        // A state event that has already reloaded the recommendations suppresses this request once.
        if (!recReloadedOnState) {
            presenter?.loadRecSubColumns(column.columnId.toString(), userId)
        }
        recReloadedOnState = false
        if (userId != "") {
            subReloadedOnLogin = true
            page = 0
            isRefreshing = true
            isLoadingMore = false
            sublistOffset = 0
            lastFileId = 0
            requestSublist()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subRecLoginout(event: SubLogoutEvent) {
        LogUtils.d("====subRecLoginout====", "====SubListFragmentK====")
        // Handles a logout: redraws the entry button and reloads the whole feed with the new
        // userId. The same logout message twice in a row is skipped unless it contains the fixed
        // text checked here.
        needsScoreUpdate = true
        updateEnterIcon()
        if (lastLogoutState.equals(event.out)) {
            if (!event.out.contains("其他设备")) {
                return
            }
        }
        var uid = ""
        if (getAccount() != null) {
            uid = "" + getAccount().uid
        }
        userId = uid
        if (presenter == null) {
            presenter = SubscribePresenter(this, this, this)
        }
        onMyRefresh()
        // Recorded only after a reload, so a skipped repeat leaves the stored message unchanged.
        lastLogoutState = event.out
    }

    /**
     * 展示栏目受限提示
     *
     * @param show
     */
    fun showRestrictError(show: Boolean) {
        // A logged-in user without access gets the second hint; any other case gets the first.
        // Tapping the notice is handled in onClick.
        if (show) {
            view?.findViewById<LinearLayout>(R.id.layout_column_restrict_error)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layout_column_restrict_error)?.setOnClickListener(this)
            view?.findViewById<TypefaceTextView>(R.id.restrict_error_tv)!!
                .setText(
                    resources.getString(
                        if (!columnAllowed && LoginState.isLogin) R.string.column_restrict_hint2 else R.string.column_restrict_hint
                    )
                )
        } else {
            view?.findViewById<LinearLayout>(R.id.layout_column_restrict_error)?.visibility = View.GONE
        }
    }

    override fun readArguments(bundle: Bundle?) {
        // Requires a bundle holding a serializable Column under "column"; the cast fails without
        // one.
        column = bundle?.getSerializable("column") as Column
        fragmentIndex = bundle!!.getInt("fragmentIndex")
        isHomeScroll = bundle.getBoolean("isHomeScroll", false)
    }

    /**
     * Hides or shows the host toolbar and the bar below it with 50 ms linear translations. A
     * negative distance (finger moving up) hides them by 46 dp and sets the shared isZoom flag;
     * any other distance shows them and clears it. isZoom keeps the toolbar from animating again
     * toward the side it is already on.
     */
    private fun animateToolbar(direction: Int, touchMoveY: Int, lastScrollY: Int) {
        if (toolbar != null) {
            if (toolbarAnimator != null && toolbarAnimator!!.isRunning) {
                toolbarAnimator!!.cancel()
            }
            if (toolbarLayoutAnimator != null && toolbarLayoutAnimator!!.isRunning) {
                toolbarLayoutAnimator!!.cancel()
            }
            if (scrollAnimator != null && scrollAnimator!!.isRunning) {
                scrollAnimator!!.cancel()
            }
            // For example, touchMoveY 270 and lastScrollY 300 give -30, so the views are hidden.
            val scrollDistance = touchMoveY - lastScrollY
            if (scrollDistance < 0) {
                if (!ReaderApplication.getInstace().isZoom) {
                    toolbarAnimator = ObjectAnimator.ofFloat(
                        toolbar!!, "translationY",
                        toolbar!!.translationY,
                        -DensityUtils.dp2px(mContext, 46f).toFloat()
                    )
                    toolbarTopView1!!.layoutParams
                    toolbarAnimator?.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Once hidden, the status bar background is shown with light status
                            // bar icons where the device supports them.
                            statusBarBackground!!.visibility = View.VISIBLE
                            if (DeviceUtils.supportLightStatusBar()) {
                                activity!!.window.decorView.systemUiVisibility =
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }
                    })
                }
            } else {
                toolbarTopView1!!.layoutParams
                if (ReaderApplication.getInstace().isZoom) {
                    toolbarAnimator = ObjectAnimator.ofFloat(
                        toolbar!!, "translationY", toolbar!!.translationY, 0f
                    )
                    toolbarAnimator?.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Once shown again, the status bar background is hidden and the stable
                            // layout flag is restored on Lollipop and above.
                            statusBarBackground!!.visibility = View.GONE
                            if (DeviceUtils.isLollipopOrAbove()) {
                                activity!!.window.decorView.systemUiVisibility =
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            }
                        }
                    })
                }
            }

            // toolbarAnimator is not reset between calls, so when no new animator was built the
            // previous one is started again.
            if (toolbarAnimator != null) {
                toolbarAnimator!!.duration = 50L
                toolbarAnimator!!.start()
                toolbarAnimator!!.interpolator =
                    AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear)
            }

            // 各个子功能条位移动画
            if (scrollDistance < 0) {
                ReaderApplication.getInstace().isZoom = true
                toolbarLayoutAnimator = ObjectAnimator.ofFloat(
                    toolbarContainer!!, "translationY",
                    toolbarContainer!!.translationY,
                    -DensityUtils.dp2px(mContext, 46f).toFloat()
                )
            } else {
                toolbarLayoutAnimator = ObjectAnimator.ofFloat(
                    toolbarContainer!!, "translationY",
                    toolbarContainer!!.translationY,
                    0f
                )
                ReaderApplication.getInstace().isZoom = false
            }
            if (toolbarLayoutAnimator != null) {
                toolbarLayoutAnimator!!.duration = 50L
                toolbarLayoutAnimator!!.interpolator =
                    AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear)
                toolbarLayoutAnimator!!.start()
            }
        }
    }

    /**
     * The argument is true for portrait. Portrait moves the held player back into its adapter row,
     * shows the list and lets the parent pager swipe again. Landscape lifts the adapter's player
     * into video_layout, hides the list and locks the pager. The host activity shows or hides its
     * own views to match.
     */
    private fun setFullScreenMode(isScreenVertical: Boolean) {
        if (activity is HomeActivity) {
            (mActivity as HomeActivity).setTabViewVisible(isScreenVertical)
        } else if (activity is VideoListFragmentActivity) {
            val videoActivity = mActivity as VideoListFragmentActivity
            videoActivity.setTabViewVisible(isScreenVertical)
            videoActivity.changeFullFlag(!isScreenVertical)
        } else if (activity is NewsColumnListActivity) {
            val columnActivity = mActivity as NewsColumnListActivity
            columnActivity.hideShowFullScreenViews(isScreenVertical)
            columnActivity.changeFullFlag(!isScreenVertical)
        } else if (activity is SubListActivityK) {
            val subListActivity = mActivity as SubListActivityK
            subListActivity.hideOrShowToolbar(isScreenVertical)
            subListActivity.changeFullFlag(!isScreenVertical)
        }
        if (subAdapter != null) {
            if (subAdapter!!.getPlayerView() != null) {
                if (isScreenVertical) {
                    // The player is handed back only when it is still in the full-screen layout.
                    if (view?.findViewById<RelativeLayout>(R.id.video_layout)!!.childCount > 0) {
                        view?.findViewById<RelativeLayout>(R.id.video_layout)!!.removeAllViews()
                        subAdapter!!.restorePlayerView(videoPlayerView)
                    }
                    view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.video_layout)?.visibility = View.GONE
                    subAdapter!!.getPlayerView().setScreenMode(AliyunScreenMode.Small)
                    subAdapter!!.getPlayerView().getmControlView()
                        .setScreenModeStatus(AliyunScreenMode.Small)
                    if (parentFragment != null && parentFragment is NewsViewPagerFragment) {
                        (parentFragment as NewsViewPagerFragment).setScrollable(true)
                    }
                } else {
                    // The player is detached from its row, which is emptied, and kept in
                    // videoPlayerView for the way back.
                    val videoView: AliyunVodPlayerView = subAdapter!!.getPlayerView()
                    (videoView.parent as ViewGroup).removeAllViews()
                    videoPlayerView = videoView
                    view?.findViewById<RelativeLayout>(R.id.video_layout)!!.removeAllViews()
                    view?.findViewById<RelativeLayout>(R.id.video_layout)!!.addView(videoView)
                    view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.video_layout)?.visibility = View.VISIBLE
                    subAdapter!!.getPlayerView().setScreenMode(AliyunScreenMode.Full)
                    subAdapter!!.getPlayerView().getmControlView()
                        .setScreenModeStatus(AliyunScreenMode.Full)
                    if (parentFragment != null && parentFragment is NewsViewPagerFragment) {
                        (parentFragment as NewsViewPagerFragment).setScrollable(false)
                    }
                }
                // Gestures are on only in full screen.
                subAdapter!!.getPlayerView().updateLayoutForScreenMode()
                subAdapter!!.getPlayerView().setOpenGesture(!isScreenVertical)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than portrait is treated as full screen.
        setFullScreenMode(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached before EventBus stops delivering events to this fragment.
        presenter?.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onMyRefresh() {
        // Pull-down refresh: resets the cursor and flags, blocks scrolling in the host until
        // getMySubscribe clears it, and requests all three answers. Offline, it shows a toast and
        // ends the pull animation.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            emptyCheckPosted = false
            isRefreshing = true
            isLoadingMore = false
            if (mActivity is BaseActivity) {
                (mActivity as BaseActivity).ForbidScrollFlag = true
            }
            page = 0
            topArticlesReceived = false
            presenter?.loadTopArticles(column.columnId, "12,13")
            presenter?.loadRecSubColumns(column.columnId.toString(), userId)
            sublistOffset = 0
            lastFileId = 0
            requestSublist()
        } else {
            ToastUtils.show(resources.getString(R.string.network_error))
            view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)?.onRefreshComplete()
        }
    }

    /**
     * Load-more keeps the cursor and asks for the next page. The recommendation request is sent
     * again, but the merge skips the recommendation row on a load-more.
     */
    override fun onMyGetBootom() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            isRefreshing = false
            isLoadingMore = true
            presenter?.loadRecSubColumns(column.columnId.toString(), userId)
            requestSublist()
        } else {
            ToastUtils.show(resources.getString(R.string.network_error))
            setLoadMoreState(0, "", 70)
        }
    }

    /**
     * Elderly mode uses 45 dp icons and 17 sp text; normal mode uses 40 dp and 12 sp.
     */
    private fun setIconSize(isOlder: Boolean) {
        val mySubParams = mySubIcon?.layoutParams
        val normalSize = DensityUtils.dp2px(context, 40f)
        val olderSize = DensityUtils.dp2px(context, 45f)
        if (mySubParams != null) {
            mySubParams.width = if (isOlder) olderSize else normalSize
            mySubParams.height = if (isOlder) olderSize else normalSize
        }
        mySubIcon?.setLayoutParams(mySubParams)
        val moreParams = moreIcon?.layoutParams
        if (moreParams != null) {
            moreParams.width = if (isOlder) olderSize else normalSize
            moreParams.height = if (isOlder) olderSize else normalSize
        }
        moreIcon?.setLayoutParams(moreParams)
        val searchParams = searchIcon?.layoutParams
        if (searchParams != null) {
            searchParams.width = if (isOlder) olderSize else normalSize
            searchParams.height = if (isOlder) olderSize else normalSize
        }
        searchIcon?.setLayoutParams(searchParams)
        mySubText?.setTextSize(if (isOlder) 17f else 12f)
        moreText?.setTextSize(if (isOlder) 17f else 12f)
        searchText?.setTextSize(if (isOlder) 17f else 12f)
    }

    override fun onUserInvisible() {
        // Tells the adapter the page has left the screen.
        if (subAdapter != null) {
            subAdapter!!.onFragmentInvisible()
        }
    }

    override fun onUserVisible() {
        if (toolbar != null) {
            // When the toolbar is collapsed and the list was left at its top, the list is scrolled
            // by 46 dp so its first rows are not covered.
            if (toolbarMode != null && toolbarMode == 0 &&
                readerApplication.configBean.TopOldSetting.TopOldSettingList.isShowToolsBarHeader == "1" &&
                isAtTop && ReaderApplication.getInstace().isZoom
            ) {
                view?.findViewById<ListViewOfNews>(R.id.sub_main_lv)!!
                    .scrollBy(0, DensityUtils.dp2px(mContext, 46f))
                isAtTop = false
            }
        }
        if (subAdapter != null) {
            subAdapter!!.onFragmentVisible()
        }
        // Completes a my-subscription tap that had to wait for login.
        if (pendingOpenMySub && LoginState.isLogin) {
            pendingOpenMySub = false
            pageIntent.putExtra("cid", column.columnId.toString())
            pageIntent.setClass(context!!, MySubActivityK::class.java)
            startActivity(pageIntent)
        }
        // A column with an access type is checked again, since group or login may have changed. A
        // logged-in user with access keeps any loaded rows or loads them; everyone else sees the
        // restriction notice. An open column just calls loadData.
        if (column != null && column.accessType != 0) {
            columnAllowed = (mActivity as BaseActivity).checkColumnContainUserGroupID(
                column.accessType,
                column.allowUserGroupID
            )
            if (columnAllowed) {
                if (LoginState.isLogin) {
                    if (dataList.size > 0) {
                        showRestrictError(false)
                    } else {
                        loadData()
                    }
                } else {
                    showRestrictError(true)
                }
            } else {
                showRestrictError(true)
            }
        } else {
            loadData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stops any playing video when the page stops being visible to the user.
        if (!isVisibleToUser) {
            // 当前页不处于显示状态的时候，暂停掉当前可能正在播放的视频
            subAdapter?.stopVideo()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Same access check as onUserVisible on unhide, but a load starts only when
        // shouldRefreshOnShow allows it for the parent.
        if (!hidden) {
            if (column != null && column.accessType != 0) {
                columnAllowed = (mActivity as BaseActivity).checkColumnContainUserGroupID(
                    column.accessType,
                    column.allowUserGroupID
                )
                if (columnAllowed) {
                    if (LoginState.isLogin) {
                        if (dataList.size > 0) {
                            showRestrictError(false)
                        } else if (shouldRefreshOnShow(parentFragment)) {
                            loadData()
                        }
                    } else {
                        showRestrictError(true)
                    }
                } else {
                    showRestrictError(true)
                }
            } else if (shouldRefreshOnShow(parentFragment)) {
                loadData()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The restriction notice reacts only when the column is allowed or nobody is logged
            // in. It hides when rows already exist, loads for a logged-in account, and otherwise
            // opens login with isdetail set.
            R.id.layout_column_restrict_error -> if (columnAllowed || !LoginState.isLogin) {
                if (LoginState.isLogin && dataList.size > 0) {
                    showRestrictError(false)
                } else if (LoginState.isLogin && getAccount() != null) {
                    loadData()
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("isdetail", true)
                    LoginNavigator(activity, context, bundle)
                }
            }

            R.id.sub_recommend_tv -> {
                // Fast repeated taps are ignored. With a selection pending, a new
                // DySubscribeRequest sends the batch; otherwise the more-columns page opens.
                if (!DoubleClickGuard.isFastClick()) {
                    if (hasPendingSubscribe) {
                        subscribeType = "1"
                        subscribeRequest = DySubscribeRequest(this)
                        requestDySubscribe()
                    } else {
                        pageIntent.setClass(context!!, SubMoreActivity::class.java)
                        pageIntent.putExtra("cid", column.columnId.toString())
                        startActivity(pageIntent)
                    }
                }
            }
        }
    }
}
