/*
 * Test support: clears the singletons and statics an earlier test left (most tools keep the first
 * activity they are given) and starts MainActivity on a device set up as a phone, as Unity does.
 */
package com.melberix.Tools;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.Tools.Network.NetworkTool;
import com.melberix.example.PhoneDevice;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

public class UnityHost
{
    public static ActivityController<MainActivity> start() throws Exception {
        clear(NotchTool.class, "_instance");
        clear(NetworkTool.class, "instance");
        clear(PermissionTool.class, "instance");
        clear(AudioTool.class, "instance");
        clear(InteractiveVideo.class, "_instance");
        NotchTool.isInit = false;
        Arrays.fill(NotchTool.notchs, 0);
        AudioTool.result = "";
        InteractiveVideo.IS_PAD = false;
        UnityPlayer.messages.clear();
        PhoneDevice.setUp();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
