/*
 * Integer codes for a picture flow: show selector, choose picture, take picture.
 */
package com.melberix.Tools;

class MsgDefine
{
    public static final int   SHOW_SELECT_WINDOW            =    1;
    public static final int   CHOOSE_PICTURE                =    2;
    public static final int   TAKE_PICTURE                  =    3;
}
