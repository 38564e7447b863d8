/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (in Unity's classes.jar, which is not
 * rebuilt here). UnitySendMessage prints the object, method and message on one line, as Unity
 * would deliver them to a GameObject's method, and keeps them in messages, oldest first.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer
{
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println(obj + " " + method + " " + msg);
        messages.add(new String[]{obj, method, msg});
    }
}
