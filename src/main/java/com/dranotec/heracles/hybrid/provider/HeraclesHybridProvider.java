package com.dranotec.heracles.hybrid.provider;

/**
 * What the host app provides to the SDK: its deep-link schema and its signed-in user.
 */
public interface HeraclesHybridProvider {

    String getHostAppSchema();

    LoginUserInfoProvider getLoginUserInfoProvider();
}
