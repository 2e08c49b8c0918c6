/*
 * A callback for a subscribe action: start first, then success or failure, each with a result.
 */
package com.galvovex.pingxiang.digital.callback;

public interface DySubscribeCallback<T> {
    void onStart();

    void onSuccess(T t);

    void onFail(T t);
}
