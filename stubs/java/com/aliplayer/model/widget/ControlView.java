// Stand-in for the Aliyun video player UI module's control bar (the player SDK is not available here).
package com.aliplayer.model.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ControlView extends FrameLayout {
    public ControlView(Context context) {
        super(context);
    }

    public void setScreenModeStatus(AliyunScreenMode mode) {
    }
}
