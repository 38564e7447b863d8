/*
 * Downloads a URL to a local file on a shared OkHttp client, either in full or, given a minimum
 * size, only until that many bytes are written. The call is enqueued, so every listener callback
 * runs on OkHttp's callback thread and not the caller's. A partial download is written to
 * localFilePath plus ".download". It is renamed to the plain path only when the response ended
 * without passing the minimum. An error status is reported as a failure and saves no file.
 * initOkHttp replaces the singleton with one wrapping a given client,
 * and get otherwise builds one with 10 second timeouts.
 */
package com.melberix.interact_video.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * volatile so the double-checked locking in get publishes a fully built instance to other
     * threads.
     */
    private static volatile DownloadUtil instance;
    private OkHttpClient okHttpClient = null;


    private DownloadUtil(OkHttpClient client) {
        if (client != null) {
            okHttpClient = client;
        } else {
            // Always null in a fresh instance, so a default client is built whenever no client is
            // passed.
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
            }
        }
    }

    /**
     * Replaces any existing instance without locking; downloads started afterwards use the new
     * client.
     */
    public static void initOkHttp(OkHttpClient okHttpClient) {
        instance = new DownloadUtil(okHttpClient);
    }

    /**
     * 获取单例
     */
    public static DownloadUtil get() {
        if (instance == null) {
            synchronized (DownloadUtil.class) {
                if (instance == null) {
                    instance = new DownloadUtil(null);
                }
            }
        }
        return instance;
    }


    /**
     * 下载文件
     *
     * @param url
     * @param listener 下载监听
     */
    public void downloadFile(final String url, final String localFilePath, long minDownloadFileSize, final OnDownloadListener listener) {
        download(url, localFilePath, minDownloadFileSize, listener);
    }

    /**
     * @param url                 下载连接
     * @param localFilePath       本地保存路径
     * @param minDownloadFileSize 最小下载大小, 0表示完整下载
     * @param listener            下载监听
     */
    private void download(final String url, final String localFilePath, long minDownloadFileSize, final OnDownloadListener listener) {
        final Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // With a minimum of 0 this is the final path; otherwise e.g. "a.mp4" becomes
                // "a.mp4.download".
                File file = new File(localFilePath + (minDownloadFileSize != 0 ? ".download" : ""));
                try {
                    is = response.body().byteStream();
                    // OkHttp reports -1 when the length is unknown; no progress is reported then.
                    long total = response.body().contentLength();
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // e.g. 1024 of 4096 bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        if (listener != null && total > 0) {
                            listener.onDownloading(progress);
                        }
                        // Stops only after the chunk that crosses the minimum, so with a 5000 byte
                        // minimum and full 2048 byte reads the file holds 6144 bytes.
                        if (minDownloadFileSize != 0 && sum > minDownloadFileSize) {
                            break;
                        }
                    }
                    //文件在达到最小下载值前已下载完, 则更名为正式文件
                    if (minDownloadFileSize != 0 && sum <= minDownloadFileSize) {
                        File outFile = new File(localFilePath);
                        // Once renamed, onDownloadSuccess below is passed the final file.
                        if (file.renameTo(outFile)) file = outFile;

                    }
                    // Flushed before the success callback, but the stream is closed only in the
                    // finally block after that callback returns.
                    fos.flush();
                    if (listener != null) {
                        listener.onDownloadSuccess(file);
                    }

                } catch (Exception e) {
                    // Catches every exception, including a missing body, and reports it in place
                    // of success.
                    if (listener != null) {
                        listener.onDownloadFailed(e);
                    }
                } finally {
                    // Errors while closing are swallowed, so they never reach the listener.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * All three methods are called on OkHttp's background thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度
         *
         * @param progress
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);

    }

}
