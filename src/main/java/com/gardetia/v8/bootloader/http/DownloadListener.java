/*
 * Download results; DownloadUtil.download calls the download and maintenance methods on its worker
 * thread, while install results are reported by the caller.
 */
package com.gardetia.v8.bootloader.http;

import java.util.ArrayList;

public interface DownloadListener {
    void onDownloadSuccess(String filePath, String url);

    void onDownloading(int progress);

    void onDownloadFail(String errorCode);

    void onInstallSuccess(String filePath);

    void onInstallFail(String filePath);

    void onServerMaintain(ArrayList<String> maintainInfoArray);
}
