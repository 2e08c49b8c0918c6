/*
 * Base for dispatched events: subclasses name the event type, and the payload is fixed at
 * construction, null when the no-argument constructor is used.
 */
package com.dranotec.heracles.hybrid.dispense;

/**
 * 小程序内部分发事件
 */
public abstract class HybridDispense {

    private final Object dispenseParam;

    public HybridDispense() {
        this(null);
    }

    public HybridDispense(Object dispenseParam) {
        this.dispenseParam = dispenseParam;
    }

    public abstract String getDispenseType();

    public Object getDispenseParam() {
        return dispenseParam;
    }

}
