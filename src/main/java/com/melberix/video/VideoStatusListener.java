/*
 * Tells the owner of a VideoFragment that playback started, played to the end or was closed.
 */
package com.melberix.video;

public interface VideoStatusListener
{
    void onStart();

    void onCompleted();

    void onCancel();
}
