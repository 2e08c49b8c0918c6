/*
 * Sends a parameter map to the uni-app JS side as a JSON string and keeps the JS callback alive
 * for later calls. A null callback silently drops it.
 */
package com.dranotec.heracles.hybrid.applets

import com.alibaba.fastjson.JSON
import com.dranotec.heracles.hybrid.base.BaseJSCallback
import io.dcloud.feature.unimp.DCUniMPJSCallback

/**
 * @Description: 接受 js 回调类
 */
class AppletsJsCallback(private val callBack: DCUniMPJSCallback?) : BaseJSCallback {

    override fun callback(params: Map<String, Any?>) {
        callBack?.invokeAndKeepAlive(JSON.toJSONString(params))
    }
}
