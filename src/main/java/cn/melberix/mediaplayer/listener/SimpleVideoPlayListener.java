/*
 * Receives what the player's engine reports: infos (3 is the first rendered frame, 701/702 the
 * start and end of buffering) and the end of the clip. Both do nothing here; callers override
 * what they need.
 */
package cn.melberix.mediaplayer.listener;

public class SimpleVideoPlayListener {

    public void onInfo(int infoType, int extra) {
    }

    public void onComplete() {
    }
}
