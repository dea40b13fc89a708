/*
 * Bridges client apps and an external service inside one Android service. A client that binds with
 * the extra "from" set to "proxy" gets an IHostProxyInterface binder; through it, the client
 * registers IHostProxyCallback objects and sends JSON commands. Incoming binder calls only post
 * messages to a handler on the main looper. That handler forwards commands to the external
 * IProxyInterface and broadcasts its replies to each registered callback. The external side is
 * reached through a binder pool that is bound in onCreate, rebound when its process dies and
 * unbound in onDestroy; clients get a connection notice with the pool's version code once a client
 * has registered and the pool is connected.
 */
package com.gardetia.v8.bootloader.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.gardetia.v8.bootloader.IHostProxyCallback;
import com.gardetia.v8.bootloader.IHostProxyInterface;
import com.openjia.proxy.sdk.IProxyCallback;
import com.openjia.proxy.sdk.IProxyInterface;
import com.openjia.service.IBinderPool;
import com.qihoo360.replugin.component.service.PluginServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Service是对外的接口
 */
public class HostService extends Service {
	private static final String TAG = "HostService";

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "HostService onBind");

		// Only a bind whose extras hold "from" equal to "proxy" receives the interface; any other
		// bind, including a null intent or one with no extras, gets null.
		if(intent != null && intent.getExtras()!= null ) {			
			String fromName = intent.getStringExtra("from");
			if ("proxy".equals(fromName)) {
				Log.i(TAG, "HostService return ProxySdk");

				return mProxyInterface_ProxySdk;
			}
		}


		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "HostService onUnbind");

		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "HostService onCreate");
		// Binding starts here, so the pool may already be connected when the first client
		// registers.
		bindOpenjiaService();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "HostService onDestroy");
		unbindOpenjiaService();
		// kill unregisters every client callback and makes later register calls fail, so no reply
		// reaches a client after destruction.
		mProxyCallbackList_ProxySdk.kill();
		super.onDestroy();
	}

	private final static int MSG_PROXY_SEND_COMMAND = 1;
	private final static int MSG_PROXY_REPLY_COMMAND = 2;
	private final static int MSG_PROXY_SDK_REGISTER = 3;
	/**
	 * RemoteCallbackList keys entries by client binder and drops an entry when its client process
	 * dies.
	 */
	private RemoteCallbackList<IHostProxyCallback> mProxyCallbackList_ProxySdk = new RemoteCallbackList<>();
	/**
	 * Set when a client registers before the pool is connected, so that onServiceConnected sends
	 * the connection notice later.
	 */
	private boolean mbNeedNotifySdk = false;

	private IBinder mProxyInterface_ProxySdk = new IHostProxyInterface.Stub() {

		@Override
		public void registerCallback(IHostProxyCallback callback) throws RemoteException {
			Log.d(TAG, "ProxyInterface registerCallback");
			if (callback != null) {
				mProxyCallbackList_ProxySdk.register(callback);
			}

			// Posted even when callback is null, so the connection notice is still attempted; the
			// handler runs it on the main thread, not on this binder thread.
			mMainHandler.sendEmptyMessage(MSG_PROXY_SDK_REGISTER);
		}

		@Override
		public void unregisterCallback(IHostProxyCallback callback) throws RemoteException {
			Log.d(TAG, "ProxyInterface unregisterCallback");
			if (callback != null) {
				mProxyCallbackList_ProxySdk.unregister(callback);
			}
		}

		@Override
		public int sendCommand(String jsonCommand) throws RemoteException {
			// Without a connected external interface, the command is refused at once with the
			// not-available code.
			if (mProxyInterface_Openjia == null)
				return OJ2_ERR_CODE_ENUM.ERR_CODE_SERVICE_NOT_AVAILABLE.getValue();

			Log.d(TAG, "ProxyInterface sendCommand: " + "jsonCommand=" + jsonCommand);
			Message msg = Message.obtain();
			msg.what = MSG_PROXY_SEND_COMMAND;

			Bundle bd = new Bundle();
			bd.putString("jsonCommand", jsonCommand);
			msg.setData(bd);
			mMainHandler.sendMessage(msg);

			// Success here only means the command was queued; the reply arrives later through the
			// registered callbacks.
			return OJ2_ERR_CODE_ENUM.ERR_CODE_NO_ERROR.getValue();
		}

	};

	private IBinderPool mBinderPool;
	private IProxyInterface mProxyInterface_Openjia;

	private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "BinderPoolConnection onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "BinderPoolConnection onServiceConnected");

			try {
				mBinderPool = IBinderPool.Stub.asInterface(service);
				// If the pool's process dies, mBinderPoolDeathRecipient runs, clears this state
				// and rebinds.
				mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);

				// Returns null if the pool has no binder for this code or the call fails; in that
				// case sendCommand keeps answering with the not-available code.
				IBinder proxyInterfaceBinder_Openjia = queryBinder(BinderDefine.BINDERCODE_INTERFACE_PROXY_1);
				if (proxyInterfaceBinder_Openjia != null) {
					mProxyInterface_Openjia = IProxyInterface.Stub.asInterface(proxyInterfaceBinder_Openjia);
					mProxyInterface_Openjia.registerCallback(mProxyCallback_Openjia);
				}

				if (mbNeedNotifySdk) {
					int pluginVersion = mBinderPool.getServiceVersionCode();
					// The version is reported as major 1, minor 0, plus the pool's version code.
					onOpenjiaServiceConnected(1, 0, pluginVersion);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IProxyCallback mProxyCallback_Openjia = new IProxyCallback.Stub() {
		@Override
		public void onCommandReply(String jsonResult) throws RemoteException {
			// Runs on a binder thread, so the reply is handed to the main-thread handler before it
			// is broadcast.
			Message msg = Message.obtain();
			msg.what = MSG_PROXY_REPLY_COMMAND;

			Bundle bd = new Bundle();
			bd.putString("jsonResult", jsonResult);
			msg.setData(bd);
			mMainHandler.sendMessage(msg);
		}
	};

	private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			// Clearing mBinderPool marks the service unavailable for sendCommand and also lets
			// bindOpenjiaService pass its early return.
			if (mBinderPool != null) {
				mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
				mBinderPool = null;

				mProxyInterface_Openjia = null;
			}

			bindOpenjiaService();
		}
	};

	/**
	 * All message work runs in order on the main looper, so forwarding a command and broadcasting
	 * a reply never overlap with each other.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Example: a client registers before the pool connects, so the flag is set; when
			// onServiceConnected later runs, each registered callback receives
			// {"cmd":"notify_openjiaServiceConnected","major_version":1,"minor_version":0,"plugin_version":N},
			// with N from getServiceVersionCode.
			case MSG_PROXY_SDK_REGISTER: {
				if (mBinderPool != null) {
					try {
						int pluginVersion = mBinderPool.getServiceVersionCode();
						onOpenjiaServiceConnected(1, 0, pluginVersion);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					mbNeedNotifySdk = true;
				}
				break;
			}
			case MSG_PROXY_SEND_COMMAND: {
				String jsonCommand = msg.getData().getString("jsonCommand");

				sendCommandToOpenjiaService(jsonCommand);

				break;
			}
			case MSG_PROXY_REPLY_COMMAND: {
				String jsonResult = msg.getData().getString("jsonResult");
				replyCommandToProxySdk(jsonResult);
				break;
			}
			default:
				break;
			}
		}
	};

	private void bindOpenjiaService() {
		// Binding is skipped while a pool is held, so repeated calls do not open a second
		// connection.
		if (mBinderPool != null)
			return;

		Log.d(TAG, "bindOpenjiaService from hostservice");
		Intent serviceIntent = new Intent(BinderDefine.SERVICE_ACTION);
		ComponentName componentName = new ComponentName(BinderDefine.SERVICE_PACKAGE, BinderDefine.SERVICE_CLASS);
		serviceIntent.setPackage(BinderDefine.SERVICE_PACKAGE);
		serviceIntent.setComponent(componentName);

		try {
			// Binding goes through PluginServiceClient with BIND_AUTO_CREATE; the boolean result
			// is only logged, and any exception is caught and printed.
			boolean bRt = PluginServiceClient.bindService(this, serviceIntent, mBinderPoolConnection, BIND_AUTO_CREATE);
			Log.d(TAG, "bindOpenjiaService return " + bRt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unbindOpenjiaService() {
		Log.d(TAG, "unbindOpenjiaService from hostservice");
		try {
			// The callback is unregistered before the connection is dropped, so the external
			// service stops sending replies to it.
			if (mProxyInterface_Openjia != null)
				mProxyInterface_Openjia.unregisterCallback(mProxyCallback_Openjia);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		try {
			PluginServiceClient.unbindService(this, mBinderPoolConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBinderPool = null;
		mProxyCallback_Openjia = null;
	}

	private IBinder queryBinder(int binderCode) {
		IBinder binder = null;
		try {
			if (mBinderPool != null) {
				binder = mBinderPool.queryBinder(binderCode);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return binder;
	}

	private int sendCommandToOpenjiaService(String jsonCommand) {
		Log.d(TAG, "sendCommandToOpenjiaService==>" + jsonCommand);
		// Null or empty commands return 0, and -1 means there is no external interface or the
		// remote call failed; otherwise the external service's own code is returned.
		if (jsonCommand == null || jsonCommand.length() == 0)
			return 0;

		try {
			if (mProxyInterface_Openjia != null)
				return mProxyInterface_Openjia.sendCommand(jsonCommand);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return -1;
	}

	private void replyCommandToProxySdk(String jsonResult) {
		// beginBroadcast and finishBroadcast must be paired, and getBroadcastItem indexes the
		// snapshot taken here; a client whose call throws is skipped, so the rest still receive
		// the reply.
		int clientSize = mProxyCallbackList_ProxySdk.beginBroadcast();
		Log.d(TAG, "replyCommandToProxySdk==>" + jsonResult + " clientsize=" + clientSize);
		for (int i = 0; i < clientSize; i++) {
			try {
				mProxyCallbackList_ProxySdk.getBroadcastItem(i).onCommandReply(jsonResult);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mProxyCallbackList_ProxySdk.finishBroadcast();
	}

	private void onOpenjiaServiceConnected(int major_version, int minor_version, int plugin_version) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", "notify_openjiaServiceConnected");
			jsonObject.put("major_version", major_version);
			jsonObject.put("minor_version", minor_version);
			jsonObject.put("plugin_version", plugin_version);

			replyCommandToProxySdk(jsonObject.toString());			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
