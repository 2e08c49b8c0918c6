// Stand-in for the uni-app runtime's JS callback handed to native event handlers.
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
    void invokeAndKeepAlive(Object data);
}
