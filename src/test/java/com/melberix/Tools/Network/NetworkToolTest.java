/*
 * NetworkTool: status 0/1/2 as Unity reads it and "NetworkChange" sent to Unity on a broadcast.
 */
package com.melberix.Tools.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.Tools.UnityHost;
import com.melberix.example.PhoneDevice;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkToolTest
{
    private MainActivity activity;
    /**
     * Shadow of the activity's ConnectivityManager. Each test rewrites the device's network list
     * through it.
     */
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.start().get();
        connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Makes the device's networks the given (type, connected) pairs, in this order. */
    private void networks(Object... typeAndConnected) {
        // Starts from an empty list so that only the given pairs exist. Calling with no arguments
        // leaves the device with no networks at all.
        connectivity.clearAllNetworks();
        // Arguments come as (type, connected) pairs, so i steps by 2. For example, (TYPE_WIFI,
        // false, TYPE_ETHERNET, true) builds two networks, with i taking 0 and 2. An odd count
        // fails on the i + 1 read.
        for (int i = 0; i < typeAndConnected.length; i += 2) {
            boolean connected = (Boolean) typeAndConnected[i + 1];
            // The detailed state and the simple state both follow the connected flag. The subtype
            // is 0 and the network is marked available.
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    (Integer) typeAndConnected[i], 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // Ids are i + 1, so the networks get 1, 3, 5 and so on, each distinct and non-zero.
            // They are added in argument order, and the status checks below depend on that order.
            connectivity.addNetwork(ShadowNetwork.newInstance(i + 1), info);
        }
    }

    @Test
    public void reportsStatusAndTellsUnityOnChange() {
        // Before any network is set, the shadow's default networks give status 2.
        assertEquals(2, NetworkTool.getInstance(activity).getNetworkStatus());
        networks(ConnectivityManager.TYPE_MOBILE, true);
        // The broadcast reaches the receiver MainActivity registered. After idling, the last Unity
        // message must target "DontDestroy" with method "NetworkChange" and the new status "1" for
        // the connected mobile network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PhoneDevice.idle(10);
        assertArrayEquals(new String[]{"DontDestroy", "NetworkChange", "1"}, UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void networkTypesAndTheLastConnectedOneWins() {
        NetworkTool tool = NetworkTool.getInstance(activity);
        // No network gives 0, a connected ethernet gives 0, and a disconnected wifi is ignored.
        // When mobile and wifi are both connected, the one added last decides: wifi last gives 2,
        // mobile last gives 1.
        networks();
        assertEquals(0, tool.getNetworkStatus());
        networks(ConnectivityManager.TYPE_WIFI, false, ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(0, tool.getNetworkStatus());
        networks(ConnectivityManager.TYPE_MOBILE, true, ConnectivityManager.TYPE_WIFI, false);
        assertEquals(1, tool.getNetworkStatus());
        networks(ConnectivityManager.TYPE_MOBILE, true, ConnectivityManager.TYPE_WIFI, true);
        assertEquals(2, tool.getNetworkStatus());
        networks(ConnectivityManager.TYPE_WIFI, true, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(1, tool.getNetworkStatus());
    }
}
