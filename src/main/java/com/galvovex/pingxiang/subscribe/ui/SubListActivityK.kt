package com.galvovex.pingxiang.subscribe.ui

import com.galvovex.pingxiang.base.ColumnHostActivity

/** One column's subscription list (extra "column") under a title bar. */
class SubListActivityK : ColumnHostActivity() {

    /** Shows the title bar in portrait, hides it while a video plays full screen. */
    fun hideOrShowToolbar(show: Boolean) {
        setBarVisible(show)
    }

    override fun ActivityIsBackUp(): Boolean = true
}
