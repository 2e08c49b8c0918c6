/*
 * Event of type "logout" carrying no payload; getDispenseParam returns null.
 */
package com.dranotec.heracles.hybrid.dispense;

/**
 * 分发登出事件【外部登出后通知】
 */
public class LogoutDispense extends HybridDispense {

    @Override
    public String getDispenseType() {
        return "logout";
    }

}
