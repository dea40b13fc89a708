/*
 * Result callbacks for DownloadUtil.ReadHttpFile, called on its worker thread with the requested
 * url as the tag.
 */
package com.gardetia.v8.bootloader.http;

public interface ReadHttpListener {
    void onReadHttpSuccess(String tag, String msg);

    void onReadHttpFail(String tag, String err);
}
