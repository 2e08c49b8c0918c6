// Stand-in for the uni-app runtime's init configuration.
package io.dcloud.feature.sdk;

import java.util.ArrayList;
import java.util.List;

public class DCSDKInitConfig {
    public boolean enableBackground;
    public List<MenuActionSheetItem> menuActionSheetItems = new ArrayList<>();
    public String customOAID;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setEnableBackground(boolean enableBackground) {
            config.enableBackground = enableBackground;
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            config.menuActionSheetItems = items;
            return this;
        }

        public Builder setCustomOAID(String oaid) {
            config.customOAID = oaid;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
