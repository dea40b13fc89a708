/*
 * Names the external service to bind, and the integer codes used to ask its binder pool for
 * specific binders.
 */
package com.gardetia.v8.bootloader.services;

public class BinderDefine {
	public final static String SERVICE_PACKAGE = "com.openjia.service";
	public final static String SERVICE_ACTION = "com.openjia.service.AIDL_Service1";
	public final static String SERVICE_CLASS = "com.openjia.service.MyService";

	// 外部客户端使用的IBinder接收
	public final static int BINDERCODE_INTERFACE_CONTROL_1 = 1;

	public final static int BINDERCODE_INTERFACE_PROXY_1 = 17; // IProxyInterface
}
