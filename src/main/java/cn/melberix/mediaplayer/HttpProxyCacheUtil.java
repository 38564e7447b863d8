/*
 * Holds the app's video cache proxy and names the cache folders. The preloaders of the interactive
 * player download into getCacheVideoPath / getCacheAudioPath, one file per URL named by the last
 * part of its path; the proxy gives a URL's cached copy once the whole file is there.
 */
package cn.melberix.mediaplayer;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class HttpProxyCacheUtil {
    private static HttpProxyCacheUtil instance;

    private HttpProxyCacheServer videoProxy;

    public static HttpProxyCacheUtil getInstance() {
        if (instance == null) {
            instance = new HttpProxyCacheUtil();
        }
        return instance;
    }

    /**
     * Builds the proxy over the video cache folder; getVideoProxy is null until this runs.
     */
    public void init(Application application) {
        videoProxy = new HttpProxyCacheServer.Builder(application)
                .cacheDirectory(new File(getCacheVideoPath(application)))
                .build();
    }

    public HttpProxyCacheServer getVideoProxy() {
        return videoProxy;
    }

    public static String getCacheVideoPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + "video-cache";
    }

    public static String getCacheAudioPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + "audio-cache";
    }
}
