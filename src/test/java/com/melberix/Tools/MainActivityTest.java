/*
 * MainActivity starts (notch check, network receiver while resumed) and NotchTool.
 */
package com.melberix.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.Tools.Network.NetworkStateReceiver;
import com.melberix.example.PhoneDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Scans the application's receivers registered for the connectivity-change action and reports
     * whether any of them is a NetworkStateReceiver. This is how the test sees if MainActivity's
     * network listener is registered at that moment.
     */
    private static boolean listening() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().anyMatch(r -> r instanceof NetworkStateReceiver);
    }

    @Test
    public void startsWithNotchCheckAndListensToNetworkWhileResumed() throws Exception {
        ActivityController<MainActivity> controller = UnityHost.start();
        // Startup work gets 100 ms on the device before the notch flag and the receiver are
        // checked.
        PhoneDevice.idle(100);
        assertTrue(NotchTool.isInit);
        assertTrue(listening());
        // The receiver is expected only while the activity is resumed. Pausing must unregister it,
        // and resuming must register it again.
        controller.pause();
        assertFalse(listening());
        controller.resume();
        assertTrue(listening());
    }

    @Test
    public void notchToolReadsNoCutoutAndLetsTheWindowUseTheShortEdges() throws Exception {
        MainActivity activity = UnityHost.start().get();
        PhoneDevice.idle(100);
        // On a phone without a cutout, all five notch values stay zero. new int[5] is five zeros.
        assertArrayEquals(new int[5], NotchTool.notchs);
        // DisplayFullScreen is expected to set short-edges cutout mode and the translucent-status
        // flag on the activity's window. The flag is tested with a bit mask because other window
        // flags may be set as well.
        NotchTool.getInstance(activity).DisplayFullScreen();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }
}
