/*
 * Error category 41000 with a fixed description: the mini-program download link is abnormal.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序或DSL下载链接错误
 */
public class DownloadApiErr extends HybridCode {

    @Override
    public int getCode() {
        return 41000;
    }

    @Override
    public String getDescribe() {
        return "小程序文件下载链接异常";
    }

}
