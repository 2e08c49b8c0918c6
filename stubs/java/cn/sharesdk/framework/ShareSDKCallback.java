// Stand-in for ShareSDK's asynchronous result callback.
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
    void onCallback(T t);
}
