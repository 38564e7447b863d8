/*
 * Shows an interactive video over Unity's view. setupInteractConfig hands the config to an
 * InteractVideoView that fills the fragment; a config given before the view exists is set up
 * once the view is created. Each video keeps its play history under its own key. The listener
 * hears when playback starts, when every video has played (onCompleted) and when the close
 * control is pressed (onCancel). The fragment's lifecycle is passed on to the view.
 */
package com.melberix.video;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melberix.KidsFLib.R;
import com.melberix.interact_video.interact.InteractVideoView;
import com.melberix.interact_video.interact.InteractVideoViewHelper;
import com.melberix.interact_video.interact.bean.InteractConfig;
import com.melberix.interact_video.interact.callback.SimpleInteractViewCallback;

public class VideoFragment extends Fragment
{
    private VideoStatusListener listener;
    private InteractVideoView   videoView;
    /**
     * Config waiting for the view; cleared once it is set up.
     */
    private InteractConfig      config;
    private String              historyKey;

    public void setListener(VideoStatusListener listener) {
        this.listener = listener;
    }

    public void setupInteractConfig(InteractConfig config, String historyKey) {
        this.config = config;
        this.historyKey = historyKey;
        if (videoView != null) {
            setUp();
        }
    }

    private void setUp() {
        InteractVideoViewHelper helper = InteractVideoViewHelper.Companion.create(getActivity())
                .setData(config, null, historyKey)
                .setCallback(new SimpleInteractViewCallback() {
                    @Override
                    public void onVideoPlayAllEnd() {
                        listener.onCompleted();
                    }
                });
        config = null;
        videoView.setUp(helper);
        listener.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_video_fragment, container, false);
        videoView = view.findViewById(R.id.video_view);
        view.findViewById(R.id.video_close).setOnClickListener(v -> listener.onCancel());
        if (config != null) {
            setUp();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        videoView = null;
    }
}
