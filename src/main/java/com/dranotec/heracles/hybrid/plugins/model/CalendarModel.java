package com.dranotec.heracles.hybrid.plugins.model;

import com.dranotec.heracles.hybrid.HeraclesHybridManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A calendar event asked for by an applet; times are epoch ms, alarms are minutes before.
 */
public class CalendarModel {
    public String title;
    public long startDate;
    public long endDate;
    public String location;
    public List<Integer> alarms = new ArrayList<>();
    public String eventId;
    public String redirectPath;
    public Map<String, Object> query;

    /**
     * The host deep link that opens the applet at redirectPath with query.
     */
    public String getConvertUrl(String packageId) {
        Map<String, Object> params = new HashMap<>();
        if (redirectPath != null) {
            params.put("redirectPath", redirectPath);
        }
        if (query != null) {
            params.put("query", query);
        }
        return HeraclesHybridManager.getInstance().convertOpenAppletUrlFrom(params, packageId);
    }
}
