/*
 * The player's load view switches between its loading, error and replay panels, and the
 * buffering spinner shows while the engine buffers, unless the load view or the caller says not.
 */
package cn.melberix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melberix.example.PhoneDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test checks the load view on a bare player and then on a playing one. The first half calls
 * the load view's show methods and the player's setVideoLoadViewInVisible directly, counting
 * OnErrorViewShowListener callbacks in a one-element array that the anonymous class can change.
 * The second half feeds onInfo buffering codes and checks the player's bufferLoadingView, whose
 * arc angle field shows whether it is animating.
 */
@RunWith(RobolectricTestRunner.class)
public class CMVideoLoadViewTest extends PlayerTestBase {

    @Test
    public void loadPanelsAndBufferSpinner() {
        player();
        CMVideoLoadView load = player.videoLoadView;
        int[] errorShown = new int[1];
        player.setOnErrorViewShowListener(new CMVideoLoadView.OnErrorViewShowListener() {
            @Override
            public void onErrorViewShow() {
                errorShown[0]++;
            }

            @Override
            public void onRefreshBtnClick() {
            }
        });
        load.showError();
        assertEquals(View.VISIBLE, load.getVisibility());
        assertEquals(View.VISIBLE, load.getErrorView().getVisibility());
        assertEquals(View.GONE, load.getLoadingView().getVisibility());
        // showError fires onErrorViewShow once and hides the loading panel.
        assertEquals(1, errorShown[0]);
        load.showReplay();
        assertEquals(View.VISIBLE, load.getEmptyView().getVisibility());
        assertEquals(View.GONE, load.getErrorView().getVisibility());
        // Hiding removes the three panels from the load view and sets force-hide; showing attaches
        // them again.
        player.setVideoLoadViewInVisible(true);
        assertEquals(0, load.getChildCount());
        assertTrue(load.isForceHide());
        player.setVideoLoadViewInVisible(false);
        assertEquals(3, load.getChildCount());
        assertFalse(load.isForceHide());
        // A second show finds the panels still attached and leaves them there.
        player.setVideoLoadViewInVisible(false);
        assertEquals(3, load.getChildCount());

        playing();
        // Buffering as the engine reports it: 701 starts, 702 ends.
        player.onInfo(701, 0);
        assertEquals(View.VISIBLE, player.bufferLoadingView.getVisibility());
        // The arc's end angle is read before and after 300 ms; a different value means the spinner
        // is animating.
        float arcEnd = player.bufferLoadingView.endBg1Degrees;
        PhoneDevice.idle(300);
        assertTrue(player.bufferLoadingView.endBg1Degrees != arcEnd);
        // The spinner measures 36x36 px.
        assertEquals(36, player.bufferLoadingView.getWidth());
        assertEquals(36, player.bufferLoadingView.getHeight());
        player.onInfo(702, 0);
        assertEquals(View.GONE, player.bufferLoadingView.getVisibility());
        // While force-unshow is set, 701 leaves the spinner gone.
        player.setForceUnShowLoadingView(true);
        player.onInfo(701, 0);
        assertEquals(View.GONE, player.bufferLoadingView.getVisibility());
        player.setForceUnShowLoadingView(false);
        // While showLoadingView has shown the load view's loading panel, 701 also leaves the
        // spinner gone.
        player.showLoadingView();
        player.onInfo(701, 0);
        assertEquals(View.GONE, player.bufferLoadingView.getVisibility());
    }
}
