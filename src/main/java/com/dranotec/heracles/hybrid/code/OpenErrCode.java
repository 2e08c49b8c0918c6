/*
 * Error category 44000 with a fixed description: the kernel failed to open the mini-program.
 */
package com.dranotec.heracles.hybrid.code;

/**
 * 小程序在内核层打开失败
 */
public class OpenErrCode extends HybridCode {

    @Override
    public int getCode() {
        return 44000;
    }

    @Override
    public String getDescribe() {
        return "小程序内核打开失败";
    }

}
