/*
 * Forwards every broadcast it receives to the shared NetworkTool instance, which rechecks
 * connectivity and reports the new state to Unity.
 */
package com.melberix.Tools.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //网络发生变化时回调
        NetworkTool.getInstance(context).onNetworkStateChange();
    }
}
