/*
 * Event of type "custom" whose payload is built fresh on each call from the optional params plus
 * the event name.
 */
package com.dranotec.heracles.hybrid.dispense;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送自定义事件
 */
public class CustomDispense extends HybridDispense {

    public CustomDispense(String eventName) {
        this(eventName, null);
    }

    public CustomDispense(String eventName, Map<String, Object> params) {
        this.eventName = eventName;
        this.params = params;
    }

    private final String eventName;

    private final Map<String, Object> params;

    @Override
    public Object getDispenseParam() {
        Map<String, Object> dataMap = new HashMap<>();

        if (params != null && params.size() > 0) {
            dataMap.putAll(params);
        }

        // Put last so it overwrites any "eventName" key in params: params {eventName: a, k: 1}
        // with eventName b gives {k: 1, eventName: b}.
        dataMap.put("eventName", eventName);

        return dataMap;
    }

    @Override
    public String getDispenseType() {
        return "custom";
    }

}
