/*
 * Callback fired when playback finishes or requested permissions are granted.
 */
package com.melberix.Tools;

public interface AndroidListener
{
    void onCallBack();
}
