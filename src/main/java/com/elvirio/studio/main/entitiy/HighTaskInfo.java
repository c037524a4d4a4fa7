package com.elvirio.studio.main.entitiy;

/**
 * 高级任务: one offer of the offer wall (api/zone/task/refresh), filled by Gson. The offer's app
 * name, description and icon URL, the coins it pays, its state ("completed" once done) and the
 * tracking URL that a tap opens.
 */
public class HighTaskInfo {

    private String appName;
    private String description;
    private String icon;
    private String state;
    private int revenue;
    private String trackingURL;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getState() {
        return state;
    }

    public int getRevenue() {
        return revenue;
    }

    public String getTrackingURL() {
        return trackingURL;
    }
}
