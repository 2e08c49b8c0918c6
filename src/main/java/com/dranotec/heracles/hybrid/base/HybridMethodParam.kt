package com.dranotec.heracles.hybrid.base

/**
 * 插件方法参数
 * @param id  ID
 * @param event  插件方法名
 * @param params 参数
 * @param jsCallback js回调事件
 */
data class HybridMethodParam(val id: String,
                             val event: String,
                             val params: String? = null,
                             val jsCallback: BaseJSCallback? = null)
