/*
 * Tracks whether the device is offline, on mobile data or on Wi‑Fi, kept as 0, 1 or 2 in
 * currentNetworkStatus, and pushes each change to Unity. registerReceiver attaches a
 * NetworkStateReceiver for connectivity broadcasts. Each broadcast calls onNetworkStateChange on
 * the shared instance, which reruns getNetworkStatus and sends the code as a string to the
 * NetworkChange method of the Unity object "DontDestroy". getNetworkStatus queries each network
 * type on API 23 and below, and scans all networks above it. unregisterReceiver must follow a
 * registerReceiver, and both use the one receiver built in the constructor.
 */
package com.melberix.Tools.Network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.melberix.Tools.AndroidListener;
import com.unity3d.player.UnityPlayer;

public class NetworkTool
{
    Context mContext;
    NetworkStateReceiver netWorkStateReceiver;
    /**
     * Shared instance used by the receiver, so broadcasts update the same status field that
     * callers read.
     */
    static NetworkTool instance;
    private int currentNetworkStatus = 0;//0=无网络，1=数据网络，2=wifi网络
    protected AndroidListener listener;
    public NetworkTool(Context context){
        mContext = context;
        netWorkStateReceiver = new NetworkStateReceiver();
    }

    /**
     * Builds the instance from the first context passed; later calls return it and ignore their
     * context argument.
     */
    public static NetworkTool getInstance(Context context){
        if (instance == null){
            instance = new NetworkTool(context);
        }
        return instance;
    }

    /**
     * 检测网络状态[Android 6.0及以下]
     */
    public void checkStatusOld() {
        int netType = 0;
        // Reset to 0 first, so the field reads "no network" when neither type is connected.
        currentNetworkStatus = netType;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            netType = 1;
            currentNetworkStatus = netType;
        }
        // Checked after mobile, so when both report connected the result is 2.
        final NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            netType = 2;
            currentNetworkStatus = netType;
        }
    }

    /**
     * 检测网络状态[Android 6.0以上]
     */
    public void checkStatus() {
        int netType = 0;
        currentNetworkStatus = netType;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        NetworkInfo mNetworkInfo;
        // Later connected entries overwrite netType, so with both mobile and Wi‑Fi connected the
        // result is whichever of them comes last in the array.
        for (int i=0; i<networks.length; i++)
        {
            mNetworkInfo = connectivityManager.getNetworkInfo(networks[i]);
            //网络可能在获取列表后已断开
            if (mNetworkInfo == null)
                continue;
            switch (mNetworkInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE://数据流量
                    if (mNetworkInfo.isConnected())
                        netType = 1;
                    break;
                case ConnectivityManager.TYPE_WIFI://wifi
                    if (mNetworkInfo.isConnected())
                        netType = 2;
                    break;
                case -1:
                    System.out.println("无网络...");
                    break;
                default:
                    System.out.println("其他网络...");
                    break;
            }
        }

        // Written once at the end; until then the field holds 0 from the reset above.
        currentNetworkStatus = netType;
    }

    /**
     * 获取网络状态
     */
    public int getNetworkStatus()
    {
        int iVersion = Build.VERSION.SDK_INT;
        // API 23 is Android 6.0, which goes down the per-type query path.
        if (iVersion <= Build.VERSION_CODES.M)
        {
            System.out.println("-----Android6以下版本");
            checkStatusOld();
        }
        else
        {
            checkStatus();
        }
        System.out.println("网络状态:"+currentNetworkStatus);
        return currentNetworkStatus;
    }

    public void onNetworkStateChange()
    {
        // Captured before getNetworkStatus overwrites the field; it is used only in the log line.
        int oldNetType = currentNetworkStatus;
        getNetworkStatus();
        System.out.println("网络发生变化:"+oldNetType+"->"+currentNetworkStatus);
        // Sent on every broadcast, even when the code is unchanged, e.g. "2" after a Wi‑Fi
        // reconnect that still ends on Wi‑Fi.
        UnityPlayer.UnitySendMessage("DontDestroy", "NetworkChange", currentNetworkStatus+"");
    }

    /**
     * 设置网络监听器
     */
    public void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(netWorkStateReceiver,filter);
        System.out.println("注册网络变化");
    }

    /**
     * 取消网络监听器
     */
    public void unregisterReceiver(){
        mContext.unregisterReceiver(netWorkStateReceiver);
        System.out.println("取消注册网络变化");
    }
}
