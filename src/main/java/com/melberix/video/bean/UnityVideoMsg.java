/*
 * Data of a code 101 message: the path of the InteractConfig JSON file to play,
 * e.g. {"videoConfigPath":"/path/config.json"}.
 */
package com.melberix.video.bean;

public class UnityVideoMsg
{
    private String videoConfigPath;

    public String getVideoConfigPath() {
        return videoConfigPath;
    }
}
