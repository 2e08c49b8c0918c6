// Stand-in for the uni-app runtime's callback passed to module methods.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
