/*
 * Common base for the bootloader's activities, providing blocking dialogs and plugin launch. Every
 * dialog is non-cancelable, and its single button finishes the activity, so showing one ends the
 * screen once the user confirms. Global values go to the same "appShare" preferences file that
 * CommonUtil uses.
 */
package com.gardetia.v8.bootloader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.qihoo360.replugin.RePlugin;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    protected boolean SaveGlobalData(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded; MODE_MULTI_PROCESS
        // makes other processes reload the file when they next open it.
        return getSharedPreferences("appShare", Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }

    /**
     * 不可取消的错误对话框，按钮关闭当前界面
     */
    protected void ShowErrorDialog(int type, String title, String line1, String line2) {
        Log.e(TAG, "ShowErrorDialog type=" + type + " " + title + ": " + line1 + " " + line2);
        // Avoids attaching a dialog window to an activity that is closing; the error is still
        // logged above.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(line1 + "\n" + line2).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    protected void showDownloadError(int type, String title, String file, String errorCode) {
        // Each line comes from a string resource with one placeholder, filled with the file name
        // and the error code.
        ShowErrorDialog(type, title, getString(R.string.error_file, file), getString(R.string.error_code, errorCode));
    }

    protected void showGoToMarketUpdate() {
        new AlertDialog.Builder(this).setTitle(R.string.market_title).setMessage(R.string.market_message).setCancelable(false)
                .setPositiveButton(R.string.market_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package, then closes this
                        // screen.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        finish();
                    }
                }).show();
    }

    /**
     * 启动配置中的默认插件，配置没有指定或插件未安装时返回false
     */
    protected boolean startDefaultPlugin() {
        // Both values come from the "default" element parsed by CommonUtil.ReadUpdateConfig; if
        // either is absent, nothing is launched.
        if (CommonUtil.DefaultPluginName == null || CommonUtil.DefaultPluginActivity == null) {
            return false;
        }
        Intent intent = RePlugin.createIntent(CommonUtil.DefaultPluginName, CommonUtil.DefaultPluginActivity);
        return RePlugin.startActivity(this, intent);
    }
}
