package com.dranotec.heracles.hybrid.base;

import java.util.Map;

/**
 * js响应回调
 */
public interface BaseJSCallback {

    /**
     * js回调
     * @param data 回调数据
     */
    void callback(Map<String, ? extends Object> data);

}
