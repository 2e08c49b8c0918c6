/*
 * Base of all result codes: subclasses fix getCode and getDescribe, while callers may attach an
 * external bizCode and bizMessage through chainable setters. getStatMessage folds whichever parts
 * are set into a JSON string.
 */
package com.dranotec.heracles.hybrid.code;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * HybridSDK错误码
 */
public abstract class HybridCode {

    /**
     * Integer.MIN_VALUE and an empty message mark "not set", so a real bizCode of
     * Integer.MIN_VALUE is treated as absent.
     */
    protected HybridCode() {
        this.bizMessage = "";
        this.bizCode = Integer.MIN_VALUE;
    }

    /**
     * 错误码
     */
    public abstract int getCode();

    /**
     * 错误描述
     */
    public abstract String getDescribe();

    /**
     * 外部错误信息
     */
    private String bizMessage;

    /**
     * 外部错误码
     */
    private int bizCode;

    public int getBizCode() {
        return bizCode;
    }

    public String getBizMessage() {
        return bizMessage;
    }

    public String getStatMessage() {
        // For example, ApiErrCode with setBizCode(500) and no message yields JSON holding only
        // bizCode 500 and its describe text.
        Map<String, Object> dataMap = new HashMap<>();
        if (bizCode != Integer.MIN_VALUE) {
            dataMap.put("bizCode", bizCode);
        }

        if (!TextUtils.isEmpty(bizMessage)) {
            dataMap.put("bizMessage", bizMessage);
        }

        String describe = getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            dataMap.put("describe", describe);
        }

        return JSON.toJSONString(dataMap);
    }

    public HybridCode setBizCode(int bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    public HybridCode setBizMessage(String bizMessage) {
        this.bizMessage = bizMessage;
        return this;
    }

}
