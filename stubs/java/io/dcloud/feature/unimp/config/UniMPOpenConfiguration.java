// Stand-in for the uni-app runtime's open-applet options.
package io.dcloud.feature.unimp.config;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String path;
    public String redirectPath;
    public Class<? extends IDCUniMPAppSplashView> splashClass;
    public JSONObject extraData = new JSONObject();
}
