package com.openjia.proxy.sdk;

import com.openjia.proxy.sdk.IProxyCallback;

interface IProxyInterface {
    void registerCallback(IProxyCallback callback);
    void unregisterCallback(IProxyCallback callback);
    int sendCommand(String jsonCommand);
}
