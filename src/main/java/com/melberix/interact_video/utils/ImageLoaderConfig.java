/*
 * Hands image loading to the host: bindImageLoader keeps the host's ImageLoaderListener, and
 * loadImage and preloadImage pass their work on to it. Before a listener is bound they do nothing.
 */
package com.melberix.interact_video.utils;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public class ImageLoaderConfig {

    private static final ImageLoaderConfig instance = new ImageLoaderConfig();
    private ImageLoaderListener imageLoaderListener;

    public static ImageLoaderConfig get() {
        return instance;
    }

    public void bindImageLoader(Context context, ImageLoaderListener listener) {
        this.imageLoaderListener = listener;
    }

    public void loadImage(String url, ImageView imageView) {
        if (imageLoaderListener != null) {
            imageLoaderListener.loadImage(url, imageView);
        }
    }

    /**
     * A null list is not passed on.
     */
    public void preloadImage(List<String> urls) {
        if (imageLoaderListener != null && urls != null) {
            imageLoaderListener.imagePreLoad(urls);
        }
    }

    public interface ImageLoaderListener {
        void loadImage(String url, ImageView imageView);

        void imagePreLoad(List<String> urls);
    }
}
