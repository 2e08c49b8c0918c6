package com.dranotec.heracles.hybrid.base

import android.text.TextUtils
import com.dranotec.heracles.hybrid.dispense.HybridDispense
import java.lang.reflect.Method

/**
 * HybridPlugin
 *
 */
abstract class BaseHybridPlugin(private val hybridPluginType: String) {

    /**
     * Null until the first execute; set on each call so the invoked plugin method can reach its
     * cluster through pluginCluster().
     */
    private var _pluginCluster: BasePluginCluster? = null
    /**
     * 获取插件cluster
     */
    fun pluginCluster(): BasePluginCluster? = _pluginCluster

    /**
     * 插件执行
     * @param event String? 方法名
     * @param param HybridMethodParam
     * @param pluginCluster BasePluginCluster
     */
    open fun execute(event: String?, param: HybridMethodParam, pluginCluster: BasePluginCluster): Boolean {
        if (TextUtils.isEmpty(event)) return false
        // Lookup fails, and false is returned, unless a public method matches the event name
        // ignoring case, carries @HybridPluginMethod and takes exactly one HybridMethodParam.
        val method = getMethod(event!!) ?: return false
        try {
            // Assigned before invoke so the plugin method already sees the cluster that called it.
            _pluginCluster = pluginCluster
            method.invoke(this, param)
            return true
        } catch (e: Exception) {
            // Exceptions thrown inside the plugin method, or by invoke itself, are printed and
            // reported as false rather than passed on.
            e.printStackTrace()
        }
        return false
    }

    /**
     * 获取插件的方法
     * @param event String
     */
    private fun getMethod(event: String): Method? {
        // getMethods includes inherited public methods; the first one that qualifies wins.
        for (method in this::class.java.methods) {
            if (event.equals(method.name, true)) {
                for (annotation in method.annotations) {
                    if (annotation is HybridPluginMethod
                            && method.parameterTypes.size == 1
                            && method.parameterTypes[0] == HybridMethodParam::class.java) {
                        /** 发现插件的执行方法 */
                        return method
                    }
                }
            }
        }
        return null
    }

    /**
     * 插件的名称
     */
    abstract fun name(): String
    /**
     * 插件所属的类型
     */
    fun getHybridPluginType(): String = hybridPluginType
    /**
     * 插件取消
     */
    open fun destroy() {}
    /**
     * 插件内方法分发
     */
    open fun dispense(hybridDispense: HybridDispense, param: HybridMethodParam?) {}

    /**
     * JS回调成功
     * @param jsCallback BaseJSCallback? JS回调
     * @param data Any? 回调数据
     */
    @JvmOverloads
    fun callbackSucceed(jsCallback: BaseJSCallback?, data: Any? = null)
            = callback(jsCallback, data = data)

    /**
     * JS回调错误
     * @param jsCallback BaseJSCallback? JS回调
     * @param data Any? 回调数据
     */
    @JvmOverloads
    fun callbackFailed(jsCallback: BaseJSCallback?, data: Any? = null)
            = callback(jsCallback, -1004, "业务逻辑执行失败", data)

    /**
     * JS回调
     * @param jsCallback BaseJSCallback? JS回调
     * @param code Int 回调状态
     * @param msg String 回调msg
     * @param data Any? 回调数据
     */
    fun callback(jsCallback: BaseJSCallback?,
                 code: Int = 0,
                 msg: String = "执行成功",
                 data: Any? = null) {
        // With no JS callback the result is dropped and nothing is sent.
        if (jsCallback == null) return
        jsCallback.callback(mapOf(
                Pair("code", code),
                Pair("msg", msg),
                Pair("data", data)
        ))
    }
}
