/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, not served by
 * the registry), with only what HttpProxyCacheUtil uses. It runs no local proxy: getProxyUrl gives
 * the file URI of the URL's copy in the cache folder (named by the last part of the URL's path)
 * when the whole file is there, and the URL itself otherwise.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheRoot;

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    /**
     * A partial download lives beside the final name with a ".download" suffix, so a file under
     * the plain name is a whole one.
     */
    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        File cachedFile = new File(cacheRoot, url.substring(url.lastIndexOf('/') + 1));
        if (cachedFile.isFile() && cachedFile.length() > 0) {
            return Uri.fromFile(cachedFile).toString();
        }
        return url;
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
