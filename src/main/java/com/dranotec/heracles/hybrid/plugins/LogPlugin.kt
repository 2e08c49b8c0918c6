package com.dranotec.heracles.hybrid.plugins

import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.base.HybridPluginMethod
import com.dranotec.heracles.hybrid.plugins.model.LogModel

/**
 * 日志模块
 */
open class LogPlugin(hybridPluginType : String) : BaseHybridPlugin(hybridPluginType) {
    override fun name(): String {
        return "log"
    }

    @HybridPluginMethod
    fun writeLog(method : HybridMethodParam){
        val logModel = HeraclesHybridUtils.convertData(method.params, LogModel::class.java)
        if(logModel == null){
            callbackFailed(method.jsCallback)
            return
        }
        if(logModel.content != null){
            when(logModel.level){
                "info" -> {
                }
                "error" -> {
                }
                "warn" -> {
                }
                "debug" -> {
                }
                "verbose" -> {
                }
            }
        }
    }
}
