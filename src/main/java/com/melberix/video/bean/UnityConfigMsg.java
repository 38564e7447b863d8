/*
 * Data of a code 103 message: whether Unity runs on a tablet, e.g. {"isTablet":true}.
 */
package com.melberix.video.bean;

public class UnityConfigMsg
{
    private boolean isTablet;

    public boolean getIsTablet() {
        return isTablet;
    }
}
