/*
 * Maps the integer environment codes 1, 2 and 3 to DEV, PRE and PROD and back; the lookup scans
 * values() in declaration order.
 */
package com.dranotec.heracles.hybrid.applets;

/**
 * 小程序当前环境
 */
public enum AppletsEnvironment {

    DEV(1),
    PRE(2),
    PROD(3);

    AppletsEnvironment(int environment) {
        this.environment = environment;
    }

    private final int environment;

    public int getEnvironment() {
        return environment;
    }

    /**
     * 获得相关的运行环境
     * @param environment 接口字段
     * @return 返回相关的运行环境枚举值
     */
    public static AppletsEnvironment getEnvironment(int environment) {
        for (AppletsEnvironment appletsEnvironment : AppletsEnvironment.values()) {
            if (appletsEnvironment.environment == environment) {
                return appletsEnvironment;
            }
        }
        // Any other code, such as 0 or 4, falls back to PROD instead of null.
        return PROD;
    }

}
