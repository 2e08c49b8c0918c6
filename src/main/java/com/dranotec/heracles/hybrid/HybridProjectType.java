package com.dranotec.heracles.hybrid;

/**
 * Kind of host project; sent to applets as "hls_project".
 */
public enum HybridProjectType {
    SDK("sdk"),
    JSP("jsp"),
    GAN_YUN("ganyun");

    private final String type;

    HybridProjectType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
