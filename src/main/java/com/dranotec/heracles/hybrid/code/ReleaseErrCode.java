/*
 * Error category 43000 with a fixed description: releasing mini-program files failed.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序或DSL文件释放错误
 */
public class ReleaseErrCode extends HybridCode {

    @Override
    public int getCode() {
        return 43000;
    }

    @Override
    public String getDescribe() {
        return "小程序文件释放失败";
    }

}
