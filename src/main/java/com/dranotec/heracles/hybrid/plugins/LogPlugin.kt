/*
 * Writes an applet's log message through HeraclesLogUtil under the tag "heracles_applets", at the
 * level named in the params. Only params that cannot be mapped to LogModel give a failure; every
 * other call succeeds, even when nothing is logged.
 */
package com.dranotec.heracles.hybrid.plugins

import android.util.Log
import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.base.HybridPluginMethod
import com.dranotec.heracles.hybrid.plugins.model.LogModel
import com.dranotec.heracles.hybrid.utils.HeraclesLogUtil

/**
 * 日志模块
 */
open class LogPlugin(hybridPluginType : String) : BaseHybridPlugin(hybridPluginType) {
    override fun name(): String {
        return "log"
    }

    @HybridPluginMethod
    fun writeLog(param : HybridMethodParam){
        val logModel = HeraclesHybridUtils.convertData(param.params, LogModel::class.java)
        if(logModel == null){
            callbackFailed(param.jsCallback)
            return
        }
        // A null content skips logging, but success is still reported below.
        if(logModel.content != null){
            // Levels are matched exactly and case-sensitively, so "INFO" or an unknown level logs
            // nothing.
            when(logModel.level){
                "info" -> {
                    HeraclesLogUtil.log(Log.INFO, "heracles_applets", logModel.content)
                }
                "error" -> {
                    HeraclesLogUtil.log(Log.ERROR, "heracles_applets", logModel.content)
                }
                "warn" -> {
                    HeraclesLogUtil.log(Log.WARN, "heracles_applets", logModel.content)
                }
                "debug" -> {
                    HeraclesLogUtil.log(Log.DEBUG, "heracles_applets", logModel.content)
                }
                "verbose" -> {
                    HeraclesLogUtil.log(Log.VERBOSE, "heracles_applets", logModel.content)
                }
            }
        }
        // Reached in every case once the params have been parsed.
        callbackSucceed(param.jsCallback)
    }
}
