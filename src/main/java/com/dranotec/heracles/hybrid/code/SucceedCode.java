/*
 * Success result with code 0 whose description varies; instances come only from the two factories,
 * one for a normal open and one for an open served from cache.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序或DSL资源成功Code
 */
public class SucceedCode extends HybridCode {

    private final String describe;

    private SucceedCode(String describe) {
        this.describe = describe;
    }

    @Override
    public int getCode() {
        return 0;
    }

    public static SucceedCode factoryOpen() {
        return new SucceedCode("小程序打开成功");
    }

    public static SucceedCode factoryOpenCache() {
        return new SucceedCode("小程序通过缓存打开成功");
    }

    @Override
    public String getDescribe() {
        return describe;
    }

}
