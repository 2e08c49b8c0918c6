// Stand-in for the Aliyun video player UI module's screen mode (the player SDK is not available here).
package com.aliplayer.model.widget;

public enum AliyunScreenMode {
    Small, Full
}
