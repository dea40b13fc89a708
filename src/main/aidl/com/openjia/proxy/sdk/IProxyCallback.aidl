package com.openjia.proxy.sdk;

interface IProxyCallback {
    void onCommandReply(String jsonResult);
}
