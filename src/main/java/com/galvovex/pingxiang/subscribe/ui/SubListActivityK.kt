package com.galvovex.pingxiang.subscribe.ui

import android.os.Bundle
import com.galvovex.pingxiang.R
import com.galvovex.pingxiang.base.ColumnHostActivity

/** One column's subscription list (extra "column") under a title bar. */
class SubListActivityK : ColumnHostActivity() {

    override fun initView() {
        super.initView()
        if (supportFragmentManager.findFragmentById(R.id.sub_host_content) == null) {
            val fragment = SubListFragmentK()
            fragment.arguments = Bundle().apply { putSerializable("column", column) }
            supportFragmentManager.beginTransaction().add(R.id.sub_host_content, fragment).commit()
        }
    }

    /** Shows the title bar in portrait, hides it while a video plays full screen. */
    fun hideOrShowToolbar(show: Boolean) {
        setBarVisible(show)
    }

    override fun ActivityIsBackUp(): Boolean = true
}
