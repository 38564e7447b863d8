/*
 * Hosts the Unity player and hooks singleton helper tools into the activity lifecycle. On creation
 * it runs screen-cutout detection. It forwards permission and activity results to PermissionTool
 * so that pending callbacks can fire. It registers the network receiver while the activity is
 * resumed. Because each tool is fetched with getInstance(this), the first call binds that
 * singleton to this activity.
 */
package com.melberix.KidsFLib;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melberix.Tools.Network.NetworkTool;
import com.melberix.Tools.NotchTool;
import com.melberix.Tools.PermissionTool;

public class MainActivity extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchTool.getInstance(this).Init();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTool.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionTool.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // activity is in the foreground.
        NetworkTool.getInstance(this).registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkTool.getInstance(this).unregisterReceiver();
    }
}
