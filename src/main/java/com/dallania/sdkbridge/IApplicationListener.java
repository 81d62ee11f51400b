/*
 * Six hooks, one for each Application callback with the same name minus "Proxy"; the two start-up
 * hooks receive a Context instead of the Application.
 */
package com.dallania.sdkbridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 模块Application接口，BasePlayerApplication把自身的生命周期转发给带CustomApplication注解的实现类。
 */
public interface IApplicationListener {
    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate(Context context);

    void onProxyAttachBaseContext(Context context);

    void onProxyLowMemory();

    void onProxyTerminate();

    void onProxyTrimMemory(int level);
}
