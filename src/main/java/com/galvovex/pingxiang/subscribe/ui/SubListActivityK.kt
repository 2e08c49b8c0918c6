package com.galvovex.pingxiang.subscribe.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galvovex.pingxiang.R
import com.galvovex.pingxiang.base.BaseActivity
import com.galvovex.pingxiang.bean.Column

/** One column's subscription list (extra "column") under a title bar. */
class SubListActivityK : BaseActivity() {
    private var column = Column()
    private var fullScreen = false

    override fun getBundleExtras(extras: Bundle) {
        column = extras.getSerializable("column") as Column
    }

    override fun ActivityTitle(): String = column.columnName ?: ""

    override fun initView() {
        findViewById<TextView>(R.id.sub_host_bar).text = ActivityTitle()
        if (supportFragmentManager.findFragmentById(R.id.sub_host_content) == null) {
            val fragment = SubListFragmentK()
            fragment.arguments = Bundle().apply { putSerializable("column", column) }
            supportFragmentManager.beginTransaction().add(R.id.sub_host_content, fragment).commit()
        }
    }

    /** Shows the title bar in portrait, hides it while a video plays full screen. */
    fun hideOrShowToolbar(show: Boolean) {
        findViewById<View>(R.id.sub_host_bar).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun changeFullFlag(full: Boolean) {
        fullScreen = full
    }

    /** Back leaves full screen first. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (fullScreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun ActivityIsBackUp(): Boolean = true

    override fun getContentViewLayoutID(): Int = R.layout.sub_host_activity
}
