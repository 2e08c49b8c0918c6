/*
 * Error category 40000 with a fixed description: mini-program interface information is abnormal.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序或DSL请求接口错误
 */
public class ApiErrCode extends HybridCode {

    @Override
    public int getCode() {
        return 40000;
    }

    @Override
    public String getDescribe() {
        return "小程序接口信息异常";
    }

}
