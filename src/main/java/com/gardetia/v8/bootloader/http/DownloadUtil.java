/*
 * Runs HTTP GETs on a new thread per call and reports results through listener callbacks that run
 * on that thread. download streams the body to dir/fileName with percentage progress. It treats
 * 503 as a maintenance notice whose non-blank body lines go to onServerMaintain, and treats any
 * other non-200 code or I/O error as a failure. Before a failure callback it writes the error
 * kind, title and file name into CommonUtil's static fields, which the listener reads to build its
 * message. ReadHttpFile returns a whole response body as UTF-8 text.
 */
package com.gardetia.v8.bootloader.http;

import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.gardetia.v8.bootloader.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 下载文件和读取网页，每个请求在自己的线程里执行
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static DownloadUtil mDownloadUtil = null;

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized DownloadUtil get() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadUtil();
        }
        return mDownloadUtil;
    }

    public void download(final String url, final String fileName, final String dir, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    // 503 is tested before the 200 check. The error body is split on newlines,
                    // each line is trimmed and blank lines are dropped, so "\n Line A \n\nLine
                    // B\n" yields [Line A, Line B]. No failure callback follows.
                    if (code == 503) {
                        String body = new String(readAll(conn.getErrorStream()), StandardCharsets.UTF_8);
                        ArrayList<String> lines = new ArrayList<>();
                        for (String line : body.split("\n")) {
                            if (!line.trim().isEmpty()) {
                                lines.add(line.trim());
                            }
                        }
                        listener.onServerMaintain(lines);
                        return;
                    }
                    if (code != 200) {
                        // Type 1 marks an HTTP status failure; the status travels as the errorCode
                        // string, for example "404".
                        setError(1, "网络错误", fileName);
                        listener.onDownloadFail(String.valueOf(code));
                        return;
                    }
                    // -1 when the server sends no length; progress is then never reported, but the
                    // body is still saved.
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    // The mkdirs result is ignored; if the directory cannot be made,
                    // FileOutputStream below throws and the catch reports failure.
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Multiplying before dividing keeps precision, and long avoids
                                // overflow. For 20000 bytes read in 8192-byte chunks, progress
                                // goes 40, 81, 100.
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                    // Runs only after try-with-resources has closed both streams, so the file is
                    // complete on disk.
                    listener.onDownloadSuccess(file.getAbsolutePath(), url);
                } catch (IOException e) {
                    LogUtil.i(TAG, "download " + url + " failed: " + e);
                    // Type 2 marks a transport or file-writing failure, including a malformed URL
                    // or a connection that cannot be opened; the exception text becomes the error
                    // code.
                    setError(2, "文件下载失败", fileName);
                    listener.onDownloadFail(e.toString());
                } finally {
                    // conn is still null when the URL cannot be parsed or opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public void ReadHttpFile(final String url, final ReadHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    // Every non-200 status, 503 included, is a failure here, with text such as
                    // "HTTP 404"; the url doubles as the tag.
                    if (code != 200) {
                        listener.onReadHttpFail(url, "HTTP " + code);
                        return;
                    }
                    listener.onReadHttpSuccess(url, new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    listener.onReadHttpFail(url, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes CommonUtil's shared static fields; with overlapping downloads the last writer's
     * values are what listeners read.
     */
    private static void setError(int type, String title, String fileName) {
        CommonUtil.DownloadErrorType = type;
        CommonUtil.DownloadErrorTitle = title;
        CommonUtil.DownloadErrorFile = fileName;
    }

    /**
     * getErrorStream can be null when there is no error body, which gives an empty array here;
     * otherwise the stream is closed after being read in full.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
