// Stand-in for the Aliyun video player view (a plain player: it keeps its source and play state).
package com.aliplayer.model.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AliyunVodPlayerView extends RelativeLayout {
    private final ControlView mControlView;
    private String source;
    private boolean playing;

    public AliyunVodPlayerView(Context context) {
        super(context);
        mControlView = new ControlView(context);
        addView(mControlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSource(String url) {
        source = url;
    }

    public void start() {
        playing = source != null;
    }

    /** Pause. */
    public void pause() {
        playing = false;
    }

    /** Resume. */
    public void resume() {
        start();
    }

    /** Lays the view out for the current screen mode: full screen fills its parent. */
    public void updateLayoutForScreenMode() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
    }

    public void onStop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setScreenMode(AliyunScreenMode mode) {
    }

    public ControlView getmControlView() {
        return mControlView;
    }

    public void setOpenGesture(boolean open) {
    }
}
