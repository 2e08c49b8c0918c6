package com.galvovex.pingxiang.welcome.presenter;

import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.api.ApiClient;

import java.util.HashMap;

/** Reports a statistics event (name and JSON parameters) to the app's API. */
public class EventReporter {

    /** POST event with event and params; the answer is not used. */
    public void report(String event, String jsonParams) {
        HashMap<String, String> form = new HashMap<>();
        form.put("event", event);
        form.put("params", jsonParams);
        ApiClient.post("event", form, body -> LogUtils.d("EventReporter", event + " reported: " + (body != null)));
    }
}
