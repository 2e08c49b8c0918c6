/*
 * Error category 42000 with a fixed description: an IO stream failed while downloading
 * mini-program files.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序或DSL下载资源IO错误
 */
public class DownloadIOErrCode extends HybridCode {

    @Override
    public int getCode() {
        return 42000;
    }

    @Override
    public String getDescribe() {
        return "小程序文件下载IO流异常";
    }

}
