/*
 * Shows progress while downloading either a new host APK or every plugin listed in
 * CommonUtil.downloadPluginInfoMap. In host mode, one file goes to the external downloads
 * directory and, once saved, is handed to the system package installer. In plugin mode, plugins
 * are fetched one at a time in map order into files/download and installed through RePlugin; the
 * next download starts only after the previous install succeeds, and after the last one the
 * default plugin is launched. Any failure or maintenance notice stops the chain with an error
 * dialog that closes the activity.
 */
package com.gardetia.v8.bootloader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.http.DownloadListener;
import com.gardetia.v8.bootloader.http.DownloadUtil;
import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.gardetia.v8.bootloader.utils.PluginUpdateInfo;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载并安装宿主或插件
 */
public class DownloadActivity extends BaseActivity {
    private TextView mStatusText;
    private ProgressBar mProgressBar;
    /**
     * Read from the "isHost" extra; it decides both what is downloaded and how onDownloadSuccess
     * treats the file.
     */
    private boolean mIsHost;
    private List<PluginUpdateInfo> mPlugins;
    /**
     * Position in mPlugins of the plugin currently being fetched.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mStatusText = findViewById(R.id.statusText);
        mProgressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        mIsHost = intent.getBooleanExtra("isHost", false);
        if (mIsHost) {
            mStatusText.setText(R.string.host_updating);
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // In host mode the starter must supply the downloadUrl and downloadName extras.
            DownloadUtil.get().download(intent.getStringExtra("downloadUrl"), intent.getStringExtra("downloadName"),
                    dir.getAbsolutePath(), mListener);
        } else {
            mStatusText.setText(intent.getBooleanExtra("isFirstUpdate", false) ? R.string.first_install : R.string.updating);
            // Snapshot of the map's values in insertion order; later changes to the map do not
            // affect this run.
            mPlugins = new ArrayList<>(CommonUtil.downloadPluginInfoMap.values());
            downloadNext();
        }
    }

    /**
     * Ends the chain. With three plugins, indices 0, 1 and 2 are fetched, and at 3 the default
     * plugin starts. An empty map launches it at once. The launch result is ignored and the
     * activity finishes either way.
     */
    private void downloadNext() {
        if (mIndex >= mPlugins.size()) {
            startDefaultPlugin();
            finish();
            return;
        }
        PluginUpdateInfo info = mPlugins.get(mIndex);
        // Resets the bar so each plugin's progress starts from zero.
        mProgressBar.setProgress(0);
        // Saved as <pluginName>.apk in the app's private files/download directory, so a later run
        // reuses the same path.
        DownloadUtil.get().download(info.getPluginDownloadUrl(), info.getPluginName() + ".apk",
                new File(getFilesDir(), "download").getAbsolutePath(), mListener);
    }

    private DownloadListener mListener = new DownloadListener() {
        @Override
        public void onDownloadSuccess(final String filePath, String url) {
            // Runs on DownloadUtil's worker thread, so RePlugin.install stays off the UI thread; a
            // null result counts as an install failure.
            if (!mIsHost) {
                if (RePlugin.install(filePath) != null) {
                    onInstallSuccess(filePath);
                } else {
                    onInstallFail(filePath);
                }
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onDownloading(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFail(final String errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the details DownloadUtil stored in CommonUtil just before calling
                    // onDownloadFail; errorCode is the HTTP status or the exception text.
                    showDownloadError(CommonUtil.DownloadErrorType, CommonUtil.DownloadErrorTitle, CommonUtil.DownloadErrorFile, errorCode);
                }
            });
        }

        @Override
        public void onInstallSuccess(String filePath) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The increment and the next download both run on the UI thread, so mIndex is
                    // only touched there.
                    mIndex++;
                    downloadNext();
                }
            });
        }

        @Override
        public void onInstallFail(final String filePath) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 2 with an empty second line, showing only the base name;
                    // files/download/game.apk is shown as game.apk.
                    ShowErrorDialog(2, getString(R.string.error_title_install), getString(R.string.error_file, new File(filePath).getName()), "");
                }
            });
        }

        @Override
        public void onServerMaintain(ArrayList<String> maintainInfoArray) {
            // Each missing line falls back to fixed text. An empty list uses both defaults, a
            // one-line list keeps its line and uses the second default, and lines beyond the
            // second are not shown.
            final String line1 = maintainInfoArray.size() > 0 ? maintainInfoArray.get(0) : "亲爱的用户:";
            final String line2 = maintainInfoArray.size() > 1 ? maintainInfoArray.get(1) : "服务器正在常规维护，";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowErrorDialog(3, getString(R.string.error_title_maintain), line1, line2);
                }
            });
        }
    };
}
