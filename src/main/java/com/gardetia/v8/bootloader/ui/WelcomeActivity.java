/*
 * Runs the launch screen, from fetching the update config to handing off to a plugin or to the
 * download screen. The config download reports to mListener, which posts message 3 to gMainHandler
 * no sooner than 3000 ms after mStartTm. Case 3 reads the config, then either posts message 8 at
 * once when consent is stored or shows the consent panel, whose submit button posts the same
 * message 8. Case 8 initializes the SDKs and saves global data, then calls checkUpdate. That call
 * either moves to DownloadActivity, shows the market prompt or starts the default plugin and
 * finishes. State is shared through CommonUtil's static fields and gMainHandler's message queue.
 */
package com.gardetia.v8.bootloader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetia.v8.bootloader.BuildConfig;
import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.http.DownloadListener;
import com.gardetia.v8.bootloader.http.DownloadUtil;
import com.gardetia.v8.bootloader.http.ReadHttpListener;
import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.gardetia.v8.bootloader.utils.PluginUpdateInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";

    /**
     * Consent panel with submit and cancel buttons; it is shown only while
     * CommonUtil.GetPrivacyAgreement returns false.
     */
    private LinearLayout mProtocolView = null;
    private Button mClauseSubmitBtn = null;
    private Button mClauseCancelBtn = null;
    
    private LinearLayout mNav_Layout = null;
    private Button mClauseTodo1Btn = null;
    private Button mClauseTodo2Btn = null;

    /**
     * Each text panel keeps its OK button hidden until mReadHttpCallback has filled the text.
     */
    private LinearLayout mPrivacyPolicyView = null;
    private TextView mPrivacyPolicyText = null;
    private Button mPPOkBtn = null;

    private LinearLayout mUserAgreementView = null;
    private TextView mUserAgreementText = null;
    private Button mUAOkBtn = null;

    private TextView mLoadingText = null;
    private TextView mVersionInfo = null;

    /**
     * Pointer image that onFocusChangeListener moves next to whichever button has focus.
     */
    private ImageView mHandImg = null;

    private DownloadUtil mDownloadUtil;
    private Context mContext = null;
    private long mStartTm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        CommonUtil.HideVirtualSystemMenu(this); //隐藏虚拟按键
        CommonUtil.BroadcastPluginToExceptionQuit(this);
        mContext = this;

        initView();

        mDownloadUtil = DownloadUtil.get();
        
        startNormalView();

        CommonUtil.CreateTVInfoBundle(this);
        Log.i(TAG, "onCreate mTVClientInfoBundle: " + (CommonUtil.mTVClientInfoBundle !=null));
		
    	String channel = CommonUtil.GetMetaData(this, "UMENG_CHANNEL");
    	String apknumber = CommonUtil.GetMetaData(this, "APK_NUMBER");
		// Stores "1" or "0" under "Arch64" according to CommonUtil.isArch64.
		SaveGlobalData("Arch64", CommonUtil.isArch64(this) ? "1" : "0");
  	    Log.i(TAG, "onCreate channel=" + channel +" apknumber=" + apknumber + " nativedir=" +getApplicationInfo().nativeLibraryDir);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

    	CommonUtil.UMengResume(this);

        // Device figures are gathered and sent on every resume, so the "V8_Host_OnCreated" event
        // fires each time the screen returns to the foreground, not once per launch.
        HashMap<String,Object> umap = new HashMap<String,Object>();
        umap.put("APIlevel", CommonUtil.GetSdkLevelName());
        umap.put("TotalDisk", CommonUtil.GetSDTotalSize());
        umap.put("FreeDisk", CommonUtil.GetSDAvailableSize());
        umap.put("TotalMem", CommonUtil.GetTotalMemory());
        umap.put("FreeMem", CommonUtil.GetFreeMemory(mContext));
        CommonUtil.UMengEventObject(mContext, "V8_Host_OnCreated", umap);
        Log.e(TAG, "new umlog V8_Host_OnCreated");
        
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Drops every pending message, including the delayed message 3 from onDownloadSuccess, so
        // checkUpdate and activity launches cannot run after this activity is gone.
        gMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();
        // Diagnostic only: logs the visible window frame size once the layout has been set.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Log.e(TAG, "onContentChanged getWindowVisibleDisplayFrame: " + rect.width()+ " " +rect.height());
    }
    
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.i(TAG, "onKeyDown keycode: " + keyCode);
        // Back first closes an open text panel and gives focus back to the button that opened it;
        // the privacy panel is checked before the agreement panel, and otherwise the default Back
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPrivacyPolicyView.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "KEYCODE_BACK: mPrivacyPolicyView.getVisibility() == View.VISIBLE");
                mPrivacyPolicyView.setVisibility(View.INVISIBLE);
                mClauseTodo1Btn.requestFocus();
                return true;
            } else if (mUserAgreementView.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "KEYCODE_BACK: mUserAgreementView.getVisibility() == View.VISIBLE");
                mUserAgreementView.setVisibility(View.INVISIBLE);
                mClauseTodo2Btn.requestFocus();
                return true;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all six buttons and dispatches on the view id.
			int id = v.getId();
			switch (id) {
				case R.id.clause_cancel:
					// finish() followed by System.exit(0) ends the whole process, not only this
					// screen.
					finish();
					System.exit(0);
					break;

				case R.id.clause_submit:
				    // Consent is recorded before message 8 is sent, so case 8 follows the same
				    // path as a launch where consent was already stored.
				    CommonUtil.SetPrivacyAgreement(WelcomeActivity.this);
					mProtocolView.setVisibility(View.INVISIBLE);
					mNav_Layout.setVisibility(View.INVISIBLE);
					gMainHandler.sendEmptyMessage(8);
					break;

                case R.id.clause_todo1:
                    // If the read fails, onReadHttpFail only logs, so OK stays hidden and only
                    // Back closes the panel; an exception from ReadHttpFile is printed and the
                    // panel stays open.
                    mPrivacyPolicyView.setVisibility(View.VISIBLE);
                    mPPOkBtn.setVisibility(View.INVISIBLE);
                    try {
                        DownloadUtil.get().ReadHttpFile(CommonUtil.PrivacyUrl, mReadHttpCallback);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                
                case R.id.clause_todo2:
                    mUserAgreementView.setVisibility(View.VISIBLE);
                    mUAOkBtn.setVisibility(View.INVISIBLE);
                    try {
                        DownloadUtil.get().ReadHttpFile(CommonUtil.AgreeUrl, mReadHttpCallback);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.pp_ok:
                    mPrivacyPolicyView.setVisibility(View.INVISIBLE);
                    mClauseTodo1Btn.requestFocus();
                    break;

                case R.id.ua_ok:
                    mUserAgreementView.setVisibility(View.INVISIBLE);
                    mClauseTodo2Btn.requestFocus();
                    break;
			}
		}
	};

	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When focus moves between buttons, the losing button hides the pointer and the
			// gaining one shows it again at its own place.
			if (!hasFocus) {
				mHandImg.setVisibility(View.INVISIBLE);
			} else {
				moveHandToBtn(v);
			}
		}
	};

	/**
	 * Runs from onCreate after initView and after mDownloadUtil is set, because it shows
	 * mLoadingText and starts the config download. mStartTm is the base for the 3000 ms minimum
	 * splash time in onDownloadSuccess.
	 */
	private void startNormalView() {
	    mLoadingText.setVisibility(View.VISIBLE);
        CheckDebugVersion();
	    // Set after CheckDebugVersion returns, so in debug builds the time spent in the IP dialog
	    // counts toward the 3000 ms; after a 5 s wait in the dialog, the config result is handled
	    // without extra delay.
	    mStartTm = System.currentTimeMillis();
	}

	private void initView() {
        mProtocolView = findViewById(R.id.ProtocolView);

		mClauseSubmitBtn = findViewById(R.id.clause_submit);
		mClauseCancelBtn = findViewById(R.id.clause_cancel);
		// All buttons share the same click and focus listeners.
		mClauseCancelBtn.setOnClickListener(onClickListener);
		mClauseSubmitBtn.setOnClickListener(onClickListener);
		mClauseCancelBtn.setOnFocusChangeListener(onFocusChangeListener);
		mClauseSubmitBtn.setOnFocusChangeListener(onFocusChangeListener);

		mNav_Layout = findViewById(R.id.nav_layout);

        mClauseTodo1Btn = findViewById(R.id.clause_todo1);
        mClauseTodo2Btn = findViewById(R.id.clause_todo2);
        mClauseTodo1Btn.setOnClickListener(onClickListener);
        mClauseTodo2Btn.setOnClickListener(onClickListener);
        mClauseTodo1Btn.setOnFocusChangeListener(onFocusChangeListener);
        mClauseTodo2Btn.setOnFocusChangeListener(onFocusChangeListener);

        mPrivacyPolicyView = findViewById(R.id.PrivacyPolicyView);
        mPrivacyPolicyText = findViewById(R.id.PrivacyPolicyText);
        mUserAgreementView = findViewById(R.id.UserAgreementView);
        mUserAgreementText = findViewById(R.id.UserAgreementText);

        mPPOkBtn = findViewById(R.id.pp_ok);
        mUAOkBtn = findViewById(R.id.ua_ok);
        mPPOkBtn.setOnClickListener(onClickListener);
        mUAOkBtn.setOnClickListener(onClickListener);
        mPPOkBtn.setOnFocusChangeListener(onFocusChangeListener);
        mUAOkBtn.setOnFocusChangeListener(onFocusChangeListener);

		mHandImg = findViewById(R.id.handImg);
        // Pointer stays hidden until the first button gains focus.
        mHandImg.setVisibility(View.INVISIBLE);

        mLoadingText = findViewById(R.id.loadingText);
        mLoadingText.setVisibility(View.INVISIBLE);

        mVersionInfo = findViewById(R.id.versionInfoText);
		mVersionInfo.setText(CommonUtil.getVersionInfo(this));
	}
	
    private void DownloadConfig() {
        CommonUtil.UMengEvent(mContext, "V8_Host_PreConfig", "");
        // In debug builds a relative UpdateConfigUrl starting with "/" gets DebugHttpRoot in
        // front; the static field is overwritten, so a later call sees an absolute URL and adds
        // nothing.
        if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            if (CommonUtil.UpdateConfigUrl.startsWith("/")) {
                CommonUtil.UpdateConfigUrl = CommonUtil.DebugHttpRoot + CommonUtil.UpdateConfigUrl;
            }

        }
        // Saves the file as update_config.xml in the app files directory; success, failure and
        // maintenance are reported through mListener.
        mDownloadUtil.download(CommonUtil.UpdateConfigUrl, "update_config.xml", mContext.getFilesDir().getAbsolutePath(), mListener);
    }

    // Debug模式下,弹出ip输入框。Release模式下使用写死的正式环境ip。
    private void CheckDebugVersion() {
        // Build types other than release and debug show the type name in a toast and still
        // download; if the toast throws, the catch block starts the download anyway.
        if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
            DownloadConfig();
        } else if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            showIpInputDialog();
        } else {
            try {
                Toast toast = Toast.makeText(WelcomeActivity.this, BuildConfig.BUILD_TYPE, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                DownloadConfig();
            } catch (Exception e) {
                e.printStackTrace();
                DownloadConfig();
            }
        }
    }

    /**
     * Returns true only when neither a host update nor any plugin download is needed; false means
     * it has already left for DownloadActivity or shown the market prompt.
     */
    private boolean checkUpdate () {
        PluginUpdateInfo hostUpdateInfo = CommonUtil.getHostUpdateInfo();
        long currVersion = CommonUtil.getAppVersionCode();
        Intent  intent = new Intent(WelcomeActivity.this, DownloadActivity.class);
        Bundle bundle = new Bundle();
        Log.i(TAG, "checkUpdate hostVersion：" + hostUpdateInfo.getPluginVersion() + " currVersion: " + currVersion + 
            " autoUpate: " + hostUpdateInfo.isAutoUpdate() );
        // Example: currVersion 10 against host version 12 with autoUpdate on opens
        // DownloadActivity with isHost true; with autoUpdate off, showGoToMarketUpdate runs and
        // this screen stays.
        if (currVersion < hostUpdateInfo.getPluginVersion() && hostUpdateInfo.isAutoUpdate()) {
            bundle.putString("downloadUrl", hostUpdateInfo.getPluginDownloadUrl());
            bundle.putBoolean("isHost", true);
            bundle.putBoolean("isFirstUpdate", false);
            bundle.putString("downloadName", hostUpdateInfo.getPluginName());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            return false;
        } else if (currVersion < hostUpdateInfo.getPluginVersion()) {
            showGoToMarketUpdate();
            return false;
        }
        boolean isFirstUpdate = true;
        // The shared map is cleared and refilled each time. It receives plugins that are not
        // installed, that are older than the offered version, or that are in test mode, which are
        // fetched every time. Installed 3 against offered 4 is queued, while 4 against 4 outside
        // test mode is skipped.
        CommonUtil.downloadPluginInfoMap.clear();
        Map<String, PluginUpdateInfo> map = CommonUtil.getPluginMap();
        for (String key : map.keySet()) {
            PluginUpdateInfo updateInfo = map.get(key);
            PluginInfo pluginInfo = RePlugin.getPluginInfo(updateInfo.getPluginName());
            if(pluginInfo == null ||
                    pluginInfo.getVersion() < updateInfo.getPluginVersion() ||
                    updateInfo.isTestMode()) {
                CommonUtil.downloadPluginInfoMap.put(updateInfo.getPluginName(), updateInfo);
            }
        }
        if (CommonUtil.downloadPluginInfoMap.size() > 0) {
            // isFirstUpdate turns false as soon as any plugin is already installed.
            if (RePlugin.getPluginInfoList().size() > 0) {
                isFirstUpdate = false;
            }
            // No URL goes in this Bundle; the plugins to fetch are left in
            // CommonUtil.downloadPluginInfoMap.
            bundle.putBoolean("isFirstUpdate", isFirstUpdate);
            bundle.putBoolean("isHost", false);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            return false;
        }
        return true;
    }

    private void ShowProtocolView() {
    	// 只有第一次需要显示条约
    	mProtocolView.setVisibility(View.VISIBLE);
    	mNav_Layout.setVisibility(View.VISIBLE);
    	// Focusing the cancel button triggers onFocusChangeListener, which places the pointer on
    	// it.
    	mClauseCancelBtn.requestFocus();
	}

    private void moveHandToBtn(View v) {
        if (v != null && mHandImg != null) {
            mHandImg.setVisibility(View.VISIBLE);

            int[] location = new int[2];
            // Window coordinates of the button; the pointer goes at three quarters of its width
            // and a quarter of its height, so a 160x40 button at (100,200) puts it at (220,210).
            v.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            Log.i(TAG, "moveHandToBtn x: " + x + " y: " +y);
            mHandImg.setX(x+v.getWidth()*3/4);
            mHandImg.setY(y+v.getHeight()*1/4);
        }
    }

    private DownloadListener mListener = new DownloadListener() {

        @Override
        public void onDownloadSuccess(String filePath, String url) {
            Log.i(TAG, "onDownloadSuccess: ");
            // A result that arrives after finish() is ignored.
            if (isFinishing()) {
                return;
            }
            // Enforces the splash minimum: 1200 ms elapsed delays message 3 by 1800 ms, while 3500
            // ms elapsed sends it at once.
            long usetm = System.currentTimeMillis() - mStartTm;
            Message msg = Message.obtain();
            msg.what = 3;
            if (usetm > 3000) {
                gMainHandler.sendMessage(msg);
            } else {
                gMainHandler.sendMessageDelayed(msg, 3000 -usetm);
            }
        }

        @Override
        public void onDownloading(int progress) {
            Log.i(TAG, "onDownloading: " + progress);
        }

        @Override
        public void onDownloadFail(final String errorCode) {
            Log.i(TAG, "onDownloadFail: ");
            // Hands the error dialog to the UI thread, since the listener may be called from
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadError(CommonUtil.DownloadErrorType, CommonUtil.DownloadErrorTitle, CommonUtil.DownloadErrorFile, errorCode);
                }
            });

        }

        @Override
        public void onInstallSuccess(String filePath) {
        }

        @Override
        public void onInstallFail(String filePath) {
        }

        @Override
        public void onServerMaintain(final ArrayList<String> maintainInfoArray) {
            // Built-in lines are replaced by the first and second entries when present: an empty
            // list keeps both defaults, and a one-entry list replaces only the first line.
            Log.i(TAG, "onServerMaintain:");
            String msg1 = "亲爱的用户:";
            String msg2 = "服务器正在常规维护，";
            if(maintainInfoArray.size() > 0) {
                msg1 = maintainInfoArray.get(0);
            }
            if(maintainInfoArray.size() > 1) {
                msg2 = maintainInfoArray.get(1);
            }
            final String line1 = msg1;
            final String line2 = msg2;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowErrorDialog(3, getString(R.string.error_title_maintain), line1, line2);
                }
            });
        }
    };
    
    private ReadHttpListener mReadHttpCallback = new ReadHttpListener() {
        @Override
        public void onReadHttpSuccess(final String tag, final String msg ) {
            // The tag is compared with the two policy URLs to pick a panel; a tag matching neither
            // changes nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Renders the downloaded HTML; the text is then focused and the OK button
                        // shown.
                        Spanned text = Html.fromHtml(msg);
                        if(tag.equalsIgnoreCase(CommonUtil.PrivacyUrl)) {
                            mPrivacyPolicyText.setText(text);
                            mPrivacyPolicyText.requestFocus();
                            mPPOkBtn.setVisibility(View.VISIBLE);
                        } else if (tag.equalsIgnoreCase(CommonUtil.AgreeUrl)) {
                            mUserAgreementText.setText(text);
                            mUserAgreementText.requestFocus();
                            mUAOkBtn.setVisibility(View.VISIBLE);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
        }

        @Override
        public void onReadHttpFail(String tag, String err) {
            // Failure is only logged, so the panel's OK button stays hidden.
            Log.e(TAG, "ReadHttpListener err: "+ err);
        }
    };

    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity, the main thread; listener callbacks therefore reach the UI through it.
     */
    private Handler gMainHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // ok
                    CommonUtil.UMengEvent(mContext, "V8_Host_OnConfigOk", "");
                    // Config values are read before the consent check, so case 8 and checkUpdate
                    // see the new data.
                    CommonUtil.ReadUpdateConfig();
                    if (CommonUtil.GetPrivacyAgreement(WelcomeActivity.this)) {
                        gMainHandler.sendEmptyMessage(8); //发消息
                    } else {
                        ShowProtocolView();
                    }
                    break;

                case 4:
                    // String.valueOf turns a null msg.obj into the text "null" rather than
                    // throwing.
                    String errorCode = String.valueOf(msg.obj);
                    showDownloadError(2, CommonUtil.DownloadErrorTitle, "UpdateConfig.xml", errorCode);                    
                    break;
                    
                case 8: // 协议完成
                    // SDKs start only after consent, whether stored earlier or just given.
                    CommonUtil.UMengInit(WelcomeActivity.this);
                    CommonUtil.MiguSdkInit(getApplicationContext());
                    // "HTTP_ROOT" is saved only if "ServerType" was saved, and the event fires
                    // only when both succeed.
                    if (SaveGlobalData("ServerType", BuildConfig.BUILD_TYPE)) {
                        if (SaveGlobalData("HTTP_ROOT", CommonUtil.mHttpRoot)) {
                            CommonUtil.UMengEvent(mContext, "V8_Host_SaveGlobalDataOk", "");
                        }
                    }
                    if (checkUpdate()) {
                        // Reached only when no update is pending; if the default plugin cannot
                        // start, an invalid-file error is shown and this screen stays open.
                        if (startDefaultPlugin()) {
                            finish();
                        } else {
                            showDownloadError(2, getString(R.string.error_title_file), "UpdateConfig.xml", getString(R.string.error_invalidFile));
                        }
                    }
                    break;                    
            }
        }
    };

    private void showIpInputDialog() {
        // DebugHttpRoot is static, so once set it skips the dialog for the rest of the process.
        if (!CommonUtil.DebugHttpRoot.isEmpty()) {
            DownloadConfig();
        } else {
            final EditText editText = new EditText(this);
            editText.setHint("Host IP");
            // Prefills the host entered last time, or "" when none is stored.
            String lastDebug = ReadLastDebugHost();
            editText.setText(lastDebug);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("输入服务器根路径,例如(192.168.0.1:8000)").setView(editText).setPositiveButton("确定", 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String host = editText.getText().toString().trim();
                            // An empty entry closes the dialog without starting a download,
                            // leaving the screen on its loading text.
                            if(!host.isEmpty()){
                                SaveLastDebugHost(host);
                                CommonUtil.DebugHttpRoot = "http://" + host;
                                DownloadConfig();
                            }
                        }
                    });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private String ReadLastDebugHost() {
        String str = "";
        try {
            // Any failure to read is swallowed and "" is returned.
            SharedPreferences pref = getSharedPreferences("appShare" , Context.MODE_MULTI_PROCESS);
            str = pref.getString("DebugHost", "");
        } catch (Exception e) {
        }
        return str;
    }

    private void SaveLastDebugHost(String host) {
        try {
            SharedPreferences pref = getSharedPreferences("appShare" , Context.MODE_MULTI_PROCESS);
            // commit writes synchronously; any exception is ignored, so the host may simply not be
            // remembered.
            pref.edit().putString("DebugHost", host).commit();
        } catch (Exception e) {
        }
    }
}
