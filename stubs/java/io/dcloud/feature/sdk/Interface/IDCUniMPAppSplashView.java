// Stand-in for the uni-app runtime's splash-view hook shown while an applet starts.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appId, String appName, String icon);

    void onCloseSplash(ViewGroup rootView);
}
