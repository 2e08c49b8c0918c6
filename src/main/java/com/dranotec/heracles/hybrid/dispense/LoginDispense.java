/*
 * Event of type "login" carrying no payload; getDispenseParam returns null.
 */
package com.dranotec.heracles.hybrid.dispense;

/**
 * 分发登录事件【外部登录成功后通知】
 */
public class LoginDispense extends HybridDispense {

    @Override
    public String getDispenseType() {
        return "login";
    }

}
