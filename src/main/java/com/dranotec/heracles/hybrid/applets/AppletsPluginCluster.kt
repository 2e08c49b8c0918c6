package com.dranotec.heracles.hybrid.applets

import android.content.Context
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.BasePluginCluster
import io.dcloud.feature.sdk.Interface.IUniMP

/**
 * @Description: 插件集合
 */
class AppletsPluginCluster(context: Context, plugins: List<BaseHybridPlugin>, val uniMP: IUniMP? = null) : BasePluginCluster(context, plugins)
