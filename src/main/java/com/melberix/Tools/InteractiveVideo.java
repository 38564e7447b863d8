/*
 * Bridges JSON messages from Unity to an interactive video overlay. On its first call, trackEvent
 * lazily creates Gson, a main-thread Handler, the proxy cache and an image loader, then dispatches
 * on the message code. Code 103 stores the tablet flag, 101 loads an InteractConfig from a path
 * and shows a VideoFragment, and 102 removes that fragment. The fragment is created once and
 * reused; when playback completes or is cancelled, it is removed and code 201 or 203 is sent to
 * Unity's DontDestroy object. Every call returns the same fixed JSON reply.
 */
package com.melberix.Tools;

import android.app.Application;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.melberix.mediaplayer.HttpProxyCacheUtil;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.KidsFLib.R;
import com.melberix.interact_video.interact.bean.InteractConfig;
import com.melberix.interact_video.utils.DownloadUtil;
import com.melberix.interact_video.utils.ImageLoaderConfig;
import com.melberix.video.FileUtils;
import com.melberix.video.VideoFragment;
import com.melberix.video.VideoStatusListener;
import com.melberix.video.bean.BaseUnityMsg;
import com.melberix.video.bean.UnityConfigMsg;
import com.melberix.video.bean.UnityVideoMsg;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class InteractiveVideo
{
    static InteractiveVideo _instance;
    /**
     * Set from a code 103 message; static so other code can read the tablet flag without the
     * instance.
     */
    public static boolean IS_PAD;
    MainActivity            mUnityActivity;
    private Gson            mGson;
    /**
     * Guards the one-time setup in trackEvent. mGson and handler stay null until then, so
     * parseConfig, playVideo and showFragment depend on trackEvent having run first.
     */
    private boolean         hasInit;
    private VideoFragment   fragment;
    private Handler         handler;
    /**
     * Path of the config that code 101 named last; the fragment keeps that video's history under it.
     */
    private String          configPath;

    /**
     * 唯一实例
     */
    public static InteractiveVideo getInstance(MainActivity mActivity) {
        // The singleton keeps the activity from the first call; later arguments are ignored.
        if (_instance == null) {
            _instance = new InteractiveVideo(mActivity);
        }
        return _instance;
    }

    /**
     * @param activity mainactivity实例
     */
    public InteractiveVideo(MainActivity activity) {
        this.mUnityActivity = activity;
    }

    public String trackEvent(String data) {
        System.out.println("收到来自unity的数据:" + data);

        if (!hasInit) {
            mGson = new Gson();
            handler = new Handler(Looper.getMainLooper());
            hasInit = true;
            // The interactive player keeps each user's history in Hawk.
            Hawk.init(mUnityActivity.getApplicationContext()).build();
            // Assumes the application context is an Application instance.
            HttpProxyCacheUtil.getInstance().init((Application) mUnityActivity.getApplicationContext());
            ImageLoaderConfig.get().bindImageLoader(mUnityActivity.getApplicationContext(), new ImageLoaderConfig.ImageLoaderListener() {
                @Override
                public void loadImage(String url, ImageView imageView) {
                    // Decoded off the main thread from the preloaded copy, else from the URL, or
                    // from the file when it is a path.
                    File cached = imageCacheFile(url);
                    String source = cached.exists() ? cached.getPath() : url;
                    new Thread(() -> {
                        try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            handler.post(() -> imageView.setImageBitmap(bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }

                @Override
                public void imagePreLoad(List<String> urls) {
                    // Each image not yet cached is downloaded under a temporary name and renamed
                    // once complete, so loadImage never reads a partial file.
                    for (String url : urls) {
                        File file = imageCacheFile(url);
                        if (!url.startsWith("http") || file.exists()) continue;
                        file.getParentFile().mkdirs();
                        DownloadUtil.get().downloadFile(url, file.getPath() + ".download", 0L, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File downloaded) {
                                downloaded.renameTo(file);
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            });
        }

        // A parse failure is swallowed and leaves baseMsg null, so malformed input gets the same
        // reply as a handled message.
        BaseUnityMsg baseMsg = null;
        try {
            baseMsg = mGson.fromJson(data, BaseUnityMsg.class);
        } catch (Exception e) {
        }
        if (baseMsg == null) {
            return "{\"msg\": \"\"}";
        }
        switch (baseMsg.getCode()) {
            case 103:
                parseConfig(baseMsg);
                break;

            case 101:
                playVideo(baseMsg);

                break;
            case 102:
                // Removing the fragment keeps the object in the field, so the next code 101 takes
                // the reuse branch in playVideo.
                if (fragment != null) showFragment(false, null);
                break;
            default:
                break;
        }

        return "{\"msg\": \"\"}";
    }

    /**
     * Where a preloaded image is kept: the app's image-cache folder, named by the last part of the
     * URL's path, as the preloaded audio and video are.
     */
    private File imageCacheFile(String url) {
        return new File(mUnityActivity.getCacheDir(), "image-cache" + File.separator + url.substring(url.lastIndexOf("/") + 1));
    }

    private void parseConfig(BaseUnityMsg baseMsg) {
        try {
            UnityConfigMsg configMsg = mGson.fromJson(baseMsg.getDataStr(), UnityConfigMsg.class);
            // A missing or unparsable data string is only logged, and IS_PAD keeps its previous
            // value.
            IS_PAD = configMsg.getIsTablet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(BaseUnityMsg baseMsg) {
        UnityVideoMsg unityVideoMsg = null;
        try {
            unityVideoMsg = mGson.fromJson(baseMsg.getDataStr(), UnityVideoMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A message without a config path is ignored silently.
        if (unityVideoMsg == null || TextUtils.isEmpty(unityVideoMsg.getVideoConfigPath())) {
            return;
        }

        final InteractConfig config = FileUtils.parse(unityVideoMsg.getVideoConfigPath(), InteractConfig.class);
        // Nothing is shown when the config file cannot be parsed into an InteractConfig.
        if (config == null) return;
        configPath = unityVideoMsg.getVideoConfigPath();
        // Only the first play inflates the layout; later plays reuse the container R.id.fl that is
        // already in the decor view.
        if (fragment != null) {
            showFragment(true, config);
            return;
        } else {
            fragment = new VideoFragment();
            fragment.setListener(new VideoStatusListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {
                    showFragment(false, null);

                    BaseUnityMsg baseMsg = new BaseUnityMsg();
                    // Code 201 tells Unity that playback completed; the cancel path below sends
                    // 203 instead.
                    baseMsg.setCode(201);
                    baseMsg.setData("{}");
                    UnityPlayer.UnitySendMessage("DontDestroy", "OnInteractiveVideoMsg", mGson.toJson(baseMsg));
                }

                @Override
                public void onCancel() {
                    showFragment(false, null);

                    BaseUnityMsg baseMsg = new BaseUnityMsg();
                    baseMsg.setCode(203);
                    baseMsg.setData("{}");
                    UnityPlayer.UnitySendMessage("DontDestroy", "OnInteractiveVideoMsg", mGson.toJson(baseMsg));
                }
            });
        }

        final String path = configPath;
        // View and fragment changes are posted to the main-thread handler, so they run on the UI
        // thread whichever thread trackEvent was called from.
        handler.post(() -> {
            FrameLayout rootView = (FrameLayout) mUnityActivity.getWindow().getDecorView();
            // The layout is inflated without attaching and then added to the decor view; R.id.fl
            // must exist in the hierarchy before the replace transaction commits.
            View videoLayout = LayoutInflater.from(mUnityActivity).inflate(R.layout.layout_video, rootView, false);
            rootView.addView(videoLayout);

            mUnityActivity.getFragmentManager().beginTransaction().replace(R.id.fl, fragment).commit();
            fragment.setupInteractConfig(config, path);
        });

    }

    private void showFragment(boolean add, InteractConfig config) {
        // A new transaction is started on each call. Adding replaces into R.id.fl; removing only
        // detaches the fragment and leaves the inflated layout in place.
        FragmentTransaction transaction = mUnityActivity.getFragmentManager().beginTransaction();
        if (add) {
            try {
                transaction.replace(R.id.fl, fragment).commit();
                final String path = configPath;
                // commit only schedules the transaction, so the config setup is posted to run
                // after that scheduled work.
                handler.post(() -> {
                    fragment.setupInteractConfig(config, path);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            transaction.remove(fragment).commit();
        }
    }
}
