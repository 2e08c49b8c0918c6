/*
 * Holds a fixed list of plugins and routes each call to the plugins whose name() equals the
 * requested type, remembering the last parameter it received.
 */
package com.dranotec.heracles.hybrid.base

import android.content.Context
import android.text.TextUtils

/**
 * BasePluginCluster
 *
 */
open class BasePluginCluster(val context: Context,
                             private val plugins: List<BaseHybridPlugin>) {

    private var _lastMethodParam: HybridMethodParam? = null
    fun getLastMethodParam(): HybridMethodParam? = _lastMethodParam

    fun getPlugins() = plugins

    /**
     * 执行插件
     * @param type String? 类型
     * @param method String? 方法
     * @param param HybridMethodParam 参数
     */
    fun execute(type: String?, method: String?, param: HybridMethodParam): Pair<Boolean, Boolean> {
        // Stored before the checks below, so even a rejected call becomes the last parameter until
        // clearTempParams() runs.
        _lastMethodParam = param
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(method) || plugins.isEmpty()) {
            return Pair(false, false)
        }
        // First value means a plugin matched, second is that plugin's execute result. Every plugin
        // with a matching name runs, and the pair reflects the last one; with no match it stays
        // (false, false).
        var pair = Pair(false, false)
        for (plugin in plugins) {
            if (plugin.name() == type) {
                pair = Pair(true, plugin.execute(method, param, this))
            }
        }
        return pair
    }

    /**
     * 清除临时参数
     */
    fun clearTempParams() {
        _lastMethodParam = null
    }
}
